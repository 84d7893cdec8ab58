package world;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.Test;

import harness.Game;
import harness.Play;

/** G18: hp 0 plays the death spin and the end text; a key goes back to the menu's slider, where a new game starts afresh. */
public class GameOverTest {
	@AfterClass
	public static void down() {
		Game.stop();
	}

	@Test
	public void deathSpinEndTextThenMenu() {
		Play.newGame();
		Game.call("elements.GameState.placeItem", 40, 3);
		Game.set("elements.GameState.hp", 0);
		Game.waitFor(() -> Play.state() == 5, 5000, "state 5");
		Game.frames(6);
		assertEquals(0, Game.getInt(World.hero(), "frame") % 6);
		Game.waitFor(() -> Game.getInt(Play.scene(), "endTimer") > 8, 10000, "end text");
		Game.key(Game.SELECT);
		Game.waitFor(() -> Game.screen().getClass().getName().equals("ui.menu.MenuScreen")
				&& Game.getInt(Game.screen(), "state") == 6, 10000, "menu slider");
		Play.fromSlider();
		assertEquals(0, Game.getInt("elements.GameState.stackCounts.0"));
	}
}
