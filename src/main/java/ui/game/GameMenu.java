/*
 * A pause menu with two pages that share one selection. Page 0 has four fixed labels; page 10
 * lists the two save slots read by init, plus a return row. onKey wraps the selection and closes
 * the menu on key -7. On confirm it either hands a mode to GameScene2 or saves into the chosen
 * slot and rebuilds the list. paint sizes a framed box from the row count and overlays the save
 * message while toast runs.
 */
package ui.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import abcd.GameSettings;
import abcd.rms.SaveData;
import tools.KeyMapper;
import tools.Screen;
import tools.Text;

/**
 * 游戏菜单. 第0页(左软键): 装备、物品、任务、返回; 第10页(右软键): 存档一、存档二、返回游戏.
 */
public final class GameMenu {
    /**
     * Static, so it outlives each menu; GameScene2.advance resets it to 0.
     */
    public static int page = 0;
    public int selection = 0;
    public boolean open = false;
    /** 第10页的条目, init 时填入两个存档的记录 */
    public Entries list = new Entries();
    private GameScene2 game = null;
    /**
     * 0 hides the save message. Otherwise it counts paints, and either a key press or 20 paints
     * clears it.
     */
    private int toast = 0;
    private static final String[] LABELS = {"\u88c5\u5907", "\u7269\u54c1", "\u4efb\u52a1", "\u8fd4\u56de"};

    public static final class Entries extends Vector {
        public final void reset() {
            removeAllElements();
        }
    }

    public GameMenu(GameScene2 game) {
        this.game = game;
    }

    /** 读两个存档的等级与时间作为第10页的条目 */
    public final void init() {
        // Appends without clearing, so callers must reset list first. A missing grid, or
        // grid[2][0] of -1, means an empty slot. Otherwise the row shows the level, month/day and
        // hour:minute from save's grid; for example, level 5 saved on 3/7 at 9:05 shows 5 3/7
        // 9:05.
        SaveData sd = new SaveData();
        sd.openSlot(0);
        for (int s = 0; s < 2; s++) {
            sd.slot = s;
            int[][] grid = sd.loadGrid();
            String label = "\u5b58\u6863" + (s + 1) + " ";
            if (grid == null || grid[2][0] == -1) {
                list.addElement(label + "\u7a7a");
            } else {
                list.addElement(label + "\u7b49\u7ea7" + grid[1][0] + " " + grid[2][4] + "/" + grid[2][5] + " "
                        + grid[2][0] + ":" + (grid[2][1] < 10 ? "0" : "") + grid[2][1]);
            }
        }
        sd.closeStore();
        list.addElement("\u8fd4\u56de\u6e38\u620f");
    }

    private int count() {
        return page == 10 ? list.size() : LABELS.length;
    }

    public final void onKey(int keyCode) {
        int key = KeyMapper.mapKey(keyCode);
        // A key pressed while the message shows only dismisses it.
        if (toast > 0) {
            toast = 0;
            return;
        }
        if (key == -1 || key == -3) {
            // Wraps around: moving up from row 0 lands on count() - 1.
            selection = --selection < 0 ? count() - 1 : selection;
        } else if (key == -2 || key == -4) {
            selection = ++selection > count() - 1 ? 0 : selection;
        } else if (key == -7) {
            GameScene2.mode = 0;
        } else if (key == -5 || key == -6) {
            if (page == 10) {
                if (selection < 2) {
                    GameSettings.saveSlot = selection;
                    // Rebuilds the list so this slot's row shows the new save.
                    game.save(selection);
                    list.reset();
                    init();
                    toast = 1;
                } else {
                    GameScene2.mode = 0;
                }
            } else {
                GameScene2.menuIndex = selection;
                // menuIndex keeps the row for GameScene2's mode 8. Rows 0, 1 and 2 map to modes 3,
                // 4 and 7; row 3 goes back to the map.
                GameScene2.mode = selection == 0 ? 3 : selection == 1 ? 4 : selection == 2 ? 7 : 0;
            }
        }
    }

    public final void paint(Graphics g) {
        int rowCount = count();
        int h = Text.lineHeight + 8;
        int w = Screen.width - 40;
        int x = 20;
        // Centres, within viewHeight, a box of rowCount + 1 rows (the extra row is the title) plus
        // 12 pixels of frame.
        int y = (GameSettings.viewHeight - h * (rowCount + 1) - 12) >> 1;
        g.setColor(0x000000);
        g.fillRect(x, y, w, h * (rowCount + 1) + 10);
        g.setColor(0x9D8364);
        g.fillRect(x + 2, y + 2, w - 4, h * (rowCount + 1) + 6);
        g.setColor(0x000000);
        g.fillRect(x + 5, y + 5, w - 10, h * (rowCount + 1));
        g.setFont(Text.font);
        g.setColor(0xE0E91A);
        g.drawString(page == 10 ? "\u7cfb\u7edf" : "\u83dc\u5355", Screen.centerX, y + 8, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < rowCount; i++) {
            int ty = y + 5 + h * (i + 1);
            if (i == selection) {
                g.setColor(0x1E4F17);
                g.fillRect(x + 7, ty, w - 14, h);
            }
            g.setColor(0xD2B182);
            g.drawString(page == 10 ? (String) list.elementAt(i) : LABELS[i], Screen.centerX, ty + 4, Graphics.TOP | Graphics.HCENTER);
        }
        if (toast > 0) {
            Text.drawMessageBox(g, "\u4fdd\u5b58\u6210\u529f", Screen.centerX, Screen.centerY, 0x9D8364, 0xD2B182, 0, 0xFFFF00, 0, 0);
            if (++toast > 20) {
                toast = 0;
            }
        }
    }
}
