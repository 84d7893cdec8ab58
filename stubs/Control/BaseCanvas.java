/*
 * Stand-in for the base class of a billing SDK, so that the game builds and runs without it. It
 * shows no screen of its own and it never grants a fee flag: cancel() ends a pending purchase
 * unpaid and sign() never gives a value that verifies.
 */
package Control;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class BaseCanvas extends Canvas
{
	public BaseCanvas(final MIDlet midlet, final String param, final int id)
	{}

	protected void paint(final Graphics g)
	{
		paintGame(g);
	}

	protected void keyPressed(final int keyCode)
	{
		handleKey(keyCode);
	}

	protected void setup()
	{}

	/** Above 4: the stand-in never takes the input or the screen. */
	protected int getMode()
	{
		return 5;
	}

	/** Ends a pending purchase unpaid. */
	protected void cancel()
	{
		handleResult(0);
	}

	protected long sign(final long value)
	{
		return -1L;
	}

	protected abstract boolean handleKey(int keyCode);

	protected abstract boolean paintGame(Graphics g);

	protected abstract void handleResult(int state);
}
