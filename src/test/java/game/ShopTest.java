/*
 * Walks the hero from spawn 2 of scene 0 to each of the village's two shopkeepers and checks how
 * buying plays out, through the result fields of the shop's part. toShop holds each direction for
 * up to a given number of frames and stops as soon as the controller's mode equals the shop's
 * mode, so a walk longer than needed does no harm. Score and coin values are set beforehand so
 * each price and limit is reached by a known step.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import harness.OnMap;
import harness.Game;
import harness.Play;

/** G13, G14: 村里的两个店主打开商店; 买的规则: 已拥有、金额不足、购买成功、超过购买数量. */
public class ShopTest extends OnMap {
	/** 从矿山路口(村的出生点2)出发, 按住方向键走到店主. */
	static void toShop(int shopMode, int... walk) {
		Play.enter(0, 2);
		// walk holds pairs of key code and frame count; LEFT, 18, UP, 60 means up to 18 frames
		// left, then up to 60 frames up. Both loops test the mode each frame, so walking stops on
		// the frame the shop opens.
		for (int i = 0; i < walk.length && InGame.mode() != shopMode; i += 2) {
			Game.press(walk[i]);
			for (int n = 0; n < walk[i + 1] && InGame.mode() != shopMode; n++) {
				Game.frames(1);
			}
			Game.release(walk[i]);
		}
		// Three frames let the controller's shown catch up with the requested mode before the
		// check.
		Game.frames(3);
		assertEquals(shopMode, Game.getInt(InGame.ctl(), "shown"));
	}

	static int result(String field) {
		return Game.getInt(InGame.part(), field);
	}

	@Test
	public void weaponShop() {
		// 1100 pays for one purchase: the score drops to 900, and the later attempt leaves 900
		// unchanged.
		Game.set("elements.GameState.score", 1100);
		toShop(5, Game.LEFT, 18, Game.UP, 60);
		InGame.key(Game.SELECT);
		assertEquals(1, result("dialogState"));
		InGame.key(Game.SELECT);
		assertEquals(4, result("dialogState"));
		assertEquals(900, Game.getInt("elements.GameState.score"));
		assertEquals(10, Game.getInt("elements.GameState.skillSlots.0"));
		InGame.key(Game.SELECT, Game.SELECT, Game.SELECT);
		assertEquals(3, result("dialogState"));
		InGame.key(Game.SELECT, Game.RIGHT, Game.SELECT, Game.SELECT);
		assertEquals(2, result("dialogState"));
		assertEquals(900, Game.getInt("elements.GameState.score"));
		InGame.key(Game.SELECT, Game.SOFT_R);
		assertEquals(0, Game.getInt(InGame.ctl(), "shown"));
		// Leaving the shop returns to a dialog in the scene: GameScene.state is 1 and dialogOpen
		// is true.
		assertEquals(1, Game.getInt("ui.game.GameScene.state"));
		assertTrue(((Boolean) Game.get(InGame.ctl(), "scene.dialogOpen")).booleanValue());
	}

	@Test
	public void itemShop() {
		Game.set("elements.GameState.score", 20000);
		Game.set("elements.GameState.coins", 990);
		toShop(6, Game.UP, 60);
		// Five right presses move the cursor to the sixth item; buying it takes 1000 from the
		// score and raises coins from 990 to 995.
		for (int i = 0; i < 5; i++) {
			InGame.key(Game.RIGHT);
		}
		InGame.key(Game.SELECT, Game.SELECT);
		assertEquals(4, result("purchaseResult"));
		assertEquals(995, Game.getInt("elements.GameState.coins"));
		assertEquals(19000, Game.getInt("elements.GameState.score"));
		// The next attempt gives result 5 and coins stay at 995.
		InGame.key(Game.SELECT, Game.SELECT, Game.SELECT);
		assertEquals(5, result("purchaseResult"));
		assertEquals(995, Game.getInt("elements.GameState.coins"));
		InGame.key(Game.SELECT, Game.DOWN, Game.RIGHT, Game.RIGHT, Game.RIGHT);
		// upgrades.1 is forced to 99 after the cursor moves, so the attempt on this cell also
		// gives result 5.
		Game.set("elements.GameState.upgrades.1", 99);
		InGame.key(Game.SELECT, Game.SELECT);
		assertEquals(5, result("purchaseResult"));
		InGame.key(Game.SELECT, Game.LEFT, Game.SELECT, Game.SELECT);
		assertEquals(4, result("purchaseResult"));
		// One step left buys the neighbouring item, which shows up in stackCounts.0 and
		// upgrades.0.
		assertEquals(1, Game.getInt("elements.GameState.stackCounts.0"));
		assertEquals(1, Game.getInt("elements.GameState.upgrades.0"));
		InGame.key(Game.SELECT, Game.SOFT_R);
		assertEquals(0, Game.getInt(InGame.ctl(), "shown"));
	}
}
