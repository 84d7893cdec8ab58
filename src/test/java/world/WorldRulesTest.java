/*
 * Tests world rules in isolation. Setup starts the game and builds a GameScene2 and a GameScene
 * with null canvases, used here only for exchangeDamage; each test begins from a reset GameState
 * with recalculated stats. mine loads map9 into a new TileMap, and codeAt moves a sprite with a
 * one-tile box onto a grid cell and reads its collision code. The scroll position lives in static
 * TileMap fields, so the scroll test reads it there and checks which tiles the ring buffer draws
 * by reading pixels of a rendered image.
 */
package world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import harness.Game;

/** The rules the world jobs rest on: collision codes and border, scroll limits and ring buffer, damage, skills, levels. */
public class WorldRulesTest {
	private static Object scene;

	@BeforeClass
	public static void up() throws Exception {
		Game.start();
		Object game = Game.cls("ui.game.GameScene2").getConstructor(Game.cls("abcd.GameCanvas")).newInstance((Object) null);
		scene = Game.cls("ui.game.GameScene").getConstructor(Game.cls("ui.game.GameScene2"), Game.cls("abcd.GameCanvas")).newInstance(game, null);
	}

	@AfterClass
	public static void down() {
		Game.stop();
	}

	@Before
	public void player() {
		Game.call("elements.GameState.reset");
		Game.call("elements.GameState.recalcStats");
	}

	private static Object mine() throws Exception {
		Object map = Game.cls("elements.TileMap").getConstructor(int.class, int.class).newInstance(12, 15);
		Game.callOn(map, "load", "/script/map9.bin");
		return map;
	}

	private static int codeAt(Object map, int col, int row) throws Exception {
		Object sp = Game.cls("elements.Sprite").getConstructor(Image.class, int.class, int.class).newInstance(null, 24, 24);
		Game.callOn(sp, "setBounds", 0, 24, 24, 24);
		Game.callOn(sp, "setPosition", col * 24, row * 24);
		return (Integer) Game.callOn(sp, "collide", Game.get(map, "tiles"), 24, 24, 0, 24, 0);
	}

	@Test
	public void collisionCodesAndBorder() throws Exception {
		Object map = mine();
		assertEquals(0, codeAt(map, 1, 1));
		assertEquals(2, codeAt(map, 0, 0)); // rock wall
		assertEquals(2, codeAt(map, -1, 5)); // border
		assertEquals(2, codeAt(map, -2, 5)); // outside the grid
		assertEquals(13, codeAt(map, 2, 19)); // exit to the village
		assertEquals(51, codeAt(map, 20, 15)); // sprite k = 0, the fallen rock
	}

	private static int pixel(Image img, int x, int y) {
		int[] p = new int[1];
		img.getRGB(p, 0, 1, x, y, 1, 1);
		// Alpha is masked off so only the RGB colour is compared.
		return p[0] & 0xFFFFFF;
	}

	@Test
	public void scrollLimitsAndRingBuffer() throws Exception {
		Object map = mine(); // 26 x 20 tiles: scroll x 0..26*24-240, y 0..20*24-(280+24)
		// Scroll lands on tile 0 for x and tile 7 (168 px) for y, 8 px short of the y limit
		// 20*24-304 = 176.
		Game.callOn(map, "jumpTo", 2, 17);
		assertEquals(0, Game.getInt("elements.TileMap.tileX"));
		assertEquals(7, Game.getInt("elements.TileMap.tileY"));
		Image img = Image.createImage(288, 360);
		Game.callOn(map, "render", img.getGraphics());
		assertEquals(0, pixel(img, 5, 3 * 24 + 5)); // buffer column 0: the border
		// Already at x 0, a step left is refused.
		assertFalse((Boolean) Game.callOn(map, "scroll", -4, 0, 0, img.getGraphics()));
		// Six 4 px steps make 24 px: tileX becomes 1 and wrapCol 1, so buffer column 0 now holds a
		// new column.
		for (int i = 0; i < 6; i++) assertTrue((Boolean) Game.callOn(map, "scroll", 4, 0, 0, img.getGraphics()));
		assertEquals(1, Game.getInt("elements.TileMap.tileX"));
		assertEquals(1, Game.getInt(map, "wrapCol"));
		assertEquals(0x4a4036, pixel(img, 5, 3 * 24 + 5)); // now world tile (11, 9), cave floor
		// From 24 px the x limit 624-240 = 384 leaves 360: a step of 361 is refused whole, 360 is
		// taken and lands on tileX 16 (384/24).
		assertFalse((Boolean) Game.callOn(map, "scroll", 26 * 24 - 240 - 23, 0, 0, img.getGraphics()));
		assertTrue((Boolean) Game.callOn(map, "scroll", 26 * 24 - 240 - 24, 0, 0, img.getGraphics()));
		assertEquals(16, Game.getInt("elements.TileMap.tileX"));
		// y sits at 168, so 9 px would pass 176 and is refused while 8 is taken.
		assertFalse((Boolean) Game.callOn(map, "scroll", 0, 9, 0, img.getGraphics()));
		assertTrue((Boolean) Game.callOn(map, "scroll", 0, 8, 0, img.getGraphics()));
	}

