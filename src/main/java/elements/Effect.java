/*
 * A short-lived particle: update advances one frame and reports whether it is still alive (6
 * frames for a spark, 12 for a potion dot), and paint draws it at its own coordinates.
 */
package elements;

import javax.microedition.lcdui.Graphics;

/**
 * 短暂的效果. 种类 0 为击中火花, 1 / 2 为补血 / 补魔的光点.
 */
public final class Effect {
    public int x, y, frame, kind;

    public Effect(int x, int y, int kind) {
        this.x = x;
        this.y = y;
        this.kind = kind;
    }

    /** 前进一帧, 结束时返回 false */
    public boolean update() {
        if (kind != 0) {
            // Potion dots drift up 2 px per frame, while sparks stay in place.
            y -= 2;
        }
        return ++frame < (kind == 0 ? 6 : 12);
    }

    public void paint(Graphics g) {
        if (kind == 0) {
            // The spark radius grows by 2 px per frame: 3 at frame 0 and 13 at frame 5.
            int r = 3 + frame * 2;
            g.setColor(frame < 3 ? 0xFFFFFF : 0xFFCC00);
            g.drawLine(x - r, y, x + r, y);
            g.drawLine(x, y - r, x, y + r);
            g.drawLine(x - r / 2, y - r / 2, x + r / 2, y + r / 2);
            g.drawLine(x - r / 2, y + r / 2, x + r / 2, y - r / 2);
        } else {
            g.setColor(kind == 1 ? 0xFF4040 : 0x40A0FF);
            g.fillRect(x - 1, y - 1, 3, 3);
            g.setColor(0xFFFFFF);
            g.drawLine(x, y - 2, x, y + 2);
        }
    }
}
