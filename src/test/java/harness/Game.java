/*
 * 共用测试夹具：在 JUnit 进程里无界面启动 MicroEmulator 2.0.4（同 Headless：--resizableDevice 240 320、
 * --rms memory、MicroEmulator 自己的 MIDlet 类加载器），运行 abcd.GameMIDlet，按键、触屏、等帧，
 * 并用反射读写游戏的字段、调用方法。
 *
 * 用法（JUnit 4）：
 *   @BeforeClass public static void up() { Game.start(); }   // 约 0.4 s，启动到帧循环在跑
 *   @AfterClass  public static void down() { Game.stop(); }
 *   Game.key(Game.SOFT_L);            // 按下，过一帧，松开；另有 press/release/keys/tap(x, y)
 *   Game.frames(5);                   // 等 abcd.GameCanvas.frameTick 前进 5
 *   Game.waitFor(() -> Game.getInt(Game.screen(), "state") == 6, 10000, "滑条");
 *   Object s = Game.screen();         // abcd.GameCanvas.currentScreen
 *   assertEquals("ui.menu.MenuScreen", s.getClass().getName());
 *   assertEquals(6, Game.get(s, "state"));                   // 私有字段也行；int 以 Integer 返回
 *   Game.set("abcd.GameSettings.ready", true);               // 静态：类名，再接字段路径
 *   Game.get("abcd.GameCanvas.currentScreen.scene.hero.posX"); // 路径里数字是数组或 Vector 下标
 *   Game.call("elements.GameState.placeItem", 3, 4);        // 静态方法；实例方法用 callOn(obj, "a.m", args)
 *   Class<?> c = Game.cls("ui.menu.MenuScreen");            // 游戏类只从 Game.loader() 取
 * 注意：测试自己 classpath 上的游戏类是另一批类对象，静态量不共享（DESIGN §1），不要直接引用。
 * 同一 JVM 里再次 start() 会停掉旧 MIDlet，换新类加载器、新静态量、空记录库。按键走模拟器的
 * DisplayAccess（输入法也走这里），在其事件线程上处理，press/release 返回时已处理完。
 * get/set/call 在测试线程上执行，与帧循环并行。
 */
package harness;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceFactory;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Static wrapper around one running MicroEmulator: start sets midlet and access together and stop
 * clears midlet. Input calls, class lookups and static paths all go through midlet() and so fail
 * with IllegalStateException before start; reads on an object passed in need no running game.
 */
public final class Game {
	/**
	 * Passed unchanged to DisplayAccess.keyPressed and keyReleased.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_L = -6, SOFT_R = -7;
	public static final String MIDLET = "abcd.GameMIDlet";

	private static MIDlet midlet;
	private static MIDletAccess access;
	/**
	 * Cached frameTick field; start resets it because a new loader brings a new GameCanvas class.
	 */
	private static Field tickField;

	private Game() {}

	/** 启动 abcd.GameMIDlet（先停掉旧的），等到帧循环在跑。 */
	public static void start() {
		start(MIDLET);
		// setCurrent 是异步的：showNotify 先于 Display.current 赋值，帧可能在两者之间走。
		waitFor(() -> display().getCurrent() != null, 5000, "画布成为当前");
		// One frame on top so a test starts with the canvas current and the loop having ticked.
		frames(1);
	}

