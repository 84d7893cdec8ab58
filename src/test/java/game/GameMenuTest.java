/*
 * Each test starts on the map, presses keys through InGame and reads game fields by name. The
 * tests check that the left soft key opens page 0, whose rows open the equipment panel, the item
 * panel and the quest log. They also check that the right soft key backs out one step at a time,
 * and that the system page opens and closes without saving.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import harness.OnMap;
import harness.Game;

/** G9, G10: 左软键的游戏菜单打开装备、物品、任务; 右软键的系统页打开与关闭(存档见 SaveLoadTest); 返回键回到地图. */
public class GameMenuTest extends OnMap {
	@Test
	public void menuOpensPanelsAndBackReturns() {
		InGame.key(Game.SOFT_L);
		assertEquals(2, InGame.mode());
		assertEquals(0, Game.getInt("ui.game.GameMenu.page"));
		InGame.key(Game.SELECT);
		assertEquals("ui.game.ItemPanel", InGame.part().getClass().getName());
		InGame.key(Game.SOFT_R);
		// Right soft from a panel returns straight to the map.
		assertEquals(0, Game.getInt(InGame.ctl(), "shown"));
		InGame.key(Game.SOFT_L, Game.DOWN, Game.SELECT);
		assertEquals("ui.game.ItemPanel2", InGame.part().getClass().getName());
		InGame.key(Game.SOFT_R, Game.SOFT_L, Game.DOWN, Game.DOWN, Game.SELECT);
		assertEquals(7, Game.getInt(InGame.ctl(), "shown"));
		InGame.key(Game.SOFT_R);
		// Leaving the quest log goes to mode 8, with row 2 restored from menuIndex.
		assertEquals(8, Game.getInt(InGame.ctl(), "shown"));
		assertEquals(2, Game.getInt(InGame.ctl(), "pauseMenu.selection"));
		InGame.key(Game.SOFT_R);
		assertEquals(0, Game.getInt(InGame.ctl(), "shown"));
	}

	@Test
	public void questLog() {
		Game.set("elements.QuestListScreen.entryStates.0", 2);
		Game.set("elements.QuestListScreen.entryStates.1", 1);
		// Pressing UP twice from row 0 wraps 0 to 3 to 2, the quest row.
		InGame.key(Game.SOFT_L, Game.UP, Game.UP, Game.SELECT);
		Object log = Game.get(InGame.ctl(), "quests");
		assertEquals(2, Game.getInt("elements.QuestListScreen.unlockedCount"));
		InGame.key(Game.SELECT);
		assertEquals(1, Game.getInt(log, "state"));
		assertTrue(Game.get(log, "image") != null);
		assertTrue(Game.getInt(log, "pageCount") >= 1);
		InGame.key(Game.SOFT_R);
		assertEquals(0, Game.getInt(log, "state"));
		InGame.key(Game.SOFT_R);
		assertEquals(8, Game.getInt(InGame.ctl(), "shown"));
		InGame.key(Game.SOFT_R);
		assertEquals(0, Game.getInt(InGame.ctl(), "shown"));
	}

	@Test
	public void systemPageOpensAndCloses() {
		InGame.key(Game.SOFT_R);
		assertEquals(10, Game.getInt("ui.game.GameMenu.page"));
		assertTrue(((Boolean) Game.get(InGame.ctl(), "pauseMenu.open")).booleanValue());
		// The third row is the return entry, which sets mode 0 without saving.
		InGame.key(Game.DOWN, Game.DOWN, Game.SELECT);
		assertEquals(0, Game.getInt(InGame.ctl(), "shown"));
		assertFalse(((Boolean) Game.get(InGame.ctl(), "pauseMenu.open")).booleanValue());
	}
}
