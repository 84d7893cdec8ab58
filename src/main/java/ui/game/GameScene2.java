/*
 * The top-level game screen. It holds the GameScene map, the pause menu, hit effects and at most
 * one sub-panel, chosen by the static mode. Other code writes mode; update compares it with shown
 * and calls change, which releases the old panel, builds and fully loads the new one, then records
 * shown. Scene switches are also deferred: enterScene sets pendingScene, and update rebuilds
 * GameScene from GameSettings.screenMode and level. advance loads in five steps, one per call.
 * save and load move GameState, quest and event states and the map position through SaveData in
 * one fixed layout.
 */
package ui.game;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import abcd.GameCanvas;
import abcd.GameSettings;
import abcd.rms.SaveData;
import elements.Drawing;
import elements.Effect;
import elements.GameState;
import elements.ItemTable;
import elements.QuestListScreen;
import tools.SoundPlayer;
import tools.Text;

/**
 * 游戏控制器: 地图(模式0)、游戏菜单(2, 8)、装备(3)、物品(4)、武器防具店(5)、道具店(6)、任务(7).
 * mode 的改变在下一次 update 开始时生效; 回到 0 时地图由 reloadMap 恢复.
 */
public final class GameScene2 extends ui.Screen {
    /**
     * Written by the menu, the panels and DialogController. A new value takes effect only when
     * update next compares it with shown.
     */
    public static int mode = 0;
    /**
     * The row last chosen in the menu, restored into pauseMenu.selection when mode 8 opens.
     */
    public static int menuIndex = 0;
    public static ItemTable itemStats = new ItemTable();
    public Drawing drawing = null;
    public GameMenu pauseMenu = null;
    public GameScene scene = null;
    /**
     * regenerate measures one second from each of these times; a lastHitTime of 0 marks a fresh
     * hit.
     */
    public long lastInputTime = 0L, lastHitTime = 0L;
    /** 当前显示的模式 */
    private int shown = 0;
    /** enterScene 待载入的场景, -1 为无 */
    private int pendingScene = -1;
    /**
     * The active panel for modes 3 to 6; change replaces it.
     */
    private ui.Screen part = null;
    private QuestListScreen quests = null;
    private Vector effects = null;
    /** 读档的位置, 交给新的 GameScene 的 savedState */
    private int[] resume = null;

    public GameScene2(GameCanvas host) {
        this.host = host;
    }

    /**
     * Does one step per call and returns false until step 4, which returns true without
     * incrementing. Step 2 must come before step 3, because load fills resume and the new scene
     * then copies it into savedState.
     */
    public final boolean advance() {
        switch (step) {
            case 0:
                mode = 0;
                menuIndex = 0;
                GameMenu.page = 0;
                break;
            case 1:
                drawing = new Drawing();
                pauseMenu = new GameMenu(this);
                effects = new Vector();
                break;
            case 2:
                // Without a save, a new game starts: quests at 0, event states cleared, scene 1,
                // spawn 0.
                if (GameSettings.ready) {
                    load(GameSettings.saveSlot);
                } else {
                    GameState.reset();
                    GameState.recalcStats();
                    for (int i = 0; i < QuestListScreen.entryStates.length; i++) {
                        QuestListScreen.entryStates[i] = 0;
                    }
                    Text.states.clear();
                    GameSettings.screenMode = 1;
                    GameSettings.level = 0;
                }
                break;
            case 3:
                scene = new GameScene(this, host);
                if (resume != null) {
                    System.arraycopy(resume, 0, scene.savedState, 0, 7);
                    resume = null;
                }
                scene.advance();
                break;
            case 4:
                playMusic();
                return true;
        }
        step++;
        return false;
    }

    private void playMusic() {
        if (GameSettings.sound != null) {
            GameSettings.sound.stop();
            GameSettings.sound.close();
            GameSettings.sound = null;
        }
        // The old player is stopped and closed first, so only one exists at a time. The new one is
        // created even with sound off but plays only when sound is enabled.
        GameSettings.sound = new SoundPlayer("/sound/1.mid", 0, -1);
        if (GameSettings.soundEnabled) {
            GameSettings.sound.play();
        }
    }

    /** 场景切换(返回魔法、回归之翼、出口): 下一次 update 时载入 GameSettings.screenMode/level */
    public final void enterScene(int sceneIndex) {
        // Only whether sceneIndex is >= 0 matters; the scene itself comes from
        // GameSettings.screenMode and level.
        pendingScene = sceneIndex;
    }

