/*
 * Starts one new game on the map for a subclass's tests and stops it after them.
 */
package harness;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** 测试类的基类: 整个类开始前从菜单开一局新游戏(停在地图上), 结束后停下. */
public abstract class OnMap {
	@BeforeClass
	public static void up() {
		Play.newGame();
	}

	@AfterClass
	public static void down() {
		Game.stop();
	}
}
