package world;

import harness.Game;
import harness.Play;

/** Shared steps for the world tests (a new game, sprites and scene jumps are harness.Play's). */
final class World {
	private World() {}

	static Object hero() {
		return Game.get(Play.scene(), "hero");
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
