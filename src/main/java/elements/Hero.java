package elements;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 主角. 帧按方向每组五帧: 站立 d*5, 行走 d*5+1..d*5+3, 受击 d*5+4.
 */
public final class Hero extends Sprite {
    /** 每次移动的像素 */
    public int speed = 4;
    /** 行走帧序列, 下标 0 上 1 下 2 左 3 右 */
    public static int[][] walkSequences = {{1, 2, 3, 2}, {6, 7, 8, 7}, {11, 12, 13, 12}, {16, 17, 18, 17}};

    public Hero(Image img, int w, int h) {
        super(img, w, h);
    }

    /** 屏幕坐标, 左上角在 (posX, posY) */
    public void paint(Graphics g) {
        drawAt(g, posX, posY);
    }
}
