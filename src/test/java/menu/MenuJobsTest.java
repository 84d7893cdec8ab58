/* 主菜单各项功能（M1-M10），都经 GameMIDlet 从程序自身的起点启动；M6 的存档记录与读档见 game.SaveLoadTest。 */
package menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import harness.Game;

/**
 * Each test starts its own game before it runs and stops it afterwards, so no state carries over
 * between tests; menu keeps the MenuScreen that start leaves on screen.
 */
public class MenuJobsTest {
	private Object menu;

	@Before
	public void up() {
		Game.start();
		menu = Game.screen();
	}

	/** Answers the sound prompt "no" and cuts the logo time short. */
	private void toSlider() {
		Game.key(Game.SOFT_R);
		Game.set(menu, "tick", 30);
		Game.waitFor(() -> state() == 6, 5000, "slider");
	}

	@After
	public void down() {
		Game.stop();
	}

	private int state() {
		return Game.getInt(menu, "state");
	}

	/** Moves the slider from 0 to option n and selects it. */
	private void option(int n) {
		toSlider();
		// The cursor starts at 0, so n right presses reach option n.
		for (int i = 0; i < n; i++) Game.key(Game.RIGHT);
		Game.key(Game.SELECT);
	}

	private String screenName() {
		return Game.screen().getClass().getName();
	}

	@Test
	public void m1PromptByTouchLogosThenSlider() {
		assertEquals("ui.menu.MenuScreen", menu.getClass().getName());
		assertEquals("abcd.GameCanvas", Game.canvas().getClass().getName());
		// State 8 is the sound prompt the game opens with.
		assertEquals(8, state());
		Game.tap(5, 310); // bottom-left corner = left soft key = yes
		assertEquals(true, Game.get("abcd.GameSettings.soundEnabled"));
		assertEquals(400, Game.callOn(Game.get("abcd.GameSettings.sound"), "player.getState")); // STARTED
		assertEquals(1, Game.get(menu, "subState"));
		assertNotNull(Game.get(menu, "logoImages.0"));
		assertNotNull(Game.get(menu, "logoImages.1"));
		// The same MenuScreen object moves on to the slider, then frees its logo images a little
		// later.
		Game.waitFor(() -> state() == 6, 10000, "slider");
		assertTrue(menu == Game.screen());
		assertEquals(6, Game.getInt(Game.screen(), "state"));
		Game.waitFor(() -> Game.get(menu, "logoImages") == null, 5000, "logo images released");
	}

	/** The prompt again with the music already on (the logo screen leads back to it): "no" stops the music. */
	@Test
	public void m1NoAtThePromptStopsPlayingMusic() {
		Game.set("abcd.GameSettings.soundEnabled", true);
		// switchScreen(1) puts up a new MenuScreen, told apart from the old one by identity.
		Game.callOn(Game.canvas(), "switchScreen", 1);
		Game.waitFor(() -> Game.screen() != menu && screenName().equals("ui.menu.MenuScreen"), 10000, "menu again");
		assertEquals(400, Game.callOn(Game.get("abcd.GameSettings.sound"), "player.getState")); // STARTED
		Game.key(Game.SOFT_R);
		assertEquals(false, Game.get("abcd.GameSettings.soundEnabled"));
		// Only checks that the player has left STARTED, not which state it is in now.
		assertTrue(400 != (Integer) Game.callOn(Game.get("abcd.GameSettings.sound"), "player.getState"));
	}

	@Test
	public void m2SliderWrapsAndSelects() {
		toSlider();
		// From option 0, left wraps to 5, the last of six, and right wraps back to 0; two rights
		// then select option 2, state 3.
		Game.key(Game.LEFT);
		assertEquals(5, Game.get(menu, "cursor"));
		Game.key(Game.RIGHT);
		assertEquals(0, Game.get(menu, "cursor"));
		Game.keys(Game.RIGHT, Game.RIGHT, Game.SELECT);
		assertEquals(3, state());
	}

	@Test
	public void m3SoundSettingsToggleMusic() {
		option(3);
		assertEquals(2, state());
		// The left soft key turns music on, select turns it off, and the right soft key goes back
		// to the slider.
		Game.key(Game.SOFT_L);
		assertEquals(true, Game.get("abcd.GameSettings.soundEnabled"));
		assertEquals(400, Game.callOn(Game.get("abcd.GameSettings.sound"), "player.getState")); // STARTED
		Game.key(Game.SELECT);
		assertEquals(false, Game.get("abcd.GameSettings.soundEnabled"));
		assertTrue(400 != (Integer) Game.callOn(Game.get("abcd.GameSettings.sound"), "player.getState"));
		Game.key(Game.SOFT_R);
		assertEquals(6, state());
	}

	@Test
	public void m4HelpPagesAndSubPagesWrap() {
		option(2);
		assertEquals("游戏简介", Game.get("tools.Assets.helpTitles.0"));
		assertTrue(((Vector) Game.get(menu, "lines")).size() > 1);
		// The offset differs after two frames, so the arrows are animated.
		int x = Game.getInt(menu, "carousel.leftArrowOffset");
		Game.frames(2);
		assertTrue(x != Game.getInt(menu, "carousel.leftArrowOffset")); // arrows move
		// Left from page 0 wraps to page 3, which has two sub-pages; select steps through them and
		// wraps back to 0.
		Game.key(Game.LEFT);
		assertEquals(3, Game.get(menu, "pageIndex"));
		assertEquals(2, Game.get(menu, "pageCount"));
		Game.key(Game.SELECT);
		assertEquals(1, Game.get(menu, "pageOffset"));
		Game.key(Game.SELECT);
		assertEquals(0, Game.get(menu, "pageOffset"));
		Game.key(Game.RIGHT);
		assertEquals(0, Game.get(menu, "pageIndex"));
		Game.keys(Game.LEFT, Game.LEFT);
		assertEquals(2, Game.get(menu, "pageIndex"));
		assertTrue(((Vector) Game.get(menu, "lines")).size() >= ((String[]) Game.get("tools.Assets.helpTexts")).length - 2);
		Game.key(Game.SOFT_R);
		assertEquals(6, state());
		// Leaving help frees lines.
		assertNull(Game.get(menu, "lines"));
	}