    public final void update() {
        // Rebuilding the scene forces mode and shown to 0 and closes the menu, which drops any
        // panel change asked for in the same frame.
        if (pendingScene >= 0) {
            scene.release();
            releaseParts();
            scene = new GameScene(this, host);
            scene.advance();
            pauseMenu.open = false;
            mode = shown = 0;
            pendingScene = -1;
            playMusic();
        }
        // change runs before the switch, so a panel opened this frame already gets its update.
        if (mode != shown) {
            change();
        }
        // Modes 2, 7 and 8 get no update here, so the map pauses under the menu and the quest
        // screen.
        switch (shown) {
            case 0:
                scene.idleTimer++;
                scene.update();
                regenerate();
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                part.update();
                break;
        }
    }

    /**
     * 精灵之衣(技能 34 在饰品栏): 地图上静止站立时, 距上次受伤(lastHitTime 为 0 即刚受伤)与上次施法
     * 都满一秒, 恢复最大生命的十分之一(至少 1), 之后每秒一次, 直到满.
     */
    private void regenerate() {
        // Runs only on the map, with no pending action, and with the skill-34 item in slot 4. With
        // maxHp 95 each heal restores 9 HP; with maxHp 5 it restores 1.
        if (GameScene.state != 0 || GameScene.pendingAction != 0 || GameState.equipment[4] != GameState.skillIndex(34)) {
            return;
        }
        long now = System.currentTimeMillis();
        // The first call after a hit only starts the clock.
        if (lastHitTime == 0L) {
            lastHitTime = now;
        } else if (now - lastHitTime >= 1000L && now - lastInputTime >= 1000L) {
            GameState.hp = Math.min(GameState.maxHp, GameState.hp + Math.max(1, GameState.maxHp / 10));
            // Restarting the clock spaces the heals a second apart.
            lastHitTime = now;
        }
    }

    /** 释放当前部分, 建立新的部分 */
    private void change() {
        // mode is read once, so a change made while the panel is being built is picked up on the
        // next update. Mode 2 builds nothing because the menu only paints.
        int next = mode;
        releaseParts();
        ui.Screen p = null;
        switch (next) {
            case 0:
                pauseMenu.open = false;
                scene.reloadMap();
                break;
            case 3:
                p = new ItemPanel(host, this);
                break;
            case 4:
                p = new ItemPanel2(host, this);
                break;
            case 5:
                p = new GameScreen(host, this);
                break;
            case 6:
                p = new ItemShopPanel(host, this);
                break;
            case 7:
                QuestListScreen q = new QuestListScreen(this);
                q.layout();
                quests = q;
                break;
            case 8:
                pauseMenu.selection = menuIndex;
                break;
        }
        if (p != null) {
            // Blocks until the panel has loaded every step.
            while (!p.advance()) {
            }
        }
        part = p;
        shown = next;
    }

    /**
     * Modes 2, 7 and 8 draw over the map. The default branch paints part, the panel of modes 3 to
     * 6.
     */
    public final void paint(Graphics g) {
        switch (shown) {
            case 0:
                scene.paint(g);
                break;
            case 2:
            case 8:
                scene.paint(g);
                pauseMenu.paint(g);
                break;
            case 7:
                scene.paint(g);
                quests.paint(g);
                break;
            default:
                part.paint(g);
                break;
        }
    }

    public final void onKeyPressed(int keyCode) {
        // 模式正在切换时按键丢弃
        if (mode != shown || pendingScene >= 0) {
            return;
        }
        switch (shown) {
            case 0:
                scene.onKeyPressed(keyCode);
                break;
            case 2:
            case 8:
                pauseMenu.onKey(keyCode);
                break;
            case 7:
                quests.handleKey(keyCode);
                break;
            default:
                part.onKeyPressed(keyCode);
                break;
        }
    }

    public final void onKeyReleased(int keyCode) {
        // Key releases reach the map only while it is shown and no switch is pending; all others
        // are dropped.
        if (shown == 0 && mode == 0 && pendingScene < 0) {
            scene.onKeyReleased(keyCode);
        }
    }

    public final void onPointer(int x, int y) {
    }

    public final void release() {
        scene.release();
        releaseParts();
    }

    /** 释放当前的面板或任务画面 */
    private void releaseParts() {
        if (part != null) {
            part.release();
            part = null;
        }
        if (quests != null) {
            quests.release();
            quests = null;
        }
    }

    public final void addHitEffect(int x, int y) {
        effects.addElement(new Effect(x, y, 0));
    }

    public final void updateEffects() {
        // Walks backwards, so removing an ended effect does not skip the next one.
        for (int i = effects.size() - 1; i >= 0; i--) {
            if (!((Effect) effects.elementAt(i)).update()) {
                effects.removeElementAt(i);
            }
        }
    }

