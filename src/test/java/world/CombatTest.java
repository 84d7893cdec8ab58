package world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Test;

import harness.Game;
import harness.Play;

/** G4: bumping an enemy in the mine: both lose hp, float number and hit effect, kill, exp, gold, level up, revival. */
public class CombatTest {
	@AfterClass
	public static void down() {
		Game.stop();
	}

	@Test
	public void bumpFightKillLevelUpRevive() {
		Play.newGame();
		Play.enter(9, 0);
		Object e = Play.sprite(105); // stats 100: hp 50, attack 11, defense 13, exp (range) 10, gold (cooldown) 8
		Game.set(e, "stationary", true);
		Game.callOn(e, "setPosition", 5 * 24, 17 * 24 + 8); // 8 px off the hero's line: a glancing contact
		int hp = Game.getInt("elements.GameState.hp");
		Game.press(Game.RIGHT);
		// the hit effect is added last in the contact's frame: wait for it before releasing the key
		Game.waitFor(() -> ((java.util.Vector) Game.get(Game.screen(), "effects")).size() > 0, 10000, "hit effect");
		Game.release(Game.RIGHT);
		assertEquals(49, Game.getInt(e, "stats.hp")); // attack 10 - defense 13 is raised to 1
		assertEquals(hp, Game.getInt("elements.GameState.hp"));
		assertNull(Game.get(Play.scene(), "spriteList.head")); // the walk goes on: no float number

		Game.callOn(e, "setPosition", Game.getInt(e, "posX"), 17 * 24); // head-on: both lose hp, the walk stops
		Game.press(Game.RIGHT);
		Game.waitFor(() -> Game.get(Play.scene(), "spriteList.head") != null, 10000, "float number");
		Game.release(Game.RIGHT);
		assertTrue(Game.getInt(e, "stats.hp") < 49);
		assertEquals(hp - 1, Game.getInt("elements.GameState.hp"));

		Game.set("elements.GameState.exp", 45);
		Game.set(e, "stats.hp", 1);
		Game.frames(2);
		Game.press(Game.RIGHT);
		Game.waitFor(() -> (Boolean) Game.get(e, "dead") && Game.getInt("elements.GameState.score") == 8, 10000, "kill");
		Game.release(Game.RIGHT);
		assertEquals(2, Game.getInt("elements.GameState.level"));
		assertEquals(8, Game.getInt("elements.GameState.score"));
		assertEquals(25, Game.getInt("elements.GameState.maxHp"));
		Game.waitFor(() -> !(Boolean) Game.get("elements.GameState.leveledUp"), 10000, "level-up display ends");

		Game.set(e, "deadTimer", 199);
		Game.frames(2);
		assertFalse((Boolean) Game.get(e, "dead"));
		assertEquals(50, Game.getInt(e, "stats.hp"));
	}
}