	/** 像 Headless 那样启动给定的 MIDlet 类；startApp 返回后返回。 */
	public static synchronized void start(final String midletClass) {
		stop();
		final Object[] error = new Object[1];
		// The emulator starts on its own thread with a 60 s join, so a startApp that blocks fails
		// the test instead of hanging it; any Throwable is carried out through error[0].
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					Headless h = new Headless();
					// Headless keeps its Common in a private field; reflection reaches it so the
					// harness can pass its own arguments to initParams and initMIDlet.
					Field f = Headless.class.getDeclaredField("emulator");
					f.setAccessible(true);
					Common emu = (Common) f.get(h);
					List<String> args = new ArrayList<String>();
					String[] a = { "--rms", "memory", "--logCallLocation", "false", "--resizableDevice", "240", "320", midletClass };
					for (int i = 0; i < a.length; i++) args.add(a[i]);
					emu.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
					emu.initMIDlet(true);
				} catch (Throwable e) {
					error[0] = e;
				}
			}
		}, "harness-start");
		t.start();
		try {
			t.join(60000);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		if (t.isAlive()) throw new AssertionError(midletClass + " 的 startApp 60 秒未返回");
		MIDlet m = MIDletBridge.getCurrentMIDlet();
		// Start fails if the thread threw, nothing is current, another class became current, or
		// there is no context; input is disposed first so its timer thread cannot keep the JVM
		// alive.
		if (error[0] != null || m == null || !m.getClass().getName().equals(midletClass) || MIDletBridge.getMIDletContext(m) == null) {
			disposeInput();
			throw new AssertionError(midletClass + " 未能启动（见上面的日志）", (Throwable) error[0]);
		}
		midlet = m;
		access = MIDletBridge.getMIDletAccess(m);
		// The old field belonged to the previous loader's GameCanvas.
		tickField = null;
	}

	/** 停掉 MIDlet：隐藏画布，结束帧循环（字段 running），销毁其上下文。 */
	public static synchronized void stop() {
		MIDlet m = midlet;
		MIDletAccess ma = access;
		// midlet is cleared before teardown, so a second stop returns at once and running() is
		// false even if a later step throws.
		midlet = null;
		if (m == null) return;
		DisplayAccess da = ma.getDisplayAccess();
		// The shown displayable is taken before destroyApp and clean so its running flag can still
		// be reached afterwards.
		Object shown = da == null ? null : da.getCurrent();
		try {
			ma.destroyApp(true);
		} catch (Throwable e) {
			// 照样停
		}
		if (da != null) da.clean();
		// Only a displayable that declares or inherits a running field gets it set to false; this
		// is how the frame loop is ended.
		if (shown != null && findField(shown.getClass(), "running") != null) set(shown, "running", Boolean.FALSE);
		disposeInput();
		if (MIDletBridge.getMIDletContext(m) != null) MIDletBridge.destroyMIDletContext(MIDletBridge.getMIDletContext(m));
	}

	/** 输入法的非守护定时器线程会让 JVM 无法退出。 */
	private static void disposeInput() {
		InputMethod im = DeviceFactory.getDevice().getInputMethod();
		im.dispose();
		// The delay timer is reached by reflection and cancelled when present.
		Object timer = get(im, "keyReleasedDelayTimer");
		if (timer != null) ((java.util.Timer) timer).cancel();
	}

	/** 启动的 MIDlet 仍是当前 MIDlet 时为真（它 notifyDestroyed 之后为假）。 */
	public static boolean running() {
		return midlet != null && MIDletBridge.getCurrentMIDlet() == midlet;
	}

	public static MIDlet midlet() {
		if (midlet == null) throw new IllegalStateException("先调用 Game.start()");
		return midlet;
	}

	/** MicroEmulator 的 MIDlet 类加载器：游戏类的唯一来源。 */
	public static ClassLoader loader() {
		// Game classes are looked up through this loader so they and their statics are the running
		// game's, not the test classpath's copies.
		return midlet().getClass().getClassLoader();
	}

	public static Class<?> cls(String name) {
		try {
			return Class.forName(name, true, loader());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("没有类 " + name, e);
		}
	}

	public static DisplayAccess display() {
		// Called only for its check that a game has been started.
		midlet();
		return access.getDisplayAccess();
	}

	/** 当前显示的 Displayable（游戏画布）。 */
	public static Object canvas() {
		return display().getCurrent();
	}

	/** abcd.GameCanvas.currentScreen. */
	public static Object screen() {
		return get("abcd.GameCanvas.currentScreen");
	}

	// ---- 输入 ----

	public static void press(int code) {
		display().keyPressed(code);
		// Each event is followed by sync, so press and release return with the game having handled
		// the key.
		sync();
	}

	public static void release(int code) {
		display().keyReleased(code);
		sync();
	}

	/** 按下，过一帧，松开。 */
	public static void key(int code) {
		press(code);
		// A frame passes while the key is down, so the game's update sees it held.
		frames(1);
		release(code);
	}

	/** 依次对每个键调用 key()。 */
	public static void keys(int... codes) {
		for (int i = 0; i < codes.length; i++) key(codes[i]);
	}

	/** 在画布坐标处按下并松开指针。 */
	public static void tap(int x, int y) {
		display().pointerPressed(x, y);
		sync();
		display().pointerReleased(x, y);
		sync();
	}

	/** 等模拟器事件线程处理完已排队的事件。 */
	public static void sync() {
		// callSerially runs after events already queued on the event thread, so when the latch
		// opens those events have been handled; a 10 s limit turns a stuck thread into a failed
		// assertion.
		final CountDownLatch done = new CountDownLatch(1);
		Display d = display().getDisplay();
		d.callSerially(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		try {
			if (!done.await(10, TimeUnit.SECONDS)) throw new AssertionError("事件线程 10 秒无响应");
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	// ---- 时间 ----

	public static int tick() {
		try {
			// frameTick is static, hence getInt(null).
			if (tickField == null) tickField = findField(cls("abcd.GameCanvas"), "frameTick");
			return tickField.getInt(null);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** 等 frameTick 前进 n（超时 5 秒 + 每帧 0.5 秒）。 */
	public static void frames(int n) {
		// The target is fixed before waiting: at tick 100 with n = 3 the wait ends at 103, with a
		// timeout of 5000 + 500 * 3 = 6500 ms.
		final int end = tick() + n;
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return tick() >= end;
			}
		}, 5000 + 500L * n, n + " 帧");
	}

	public static void waitFor(BooleanSupplier cond, long timeoutMs) {
		waitFor(cond, timeoutMs, "条件");
	}

	public static void waitFor(BooleanSupplier cond, long timeoutMs, String what) {
		long end = System.currentTimeMillis() + timeoutMs;
		// The condition is tested before the clock, so one already true returns even with a zero
		// timeout; otherwise it is polled every 5 ms.
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError(timeoutMs + " ms 内未达到：" + what);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	// ---- 反射 ----

	/** "包.类.静态字段.字段.0.字段"：先类名，再字段；数字是数组或 Vector 下标。 */
	public static Object get(String path) {
		// root separates the class from the rest, for example abcd.GameCanvas.currentScreen gives
		// the GameCanvas class and "currentScreen".
		Object[] r = root(path);
		return get(r[0], (String) r[1]);
	}

	public static Object get(Object root, String path) {
		String[] p = path.split("\\.");
		Object o = root;
		// Each segment steps through a field or an array or Vector index; a null met before a
		// later segment throws NullPointerException naming that segment.
		for (int i = 0; i < p.length; i++) o = step(o, p[i], false, null);
		return o;
	}

	public static int getInt(String path) {
		// A null value throws NullPointerException and a non-number ClassCastException.
		return ((Number) get(path)).intValue();
	}

	public static int getInt(Object root, String path) {
		return ((Number) get(root, path)).intValue();
	}

	public static void set(String path, Object value) {
		Object[] r = root(path);
		set(r[0], (String) r[1], value);
	}

	public static void set(Object root, String path, Object value) {
		int dot = path.lastIndexOf('.');
		// All but the last segment are read and the last is written, so "a.b.c" reads a.b and
		// writes its c; a path with no dot writes straight on root.
		Object o = dot < 0 ? root : get(root, path.substring(0, dot));
		step(o, path.substring(dot + 1), true, value);
	}

	/** 调用静态方法 "包.类.方法"，或路径上对象的方法 "包.类.字段.方法"。 */
	public static Object call(String path, Object... args) {
		Object[] r = root(path);
		return callOn(r[0], (String) r[1], args);
	}

	/** 在 root（对象或 Class）上调用路径末尾的方法（"方法" 或 "字段.字段.方法"）。 */
	public static Object callOn(Object root, String path, Object... args) {
		int dot = path.lastIndexOf('.');
		Object o = dot < 0 ? root : get(root, path.substring(0, dot));
		String name = path.substring(dot + 1);
		// Declared methods of the class and each superclass are searched, so private and inherited
		// methods are found; the first with the right name and fitting arguments is used. A Class
		// root searches that class itself.
		for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); c != null; c = c.getSuperclass()) {
			Method[] ms = c.getDeclaredMethods();
			for (int i = 0; i < ms.length; i++) {
				if (ms[i].getName().equals(name) && fits(ms[i].getParameterTypes(), args)) {
					try {
						ms[i].setAccessible(true);
						// Static methods get a null receiver; an exception from the game is
						// unwrapped from InvocationTargetException so the test sees its cause.
						return ms[i].invoke(Modifier.isStatic(ms[i].getModifiers()) ? null : o, args);
					} catch (java.lang.reflect.InvocationTargetException e) {
						throw new RuntimeException(name + " 抛出 " + e.getCause(), e.getCause());
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
		throw new IllegalArgumentException(o + " 上没有 " + args.length + " 个参数的方法 " + name);
	}

	/** 把 "包.类.其余" 拆成 {Class, "其余"}，取最短的游戏类前缀。 */
	private static Object[] root(String path) {
		// Tries ever longer prefixes: for elements.GameState.hp it tries "elements", then
		// "elements.GameState", which loads, and returns {GameState, "hp"}. The last segment is
		// never tried as a class, so a path needs at least one member after the class name.
		String[] p = path.split("\\.");
		String name = p[0];
		for (int i = 1; i < p.length; i++) {
			try {
				Class<?> c = Class.forName(name, true, loader());
				StringBuilder rest = new StringBuilder(p[i]);
				for (int j = i + 1; j < p.length; j++) rest.append('.').append(p[j]);
				return new Object[] { c, rest.toString() };
			} catch (ClassNotFoundException e) {
				name = name + "." + p[i];
			}
		}
		throw new IllegalArgumentException(path + " 开头不是游戏类");
	}

	/** 一步：o 是 Class（静态字段）、数组或 Vector（下标）、或对象（字段）。 */
	@SuppressWarnings("unchecked")
	private static Object step(Object o, String name, boolean write, Object value) {
		if (o == null) throw new NullPointerException("." + name + " 之前为 null");
		// A segment starting with a digit is an index; a write sets the element and then reads it
		// back.
		if (Character.isDigit(name.charAt(0))) {
			int i = Integer.parseInt(name);
			if (o instanceof Vector) {
				if (write) ((Vector) o).setElementAt(value, i);
				return ((Vector) o).elementAt(i);
			}
			if (write) Array.set(o, i, value);
			return Array.get(o, i);
		}
		Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
		Field f = findField(c, name);
		if (f == null) throw new IllegalArgumentException(c.getName() + " 没有字段 " + name);
		try {
			// Static fields ignore the object, so a static reached partway along an instance path
			// still works.
			Object target = Modifier.isStatic(f.getModifiers()) ? null : o;
			if (write) f.set(target, value);
			return f.get(target);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Field findField(Class<?> c, String name) {
		// The first class up the chain that declares the name wins, so a subclass field hides a
		// parent field of the same name; null rather than an exception lets stop() test for a
		// field.
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// 查父类
			}
		}
		return null;
	}

	private static boolean fits(Class<?>[] types, Object[] args) {
		if (types.length != args.length) return false;
		for (int i = 0; i < types.length; i++) {
			Class<?> t = types[i];
			if (args[i] == null) {
				if (t.isPrimitive()) return false;
				continue;
			}
			// A primitive parameter type is replaced by its wrapper class, read from the default
			// element of a one-element array: int becomes Integer, so a boxed int argument fits an
			// int parameter. A null argument fits any reference type but no primitive.
			if (t.isPrimitive()) t = Array.get(Array.newInstance(t, 1), 0).getClass();
			if (!t.isInstance(args[i])) return false;
		}
		return true;
	}
}
