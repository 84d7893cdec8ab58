package world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import harness.Game;
import harness.Play;

/** G17: the dagger boss (scene 9) and the hopping boss (scene 15) fight, and their kill shows the end dialog. */
public class BossTest {
	@BeforeClass
	public static void up() {
		Play.newGame();
		Game.set("elements.GameState.maxHp", 5000);
		Game.set("elements.GameState.hp", 5000);
	}

	@AfterClass
	public static void down() {
		Game.stop();
	}

	/** The kill dialog opens; a select key closes it and play resumes. */
	private static void killDialogThenResume(Object boss) {
		Game.waitFor(() -> Play.state() == 1, 20000, "boss killed");
		assertTrue((Boolean) Game.get(boss, "dead"));
		assertNotNull(Game.get(Play.scene(), "dialog"));
		for (int i = 0; i < 20 && Play.state() != 0; i++) {
			Game.key(Game.SELECT);
			Game.frames(2);
		}
		assertEquals(0, Play.state());
	}

	@Test
	public void daggerBossDropsDaggersAndFallsToUpwardFire() {
		Play.enter(9, 0);
		Object boss = Play.sprite(200);
		Game.frames(2);
		Object dagger = Game.get(Play.scene(), "subSprites.0.1");
		int y = Game.getInt(dagger, "posY");
		Game.frames(1);
		assertEquals(y + 12, Game.getInt(dagger, "posY")); // daggers fall 12 px a tick
		Game.set(boss, "stats.hp", 1);
		castUpAt(boss);
		killDialogThenResume(boss);
		Play.enter(9, 0); // alive again in the scene, but hidden since the kill: the shot passes
		Object hidden = Play.sprite(200);
		castUpAt(hidden);
		Game.waitFor(() -> Game.get(Play.scene(), "spriteQueue.head") == null, 5000, "shot gone");
		assertEquals(Game.getInt(hidden, "stats.maxHp"), Game.getInt(hidden, "stats.hp"));
		assertNull(Game.get(Play.scene(), "spriteList.head"));
	}

	/** Skill 28 in the magic slot, the hero facing up and the boss just above it; key 0 casts. */
	private static void castUpAt(Object boss) {
		Game.call("elements.GameState.placeItem", 57, 1);
		Game.call("elements.GameState.placeItem", 28, 1);
		((int[]) Game.get("elements.GameState.equipment"))[3] = 15;
		Game.key(Game.UP);
		Game.set(boss, "facing", 0); // hold still above the hero: moving up into the wall and back
		Game.callOn(boss, "setPosition", World.heroWorldX() - 10, World.heroWorldY() - 72);
		Game.frames(3);
		Game.key('0');
	}

	/** The patrolling boss's daggers fall only inside its room (grid columns 2..15, rows 2..7). */
	@Test
	public void daggersStayInTheBossRoom() {
		Game.call("tools.Text.states.remove", 200);
		Play.enter(9, 0);
		Object boss = Play.sprite(200);
		int left = Integer.MAX_VALUE, right = 0;
		for (int t = 0; t < 300; t++) {
			Game.frames(1);
			for (int j = 0; j < 3; j++) {
				Object d = Game.get(Play.scene(), "subSprites.0." + j);
				int x = Game.getInt(d, "posX") + 27, y = Game.getInt(d, "posY") + 40; // the dagger's box on the grid
				assertTrue("dagger at " + x / 24 + "," + y / 24, x / 24 >= 2 && (x + 9) / 24 <= 15 && y / 24 >= 2 && (y + 19) / 24 <= 7);
			}
			left = Math.min(left, Game.getInt(boss, "posX"));
			right = Math.max(right, Game.getInt(boss, "posX"));
		}
		assertTrue("patrol " + left + ".." + right, right - left > 100);
	}

	@Test
	public void hoppingBossHopsShakesAndSendsSatellites() {
		Play.enter(15, 0);
		Object boss = Play.sprite(201);
		Game.waitFor(() -> (Boolean) Game.get(boss, "airborne"), 5000, "hop");
		Game.waitFor(() -> (Boolean) Game.get(Play.scene(), "shaking")
				&& (Boolean) Game.get(Play.scene(), "subSprites.0.0.visible"), 5000, "landing shake and satellites");
		assertNotNull(Game.get(Play.scene(), "shadowImage")); // the boss's shadow
		Object sat = Game.get(Play.scene(), "subSprites.3.0");
		Game.set(sat, "dx", 0);
		Game.callOn(sat, "setPosition", World.heroWorldX(), World.heroWorldY() + 40); // on the hero's feet
		Game.callOn(World.hero(), "setFrame", 17); // a walking-right frame
		Game.frames(1);
		assertEquals(19, Game.getInt(World.hero(), "frame")); // the right-facing hit frame
		Game.set(sat, "visible", false);
		Game.set(boss, "stats.hp", 1);
		for (int i = 0; i < 20 && Play.state() == 0; i++) { // step off and bump it again while it is grounded
			Game.waitFor(() -> !(Boolean) Game.get(boss, "airborne"), 5000, "landing");
			World.hold(Game.LEFT, 2);
			World.hold(Game.RIGHT, 3);
		}
		killDialogThenResume(boss);
	}
}
