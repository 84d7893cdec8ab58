/*
 * A damage number in screen coordinates. Each update lifts it 2 pixels, and the 12th update, 24
 * pixels up, sets state 4 to end it. paint draws a black copy one pixel down and right, then the
 * yellow text, anchored bottom-centre at x, y.
 */
package ui.game;

import javax.microedition.lcdui.Graphics;

import elements.Entity;

/**
 * 上浮的伤害数字(屏幕坐标), state 为 4 时结束.
 */
public final class FloatText extends Entity {
    public int state = 0;
    int x, y, timer = 0;
    String text;

    public FloatText(int x, int y, int value) {
        this.x = x;
        this.y = y;
        text = Integer.toString(value);
    }

    public void update() {
        y -= 2;
        if (++timer >= 12) {
            state = 4;
        }
    }

    public void paint(Graphics g) {
        g.setFont(tools.Text.font);
        g.setColor(0);
        g.drawString(text, x + 1, y + 1, Graphics.BOTTOM | Graphics.HCENTER);
        g.setColor(0xFFFF40);
        g.drawString(text, x, y, Graphics.BOTTOM | Graphics.HCENTER);
    }
}
