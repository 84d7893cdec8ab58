/*
 * Drives one running game through its dialogue and event code. Class setup enters a scene once,
 * records its first state and history line, and raises hp so contacts cannot end the shared run.
 * Each test then sets the quest entry states, items and Text.states entries it needs, so it does
 * not depend on test order. The helpers read and write game fields by path, walk with a held key
 * until a condition holds, select through dialogs until they close, move sprites onto the hero for
 * a contact, or call the dialog controller's checkEvent and runEvent directly.
 */
package talk;

import static harness.Play.scene;
import static harness.Play.state;
import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import harness.Game;
import harness.Play;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Dialogue and events (issue 5): one new game from the menu, then each job and rule. */
public class TalkTest {
	/**
	 * Captured right after the first entry, before any test moves the scene; the opening-story
	 * test checks both values.
	 */
	static int startState;
	static String startLine;

	@BeforeClass
	public static void up() {
		Play.toScene();
		startState = state();
		startLine = (String) Game.get(scene(), "historyText.0");
		// hp and maxHp of 30000 keep the hero alive through every boss and enemy contact in the
		// shared game.
		Game.set("elements.GameState.hp", 30000);
		Game.set("elements.GameState.maxHp", 30000);
	}

	@AfterClass
	public static void down() {
		Game.stop();
	}

	static Object dc() {
		return Game.get(scene(), "dialogController");
	}

	static int q(int i) {
		return Game.getInt("elements.QuestListScreen.entryStates." + i);
	}

	static void setQ(int i, int v) {
		Game.set("elements.QuestListScreen.entryStates." + i, v);
	}

	static boolean has(int id) {
		return (Boolean) Game.call("elements.GameState.hasItem", id);
	}

	static int typeOf(int id) {
		return (Integer) Game.call("tools.Text.typeOf", id);
	}

	static String lines() {
		return Game.get(scene(), "dialog.lines").toString();
	}

	/**
	 * The key is released in finally, even when the wait times out, so a held key is never carried
	 * into the next test; the extra frame lets the release take effect.
	 */
	static void walk(int key, BooleanSupplier until) {
		Game.press(key);
		try {
			Game.waitFor(until, 15000, "walk " + key);
		} finally {
			Game.release(key);
		}
		Game.frames(1);
	}

	/** Selects until the dialog has closed; returns the pages seen. */
	static int close() {
		int n = 0;
		// n counts the presses made while state is 1, and the loop stops at 10, so a dialog that
		// never closes fails the assert below instead of looping forever.
		for (; state() == 1 && n < 10; n++) Game.key(Game.SELECT);
		assertEquals(0, state());
		return n;
	}

	/** Moves a scene sprite so that its box lies on the hero's: the next tick is a contact. */
	static void putOnHero(Object s) {
		// Both axes turn the hero's screen position into a world position by adding tile scroll
		// times 24 plus pixel scroll, then subtract the sprite's box offset bx or by, so the box,
		// not the sprite origin, lands on the hero.
		Game.set(s, "posX", Game.getInt(scene(), "hero.posX") + 3 + Game.getInt("elements.TileMap.tileX") * 24 + Game.getInt("elements.TileMap.pixelX") - Game.getInt(s, "bx"));
		Game.set(s, "posY", Game.getInt(scene(), "hero.posY") + 30 + Game.getInt("elements.TileMap.tileY") * 24 + Game.getInt("elements.TileMap.pixelY") + 24 - Game.getInt(s, "by"));
	}

	/** Runs the event of sprite id as GameScene.updateDialog does; false when it has none. */
	static boolean event(int id, boolean newSprite) {
		// Sprite 13 is borrowed as the target and given the wanted id, so any event id can be run
		// without that sprite being in the scene.
		Object t = Play.sprite(13);
		Game.set(t, "id", "" + id);
		Game.set(dc(), "target", t);
		// runEvent is called only when checkEvent reported an event for this id and contact kind.
		boolean found = (Boolean) Game.callOn(dc(), "checkEvent", null, newSprite);
		if (found) Game.callOn(dc(), "runEvent");
		// The borrowed sprite gets its own id string back.
		Game.set(t, "id", "13");
		return found;
	}

	// ---- jobs ----

	@Test
	public void openingStoryOfAFreshSceneAndNotOfAResumedOne() {
		assertEquals(2, startState);
		assertEquals("……头好痛。", startLine);
		// Entry state 0 of quest 0 makes the jump replay the opening story: LEFT moves
		// historyIndex to 1, two more LEFT presses end it in state 0.
		setQ(0, 0);
		Play.jump(1, 0);
		assertEquals(2, state());
		Game.key(Game.LEFT);
		assertEquals(1, Game.getInt(scene(), "historyIndex"));
		Game.keys(Game.LEFT, Game.LEFT);
		assertEquals(0, state());
		// With GameSettings.ready true the same jump enters in state 0 with no history text, as a
		// resumed scene does.
		Game.set("abcd.GameSettings.ready", true);
		Play.jump(1, 0);
		assertEquals(0, state());
		assertNull(Game.get(scene(), "historyText.0"));
	}

