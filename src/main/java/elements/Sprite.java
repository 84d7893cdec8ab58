/*
 * A drawable map object with a position, a collision box, frame animation and simple movement.
 * chase and wander choose a facing, and step moves the sprite, undoes the move if it hits the tile
 * map, and picks a walking frame. paint draws the sprite with its bottom edge one tile below posY.
 */
package elements;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 精灵
 */
public class Sprite extends Entity {
    // 座标
    public int posX = 0, posY = 0,
        startX = 0, startY = 0, width = 0, height = 0;
    
    /** 当前 可见状态. */
    public boolean visible = true;
    
    /**
     * 精灵类
     * 以给定的宽和高构建
     */
    public Sprite(Image img, int w, int h) { super(); image = img; setWidth(w); setHeight(h); }

    /**
     * 设置精灵位置, 同时记为起始位置
     * 
     * @param nx
     *            新的X座标
     * @param ny
     *            新的Y座标
     */
    public final void setPosition(int nx, int ny) {
        // This also moves the start point. move changes only posX and posY, so startX and startY
        // keep the last setPosition point.
        this.posX = nx; this.posY = ny;
        this.startX = nx; this.startY = ny;
    }
    
    /** 平移精灵 */
    public final void move(int dx, int dy) { this.posX += dx; this.posY += dy; }
    
    final void setWidth (int w) { if (w < 0) throw new IllegalArgumentException(); width = w; }
    final void setHeight (int h) { if (h < 0) throw new IllegalArgumentException();  height = h; }

    /** 法术弹的图片, 随游戏图片一同载入 */
    public static Image projectileImage = null;
    public Image image = null;
    /** 场景文件中的数字编号 */
    public String id = "0";
    /**
     * The movement code never reads type. It is left for other code to set.
     */
    public int type = 0;
    public LevelStats stats = null;
    /** 朝向: 0 上 1 下 2 左 3 右 */
    public int facing = 1;
    public int dx = 0, dy = 0, direction = 0;
    public boolean projectile = false, dead = false, hurt = false, touching = false;
    public boolean airborne = false, stationary = false, marked = false;
    public int deadTimer = 0, chaseState = -1, cooldown = 0, targetX = 0, targetY = 0;
    /** 当前显示的帧号 */
    public int frame = 0;
    /**
     * When sequence is set, frame follows it. Otherwise nextFrame steps through every cell of the
     * sheet.
     */
    int[] sequence = null;
    int seqIndex = 0, tick = 0;
    /** 碰撞框, 相对于 (posX, posY) */
    int bx = 0, by = 0, bw = 0, bh = 0;

    public void setBounds(int x, int y, int w, int h) { bx = x; by = y; bw = w; bh = h; }

    /** null 表示不用帧序列 */
    public void setSequence(int[] seq) {
        sequence = seq;
        seqIndex = 0;
        if (seq != null) frame = seq[0];
    }

    public void setFrame(int f) { frame = f; }

    public void nextFrame() {
        if (sequence != null) {
            seqIndex = (seqIndex + 1) % sequence.length;
            frame = sequence[seqIndex];
        } else if (image != null) {
            // Example: a 96x64 image with 32x32 frames has 3 x 2 = 6 cells, so the frame runs from
            // 0 to 5 and wraps.
            frame = (frame + 1) % ((image.getWidth() / width) * (image.getHeight() / height));
        }
    }

    public void update() { move(dx, dy); }

    /** 底边位于 posY + tileSize */
    public void paint(Graphics g) {
        // Once the death timer is past 7, chasing is switched off.
        if (dead && deadTimer > 7) chaseState = -1;
        drawAt(g, posX, posY + TileMap.tileSize - height);
        if (marked) {
            // 有任务或未听过的话: 头上的黄色记号
            g.setColor(0xFFFF00);
            // These two yellow bars are drawn 3 pixels wide: a 5-pixel bar, a 1-pixel gap, then a
            // 2-pixel dot above the sprite's top edge.
            g.fillRect(posX + width / 2 - 1, posY + TileMap.tileSize - height - 10, 3, 5);
            g.fillRect(posX + width / 2 - 1, posY + TileMap.tileSize - height - 4, 3, 2);
        }
    }

    /** 只画当前帧; 裁剪区先设为整个屏幕(不受之前的影子裁剪影响), 画后仍是整个屏幕 */
    final void drawAt(Graphics g, int x, int y) {
        if (image == null) return;
        // The clip offsets undo the current translation, so the clip covers the whole screen in
        // screen coordinates.
        g.setClip(-g.getTranslateX(), -g.getTranslateY(), tools.Screen.width, tools.Screen.height);
        tools.SpriteDrawer.drawFrame(g, image, frame, width, height, x, y);
    }

