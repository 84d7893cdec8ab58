/* 冒烟测试：经 GameMIDlet 真实启动，答声音提示（左软键），两个 logo 之后到达选项滑条。 */
package harness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
	@BeforeClass
	public static void up() {
		Game.start();
	}

	@AfterClass
	public static void down() {
		Game.stop();
	}

	@Test
	public void reachesSlider() {
		long t0 = System.currentTimeMillis();
		Object menu = Game.screen();
		assertEquals("ui.menu.MenuScreen", menu.getClass().getName());
		assertEquals("abcd.GameCanvas", Game.canvas().getClass().getName());
		assertEquals(8, Game.get(menu, "state"));
		Game.key(Game.SOFT_L);
		assertEquals(1, Game.get(menu, "subState"));
		assertEquals(true, Game.get("abcd.GameSettings.soundEnabled"));
		Game.waitFor(() -> Game.getInt(Game.screen(), "state") == 6, 10000, "slider");
		assertTrue(menu == Game.screen());
		System.out.println("slider after " + (System.currentTimeMillis() - t0) + " ms");
	}
}