	@Test
	public void walkingIntoTheWomanTalksAndGivesTheFirstQuest() {
		setQ(0, 0);
		Play.jump(1, 0);
		// Three selects page through the opening story before walking right into the talk.
		Game.keys(Game.SELECT, Game.SELECT, Game.SELECT);
		walk(Game.RIGHT, () -> state() == 1);
		assertTrue(lines().contains("芭诺亚：你醒了"));
		assertEquals(2, close());
		assertEquals(1, q(0));
		assertTrue(has(75));
	}

	@Test
	public void exitsLeadToTheirScenesAndSpawnPoints() {
		setQ(0, 1);
		setQ(2, 0);
		setQ(7, 0);
		Play.jump(1, 0);
		walk(Game.RIGHT, () -> Game.getInt(scene(), "hero.posX") >= 97);
		walk(Game.DOWN, () -> Game.getInt("abcd.GameSettings.screenMode") == 0);
		assertEquals(1, Game.getInt("abcd.GameSettings.level"));
		Play.jump(0, 2);
		walk(Game.RIGHT, () -> Game.getInt("abcd.GameSettings.screenMode") == 9);
		Game.frames(3);
		walk(Game.DOWN, () -> Game.getInt("abcd.GameSettings.screenMode") == 0);
		assertEquals(2, Game.getInt("abcd.GameSettings.level"));
		Play.jump(9, 1);
		walk(Game.RIGHT, () -> Game.getInt("abcd.GameSettings.screenMode") == 15);
		Game.frames(3);
		walk(Game.LEFT, () -> Game.getInt("abcd.GameSettings.screenMode") == 9);
		assertEquals(1, Game.getInt("abcd.GameSettings.level"));
	}

	@Test
	public void shopkeepersOpenTheirShops() {
		// Entry 10 of Text.states is set to 5 only for this test and removed at its end, so other
		// tests see it absent.
		Game.call("tools.Text.states.put", 10, 5);
		Play.jump(0, 1);
		int y = Game.getInt(scene(), "hero.posY");
		walk(Game.DOWN, () -> Game.getInt(scene(), "hero.posY") >= y + 20);
		// The target compares the hero's world x, screen posX plus scroll, with the start of tile
		// column 16.
		walk(Game.RIGHT, () -> Game.getInt(scene(), "hero.posX") + Game.getInt("elements.TileMap.tileX") * 24 + Game.getInt("elements.TileMap.pixelX") >= 16 * 24);
		walk(Game.UP, () -> Game.getInt("ui.game.GameScene2.mode") == 5);
		Play.jump(0, 2);
		walk(Game.UP, () -> Game.getInt("ui.game.GameScene2.mode") == 6);
		Game.call("tools.Text.states.remove", 10);
	}

	@Test
	public void theDoctorFinishesTheLetterQuest() {
		setQ(0, 1);
		setQ(2, 1);
		// Item 75 is placed so the talk can take it; has(75) must be false afterwards.
		Game.call("elements.GameState.placeItem", 75, 1);
		Play.jump(9, 0);
		Game.keys(Game.SELECT, Game.SELECT, Game.SELECT);
		putOnHero(Play.sprite(2));
		Game.waitFor(() -> state() == 1, 3000);
		assertTrue(lines().contains("法雷亚：这是芭诺亚的信"));
		close();
		assertEquals(2, q(0));
		assertEquals(2, q(2));
		assertEquals(1, q(7));
		assertFalse(has(75));
	}

	@Test
	public void theKilledBossIsHiddenByItsEvent() {
		// Removing entry 200 undoes any kill an earlier test left, so the boss is shown and fights
		// again.
		Game.call("tools.Text.states.remove", 200);
		setQ(2, 0);
		Play.jump(9, 0);
		Object boss = Play.sprite(200);
		Game.set(boss, "stats.hp", 1);
		putOnHero(boss);
		// The wait needs a dialog of kind 1, not just any open dialog.
		Game.waitFor(() -> state() == 1 && Game.getInt(scene(), "dialog.kind") == 1, 3000);
		Game.key(Game.SELECT);
		assertTrue(lines().contains("匕首恶魔倒下了"));
		assertEquals(5, typeOf(200));
	}

