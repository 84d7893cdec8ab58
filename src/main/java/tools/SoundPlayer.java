package tools;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * One MIDI player over a resource. loop is the loop count (-1 endless). No method throws when the
 * player could not be made.
 */
public final class SoundPlayer
{
	private Player player = null;

	public SoundPlayer(final String path, final int type, final int loop)
	{
		try
		{
			final InputStream in = getClass().getResourceAsStream(path);
			player = Manager.createPlayer(in, "audio/midi");
			player.realize();
			player.setLoopCount(loop);
		}
		catch (final Exception _ex)
		{
			_ex.printStackTrace();
			player = null;
		}
	}

	public void play()
	{
		resume();
	}

	/** Stops and rewinds to the start. */
	public void stop()
	{
		pause();
		try
		{
			if (player != null)
			{
				player.setMediaTime(0L);
			}
		}
		catch (final Exception _ex)
		{}
	}

	/** Stops and keeps the position. */
	public void pause()
	{
		try
		{
			if (player != null)
			{
				player.stop();
			}
		}
		catch (final Exception _ex)
		{}
	}

	public void resume()
	{
		try
		{
			if (player != null)
			{
				player.start();
			}
		}
		catch (final Exception _ex)
		{}
	}

	public void close()
	{
		if (player != null)
		{
			player.close();
			player = null;
		}
	}
}
