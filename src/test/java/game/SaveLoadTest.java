/*
 * Saves a game from the in-game menu, dies to get back to the main menu, loads the save from the
 * records screen and checks the values it restores. Before saving, the test walks the hero and
 * sets score, level, an item, equipment, a quest entry and a text state. After saving it
 * overwrites score, the quest entry and the text states, so the later checks can only pass if
 * loading restores them.
 */
package game;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Hashtable;

import org.junit.Test;

import harness.OnMap;
import harness.Game;
import harness.Play;

/** G16 / M6: 游戏中存档, 游戏结束回到菜单, 记录画面显示等级与时间, 读档后一切如存档时. */
public class SaveLoadTest extends OnMap {
	@SuppressWarnings("unchecked")
	@Test
	public void saveThenLoadRoundTrip() {
		Game.press(Game.RIGHT);
		Game.frames(4);
		Game.release(Game.RIGHT);
		Game.set("elements.GameState.score", 1234);
		Game.set("elements.GameState.level", 3);
		Game.call("elements.GameState.placeItem", 11, 1);
		Game.set("elements.GameState.equipment.0", 1);
		Game.set("elements.QuestListScreen.entryStates.2", 1);
		((Hashtable<Object, Object>) Game.get("tools.Text.states")).put(Integer.valueOf(30), Integer.valueOf(7));
		int x = Game.getInt(InGame.ctl(), "scene.hero.posX"), y = Game.getInt(InGame.ctl(), "scene.hero.posY");
		// Opens the menu, takes its second entry and confirms; the checks after loading show the
		// save went to slot 1.
		InGame.key(Game.SOFT_R, Game.DOWN, Game.SELECT, Game.SELECT, Game.SOFT_R);
		Game.set("elements.GameState.score", 5);
		Game.set("elements.QuestListScreen.entryStates.2", 0);
		((Hashtable<?, ?>) Game.get("tools.Text.states")).clear();

		// Zero HP ends the game; select is pressed only after endTimer has passed 8, and then the
		// menu's slider (state 6) is awaited.
		Game.set("elements.GameState.hp", 0);
		InGame.until(() -> InGame.shown().equals("ui.game.GameScene2") && Game.getInt(InGame.ctl(), "scene.endTimer") > 8, "game over");
		Game.key(Game.SELECT);
		InGame.until(() -> InGame.shown().equals("ui.menu.MenuScreen") && Game.getInt(Game.screen(), "state") == 6, "slider");
		// Right then select on the slider opens the records, state 5.
		InGame.key(Game.RIGHT, Game.SELECT);
		assertEquals(5, Game.getInt(Game.screen(), "state"));
		assertEquals(3, Game.getInt(Game.screen(), "levels.1"));
		// Field 3 of a record holds the year of the save, so it is compared with the current year.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), Game.getInt(Game.screen(), "recordSlots.1.3"));
		assertEquals(-1, Game.getInt(Game.screen(), "recordSlots.0.0"));
		assertEquals(1, Game.getInt("abcd.GameSettings.saveSlot"));
		// Select loads slot 1 and Play.onMap waits until the map can be walked again.
		InGame.key(Game.SELECT);
		Play.onMap();

		assertEquals(1, Game.getInt("abcd.GameSettings.screenMode"));
		assertEquals(x, Game.getInt(InGame.ctl(), "scene.hero.posX"));
		assertEquals(y, Game.getInt(InGame.ctl(), "scene.hero.posY"));
		assertEquals(1234, Game.getInt("elements.GameState.score"));
		assertEquals(3, Game.getInt("elements.GameState.level"));
		// nextLevelExp was never set by this test, so 200 comes from the load.
		assertEquals(200, Game.getInt("elements.GameState.nextLevelExp"));
		assertEquals(11, Game.getInt("elements.GameState.skillSlots.1"));
		assertEquals(1, Game.getInt("elements.GameState.equipment.0"));
		assertEquals(1, Game.getInt("elements.QuestListScreen.entryStates.2"));
		assertEquals(7, Game.call("tools.Text.typeOf", 30));
	}
}