	@Test
	public void m5AboutPage() {
		option(4);
		assertEquals(7, state());
		assertEquals("关于", Game.get(menu, "lines.0"));
		// Select does nothing on the about page; only the right soft key goes back.
		Game.key(Game.SELECT);
		assertEquals(7, state());
		Game.key(Game.SOFT_R);
		assertEquals(6, state());
	}

	@Test
	public void m6EmptyRecordsWrapAndGoBack() {
		option(1);
		assertEquals(5, state());
		// -1 in field 0 marks an empty record in the fresh in-memory record store.
		assertEquals(-1, Game.get(menu, "recordSlots.0.0"));
		// Down and up move saveSlot between 0 and 1 and wrap both ways.
		Game.key(Game.DOWN);
		assertEquals(1, Game.get("abcd.GameSettings.saveSlot"));
		Game.key(Game.DOWN);
		assertEquals(0, Game.get("abcd.GameSettings.saveSlot"));
		Game.key(Game.UP);
		assertEquals(1, Game.get("abcd.GameSettings.saveSlot"));
		Game.key(Game.SELECT);
		assertEquals(6, state());
		// Selecting an empty slot returns to the slider and leaves ready false.
		assertEquals(false, Game.get("abcd.GameSettings.ready"));
	}

	@Test
	public void m7Quit() {
		toSlider();
		// Left from option 0 wraps to the last option, the one that quits.
		Game.keys(Game.LEFT);
		Game.display().keyPressed(Game.SELECT); // no sync: the display goes with the MIDlet
		// The MIDlet destroys itself, so the wait watches running() instead of a screen.
		Game.waitFor(() -> !Game.running(), 5000, "quit");
	}

	@Test
	public void m8NewGameThroughPrologue() {
		option(0);
		Game.waitFor(() -> screenName().equals("ui.game.PrologueScene"), 10000, "prologue");
		Object p = Game.screen();
		Game.waitFor(() -> Game.getInt(p, "state") == 110, 10000, "map");
		// The right soft key moves the prologue from state 110 straight to 200.
		Game.key(Game.SOFT_R);
		assertEquals(200, Game.get(p, "state"));
		Game.waitFor(() -> Game.getInt(p, "state") == 310, 10000, "texts");
		Game.frames(1); // the lines are built just after the state is set
		assertEquals("从天空掉了下来？", Game.get(p, "wrappedLines.0"));
		Game.waitFor(() -> Game.getInt("abcd.GameSettings.selected") == 1, 30000, "wake");
		Game.frames(1); // the screen switches just after selected is set
		assertEquals("ui.WakeScreen", screenName());
		Game.waitFor(() -> screenName().equals("ui.game.GameScene2"), 20000, "game");
		Game.frames(1); // selected is cleared just after the screen switches
		assertEquals(0, Game.get("abcd.GameSettings.selected"));
	}

	@Test
	public void m9LoadingScreenShowsTipAndBar() {
		assertNotNull(Game.get("tools.Assets.loadingFrame"));
		assertNotNull(Game.get("tools.Assets.loadingBar"));
		option(0);
		Object wake = Game.screen();
		assertEquals("ui.WakeScreen", wake.getClass().getName());
		// The tip picked by tipIndex may be wrapped over several lines, so only the start of the
		// first line is compared.
		assertTrue(((String[]) Game.get("tools.Assets.tips"))[Game.getInt(wake, "tipIndex")].startsWith((String) Game.get(wake, "lines.0")));
		Game.waitFor(() -> Game.getInt(wake, "progress") >= 7, 5000, "bar");
		Game.waitFor(() -> Game.screen() != wake, 10000, "next screen");
		assertEquals("ui.game.PrologueScene", screenName());
		// By the time the prologue shows, the menu has dropped its images.
		assertNull(Game.get(menu, "menuImages"));
	}

	@Test
	public void m10PauseAndResumeOnKey() throws Exception {
		toSlider();
		Game.set("abcd.GameSettings.soundEnabled", true);
		Game.callOn(Game.get("abcd.GameSettings.sound"), "play");
		// pauseApp is called directly through MIDletAccess; the canvas must then wait for a key
		// and the music must stop.
		MIDletBridge.getMIDletAccess(Game.midlet()).pauseApp();
		assertEquals(true, Game.get(Game.canvas(), "needKeyContinue"));
		assertTrue(400 != (Integer) Game.callOn(Game.get("abcd.GameSettings.sound"), "player.getState"));
		int t = Game.tick();
		Thread.sleep(300);
		// An unchanged tick after 300 ms shows the frame loop itself is paused.
		assertEquals(t, Game.tick());
		MIDletBridge.getMIDletAccess(Game.midlet()).startApp();
		// sync lets the resume handling run before the key is sent.
		Game.sync();
		Game.key(Game.SELECT);
		assertEquals(false, Game.get(Game.canvas(), "needKeyContinue"));
		// The first key after resume only clears needKeyContinue: the slider stays in state 6 and
		// the music is playing again.
		assertEquals(6, state()); // the key only dismissed the prompt
		assertEquals(400, Game.callOn(Game.get("abcd.GameSettings.sound"), "player.getState"));
	}
}