    /** 返回碰撞框覆盖的第一个非零格, 越界算墙(2) */
    public int collide(int[][] tiles, int tw, int th, int unused, int ox, int oy) {
        int x0 = posX + bx + ox, y0 = posY + by + oy;
        // Negative coordinates return early as a wall, so the divisions below never see a negative
        // value.
        if (x0 < 0 || y0 < 0) return 2;
        for (int r = y0 / th; r <= (y0 + bh - 1) / th; r++) {
            // Example: x0 = 58 with tw = 16 and bw = 12 checks columns 3 and 4, since 58/16 = 3
            // and 69/16 = 4.
            for (int c = x0 / tw; c <= (x0 + bw - 1) / tw; c++) {
                if (r >= tiles.length || c >= tiles[r].length) return 2;
                if (tiles[r][c] != 0) return tiles[r][c];
            }
        }
        return 0;
    }

    /** 本精灵按地图精灵放置(x 加一格), other 的框平移 (ox, oy) */
    public boolean touches(Sprite o, int ox, int oy) {
        // This matches step, which also offsets collide by one tile in x.
        return overlap(posX + bx + TileMap.tileSize, posY + by, o.posX + o.bx + ox, o.posY + o.by + oy, o);
    }

    public boolean intersects(Sprite o) {
        return o != null && o.visible && overlap(posX + bx, posY + by, o.posX + o.bx, o.posY + o.by, o);
    }

    private boolean overlap(int x, int y, int ox, int oy, Sprite o) {
        // The comparisons are strict, so boxes that only share an edge do not overlap. For
        // example, x = 0 with bw = 10 and ox = 10 does not count.
        return x < ox + o.bw && ox < x + bw && y < oy + o.bh && oy < y + bh;
    }

    /** 追赶主角; 主角靠近时醒来, 远离后复归待机 */
    public void chase(TileMap map, Hero hero) {
        int ts = TileMap.tileSize;
        int hx = hero.posX + TileMap.pixelX + TileMap.tileX * ts + 14 - (posX + bx + bw / 2);
        // hx and hy go from the centre of this sprite's box to the hero, with the map scroll added
        // in.
        int hy = hero.posY + TileMap.pixelY + TileMap.tileY * ts + 36 - (posY + by - ts + bh / 2);
        int dist = Math.abs(hx) + Math.abs(hy);
        if (chaseState < 0) {
            // Manhattan distance decides when to start and stop. With a 16-pixel tile, a sprite
            // wakes at 64 pixels or less and gives up beyond 128. Between these it keeps its
            // current state.
            if (dist > ts * 4) return;
            chaseState = 0;
        } else if (dist > ts * 8) {
            chaseState = -1;
            return;
        }
        // The facing follows the larger axis, so the sprite moves along one axis at a time.
        if (Math.abs(hx) > Math.abs(hy)) {
            facing = hx < 0 ? 2 : 3;
        } else {
            facing = hy < 0 ? 0 : 1;
        }
        step(map, 2);
    }

    /** 闲逛: cooldown 为改变方向前的计时 */
    public void wander(TileMap map) {
        // A new facing and timer are chosen when cooldown reaches zero. step sets cooldown to 0 on
        // a hit, which forces this.
        if (--cooldown <= 0) {
            facing = tools.Text.random(0, 3);
            cooldown = tools.Text.random(10, 40);
        }
        // In the last 8 ticks of each period the sprite stands still on its facing's first frame.
        if (cooldown > 8) step(map, 1);
        else setFrame(facing * 4);
    }

    private void step(TileMap map, int v) {
        dx = facing == 2 ? -v : facing == 3 ? v : 0;
        dy = facing == 0 ? -v : facing == 1 ? v : 0;
        move(dx, dy);
        // The move is made first and undone if any nonzero tile lies under the moved box.
        if (collide(map.tiles, TileMap.tileSize, TileMap.tileSize, 0, TileMap.tileSize, 0) != 0) {
            move(-dx, -dy);
            cooldown = 0;
        }
        sequence = null;
        // The expression is ((++tick) / 4) % 3, so each facing cycles through 3 frames, changing
        // every 4 ticks. For example, facing 3 uses frames 12-14.
        setFrame(facing * 4 + ++tick / 4 % 3);
    }

    /**
     * Clearing these references lets the image, sequence and stats be garbage collected. The
     * sprite's position and flags are left as they were.
     */
    public void dispose() {
        image = null;
        sequence = null;
        stats = null;
    }
}
