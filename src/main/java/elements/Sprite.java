package elements;

/**
 * 精灵
 */
public abstract class Sprite extends Entity {
    // 座标
    public int x = 0, y = 0,
        startX = 0, startY = 0, width = 0, height = 0;
    
    /** 当前 可见状态. */
    boolean visible = true;
    
    /**
     * 精灵类
     * 以给定的宽和高构建
     */
    Sprite(int w, int h) { super(); setWidth(w); setHeight(h); }

    /**
     * 设置精灵位置, 同时记为起始位置
     * 
     * @param nx
     *            新的X座标
     * @param ny
     *            新的Y座标
     */
    public final void setPosition(int nx, int ny) {
        // This also moves the start point. translate changes only x and y, so startX and startY
        // keep the last setPosition point.
        this.x = nx; this.y = ny;
        this.startX = nx; this.startY = ny;
    }
    
    /** 平移精灵 */
    public final void translate(int dx, int dy) { this.x += dx; this.y += dy; }
    
    /**
     * Zero is allowed; only a negative size is rejected.
     */
    final void setWidth (int w) { if (w < 0) throw new IllegalArgumentException(); width = w; }
    final void setHeight (int h) { if (h < 0) throw new IllegalArgumentException();  height = h; }
}
