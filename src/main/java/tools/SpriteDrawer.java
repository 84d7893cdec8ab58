package tools;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws one piece of a sheet by clip and offset, then restores the previous clip.
 */
public final class SpriteDrawer
{
	/**
	 * Frame number frame of w x h frames, counted row by row across the sheet's width.
	 */
	public static void drawFrame(final Graphics g, final Image img, final int frame, final int w, final int h, final int x,
			final int y)
	{
		final int cols = img.getWidth() / w > 0 ? img.getWidth() / w : 1;
		drawTile(g, img, frame % cols, frame / cols, w, h, x, y);
	}

	/**
	 * The w x h cell at column col and row row of the sheet, drawn at (x, y).
	 */
	public static void drawTile(final Graphics g, final Image img, final int col, final int row, final int w, final int h,
			final int x, final int y)
	{
		final int cx = g.getClipX();
		final int cy = g.getClipY();
		final int cw = g.getClipWidth();
		final int ch = g.getClipHeight();
		g.clipRect(x, y, w, h);
		g.drawImage(img, x - col * w, y - row * h, Graphics.TOP | Graphics.LEFT);
		g.setClip(cx, cy, cw, ch);
	}
}
