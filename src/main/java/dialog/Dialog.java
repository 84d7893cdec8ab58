/*
 * Holds one map dialog box. The constructor wraps its text into lines. show opens it at page 0 and
 * sets the static active flag, the scene's dialogOpen and GameScene.state to 1. next turns pages,
 * and after the last one it empties the lines and clears those flags again. paint draws the box,
 * the current page, any buttons added with addItem and a blinking arrow when more pages follow.
 * Text is wrapped to the same width that paint draws it in (screen width minus 2*margin minus 12),
 * so every stored line fits the box.
 */
package dialog;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import abcd.GameSettings;
import ui.game.GameScene;

/**
 * 地图上的对话框. 文字按框宽折行, 每页 perPage 行; kind 0 为人物对话, kind 1 为打倒首领的通告.
 */
public final class Dialog {
    /** 有对话框打开时为 true */
    public static boolean active = false;
    /** 各 kind 的默认文字 */
    public static final String[] texts = {null, "恶魔被打倒了！"};
    /** addItem 的按钮文字, 以 key 为下标 */
    public static final String[] labels = {"", "确定"};
    public boolean visible = false;
    public GameScene scene;
    /**
     * page counts from 0 and shows lines page*perPage up to (page+1)*perPage-1; tick is only read
     * here, for the arrow blink.
     */
    public int kind, perPage, margin, page, tick;
    /** 折好的行 */
    public Vector lines = new Vector();
    /** 按钮: {key, {x, y, w, h, anchor}}, x/y 相对于框底的中点 */
    public Vector items = new Vector();

    public Dialog(GameScene scene, String text, int perPage, int kind, int margin) {
        this.scene = scene;
        this.perPage = perPage;
        this.kind = kind;
        this.margin = margin;
        // With null text, kind picks the default from texts; for kind 0 that is null, which add
        // ignores, so lines stay empty and show will not open.
        add(text != null ? text : texts[kind]);
    }

    /**
     * key must be a decimal string, because paint parses it with Integer.parseInt and uses it as
     * an index into labels.
     */
    public void addItem(String key, int x, int y, int w, int h, int anchor) {
        items.addElement(new Object[]{key, new int[]{x, y, w, h, anchor}});
    }

    /** 折行后追加到末尾 */
    public void add(String text) {
        if (text != null) {
            // The width is 12 px narrower than the box, matching the 6 px text inset on each side
            // in paint.
            tools.Text.wrapText(lines, text, tools.Screen.width - margin * 2 - 12, 0);
        }
    }

    /** 从第一页打开; 没有文字则不打开 */
    public void show() {
        // An empty dialog stays closed and leaves the scene flags untouched.
        visible = active = lines.size() > 0;
        page = 0;
        if (visible) {
            scene.dialogOpen = true;
            GameScene.state = 1;
        }
    }

    /** 翻到下一页, 已是最后一页时关闭并返回 false */
    public boolean next() {
        // Example with 7 lines and perPage 3: page becomes 1 (3 < 7) and 2 (6 < 7), then 3 (9 >=
        // 7) closes it. Lines are cleared on close, so text must be added again before the next
        // show.
        if (++page * perPage < lines.size()) {
            return true;
        }
        lines.removeAllElements();
        page = 0;
        visible = active = false;
        scene.dialogOpen = false;
        GameScene.state = 0;
        return false;
    }

    public void paint(Graphics g) {
        int lh = tools.Text.lineHeight, extra = 0, w = tools.Screen.width - margin * 2;
        // The tallest button height plus 4 px is reserved under the text rows.
        for (int i = 0; i < items.size(); i++) {
            extra = Math.max(extra, ((int[]) ((Object[]) items.elementAt(i))[1])[3] + 4);
        }
        // Example: perPage 3, lineHeight 20 and one 16 px button give h = 60 + 12 + 20 = 92.
        int h = perPage * lh + 12 + extra;
        // kind 0 贴着地图视野的底边, kind 1 在视野中间
        int y = kind == 0 ? GameSettings.viewHeight - h - 4 : (GameSettings.viewHeight - h) / 2;
        // Resets the clip to the whole screen so a clip left by earlier drawing does not cut the
        // box.
        g.setClip(0, 0, tools.Screen.width, tools.Screen.height);
        tools.Text.drawBox(g, margin, y, w, h, 0x9D8364, 0xD2B182, 0);
        g.setFont(tools.Text.font);
        g.setColor(-1);
        // kind 0 靠左, kind 1 在文字区(即屏幕)居中
        tools.Text.drawLines(g, lines, margin + 6, y + 6, tools.Screen.width - margin * 2 - 12, perPage, page, kind);
        for (int i = 0; i < items.size(); i++) {
            Object[] it = (Object[]) items.elementAt(i);
            int[] r = (int[]) it[1];
            // A button origin is relative to the screen centre horizontally and 4 px above the box
            // bottom vertically. The anchor bits then shift it the way a Graphics anchor would:
            // HCENTER with w 40 moves bx left by 20.
            int bx = tools.Screen.centerX + r[0], by = y + h - 4 + r[1];
            bx -= (r[4] & Graphics.HCENTER) != 0 ? r[2] / 2 : (r[4] & Graphics.RIGHT) != 0 ? r[2] : 0;
            by -= (r[4] & Graphics.BOTTOM) != 0 ? r[3] : (r[4] & Graphics.VCENTER) != 0 ? r[3] / 2 : 0;
            g.setColor(0xD2B182);
            g.drawRect(bx, by, r[2] - 1, r[3] - 1);
            g.setColor(0xFFFF00);
            // 17 is TOP | HCENTER, so the label is centred across the button, and it is centred
            // vertically using the font height.
            g.drawString(labels[Integer.parseInt((String) it[0])], bx + r[2] / 2, by + (r[3] - tools.Text.fontHeight) / 2, 17);
        }
        // 还有下一页时, 右下角的小三角随 tick 闪动
        if ((page + 1) * perPage < lines.size() && tick / 4 % 2 == 0) {
            g.setColor(0xFFFF00);
            g.fillTriangle(margin + w - 16, y + h - 12, margin + w - 8, y + h - 12, margin + w - 12, y + h - 7);
        }
    }
}
