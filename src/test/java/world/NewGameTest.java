package world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Test;

import harness.Game;
import harness.Play;

/** M8 and G1: a new game lands in scene 1 at its spawn point with the banner; walking, walls, scroll, release. */
public class NewGameTest {
	@AfterClass
	public static void down() {
		Game.stop();
	}

	@Test
	public void newGameLandsInSceneOneThenWalksAndScrolls() {
		Play.newGame();
		assertEquals(1, Game.getInt("abcd.GameSettings.screenMode"));
		assertEquals(3 * 24, World.heroWorldX());
		assertEquals(2 * 24 - 24, World.heroWorldY());
		assertTrue("banner still to come after the opening story", Game.getInt(Play.scene(), "titlePhase") < 3);
		Game.waitFor(() -> Game.getInt(Play.scene(), "titlePhase") >= 1, 10000, "banner open");

		// walls: walking up stops at the house wall, and the walk stops by itself
		World.hold(Game.UP, 30);
		assertEquals(0, Game.getInt("ui.game.GameScene.pendingAction"));
		int y = World.heroWorldY();
		assertTrue("feet stay below the top wall", y + 30 >= 24 && y < 0);

		// the village scrolls: walk right past the centre line, then release stops the hero
		Play.enter(0, 0);
		Game.key(Game.SOFT_L); // the game menu and back: the map buffer is rebuilt whole
		Game.frames(2);
		Game.key(Game.SOFT_R);
		Game.frames(2);
		assertEquals(360, ((javax.microedition.lcdui.Image) Game.get(Play.scene(), "mapImage")).getHeight());
		int x0 = World.heroWorldX(), tileX0 = Game.getInt("elements.TileMap.tileX");
		Game.press(Game.RIGHT);
		Game.frames(12);
		Game.release(Game.RIGHT);
		Game.frames(1);
		int x1 = World.heroWorldX();
		assertTrue(x1 > x0);
		assertTrue("map scrolled", Game.getInt("elements.TileMap.tileX") * 24 + Game.getInt("elements.TileMap.pixelX") > tileX0 * 24);
		Game.frames(5);
		assertEquals("stops on release", x1, World.heroWorldX());
	}
}