    public final void paintEffects(Graphics g) {
        for (int i = 0; i < effects.size(); i++) {
            ((Effect) effects.elementAt(i)).paint(g);
        }
    }

    public final void clearEffects() {
        effects.removeAllElements();
    }

    /**
     * 存档: 记录 1+5s 位置与场景, 2+5s 任务状态与事件表, 3+5s 属性与时间, 4+5s 技能槽与物品栏,
     * 5+5s 装备、果实加点与果实数.
     */
    public final void save(int slot) {
        // stats holds the seven ints of scene.savedState, then screenMode at index 7. states holds
        // every quest state, then an id and state pair for each Text.states entry, so N quests and
        // 2 event states give N + 4 ints. gear holds 7 equipment slots, 4 upgrades from index 7
        // and 4 stack counts from index 11.
        int[] stats = new int[8];
        System.arraycopy(scene.savedState, 0, stats, 0, 7);
        stats[7] = GameSettings.screenMode;
        int[] states = new int[QuestListScreen.entryStates.length + Text.states.size() * 2];
        System.arraycopy(QuestListScreen.entryStates, 0, states, 0, QuestListScreen.entryStates.length);
        int k = QuestListScreen.entryStates.length;
        for (Enumeration e = Text.states.keys(); e.hasMoreElements(); k += 2) {
            Integer id = (Integer) e.nextElement();
            states[k] = id.intValue();
            states[k + 1] = ((Integer) Text.states.get(id)).intValue();
        }
        // Calendar.MONTH counts from 0, hence the + 1 in row 2. GameMenu.init reads the level,
        // month, day, hour and minute from this grid.
        Calendar c = Calendar.getInstance();
        int[][] grid = {{GameState.hp, GameState.mp, GameState.exp, GameState.score, GameState.coins, GameState.gems},
                {GameState.level, GameState.maxHp, GameState.maxMp, GameState.attack, GameState.defense, GameSettings.level},
                {c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)}};
        int[] gear = new int[15];
        System.arraycopy(GameState.equipment, 0, gear, 0, 7);
        System.arraycopy(GameState.upgrades, 0, gear, 7, 4);
        System.arraycopy(GameState.stackCounts, 0, gear, 11, 4);
        SaveData sd = new SaveData();
        sd.openSlot(slot);
        sd.saveStats(stats);
        sd.saveStates(states);
        sd.saveGrid(grid);
        sd.saveTwoLists(GameState.skillSlots, GameState.bagSlots);
        sd.saveGear(gear);
        sd.closeStore();
    }

    /** 读档: 与 save 的排列相同; 位置留在 resume, 由新的 GameScene 恢复 */
    private void load(int slot) {
        // Reads every record before closing the store, resets GameState, then overwrites it. The
        // position waits in resume until advance step 3.
        SaveData sd = new SaveData();
        sd.openSlot(slot);
        int[] stats = sd.loadStats();
        int[] states = sd.loadStates();
        int[][] grid = sd.loadGrid();
        int[][] lists = sd.loadTwoLists();
        int[] gear = sd.loadGear();
        sd.closeStore();
        GameState.reset();
        resume = stats;
        GameSettings.screenMode = stats[7];
        int questCount = QuestListScreen.entryStates.length;
        System.arraycopy(states, 0, QuestListScreen.entryStates, 0, questCount);
        Text.states.clear();
        // The i + 1 < length test drops a trailing odd int.
        for (int i = questCount; i + 1 < states.length; i += 2) {
            Text.states.put(new Integer(states[i]), new Integer(states[i + 1]));
        }
        GameState.hp = grid[0][0];
        GameState.mp = grid[0][1];
        GameState.exp = grid[0][2];
        GameState.score = grid[0][3];
        GameState.coins = grid[0][4];
        GameState.gems = grid[0][5];
        GameState.level = grid[1][0];
        GameState.maxHp = grid[1][1];
        GameState.maxMp = grid[1][2];
        GameState.attack = grid[1][3];
        GameState.defense = grid[1][4];
        GameSettings.level = grid[1][5];
        // The saved level must be at least 1, since expTable is indexed at level - 1.
        GameState.nextLevelExp = GameState.expTable[GameState.level - 1];
        GameState.leveledUp = false;
        System.arraycopy(lists[0], 0, GameState.skillSlots, 0, GameState.skillSlots.length);
        System.arraycopy(lists[1], 0, GameState.bagSlots, 0, GameState.bagSlots.length);
        // Uses the same offsets as save's gear: 0, 7 and 11.
        System.arraycopy(gear, 0, GameState.equipment, 0, 7);
        System.arraycopy(gear, 7, GameState.upgrades, 0, 4);
        System.arraycopy(gear, 11, GameState.stackCounts, 0, 4);
    }
}
