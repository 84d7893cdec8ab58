/*
 * A splash screen. advance loads the picture in one call, paint centres it on white, and update
 * counts calls in the inherited step, switching the host to screen 3 on the 20th. A key or pointer
 * press jumps ahead.
 */
package ui.logo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import abcd.GameCanvas;
import tools.Screen;
import tools.Text;

/**
 * A short splash: shows its picture for 20 frames (a key ends it sooner), then goes on to the menu.
 */
public class LogoScreen extends ui.Screen
{
	private String path = null;
	private Image image = null;

	public LogoScreen(final GameCanvas host)
	{
		this(host, "/logo/logo.png");
	}

	protected LogoScreen(final GameCanvas host, final String path)
	{
		this.host = host;
		this.path = path;
	}

	public boolean advance()
	{
		image = Text.loadImage(path);
		return true;
	}

	public void paint(final Graphics g)
	{
		g.setColor(0xffffff);
		g.fillRect(0, 0, Screen.width, Screen.height);
		if (image != null)
		{
			g.drawImage(image, Screen.centerX, Screen.centerY, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	public void update()
	{
		if (++step == 20)
		{
			host.switchScreen(3);
		}
	}

	public void onKeyPressed(final int keyCode)
	{
		if (step < 20)
		{
			// Sets 19, not 20, so the next update's ++step reaches exactly 20 and switches once.
			step = 19;
		}
	}

	public void onKeyReleased(final int keyCode)
	{}

	public void onPointer(final int x, final int y)
	{
		onKeyPressed(0);
	}

	public void release()
	{
		image = null;
	}
}
