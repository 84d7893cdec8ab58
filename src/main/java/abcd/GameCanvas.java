/*
 * Drives the game's single canvas: gameLoop paints and then updates the current ui.Screen at a
 * fixed frame rate, and key and pointer events go to that same screen. Screens live in static
 * fields, and switchScreen makes the default screen current while the requested one waits in
 * nextScreen. While busy with getMode() at 4 or less, drawing stops at a white fill and input only
 * reaches cancel(). After a hide, the next key or tap just resumes play. Two fee flags are granted
 * through handleResult and, for state 7, kept in the FeeState record store.
 */
package abcd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import tools.Screen;
import tools.KeyMapper;
import tools.Text;

import ui.WakeScreen;
import ui.game.PrologueScene;
import ui.game.GameScene2;
import ui.intro.FirstIntro;
import ui.intro.SecondIntro;
import ui.logo.LogoScreen;
import ui.menu.MenuScreen;

public final class GameCanvas extends Control.BaseCanvas
{
	public static ui.Screen currentScreen = null;
	public static ui.Screen nextScreen = null;
	public static ui.Screen prevScreen = null;

	public ui.Screen defaultScreen = null;
	private GameMIDlet midlet = null;

	private boolean visible = false;
	/**
	 * Set by hideNotify; while true, the next key or tap is used to resume play and never reaches
	 * the screen or KeyMapper.
	 */
	private boolean needKeyContinue = false;

	private int frameDelayMs = 80;
	private boolean running = false;

	public static int frameTick = 0;

	public boolean busy = false;
	public boolean[] feeFlags =
	{ false, false };
	/**
	 * Index into feeFlags that handleResult grants; -1 means none, and it must be 0 or 1 before a
	 * result of state 7, 8 or 9 arrives.
	 */
	public int pendingFlag = -1;

	public GameCanvas(final GameMIDlet midlet, final String param, final int id)
	{
		super(midlet, param, id);

		setFullScreenMode(true);
		this.midlet = midlet;

		// A missing or short FeeState record makes loadFlags return null, so both flags stay
		// false.
		if (loadFlags() != null)
		{
			feeFlags = loadFlags();
		}

		setup();
		defaultScreen = new WakeScreen(this);
		currentScreen = new MenuScreen(this);
		currentScreen.advance();
	}

	private final void updateCurrent()
	{
		// The screen stops updating only when busy, a pending resume key and getMode() of 4 or
		// less all hold at once.
		if (!busy || !needKeyContinue || getMode() > 4)
		{
			currentScreen.update();
		}
	}

	protected final boolean handleKey(final int keyCode)
	{
		if (busy && getMode() <= 4)
		{
			if (KeyMapper.mapKey(keyCode) == -7)
			{
				cancel();
			}

			return true;
		}
		else if (needKeyContinue)
		{
			needKeyContinue = false;
			visible = true;

			if (GameSettings.soundEnabled && GameSettings.sound != null)
			{
				GameSettings.sound.resume();
			}
		}
		else
		{
			currentScreen.onKeyPressed(keyCode);
			KeyMapper.press(keyCode);
		}

		return false;
	}

	public final void pointerPressed(final int x, final int y)
	{
		if (busy && getMode() <= 4)
		{
			// The hit box is the bottom-right 44 by 25 pixel corner; on a 240 by 320 screen that
			// spans x 196 to 240 and y 295 to 320.
			if (Screen.contains(x, y, Screen.width - 44, Screen.height - 25, Screen.width, Screen.height))
			{
				cancel();
			}

			return;
		}
		else if (!needKeyContinue)
		{
			currentScreen.onPointer(x, y);

			return;
		}
		else
		{
			needKeyContinue = false;
			visible = true;

			if (GameSettings.soundEnabled && GameSettings.sound != null)
			{
				GameSettings.sound.resume();

				return;
			}

			return;
		}
	}

	protected final void keyReleased(final int keyCode)
	{
		if (!busy || getMode() > 4)
		{
			currentScreen.onKeyReleased(keyCode);
			KeyMapper.release(keyCode);
		}
	}

	public final void switchScreen(final int id)
	{
		// The requested screen is only built and held in nextScreen; after this call currentScreen
		// is the default screen.
		prevScreen = currentScreen;
		currentScreen = defaultScreen;
		nextScreen = createScreen(id);
		defaultScreen.advance();
	}

	private ui.Screen createScreen(final int id)
	{
		switch (id)
		{
		case 1:
			return new LogoScreen(this);
		case 2:
			return new PrologueScene(this);
		case 3:
			return new MenuScreen(this);
		case 4:
			return new GameScene2(this);
		case 9:
			return new MenuScreen(this);
		case 7:
			return new FirstIntro(this);
		case 8:
			return new SecondIntro(this);
		}
		// Ids 5, 6 and any other unlisted value return the default screen itself, so nextScreen
		// then equals currentScreen.
		return defaultScreen;
	}

