/*
 * Drives the in-game equipment and bag panels with the same keys a player uses, and checks the
 * GameState fields each choice changes. Items are first placed with placeItem. open() then presses
 * the left soft key, steps down to a menu entry and selects it, and moves to a grid cell and
 * selects that. Stats are read before and after so the checks compare differences. OnMap starts
 * one game for the whole class, so whatever one test leaves behind is seen by the next test to
 * run.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import harness.OnMap;
import harness.Game;
import harness.Play;

/** G11 装备: 选择键装进它的栏位, 攻防重算; G12 物品: 药、回归之翼、果实与其他物品的分支. */
public class PanelsTest extends OnMap {
	/** 从游戏菜单打开第 entry 项, 光标走到 row/col 后按选择键. */
	static void open(int entry, int row, int col) {
		InGame.key(Game.SOFT_L);
		// Entry 0 is the equipment panel and entry 1 the bag, as the tests below use them.
		for (int i = 0; i < entry; i++) InGame.key(Game.DOWN);
		InGame.key(Game.SELECT);
		for (int i = 0; i < row; i++) InGame.key(Game.DOWN);
		for (int i = 0; i < col; i++) InGame.key(Game.RIGHT);
		InGame.key(Game.SELECT);
	}

	/**
	 * Path into the static GameState; for example "equipment.0" reads element 0 of its equipment
	 * array.
	 */
	static int get(String f) {
		return Game.getInt("elements.GameState." + f);
	}

	@Test
	public void equipment() throws Exception {
		Game.call("elements.GameState.placeItem", 11, 1);
		Game.call("elements.GameState.placeItem", 17, 1);
		Game.call("elements.GameState.placeItem", 28, 1);
		// Read before equipping, so the checks below test the change rather than a fixed value.
		int attack = get("attack"), defense = get("defense");
		// Opens equipment and selects the cell at row 0, column 1.
		open(0, 0, 1);
		assertEquals(1, get("equipment.0"));
		assertEquals(attack + 10, get("attack"));
		assertEquals("\u957f\u5251\uff1a\u653b\u51fb 10\uff0c\u4ee5\u94a2\u94c1\u5236\u9020\u7684\u957f\u5251\u3002\u5728\u771f\u6b63\u7684\u6218\u6597\u4e2d\u6700\u9700\u8981\u50cf\u662f\u8fd9\u6837\u7684\u6b66\u5668\u88c5\u5907\u3002",
				Game.get(InGame.part(), "description"));
		InGame.key(Game.DOWN, Game.SELECT);
		assertEquals(6, get("equipment.1"));
		assertEquals(defense + 7, get("defense"));
		InGame.key(Game.RIGHT, Game.SELECT);
		assertEquals(6, get("equipment.1"));
		// Two downs and two lefts reach a cell whose item lands in slot 3; attack is still only 10
		// above the start, so this pick adds no attack.
		InGame.key(Game.DOWN, Game.DOWN, Game.LEFT, Game.LEFT, Game.SELECT);
		assertEquals(15, get("equipment.3"));
		assertEquals(attack + 10, get("attack"));
		// The right soft key closes the panel; shown 0 is the plain map, as Play.walking also
		// requires.
		InGame.key(Game.SOFT_R);
		assertEquals(0, Game.getInt(InGame.ctl(), "shown"));

		// Builds a separate ItemPanel with a null canvas and the live controller, then calls show,
		// release and show in that order; images must be set after the second show.
		Object panel = Game.cls("ui.game.ItemPanel").getConstructor(Game.cls("abcd.GameCanvas"), Game.cls("ui.game.GameScene2")).newInstance(null, InGame.ctl());
		Game.callOn(panel, "show");
		Game.callOn(panel, "release");
		Game.callOn(panel, "show"); // reopened after release, as release() allows
		assertNotNull(Game.get(panel, "images"));
	}

