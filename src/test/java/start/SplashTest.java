/* 画面 1、7、8（LogoScreen、FirstIntro、SecondIntro）：短暂显示各自的图片，然后进入菜单。 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import harness.Started;
import harness.Game;

public class SplashTest extends Started {
	@Test
	public void splashesShowTheirPictureThenTheMenu() {
		String[] names = { "ui.logo.LogoScreen", "ui.intro.FirstIntro", "ui.intro.SecondIntro" };
		int[] ids = { 1, 7, 8 };
		// names and ids are parallel arrays, so their orders must match; each id switches the
		// screen and the wait checks the class by name.
		for (int i = 0; i < ids.length; i++) {
			Game.callOn(Game.canvas(), "switchScreen", ids[i]);
			final String name = names[i];
			Game.waitFor(() -> Game.screen().getClass().getName().equals(name), 5000, name);
			assertNotNull(Game.get(Game.screen(), "image"));
			// Each splash must hand over to the menu within 10 s, and the menu's state then reads
			// 8.
			Game.waitFor(() -> Game.screen().getClass().getName().equals("ui.menu.MenuScreen"), 10000, "menu");
			assertEquals(8, Game.get(Game.screen(), "state"));
		}
	}
}
