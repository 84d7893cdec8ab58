/* 测试共用的步骤：从开始画面开新游戏进入地图，按编号找场景精灵，经 enterScene 换场景。 */
package harness;

import java.util.Enumeration;
import java.util.Hashtable;

public final class Play {
	private Play() {}

	private static boolean shows(String cls) {
		return Game.screen().getClass().getName().equals(cls);
	}

	/** 控制器 GameScene2 当前的 GameScene；别的画面或尚未建好时为 null。 */
	public static Object scene() {
		// scene is read only while GameScene2 is on screen, since other screens need not have that
		// field.
		return shows("ui.game.GameScene2") ? Game.get(Game.screen(), "scene") : null;
	}

	/** 启动，答声音提示“否”，在选项滑条上选新游戏，右软键跳过序章，到控制器载入场景 1（开场故事还开着）。 */
	public static void toScene() {
		Game.start();
		Game.key(Game.SOFT_R);
		fromSlider();
	}

	/** 等到选项滑条，选新游戏，右软键跳过序章，到控制器载入场景。 */
	public static void fromSlider() {
		Game.waitFor(() -> shows("ui.menu.MenuScreen") && Game.getInt(Game.screen(), "state") == 6, 60000, "slider");
		Game.key(Game.SELECT);
		long end = System.currentTimeMillis() + 60000;
		// While there is no scene yet, the prologue is skipped with the right soft key whenever it
		// shows and other screens get a frame to move on; the loop keeps its own 60 s deadline
		// because each pass may press a key.
		while (scene() == null) {
			if (System.currentTimeMillis() > end) throw new AssertionError("no scene after a new game");
			if (shows("ui.game.PrologueScene")) Game.key(Game.SOFT_R);
			else Game.frames(1);
		}
	}

	/** 新游戏，翻过开场故事，直到地图上能走。 */
	public static void newGame() {
		toScene();
		onMap();
	}

	/** GameScene 的状态（静态）。 */
	public static int state() {
		return Game.getInt("ui.game.GameScene.state");
	}

	/** 地图可操作：控制器显示并要求模式 0，GameScene 在状态 0。 */
	public static boolean walking() {
		return scene() != null && Game.getInt(Game.screen(), "shown") == 0 && Game.getInt("ui.game.GameScene2.mode") == 0
				&& state() == 0;
	}

	/** 等控制器，再用确认键翻过故事和对话，直到 walking()。 */
	public static void onMap() {
		Game.waitFor(() -> scene() != null, 60000, "controller");
		// At most 100 select presses, two frames apart; walking() is tested before each press, so
		// no key is pressed once the map can be walked.
		for (int i = 0; i < 100 && !walking(); i++) {
			Game.key(Game.SELECT);
			Game.frames(2);
		}
		if (!walking()) throw new AssertionError("not on the map");
	}

	/** 场景文件里数字编号为 id 的精灵。 */
	public static Object sprite(int id) {
		for (Enumeration<?> e = ((Hashtable<?, ?>) Game.get(scene(), "sceneData.sprites")).elements(); e.hasMoreElements();) {
			Object s = e.nextElement();
			// Sprite ids are compared as strings, so the int is turned into its decimal text
			// first.
			if (Game.get(s, "id").equals("" + id)) return s;
		}
		throw new AssertionError("no sprite " + id);
	}

	/** 像出口和返回魔法那样到场景 n 的出生点 p（GameScene2.enterScene）；故事与对话原样留着。 */
	public static void jump(int n, int p) {
		// The scene and spawn numbers are handed to enterScene(0) through GameSettings.screenMode
		// and level.
		Game.set("abcd.GameSettings.screenMode", n);
		Game.set("abcd.GameSettings.level", p);
		// The old scene is kept so loaded() can tell when the controller has replaced it.
		Object old = scene();
		Game.callOn(Game.screen(), "enterScene", 0);
		loaded(old);
	}

	/** 等控制器换上不是 old 的新 GameScene 并建好主角。 */
	public static void loaded(Object old) {
		// Both a different scene and its hero must exist, then two more frames pass.
		Game.waitFor(() -> scene() != old && Game.get(scene(), "hero") != null, 10000, "scene loaded");
		Game.frames(2);
	}

	/** jump，再翻过故事与对话到 walking()。 */
	public static void enter(int n, int p) {
		jump(n, p);
		onMap();
	}
}
