package world;

import harness.Game;

/** Shared steps for the world tests: a new game from the program's start, the map's objects. */
final class World {
	private World() {}

	/** Starts the MIDlet and plays the menu, prologue and opening story through to free walking in scene 1. */
	static void newGame() {
		Game.start();
		for (int i = 0; i < 400 && !walking(); i++) {
			String s = Game.screen().getClass().getName();
			if (s.equals("ui.menu.MenuScreen")) Game.key(Game.getInt(Game.screen(), "state") == 6 ? Game.SELECT : Game.SOFT_R);
			else if (s.equals("ui.game.PrologueScene")) Game.key(Game.SOFT_R);
			else if (s.equals("ui.game.GameScene2") && Game.get(Game.screen(), "scene") != null && state() == 2) Game.key(Game.SELECT);
			Game.frames(2);
		}
		if (!walking()) throw new AssertionError("no free walking after a new game");
	}

	static boolean walking() {
		Object s = Game.screen();
		return s.getClass().getName().equals("ui.game.GameScene2") && Game.get(s, "scene") != null
				&& Game.getInt(s, "mode") == 0 && state() == 0;
	}

	static int state() {
		return Game.getInt("ui.game.GameScene.state");
	}

	static Object scene() {
		return Game.get(Game.screen(), "scene");
	}

	static Object hero() {
		return Game.get(scene(), "hero");
	}

	/** Scene sprite with the given numeric id. */
	static Object sprite(int id) {
		java.util.Hashtable t = (java.util.Hashtable) Game.get(scene(), "sceneData.sprites");
		for (java.util.Enumeration e = t.elements(); e.hasMoreElements();) {
			Object sp = e.nextElement();
			if (Game.get(sp, "id").equals("" + id)) return sp;
		}
		throw new AssertionError("no sprite " + id);
	}

	/** Goes to scene n, spawn point p, the way return magic and exits do (GameScene2.enterScene). */
	static void enter(int n, int p) {
		Game.set("abcd.GameSettings.screenMode", n);
		Game.set("abcd.GameSettings.level", p);
		Game.callOn(Game.screen(), "enterScene", 0);
		Game.frames(3);
		for (int i = 0; i < 50 && !walking(); i++) {
			if (state() == 2 || state() == 1) Game.key(Game.SELECT);
			Game.frames(2);
		}
		if (!walking()) throw new AssertionError("scene " + n + " not entered");
	}

	/** Hero's world position (screen position plus scroll). */
	static int heroWorldX() {
		return Game.getInt(hero(), "posX") + Game.getInt("elements.TileMap.pixelX") + Game.getInt("elements.TileMap.tileX") * 24;
	}

	static int heroWorldY() {
		return Game.getInt(hero(), "posY") + Game.getInt("elements.TileMap.pixelY") + Game.getInt("elements.TileMap.tileY") * 24;
	}

	/** Holds a key for n frames, then releases it. */
	static void hold(int code, int n) {
		Game.press(code);
		Game.frames(n);
		Game.release(code);
		Game.frames(1);
	}
}