	@Test
	public void theRockOpensThePassageForGoodAfterTheBossWithThePickaxe() {
		// Entry 200 at 5 is the state a killed boss leaves, as the previous test asserts; item 74
		// is the one the chest gives.
		Game.call("tools.Text.states.put", 200, 5);
		Game.call("elements.GameState.placeItem", 74, 1);
		Play.jump(9, 1);
		// The tile at map.tiles.16.21 reads 51 before digging and 0 after; leaving for scene 15
		// and coming back shows the change lasts.
		assertEquals(51, Game.getInt(scene(), "map.tiles.16.21"));
		walk(Game.LEFT, () -> state() == 1);
		assertTrue(lines().contains("挖开了落石"));
		close();
		Game.frames(2);
		assertEquals(5, typeOf(20));
		assertEquals(0, Game.getInt(scene(), "map.tiles.16.21"));
		Play.jump(15, 0);
		Play.jump(9, 1);
		assertEquals(0, Game.getInt(scene(), "map.tiles.16.21"));
	}

	// ---- rules ----

	@Test
	public void selectPagesThroughTheDialogAndClosesIt() {
		Play.jump(0, 0);
		Object d = Game.get(scene(), "dialog");
		Game.callOn(d, "add", "一");
		Game.callOn(d, "add", "二");
		Game.callOn(d, "add", "三");
		Game.callOn(dc(), "show");
		assertEquals(1, state());
		assertTrue((Boolean) Game.get("dialog.Dialog.active"));
		assertEquals(2, close());
		assertFalse((Boolean) Game.get(scene(), "dialogOpen"));
		assertFalse((Boolean) Game.get("dialog.Dialog.active"));
	}

	@Test
	public void shopsOpenOnlyFromTheirMapCodeNotOnContact() {
		Play.jump(0, 0);
		// The same id has no event on contact (newSprite false) but opens mode 5 from its map
		// code; mode is reset to 0 by hand so the next check starts clean.
		assertFalse(event(11, false));
		assertTrue(event(11, true));
		assertEquals(5, Game.getInt("ui.game.GameScene2.mode"));
		Game.set("ui.game.GameScene2.mode", 0);
		Play.jump(0, 0);
		assertTrue(event(12, true));
		assertEquals(6, Game.getInt("ui.game.GameScene2.mode"));
		Game.set("ui.game.GameScene2.mode", 0);
	}

	@Test
	public void triggerCodesLeadToScenesAndSpawnPoints() {
		// Each row is {trigger code, expected screenMode, expected level}.
		int[][] t = {{11, 0, 1}, {12, 9, 0}, {13, 0, 2}, {14, 15, 0}, {15, 9, 1}, {16, 1, 0}};
		setQ(0, 1);
		for (int[] r : t) {
			Object old = scene();
			Game.callOn(dc(), "trigger", r[0]);
			Play.loaded(old);
			assertEquals(r[1], Game.getInt("abcd.GameSettings.screenMode"));
			assertEquals(r[2], Game.getInt("abcd.GameSettings.level"));
		}
	}

	@Test
	public void questsStepFromGiverToThePersonTheyName() {
		Play.jump(0, 0);
		for (int i = 0; i < 12; i++) setQ(i, 0);
		// Each row is {event id, quest index, expected entry state, item id}; a positive item must
		// be held after the step, a negative one must be gone, and 0 skips the check, e.g. {2, 8,
		// 1, 76} sets quest 8 to 1 and gives item 76.
		int[][] steps = {{1, 0, 1, 75}, {10, 1, 1, 0}, {13, 2, 1, 30}, {12, 4, 1, 0}, {2, 7, 1, 28}, {201, 7, 1, 84}, {2, 8, 1, 76}, {1, 8, 2, 81}};
		for (int[] s : steps) {
			assertTrue("event of " + s[0], event(s[0], false));
			close();
			assertEquals(s[2], q(s[1]));
			if (s[3] != 0) assertEquals(s[3] > 0, has(Math.abs(s[3])));
		}
		assertEquals(2, q(0));
		assertEquals(2, q(1));
		assertEquals(2, q(7));
		assertEquals(1, q(5));
		// After its quest is done, event 13 finds nothing more to run.
		assertFalse(event(13, false));
	}

	@Test
	public void theOpenedChestIsPinnedAndGivesThePickaxeOnce() {
		Play.jump(0, 0);
		// Clearing every Text.states entry puts the chest back to unopened.
		Game.call("tools.Text.states.clear");
		assertTrue(event(30, false));
		close();
		assertEquals(7, typeOf(30));
		assertTrue(has(74));
		// Once its state is 7, the chest has no event, so item 74 is given only once.
		assertFalse(event(30, false));
	}
}