	/** On a 176 px wide screen the bag shows six of its seven columns: the slots scroll with the view, under the cursor. */
	@Test
	public void bagScrollsWithItsViewOnANarrowScreen() {
		Game.call("elements.GameState.placeItem", 56, 1); // bag slot 6, the last column
		// The narrow width is set only for this test; the finally block puts back 240 and closes
		// the panel even when an assertion fails, so other tests keep the normal width.
		Game.set("tools.Screen.width", 176);
		try {
			InGame.key(Game.SOFT_L, Game.DOWN, Game.SELECT);
			// Six right presses move the cursor from slot 0 to slot 6, one past the six visible
			// columns.
			for (int i = 0; i < 6; i++) InGame.key(Game.RIGHT);
			assertEquals(6, Game.getInt(InGame.part(), "selected"));
			Image img = Image.createImage(240, 320);
			Game.callOn(InGame.part(), "paint", img.getGraphics());
			int[] p = new int[1];
			// x = 34 + 5 * 18 + 9 = 133 and y = 42 + 9 = 51, the middle of view column 5; slot 6
			// showing there means the view has scrolled by one column.
			img.getRGB(p, 0, 1, 34 + 5 * 18 + 9, 42 + 9, 1, 1); // inside the cursor, at view column 5
			// Masking with 0xFFFFFF drops the alpha byte so the pixel compares with the plain RGB
			// palette entry.
			assertTrue((p[0] & 0xFFFFFF) != Game.getInt("abcd.GameSettings.colorPalette.9")); // the item, not the empty grid
		} finally {
			Game.set("tools.Screen.width", 240);
			InGame.key(Game.SOFT_R);
		}
	}

	@Test
	public void bag() {
		// HP at 1 so the healing done by the next item shows as hp reaching maxHp.
		Game.set("elements.GameState.hp", 1);
		Game.call("elements.GameState.placeItem", 79, 2);
		// Bag slots count row * 7 + column: row 2, column 3 is slot 17; the later picks are slot
		// 21 (3, 0), slot 23 (3, 2) and slot 18 (2, 4).
		open(1, 2, 3);
		assertEquals(get("maxHp"), get("hp"));
		assertEquals(1, get("coins"));
		InGame.key(Game.SOFT_R);

		Game.call("elements.GameState.placeItem", 83, 1);
		Game.set("elements.GameState.mp", 0);
		open(1, 3, 0);
		// A toast is showing while toastTimer is above 0.
		assertTrue(Game.getInt(InGame.part(), "toastTimer") > 0);
		assertEquals(1, get("gems"));
		// Item 57 is added while the panel is still open, then select on it fills MP and slot 21
		// reads -1.
		Game.call("elements.GameState.placeItem", 57, 1);
		InGame.key(Game.SELECT);
		assertEquals(get("maxMp"), get("mp"));
		assertEquals(-1, get("bagSlots.21"));
		InGame.key(Game.SOFT_R);

		int attack = get("attack");
		Game.call("elements.GameState.placeItem", 40, 1);
		open(1, 3, 2);
		assertEquals(attack + 5, get("attack"));
		assertEquals(1, get("upgrades.0"));
		assertEquals(-1, get("bagSlots.23"));
		InGame.key(Game.LEFT, Game.LEFT, Game.UP, Game.UP, Game.UP, Game.SELECT);
		assertEquals(0, get("equipment.5"));
		InGame.key(Game.SOFT_R);

		// Item 80 ends on scene 0: screenMode holds the scene number, which is also what Play.jump
		// writes there.
		Game.call("elements.GameState.placeItem", 80, 1);
		open(1, 2, 4);
		Play.onMap();
		assertEquals(0, Game.getInt("abcd.GameSettings.screenMode"));
		assertEquals(-1, get("bagSlots.18"));
	}

	/** 精灵之衣在饰品栏: 走动时不回复, 站着每秒回复最大生命的十分之一, 到满为止. */
	@Test
	public void elfCoatRestoresHpOnlyWhileStanding() {
		Play.enter(0, 0);
		Game.call("elements.GameState.placeItem", 34, 1);
		// Equipment row 4, column 0 puts the coat into slot 4, which then holds 20.
		open(0, 4, 0);
		assertEquals(20, get("equipment.4"));
		int max = get("maxHp");
		// One below max minus a tenth: for a max of 100 that is 89; one tick gives 99 and the next
		// stops at 100, so the final check also tests the cap.
		Game.set("elements.GameState.hp", max - max / 10 - 1);
		InGame.key(Game.SOFT_R);
		Game.press(Game.DOWN); // across the open square, over a second
		Game.frames(2);
		// HP is read two frames into the walk, so the 16 frames after it fall within the movement
		// and hp must not change.
		int hp = get("hp");
		Game.frames(16);
		assertEquals(hp, get("hp"));
		Game.release(Game.DOWN);
		Game.waitFor(() -> get("hp") == max, 5000, "hp back to full");
		// After hp reaches max, 15 more frames show it stays at max and does not go above.
		Game.frames(15);
		assertEquals(max, get("hp"));
	}
}