	protected final void showNotify()
	{
		visible = true;
	}

	protected final void hideNotify()
	{
		visible = false;
		needKeyContinue = true;

		if (GameSettings.soundEnabled && GameSettings.sound != null)
		{
			GameSettings.sound.pause();
		}
	}

	public final void gameLoop()
	{
		running = true;

		long start = 0L;
		long elapsed = 0L;

		for (; running;)
		{
			start = System.currentTimeMillis();

			// While hidden, nothing is painted or updated and frameTick stands still, but the loop
			// still sleeps each frame.
			if (visible)
			{
				repaint();
				serviceRepaints();
				updateCurrent();

				frameTick++;
			}

			// Pads each frame to frameDelayMs: a frame that took 30 ms sleeps 50 ms more, and a
			// frame slower than 80 ms skips the sleep.
			if ((elapsed = System.currentTimeMillis() - start) < frameDelayMs)
			{
				try
				{
					Thread.sleep(frameDelayMs - elapsed);

				}
				catch (final Exception _ex)
				{}
			}
		}
	}

	public final void quit()
	{
		running = false;
		midlet.notifyDestroyed();
	}

	protected final void handleResult(final int state)
	{
		// the signed timestamp must verify before any flag is granted
		final int f = (int) (System.currentTimeMillis() & 0xffffffL);

		if (f != modExp257(sign((long) f)))
		{
			busy = false;

			return;
		}

		// State 7 grants and saves the flag, states 8 and 9 grant it only in memory, and any other
		// state waits one second; each of these paths then clears busy.
		if (state == 7)
		{
			feeFlags[pendingFlag] = true;
			pendingFlag = -1;
			saveFlags(feeFlags);
		}
		else if (state == 8 || state == 9)
		{
			feeFlags[pendingFlag] = true;
			pendingFlag = -1;
		}
		else
		{
			try
			{
				Thread.sleep(1000L);
			}
			catch (final Exception _ex)
			{}
		}

		busy = false;
	}

	private static long modExp257(final long base)
	{
		return modPow(base, 257L, 2136595441L);
	}

	/**
	 * Square-and-multiply: modPow(3, 5, 7) gives res 3, then cur 2 and 4, then res 3*4%7 = 5,
	 * which is 243 mod 7. Products fit in a long while base and mod are below 2^31.
	 */
	private static final long modPow(final long base, long exp, final long mod)
	{
		long res = 1L;
		for (long cur = base; exp > 0L; exp >>= 1)
		{
			if ((exp & 1L) > 0L)
			{
				res = res * cur % mod;
			}
			cur = cur * cur % mod;
		}

		return res;
	}

	private static void saveFlags(final boolean[] flags)
	{
		try
		{
			final RecordStore rs = RecordStore.openRecordStore("FeeState", true);
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final DataOutputStream dos = new DataOutputStream(baos);

			for (int i = 0; i < flags.length; i++)
			{
				dos.writeBoolean(flags[i]);
			}

			baos.flush();
			final byte[] data = baos.toByteArray();

			// The first save adds record 1 and later saves overwrite it; any failure is swallowed,
			// so the flags then live only in memory.
			if (rs.getNumRecords() == 0)
			{
				rs.addRecord(data, 0, data.length);
			}
			else
			{
				rs.setRecord(1, data, 0, data.length);
			}

			baos.close();
			dos.close();
			rs.closeRecordStore();
		}
		catch (final Exception _ex)
		{}
	}

	private static boolean[] loadFlags()
	{
		final boolean[] flags = new boolean[2];

		try
		{
			final RecordStore rs = RecordStore.openRecordStore("FeeState", false);
			final byte[] data = rs.getRecord(1);
			final ByteArrayInputStream bais = new ByteArrayInputStream(data);
			final DataInputStream dis = new DataInputStream(bais);

			for (int i = 0; i < flags.length; i++)
			{
				flags[i] = dis.readBoolean();
			}

			bais.close();
			dis.close();
			rs.closeRecordStore();
		}
		catch (final Exception _ex)
		{
			return null;
		}

		return flags;
	}

	protected final boolean paintGame(final Graphics g)
	{
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());

		if (busy && getMode() <= 4)
		{
			g.setColor(0);

			return true;
		}
		else if (needKeyContinue)
		{
			g.setColor(0);
			g.fillRect(0, 0, Screen.width, Screen.height);

			// Skipping every 15th tick blanks the prompt for one frame in 15, about every 1.2
			// seconds at 80 ms frames.
			if (frameTick % 15 != 0)
			{
				g.setColor(0xffffff);
				g.setFont(Text.font);
				g.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", Screen.centerX, Screen.centerY,
						Graphics.HCENTER | Graphics.TOP);
			}
		}
		else
		{
			g.setClip(0, 0, Screen.width, Screen.height);
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);

			currentScreen.paint(g);
		}

		return false;
	}

}
