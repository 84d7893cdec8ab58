package game;

import java.util.function.BooleanSupplier;

import harness.Game;

/** 从程序自身的开头进入地图: 声音提示 -> 选项 -> 新游戏 -> 序章(右软键跳过) -> 载入 -> 场景1. */
final class InGame {
	private InGame() {}

	static String shown() {
		return Game.screen().getClass().getName();
	}

	static void until(BooleanSupplier c, String what) {
		Game.waitFor(c, 60000, what);
	}

	/** 地图可操作: 控制器显示模式0, GameScene 在状态0 (开场故事用任意键翻过). */
	static void onMap() {
		until(() -> shown().equals("ui.game.GameScene2") && Game.get(Game.screen(), "scene") != null, "controller");
		while (Game.getInt("ui.game.GameScene.state") != 0 || Game.getInt(Game.screen(), "shown") != 0) {
			Game.key(Game.SELECT);
			Game.frames(2);
		}
	}

	static Object ctl() {
		return Game.screen();
	}

	static void newGame() {
		Game.start();
		until(() -> shown().equals("ui.menu.MenuScreen"), "menu");
		Game.key(Game.SOFT_R);
		until(() -> Game.getInt(Game.screen(), "state") == 6, "slider");
		Game.key(Game.SELECT);
		until(() -> !shown().equals("ui.menu.MenuScreen"), "prologue");
		while (!shown().equals("ui.game.GameScene2")) {
			Game.key(Game.SOFT_R);
			Game.frames(3);
		}
		onMap();
	}

	/** 一个键, 再等控制器在下一次 update 应用模式的变化. */
	static void key(int code) {
		Game.key(code);
		Game.frames(3);
	}

	static int mode() {
		return Game.getInt("ui.game.GameScene2.mode");
	}

	static Object part() {
		return Game.get(ctl(), "part");
	}
}
