/*
 * Runs the game's scripted content from static tables. trigger sends an exit's collision code to a
 * scene and spawn point, and start opens a scene's story when its quest gate matches. For the
 * sprite in target, find and checkEvent pick the first events row whose conditions all hold,
 * runEvent applies that row, and next cycles through the sprite's talks lines. Quest states,
 * tools.Text.states, GameState items and the static heard counts are shared with the rest of the
 * game. runEvent reads the index that checkEvent left in event, so checkEvent must come first.
 */
package ui.game;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import abcd.GameSettings;
import dialog.Dialog;
import elements.Hero;
import elements.QuestListScreen;
import elements.Sprite;

/**
 * 对话与事件. 人物按 sprite id 说话, 场景出口按地图碰撞码 11..50 换场景, 事件改任务状态、道具与
 * tools.Text.states (5 隐藏, 7 固定在第 1 帧). GameScene 不会自己离开状态 1 和 2, 由这里结束.
 */
public final class DialogController {
    /** 出口: {碰撞码, 场景, 出生点} */
    static final int[][] exits = {{11, 0, 1}, {12, 9, 0}, {13, 0, 2}, {14, 15, 0}, {15, 9, 1}, {16, 1, 0}};
    /** 开场故事: {场景, 任务, 状态}, 任务处于该状态时才讲, 与 stories 对应 */
    static final int[][] storyKeys = {{1, 0, 0}, {9, 2, 1}, {15, 7, 1}};
    /**
     * Row i is told when storyKeys row i matches. start copies at most six lines into
     * scene.historyText, so a seventh line is never shown.
     */
    static final String[][] stories = {
        {"……头好痛。", "这里是哪里？", "好像有人把我救了回来。"},
        {"这里就是拉斯汀妮废坑。", "法雷亚医生被困在里面。"},
        {"洞穴深处没有一丝阳光。", "塞尔西达之花就开在这里吧。"}};
    /** 闲谈: {id, 各句...}, 每次接触说下一句, 说完一轮后不再标记 */
    static final String[][] talks = {
        {"1", "芭诺亚：你倒在村外，是我把你背回来的。", "芭诺亚：出了门就是村子。"},
        {"10", "村民：北边的废坑闹恶魔，好久没人敢去了。", "村民：道具店的杰多一直想要铁矿石。"},
        {"11", "武器店老板：好武器和好盔甲能救你的命。"},
        {"12", "杰多：生命之药和玛鲁之花，出门必备。"},
        {"13", "加内尔长老：废坑里的恶魔越来越多了。"},
        {"2", "法雷亚：咳……山崩把我困在这里了。"},
        {"20", "落石挡住了去路。", "有鹤嘴锄的话，也许能挖开。"},
        {"30", "宝箱是空的。"}};
    /**
     * 事件, 取第一条条件成立的: {id, 只在碰撞码时(1), 任务, 状态, 任务2, 状态2, 持有道具, 事件 id,
     * 其状态, 交出道具, 得到道具, 数量, 设事件 id, 其状态, GameScene2.mode, 然后成对的 任务, 新状态}.
     * 任务为 -1、道具和 id 为 0 表示不看. 成对的任务为负时是另外得到的道具 -任务, 数量 (道具 1 为金钱).
     */
    static final int[][] events = {
        {1, 0, 0, 0, -1, 0, 0, 0, 0, 0, 75, 1, 0, 0, 0, 0, 1},
        {1, 0, 8, 1, -1, 0, 76, 0, 0, 76, 81, 1, 0, 0, 0, 8, 2, 5, 1},
        {10, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1},
        {13, 0, 1, 1, -1, 0, 0, 0, 0, 0, 30, 1, 0, 0, 0, 1, 2, 2, 1, -57, 1, -1, 200},
        {12, 0, 4, 1, -1, 0, 58, 0, 0, 58, 1, 500, 0, 0, 0, 4, 2},
        {12, 0, 4, 0, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 1},
        {12, 1, -1, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6},
        {11, 1, -1, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5},
        {2, 0, 0, 1, -1, 0, 75, 0, 0, 75, 28, 1, 0, 0, 0, 0, 2, 2, 2, 7, 1},
        {2, 0, 7, 1, -1, 0, 84, 0, 0, 84, 76, 1, 0, 0, 0, 7, 2, 8, 1},
        {20, 0, -1, 0, -1, 0, 74, 200, 5, 0, 58, 1, 20, 5, 0, 6, 2},
        {20, 0, 6, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 1},
        {30, 0, -1, 0, -1, 0, 0, 30, 0, 0, 74, 1, 30, 7, 0},
        {200, 0, -1, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {201, 0, -1, 0, -1, 0, 0, 0, 0, 0, 84, 1, 0, 0, 0}};
    /**
     * Indexed like events: runEvent queues every line of row event, so both tables need the same
     * length and order.
     */
    static final String[][] eventLines = {
        {"芭诺亚：你醒了！我的女儿莉莉亚病得很重。", "芭诺亚：请把这封信交给法雷亚医生。", "得到了芭诺亚的信。"},
        {"芭诺亚：这是莉莉亚的药？太感谢你了！", "莉莉亚送给你一个苹果。"},
        {"村民：法雷亚医生去废坑采药，被困住了。", "村民：进废坑要先得到长老的许可。"},
        {"加内尔长老：你要去废坑救法雷亚？", "加内尔长老：好，我准许你进去。多加小心。",
            "加内尔长老：拿着这些，先买把武器。", "得到了神界之仗和返回魔法。", "得到了200金币。"},
        {"杰多：是铁矿石！这是说好的谢礼。", "得到了500金币。"},
        {"杰多：你要去废坑？帮我带些铁矿石回来吧。"},
        {},
        {"武器店老板：欢迎再来！"},
        {"法雷亚：这是芭诺亚的信？莉莉亚的病……", "法雷亚：我腿受了伤走不动。治病要用塞尔西达之花，", "法雷亚：它开在洞穴深处没有阳光的地方。拜托了！",
            "法雷亚：这个火焰魔法给你防身。", "得到了火焰魔法。"},
        {"法雷亚：是塞尔西达之花！萝妲的果实我这里有。", "法雷亚：药做好了，快送去给芭诺亚吧。", "得到了莉莉亚的药。"},
        {"用鹤嘴锄挖开了落石，通往深处的路打开了。", "得到了铁矿石。"},
        {"落石挡住了去路。得找把鹤嘴锄才行。"},
        {"打开宝箱，得到了鹤嘴锄！"},
        {"匕首恶魔倒下了。落石那边好像松动了。"},
        {"在恶魔的巢穴里找到了塞尔西达之花！"}};
    /** 说话时为主角恢复生命和魔法的人 (芭诺亚) 和她的话 */
    static final String[] healer = {"1", "歇了一会儿，生命和魔法都恢复了。"};
    /** 每个 id 已说过的闲谈句数 */
    static Hashtable heard = new Hashtable();
    /**
     * Static, so one bindHero call sets it for every controller; onKey passes it to checkEvent.
     */
    static Hero hero = null;
    public GameScene2 game;
    public GameScene scene;
    /** 说话的对象 */
    public Sprite target = null;
    /** checkEvent 找到的事件 */
    int event = -1;

    public DialogController(GameScene2 game, GameScene scene) {
        this.game = game;
        this.scene = scene;
    }

    public static void bindHero(Hero h) {
        hero = h;
    }

    /** 新进入的场景: 讲它的开场故事 */
    public void start() {
        // The first row wins if its scene equals GameSettings.screenMode and its quest sits at the
        // listed state. For example, entering scene 9 with quest 2 at state 1 picks row 1. With no
        // match, nothing changes and no story runs.
        for (int i = 0; i < storyKeys.length; i++) {
            if (storyKeys[i][0] == GameSettings.screenMode && QuestListScreen.entryStates[storyKeys[i][1]] == storyKeys[i][2]) {
                for (int j = 0; j < 6; j++) {
                    // Unused slots get null because onAnyKey and paintStory stop at the first
                    // null.
                    scene.historyText[j] = j < stories[i].length ? stories[i][j] : null;
                }
                scene.historyIndex = 0;
                GameScene.state = 2;
                return;
            }
        }
    }

    /** 出口的碰撞码换到它的场景和出生点 */
    public void trigger(int code) {
        // Codes not in exits do nothing. Code 12 gives scene 9, spawn 0. enterScene only marks a
        // pending load, which GameScene2.update performs on its next call.
        for (int i = 0; i < exits.length; i++) {
            if (exits[i][0] == code) {
                GameSettings.screenMode = exits[i][1];
                GameSettings.level = exits[i][2];
                game.enterScene(0);
                return;
            }
        }
    }

    /**
     * Returns the index of the first row whose conditions all hold, or -1 for a null sprite or no
     * match; the sprite id must parse as an integer. Rows with r[1] == 1 match only when newSprite
     * is true. Row order settles overlaps: for id 20, row 10 (item 74 held, event 200 at state 5)
     * is tried before the fallback row 11.
     */
    static int find(Sprite s, boolean newSprite) {
        if (s == null) {
            return -1;
        }
        int id = Integer.parseInt(s.id);
        for (int i = 0; i < events.length; i++) {
            int[] r = events[i];
            if (r[0] == id && (newSprite || r[1] == 0)
                    && (r[2] < 0 || QuestListScreen.entryStates[r[2]] == r[3])
                    && (r[4] < 0 || QuestListScreen.entryStates[r[4]] == r[5])
                    && (r[6] == 0 || elements.GameState.hasItem(r[6]))
                    && (r[7] == 0 || tools.Text.typeOf(r[7]) == r[8])) {
                return i;
            }
        }
        return -1;
    }

    /** newSprite 为 true (碰撞码) 时才有离开地图的事件 (商店) */
    public boolean checkEvent(Hero hero, boolean newSprite) {
        // Stores the index even when it is -1, so runEvent may only follow a true result.
        return (event = find(target, newSprite)) >= 0;
    }

    public void runEvent() {
        int[] r = events[event];
        if (r[9] != 0) {
            elements.GameState.useItem(r[9], 1);
        }
        if (r[10] != 0) {
            elements.GameState.placeItem(r[10], r[11]);
        }
        if (r[12] != 0) {
            tools.Text.states.put(new Integer(r[12]), new Integer(r[13]));
        }
        // Pairs start at index 15, so rows of length 15 have none. In row 3 (id 13) the pairs set
        // quest 1 to 2 and quest 2 to 1, then give item 57 once and 200 of item 1, which is money.
        for (int i = 15; i < r.length; i += 2) {
            if (r[i] < 0) {
                elements.GameState.placeItem(-r[i], r[i + 1]);
            } else {
                QuestListScreen.entryStates[r[i]] = r[i + 1];
            }
        }
        // These lines are queued before refill, so a healer's restore line comes after the event
        // text.
        for (int i = 0; i < eventLines[event].length; i++) {
            scene.dialog.add(eventLines[event][i]);
        }
        refill();
        // 商店: 对话留到商店的返回键再显示
        if (r[14] != 0) {
            GameScene2.mode = r[14];
        } else {
            scene.dialog.show();
        }
    }

    static String[] talk(Sprite s) {
        for (int i = 0; i < talks.length; i++) {
            if (talks[i][0].equals(s.id)) {
                return talks[i];
            }
        }
        return null;
    }

    static int heard(Sprite s) {
        Integer count = (Integer) heard.get(s.id);
        return count == null ? 0 : count.intValue();
    }

    public boolean hasNext() {
        return target != null && talk(target) != null;
    }

    /**
     * Needs hasNext() to be true; otherwise t is null. Lines cycle by the stored count: for id
     * "1", counts 0, 1 and 2 pick t[1], t[2] and t[1]. The count keeps rising, and that is what
     * turns hasTalk false. The line is only queued; show displays it.
     */
    public void next() {
        String[] t = talk(target);
        int heardCount = heard(target);
        scene.dialog.add(t[1 + heardCount % (t.length - 1)]);
        heard.put(target.id, new Integer(heardCount + 1));
        refill();
    }

    /** 对方是 healer 且主角有伤或耗了魔法时: 补满生命和魔法, 放 1 键那样的补血光点 */
    void refill() {
        // Needs a non-null target. Talking to the healer at full HP and MP adds no line and no
        // effect.
        if (healer[0].equals(target.id) && (elements.GameState.hp < elements.GameState.maxHp || elements.GameState.mp < elements.GameState.maxMp)) {
            scene.dialog.add(healer[1]);
            elements.GameState.heal(elements.GameState.maxHp);
            elements.GameState.healMp(elements.GameState.maxMp);
            game.drawing.clear();
            game.drawing.hpEffect = true;
            game.drawing.effects = new elements.Effect[20];
            game.drawing.active = true;
        }
    }

    public void show() {
        scene.dialog.show();
    }

    public boolean hasQuest(Sprite s) {
        // Passing newSprite as false keeps collision-only rows (r[1] == 1, the shops) from
        // counting as quests.
        return find(s, false) >= 0;
    }

    public boolean hasTalk(Sprite s) {
        String[] t = talk(s);
        // True until every line has been heard once. With two lines, that means counts 0 and 1
        // only.
        return t != null && heard(s) < t.length - 1;
    }

    /** 确认键翻页; 首领的通告关闭后, 打倒的首领从此隐藏, 再讲它的事件 */
    public void onKey(int keyCode) {
        Dialog d = scene.dialog;
        // Goes on only when a kind 1 dialog has no page left to turn.
        if (d.next() || d.kind != 1) {
            return;
        }
        // The fresh dialog is in place before the events run, so their lines land in it. Every
        // dead sprite of type 200 or more gets state 5 and runs its matching row, if it has one.
        // With several such sprites, all their lines join this one dialog.
        scene.dialog = new Dialog(scene, null, 2, 0, 10);
        for (Enumeration e = scene.sceneData.sprites.elements(); e.hasMoreElements();) {
            Sprite s = (Sprite) e.nextElement();
            if (s.type >= 200 && s.dead) {
                tools.Text.states.put(new Integer(Integer.parseInt(s.id)), new Integer(5));
                target = s;
                if (checkEvent(hero, false)) {
                    runEvent();
                }
            }
        }
    }

    /** 故事中任意键: 显示下一行, 全部显示后结束 */
    public void onAnyKey() {
        // The index < 5 test keeps index + 1 inside the six slots. With three lines the index goes
        // 0, 1, 2; at 2, slot 3 is null, so the next key clears the story and returns to state 0.
        if (scene.historyIndex < 5 && scene.historyText[scene.historyIndex + 1] != null) {
            scene.historyIndex++;
            return;
        }
        for (int i = 0; i < 6; i++) {
            scene.historyText[i] = null;
        }
        scene.historyIndex = 0;
        GameScene.state = 0;
    }

    public void update() {
        scene.dialog.tick++;
    }

    public void paint(Graphics g) {
        scene.dialog.paint(g);
    }

    /** 故事: 黑底上逐行显示到 historyIndex; GameScene 清空全部行后结束 */
    public void paintStory(Graphics g) {
        if (scene.historyText[0] == null) {
            GameScene.state = 0;
            return;
        }
        g.setClip(0, 0, tools.Screen.width, tools.Screen.height);
        g.setColor(0);
        g.fillRect(0, 0, tools.Screen.width, GameSettings.viewHeight);
        g.setFont(tools.Text.font);
        g.setColor(-1);
        for (int i = 0; i <= scene.historyIndex && i < 6 && scene.historyText[i] != null; i++) {
            // Lines sit two text lines apart starting from y 60, anchored TOP | HCENTER (17). With
            // a 14 pixel line height, the third line is at y 116.
            g.drawString(scene.historyText[i], tools.Screen.centerX, 60 + i * tools.Text.lineHeight * 2, 17);
        }
    }
}
