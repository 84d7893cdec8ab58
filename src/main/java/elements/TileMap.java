/*
 * Draws a tile map in two ways. In game, load reads the ground, overlay and collision layers and
 * jumpTo places the view. render fills a cols x rows buffer from the ground layer. scroll then
 * moves by pixels and redraws only the newly exposed column or row into the buffer slot given by
 * wrapCol or wrapRow. The scroll fields are static, so all instances share them. In menus, the
 * image constructor with setLayout and paint draws a fixed table of tiles centred on screen.
 */
package elements;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import abcd.GameSettings;
import tools.Screen;

/**
 * 图块地图. 游戏中以环形缓冲图(cols x rows 格)卷动; 菜单中按布局居中绘制.
 * 图号 t >= 1 取图块表第 t-1 格(先左右后上下), 0 为空.
 */
public final class TileMap {
    public static int tileSize = 24;
    /** 卷动量: 整格数加 0..tileSize-1 的余数 */
    public static int tileX = 0, tileY = 0, pixelX = 0, pixelY = 0;
    /** 碰撞层, 四周各有一格边框 */
    public int[][] tiles = null;
    /**
     * wrapCol and wrapRow are the buffer column and row holding the leftmost visible map column
     * and top visible row.
     */
    public int cols, rows, wrapCol, wrapRow, tileWidth, tileHeight;
    Image sheet = null;
    int[][] ground = null, overlay = null, layout = null;
    int layoutWidth = 0;

    public TileMap(int cols, int rows) {
        this.cols = cols;
        this.rows = rows;
        tileWidth = tileHeight = tileSize;
    }

    public TileMap(Image sheet, int tw, int th) {
        this.sheet = sheet;
        tileWidth = tw;
        tileHeight = th;
    }

    /** 读入地图文件: 图块表路径, 宽, 高, 地面层, 上层, 碰撞层 */
    public void load(String path) throws IOException {
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
        sheet = tools.Text.loadImage(in.readUTF());
        int w = in.readUnsignedByte(), h = in.readUnsignedByte();
        ground = readLayer(in, w, h);
        overlay = readLayer(in, w, h);
        tiles = readLayer(in, w, h);
        in.close();
    }