	@Test
	public void contactDamageIsAtLeastOne() {
		Game.set("elements.GameState.hp", 20);
		// The enemy goes 50 to 49 and the hero 20 to 19: negative inputs still cost each side 1
		// hp.
		assertEquals(49, Game.callOn(scene, "exchangeDamage", 1, 50, -3, 50, -5));
		assertEquals(19, Game.getInt("elements.GameState.hp"));
	}

	@Test
	public void skillModifiers() {
		int[] eq = (int[]) Game.get("elements.GameState.equipment");
		eq[4] = 21; // skill 35: magic damage 10 -> (10 + 30) >> 1
		assertEquals(80, Game.call("ui.game.GameScene.calcSkillDamage", 100, 10, 100));
		eq[4] = 22; // skill 36: bump damage 7 -> 21 >> 1
		assertEquals(90, Game.callOn(scene, "exchangeDamage", 0, 100, 7, 100, 0));
		eq[4] = 23; // skill 37: a roll of 10 or less (random(0, 100)) cancels the hero's damage
		Game.set("elements.GameState.hp", 100);
		Game.set("tools.Text.rnd", new java.util.Random(5)); // first roll 1
		Game.callOn(scene, "exchangeDamage", 1, 100, 1, 100, 5);
		// The first seed's roll cancels the damage and hp stays 100; with the second seed the hero
		// loses 5.
		assertEquals(100, Game.getInt("elements.GameState.hp"));
		Game.set("tools.Text.rnd", new java.util.Random(0)); // first roll 100
		Game.callOn(scene, "exchangeDamage", 1, 100, 1, 100, 5);
		assertEquals(95, Game.getInt("elements.GameState.hp"));
	}

	@Test
	public void idsWithoutASlotAreNeitherHeldNorUsed() {
		assertEquals(false, Game.call("elements.GameState.hasItem", 15));
		assertEquals(false, Game.call("elements.GameState.hasItem", 60));
		assertEquals(false, Game.call("elements.GameState.useItem", 60, 1));
	}

	@Test
	public void levelUpAndExpCap() {
		Game.set("elements.GameState.exp", 45);
		// 45 + 10 = 55 exp is enough for level 2, which raises maxHp to 25, attack to 13 and the
		// next threshold to 100.
		Game.call("elements.GameState.addExp", 10);
		assertEquals(2, Game.getInt("elements.GameState.level"));
		assertEquals(25, Game.getInt("elements.GameState.maxHp"));
		assertEquals(13, Game.getInt("elements.GameState.attack"));
		assertEquals(100, Game.getInt("elements.GameState.nextLevelExp"));
		Game.set("elements.GameState.level", 20);
		// At level 20 the level stays and exp is capped at expTable[19].
		Game.call("elements.GameState.addExp", 100000);
		assertEquals(20, Game.getInt("elements.GameState.level"));
		assertEquals(((int[]) Game.get("elements.GameState.expTable"))[19], Game.getInt("elements.GameState.exp"));
	}
}
