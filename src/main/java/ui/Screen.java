/*
 * Base type for the screens GameCanvas drives: subclasses paint, update each frame, take key and
 * pointer input, prepare in advance() and free resources in release().
 */
package ui;

import javax.microedition.lcdui.Graphics;

import abcd.GameCanvas;

public abstract class Screen {

	public GameCanvas host = null;
	protected int step = 0;

	public Screen() {
	}

	public abstract void paint(Graphics graphics);

	public abstract void update();

	public abstract void onKeyPressed(int keyCode);

	public abstract void onKeyReleased(int keyCode);

	public abstract void release();

	public abstract boolean advance();

	public abstract void onPointer(int x, int y);
}
