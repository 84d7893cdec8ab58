/*
 * Serves as the MIDlet entry point: the first startApp hands control to a Launcher, and later
 * starts only show again the canvas that initGame built. initGame reads screen geometry from a
 * bundled resource before it creates the GameCanvas. pauseApp goes through the canvas's hide
 * handling, so sound pauses and a key press is needed to resume.
 */
package abcd;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import tools.Screen;

import unnamed.Launcher;

public class GameMIDlet extends MIDlet
{
	private GameCanvas canvas;
	private Display display;

	/**
	 * Static, so only the first startApp in the process runs the Launcher; later starts need
	 * canvas and display already set.
	 */
	public static int startCount = 0;

	public GameMIDlet() {}

	protected void startApp()
	{
		if (startCount == 0)
		{
			final Launcher launcher = new Launcher(this);
			launcher.launch();
			startCount++;
		}
		else
		{
			showCanvas();
		}
	}

	protected void pauseApp()
	{
		canvas.hideNotify();
	}

	protected void destroyApp(boolean unconditional)
	{}

	private static void readScreenInfo()
	{
		final InputStream in = new Object().getClass().getResourceAsStream("/scnb.png");

		final DataInputStream dis = new DataInputStream(in);

		try
		{
			dis.skip(20L);

			// screen size is stored as "WWW?HHH"
			final String size = dis.readUTF();
			// For the value "240x320" this yields width 240 and height 320, so the centers become
			// 120 and 160.
			Screen.width = Integer.parseInt(size.substring(0, 3));
			Screen.height = Integer.parseInt(size.substring(4, size.length()));
			Screen.centerX = Screen.width >> 1;
			Screen.centerY = Screen.height >> 1;

			dis.readUTF();

			final String info = dis.readUTF();
			final String version = (new StringBuffer()).append(info.substring(0, 1)).append(".")
					.append(info.substring(1, 2)).toString();
			final boolean enabled = info.substring(2, 3).equals("1");
			final String rest = info.substring(3, info.length());

			final int value = dis.readInt();

		}
		catch (final IOException _ex)
		{
			_ex.printStackTrace();
		}
		finally
		{
			try
			{
				dis.close();
			}
			catch (final IOException _ex)
			{
				_ex.printStackTrace();
			}
		}
	}

	public void initGame()
	{
		canvas = null;
		display = null;

		readScreenInfo();

		canvas = new GameCanvas(this, "/id.d", -1);
		display = Display.getDisplay(this);
	}

	public void showCanvas()
	{
		display.setCurrent(canvas);
	}

	public void restartGame()
	{
		initGame();
	}

	public void resumeCanvas()
	{
		showCanvas();
	}
}
