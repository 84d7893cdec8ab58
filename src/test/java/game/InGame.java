/*
 * Thin helpers for the game tests: name and object of the current screen, a 60 s wait, key presses
 * with three settle frames each, and reads of the controller's mode and open part.
 */
package game;

import java.util.function.BooleanSupplier;

import harness.Game;

/** 游戏中的小步骤; 新游戏与换场景见 harness.Play. */
final class InGame {
	private InGame() {}

	static String shown() {
		return Game.screen().getClass().getName();
	}

	static void until(BooleanSupplier c, String what) {
		Game.waitFor(c, 60000, what);
	}

	static Object ctl() {
		return Game.screen();
	}

	/** 依次每个键, 再等控制器在下一次 update 应用模式的变化. */
	static void key(int... codes) {
		for (int code : codes) {
			Game.key(code);
			Game.frames(3);
		}
	}

	static int mode() {
		return Game.getInt("ui.game.GameScene2.mode");
	}

	static Object part() {
		return Game.get(ctl(), "part");
	}
}
