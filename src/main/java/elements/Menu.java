/*
 * Draws the 9-key minimap: a 31 x 31 grid of 6 px cells centred on the screen and on the cell
 * given to center. The scene name sits above it. Collision tiles are coloured by code, visible
 * living sprites of type 100 or more are shown as red squares, and the centre cell is white. It
 * reads map and sprite data from the scene of the GameScene2 it holds; after close drops that
 * reference, paint can no longer run.
 */
package elements;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

import tools.Screen;
import tools.Text;
import ui.game.GameScene;
import ui.game.GameScene2;

/**
 * 9 键地图: 以主角所在格为中心, 显示当前地图的墙, 出口, 人物与怪物.
 */
public final class Menu {
    public boolean visible = true;
    private GameScene2 game;
    private int col, row;
    /**
     * SPAN cells lie on each side of the centre cell, so size is 31*6 = 186 px.
     */
    private static final int CELL = 6, SPAN = 15;

    public Menu(GameScene2 game) {
        this.game = game;
    }

    /** (col, row) 为带边框网格中的格 */
    public void center(int col, int row) {
        this.col = col;
        this.row = row;
    }

    public void paint(Graphics g) {
        GameScene scene = game.scene;
        int[][] t = scene.map.tiles;
        int size = (SPAN * 2 + 1) * CELL, x0 = Screen.centerX - size / 2, y0 = Screen.centerY - size / 2;
        g.setClip(0, 0, Screen.width, Screen.height);
        g.setColor(0x9D8364);
        g.fillRect(x0 - 4, y0 - 4 - Text.lineHeight, size + 8, size + 8 + Text.lineHeight);
        g.setColor(0);
        g.fillRect(x0, y0, size, size);
        g.setColor(0xFFFFFF);
        g.setFont(Text.font);
        g.drawString(tools.Assets.sceneNames[abcd.GameSettings.screenMode], Screen.centerX, y0 - 2, Graphics.BOTTOM | Graphics.HCENTER);
        for (int r = 0; r < t.length; r++) {
            for (int c = 0; c < t[r].length; c++) {
                int x = x0 + (c - col + SPAN) * CELL, y = y0 + (r - row + SPAN) * CELL, v = t[r][c];
                // Cells falling outside the 31 x 31 window are skipped, so large maps show only
                // the area around the centre.
                if (x < x0 || y < y0 || x >= x0 + size || y >= y0 + size) continue;
                // Colour buckets: 0, 1..9, 10..50, 51..199, and 200 or more.
                g.setColor(v == 0 ? 0x305828 : v < 10 ? 0x808080 : v <= 50 ? 0xE0C040 : v < 200 ? 0x40C0E0 : 0x404040);
                g.fillRect(x, y, CELL, CELL);
            }
        }
        for (Enumeration e = scene.sceneData.sprites.elements(); e.hasMoreElements();) {
            Sprite sp = (Sprite) e.nextElement();
            if (sp.type < 100 || sp.dead || !sp.visible) continue;
            // Pixel positions become cells of the bordered grid by adding 1 for the border column
            // and row.
            int x = x0 + (sp.posX / TileMap.tileSize + 1 - col + SPAN) * CELL, y = y0 + (sp.posY / TileMap.tileSize + 1 - row + SPAN) * CELL;
            if (x < x0 || y < y0 || x >= x0 + size || y >= y0 + size) continue;
            g.setColor(0xE04040);
            g.fillRect(x + 1, y + 1, CELL - 2, CELL - 2);
        }
        g.setColor(0xFFFFFF);
        g.fillRect(x0 + SPAN * CELL, y0 + SPAN * CELL, CELL, CELL);
    }

    public void close() {
        game = null;
    }
}
