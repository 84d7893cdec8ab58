package unnamed;

import abcd.GameCanvas;
import abcd.GameMIDlet;

/**
 * Builds the game, shows the canvas and runs its frame loop on a thread of its own.
 */
public final class Launcher implements Runnable
{
	private GameMIDlet midlet = null;
	private GameCanvas canvas = null;

	public Launcher(final GameMIDlet midlet)
	{
		this.midlet = midlet;
	}

	public void launch()
	{
		midlet.initGame();
		midlet.showCanvas();
		canvas = GameCanvas.currentScreen.host;
		new Thread(this).start();
	}

	public void run()
	{
		canvas.gameLoop();
	}
}