    private static int[][] readLayer(DataInputStream in, int w, int h) throws IOException {
        int[][] a = new int[h][w];
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                a[r][c] = in.readUnsignedByte();
            }
        }
        return a;
    }

    /** 屏幕左上角在带边框网格中的像素位置 */
    public int originX() { return tileX * tileSize + pixelX + tileSize; }

    public int originY() { return tileY * tileSize + pixelY + tileSize; }

    /**
     * Largest x scroll. Example: tiles 42 wide (40 inner), 24 px tiles and a 240 px screen give
     * 960 - 240 = 720.
     */
    private int maxX() { return (tiles[0].length - 2) * tileSize - Screen.width; }

    /**
     * Subtracts one extra tile of height beyond the view height.
     */
    private int maxY() { return (tiles.length - 2) * tileSize - GameSettings.viewHeight - tileSize; }

    /** 把视野放到以 (col, row) 格为中心处, 限在卷动范围内 */
    public void jumpTo(int col, int row) {
        // Example: col 20 on a 240 px screen gives 240/24/2 = 5, so tileX is 15 unless clamped to
        // 0 or maxX()/tileSize.
        tileX = Math.max(0, Math.min(col - Screen.width / tileSize / 2, maxX() / tileSize));
        tileY = Math.max(0, Math.min(row - GameSettings.viewHeight / tileSize / 2, maxY() / tileSize));
        pixelX = pixelY = wrapCol = wrapRow = 0;
    }

    /** 画满整个环形缓冲 */
    public void render(Graphics g) {
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                // The buffer slot of visible cell (i, j) is rotated by the wrap offsets.
                drawCell(g, tileY + i, tileX + j, (i + wrapRow) % rows, (j + wrapCol) % cols);
            }
        }
    }

    private void drawCell(Graphics g, int r, int c, int br, int bc) {
        int x = bc * tileSize, y = br * tileSize;
        g.setColor(0);
        g.fillRect(x, y, tileSize, tileSize);
        // Cells past the ground layer's far edges stay black.
        if (r < ground.length && c < ground[0].length) {
            drawTile(g, ground[r][c], x, y, tileSize, tileSize);
        }
    }

    private void drawTile(Graphics g, int t, int x, int y, int tw, int th) {
        if (t <= 0 || sheet == null) return;
        // Tile number t picks sheet frame t-1.
        tools.SpriteDrawer.drawFrame(g, sheet, t - 1, tw, th, x, y);
    }

    /** 卷动 (dx, dy); 越过地图边界时拒绝并返回 false. 新露出的行列画进缓冲. */
    public boolean scroll(int dx, int dy, int code, Graphics g) {
        int nx = tileX * tileSize + pixelX + dx, ny = tileY * tileSize + pixelY + dy;
        // Bounds are checked on the combined pixel position before any state changes; each upper
        // limit is checked only on an axis that is moving.
        if (nx < 0 || ny < 0 || (dx != 0 && nx > maxX()) || (dy != 0 && ny > maxY())) {
            return false;
        }
        pixelX += dx;
        pixelY += dy;
        // Each whole tile crossed to the right bumps tileX, draws map column tileX+cols-1 into the
        // slot that just left view, then advances wrapCol. Example: cols 11, wrapCol 0, pixelX 20
        // + 8 = 28 gives pixelX 4, draws column tileX+10 into slot 0, and sets wrapCol to 1.
        while (pixelX >= tileSize) {
            pixelX -= tileSize;
            tileX++;
            drawColumn(g, tileX + cols - 1, wrapCol);
            wrapCol = (wrapCol + 1) % cols;
        }
        while (pixelX < 0) {
            pixelX += tileSize;
            tileX--;
            // Moving left steps wrapCol back first, so the new left column lands in the slot freed
            // on the right.
            wrapCol = (wrapCol - 1 + cols) % cols;
            drawColumn(g, tileX, wrapCol);
        }
        while (pixelY >= tileSize) {
            pixelY -= tileSize;
            tileY++;
            drawRow(g, tileY + rows - 1, wrapRow);
            wrapRow = (wrapRow + 1) % rows;
        }
        while (pixelY < 0) {
            pixelY += tileSize;
            tileY--;
            wrapRow = (wrapRow - 1 + rows) % rows;
            drawRow(g, tileY, wrapRow);
        }
        return true;
    }

    private void drawColumn(Graphics g, int c, int bc) {
        for (int i = 0; i < rows; i++) {
            drawCell(g, tileY + i, c, (i + wrapRow) % rows, bc);
        }
    }

    private void drawRow(Graphics g, int r, int br) {
        for (int j = 0; j < cols; j++) {
            drawCell(g, r, tileX + j, br, (j + wrapCol) % cols);
        }
    }

    /** 在精灵之上画上层图块(屏幕坐标) */
    public void paintOverlay(Graphics g) {
        // Undoes the current translation so the clip covers the screen in screen space.
        g.setClip(-g.getTranslateX(), -g.getTranslateY(), Screen.width, Screen.height);
        for (int i = 0; i < rows && tileY + i < overlay.length; i++) {
            for (int j = 0; j < cols && tileX + j < overlay[0].length; j++) {
                int t = overlay[tileY + i][tileX + j];
                if (t > 0) {
                    // The position is pulled back one tile and by the sub-tile scroll to line up
                    // with the ground drawn from the buffer.
                    drawTile(g, t, -tileSize + j * tileSize - pixelX, -tileSize + i * tileSize - pixelY, tileSize, tileSize);
                }
            }
        }
    }

    public void release() {
        sheet = null;
        // The collision layer tiles is kept.
        ground = overlay = layout = null;
    }

    /** 菜单用: 布局(图号表)与其像素宽 */
    public void setLayout(int[][] layout, int width) {
        this.layout = layout;
        layoutWidth = width;
    }

    /** 菜单用: 在屏幕中央画出布局 */
    public void paint(Graphics g) {
        // Centred horizontally by layoutWidth and vertically by the number of rows times
        // tileHeight.
        int x0 = Screen.centerX - layoutWidth / 2, y0 = Screen.centerY - layout.length * tileHeight / 2;
        g.setClip(0, 0, Screen.width, Screen.height);
        for (int r = 0; r < layout.length; r++) {
            for (int c = 0; c < layout[r].length; c++) {
                drawTile(g, layout[r][c], x0 + c * tileWidth, y0 + r * tileHeight, tileWidth, tileHeight);
            }
        }
    }
}
