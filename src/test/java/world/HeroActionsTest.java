/*
 * Checks the hero's key actions on a map. Each test resets GameState and recalculates stats,
 * enters a scene, then presses keys and reads which message the screen shows. message zeroes the
 * message timer, waits three frames and presses the key, returning the message index, or -1 when
 * no message appeared, so -1 means the action went ahead. Items come from placeItem, and a skill
 * is chosen by writing equipment slot 3 directly.
 */
package world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import harness.OnMap;
import harness.Game;
import harness.Play;

/** G5 fire magic and its refusals, G6 return magic, G7 potion keys 1 and 3, G8 key 7 overlay and key 9 map. */
public class HeroActionsTest extends OnMap {
	private static int message(int key) {
		Game.set(Game.screen(), "drawing.messageTimer", 0);
		Game.frames(3); // idleTimer above 2
		Game.key(key);
		// Zeroing the timer before the press is what tells a new message apart from one left over.
		return Game.getInt(Game.screen(), "drawing.messageTimer") > 0 ? Game.getInt(Game.screen(), "drawing.message") : -1;
	}

	private static void reset() {
		Game.call("elements.GameState.reset");
		Game.call("elements.GameState.recalcStats");
	}

	@Test
	public void fireMagicAndRefusals() {
		reset();
		Play.enter(1, 0);
		assertEquals(0, message('0')); // bag slot 7 empty
		Game.call("elements.GameState.placeItem", 57, 1);
		assertEquals(4, message('0')); // town
		Play.enter(9, 0);
		assertEquals(6, message('0')); // no spell in slot 3
		Game.call("elements.GameState.placeItem", 28, 1);
		((int[]) Game.get("elements.GameState.equipment"))[3] = 15; // skill 28
		// No refusal: a shot is queued and mp reads 15 after the cast.
		assertEquals(-1, message('0'));
		assertNotNull(Game.get(Play.scene(), "spriteQueue.head"));
		assertEquals(15, Game.getInt("elements.GameState.mp"));
		// With mp 4 the same cast is refused with message 5.
		Game.set("elements.GameState.mp", 4);
		assertEquals(5, message('0'));
	}

	@Test
	public void returnMagicLeadsToTheVillageCentre() {
		reset();
		Play.enter(9, 0);
		Game.call("elements.GameState.placeItem", 57, 1);
		Game.call("elements.GameState.placeItem", 30, 1);
		((int[]) Game.get("elements.GameState.equipment"))[3] = 17; // skill 30
		Game.frames(3);
		Game.key('0');
		// Return magic moves to screenMode 0, and the wait also needs walking to resume before the
		// position is read.
		Game.waitFor(() -> Game.getInt("abcd.GameSettings.screenMode") == 0 && Play.walking(), 10000, "village");
		assertEquals(10 * 24, World.heroWorldX());
		assertEquals(15, Game.getInt("elements.GameState.mp"));
	}

	@Test
	public void potionKeys() {
		reset();
		Play.enter(9, 0);
		assertEquals(1, message('1'));
		assertEquals(3, message('3'));
		Game.call("elements.GameState.placeItem", 79, 2);
		Game.set("elements.GameState.hp", 5);
		message('1');
		assertEquals(Game.getInt("elements.GameState.maxHp"), Game.getInt("elements.GameState.hp"));
		assertTrue((Boolean) Game.get(Game.screen(), "drawing.hpEffect"));
		assertEquals(1, Game.getInt("elements.GameState.coins"));
		Game.waitFor(() -> !(Boolean) Game.get(Game.screen(), "drawing.hpEffect"), 10000, "hp effect ends");
		Game.call("elements.GameState.placeItem", 83, 1);
		Game.set("elements.GameState.mp", 1);
		assertEquals(7, message('3')); // bag slot 7 empty
		Game.call("elements.GameState.placeItem", 57, 1);
		message('3');
		assertEquals(Game.getInt("elements.GameState.maxMp"), Game.getInt("elements.GameState.mp"));
		// The used item's bag slot reads -1 afterwards.
		assertEquals(-1, ((int[]) Game.get("elements.GameState.bagSlots"))[21]);
		Game.waitFor(() -> !(Boolean) Game.get(Game.screen(), "drawing.mpEffect"), 10000, "mp effect ends");
	}

	@Test
	public void overlayAndMapMenu() {
		Play.enter(0, 0);
		Game.key('7');
		assertTrue((Boolean) Game.get(Game.screen(), "drawing.overlayVisible"));
		Game.key('7');
		assertFalse((Boolean) Game.get(Game.screen(), "drawing.overlayVisible"));
		Game.key('9');
		assertEquals(6, Play.state());
		assertNotNull(Game.get(Play.scene(), "menu"));
		Game.frames(2);
		Game.key('9');
		assertEquals(0, Play.state());
		assertNull(Game.get(Play.scene(), "menu"));
	}
}
