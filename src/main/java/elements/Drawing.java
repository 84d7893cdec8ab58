/*
 * Draws the extra game-screen layers and keeps their timers. showMessage starts a 30-tick notice,
 * which update counts down and paintTop draws. While active is true and effects is non-null,
 * update seeds one potion particle per call into effects and ages the rest, and paintAround draws
 * them relative to the hero. The level-up banner shows while GameState.leveledUp holds, until
 * finishLevelUp clears it after 40 updateLevelUp calls. paintHud draws the bottom status bar, the
 * top-right level and money, and a stat panel while overlayVisible is set.
 */
package elements;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import abcd.GameCanvas;
import tools.Screen;
import tools.Text;

/**
 * 游戏画面的附加绘制: 状态栏, 提示, 补血补魔效果, 升级显示, 主角影子, 7 键状态面板.
 */
public final class Drawing {
    /** 共用图片: [0] 软键框, [2] 6x7 数字, [9] 物品图标 */
    public Image[] images = new Image[10];
    /**
     * hpEffect selects red kind-1 particles; otherwise they are blue kind 2.
     */
    public boolean hpEffect = false, mpEffect = false, active = false, overlayVisible = false;
    public int frame = 0;
    public Effect[] effects = null;
    private static final Font SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * message stays -1 until showMessage runs; paintTop reads it only while messageTimer > 0.
     */
    private int message = -1, messageTimer = 0, levelTimer = 0;
    private static final String[] messages = {"现在不能攻击", "没有生命药水", "", "没有魔法药水",
            "这里不能使用魔法", "魔法值不足", "没有装备攻击魔法", "现在不能使用"};

    public Drawing() {
        images[0] = Text.loadImage("/ui/10.png");
        images[2] = Text.loadImage("/ui/55.png");
        images[9] = Text.loadImage("/pro/pro_he16.png");
        Sprite.projectileImage = Text.loadImage("/game/fire.png");
    }

    /**
     * Calling again replaces the text and restarts the 30-tick countdown.
     */
    public void showMessage(int index) {
        message = index;
        messageTimer = 30;
    }

    public void clear() {
        active = hpEffect = mpEffect = false;
        effects = null;
        frame = 0;
        // message itself is kept; zeroing the timer is what hides the notice.
        messageTimer = 0;
    }

    /** 每刻: 提示计时, 补血补魔的光点 */
    public void update() {
        if (messageTimer > 0) {
            messageTimer--;
        }
        if (!active || effects == null) {
            return;
        }
        // The first effects.length calls each seed one particle at a random point x 2..30, y
        // 16..46 from the hero; each particle rises 2 px per tick for 12 ticks.
        if (frame < effects.length) {
            effects[frame] = new Effect(Text.random(2, 30), Text.random(16, 46), hpEffect ? 1 : 2);
        }
        boolean any = false;
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] != null) {
                if (effects[i].update()) {
                    any = true;
                } else {
                    effects[i] = null;
                }
            }
        }
        // The run ends only when every slot has been seeded and every particle has expired. With 8
        // slots, the last particle is seeded on the 8th call and expires on the 19th, when frame
        // reaches 19 and clear runs.
        if (++frame > effects.length && !any) {
            clear();
        }
    }

    public void updateLevelUp() {
        levelTimer++;
    }

    public void finishLevelUp() {
        // Does nothing until 40 updateLevelUp calls have accumulated; then it resets the counter
        // and ends the banner.
        if (levelTimer >= 40) {
            levelTimer = 0;
            GameState.leveledUp = false;
        }
    }

    /** 主角脚下的影子 */
    public static void paintShadow(Graphics g, int x, int y, int tick) {
        // A fixed 24 x 8 ellipse at (x+4, y+43), drawn the same on every tick.
        g.setColor(0x202020);
        g.fillArc(x + 4, y + 43, 24, 8, 0, 360);
    }

    public void paintBelow(Graphics g) {
    }

    /** 升级显示 */
    public void paintLayer(Graphics g, int tick) {
        if (GameState.leveledUp) {
            g.setFont(Text.titleFont);
            // The banner colour alternates between yellow and white every 2 ticks.
            g.setColor(tick % 4 < 2 ? 0xFFFF00 : 0xFFFFFF);
            g.drawString("等级提升 " + GameState.level, Screen.centerX, 40, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /** 主角周围的补血补魔光点 */
    public void paintAround(Graphics g, int heroX, int heroY, int tick) {
        if (!active || effects == null) {
            return;
        }
        // Particle coordinates are hero-relative, so the origin is shifted for the loop and
        // restored afterwards.
        g.translate(heroX, heroY);
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] != null) {
                effects[i].paint(g);
            }
        }
        g.translate(-heroX, -heroY);
    }

    public void paintTop(Graphics g) {
        if (messageTimer > 0) {
            Text.drawMessageBox(g, messages[message], Screen.centerX, Screen.centerY, 0x9D8364, 0xD2B182, 0, 0xFFFF00, 4, 0);
        }
    }

    /** 状态栏: 生命, 魔法, 经验条; 右上角等级与金钱; 7 键打开时另有状态面板 */
    public void paintHud(Graphics g) {
        // The bar is 28 px tall along the screen bottom, with 46 px left clear on each side; at
        // 240 px wide that gives x 46 and w 148.
        int x = 46, w = Screen.width - 92, y = Screen.height - 28;
        g.setClip(0, 0, Screen.width, Screen.height);
        g.setColor(0x302418);
        g.fillRect(x, y, w, 28);
        g.setFont(SMALL);
        g.setColor(0xFF9090);
        g.drawString("生命" + GameState.hp + "/" + GameState.maxHp, x + 3, y + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(0x90B0FF);
        g.drawString("魔法" + GameState.mp + "/" + GameState.maxMp, x + w / 2 + 2, y + 1, Graphics.TOP | Graphics.LEFT);
        // Each half bar is w/2 - 3 wide, and the experience bar spans the full width in a 2 px
        // strip.
        bar(g, x + 2, y + 17, w / 2 - 3, 5, GameState.hp, GameState.maxHp, 0xD03030);
        bar(g, x + w / 2 + 1, y + 17, w / 2 - 3, 5, GameState.mp, GameState.maxMp, 0x3060D0);
        bar(g, x + 2, y + 24, w - 4, 2, GameState.exp, GameState.nextLevelExp, 0xD0B030);
        String lv = "Lv" + GameState.level + "  金" + GameState.score;
        // Drawn twice, black 1 px down-right and then white, to give a drop shadow.
        g.setColor(0);
        g.drawString(lv, Screen.width - 3, 3, Graphics.TOP | Graphics.RIGHT);
        g.setColor(0xFFFFFF);
        g.drawString(lv, Screen.width - 4, 2, Graphics.TOP | Graphics.RIGHT);
        g.setFont(Text.font);
        if (overlayVisible) {
            String[] s = {"等级 " + GameState.level, "生命 " + GameState.hp + "/" + GameState.maxHp,
                    "魔法 " + GameState.mp + "/" + GameState.maxMp, "攻击 " + GameState.attack,
                    "防御 " + GameState.defense, "经验 " + GameState.exp + "/" + GameState.nextLevelExp,
                    "金钱 " + GameState.score};
            int h = s.length * Text.lineHeight + 8;
            g.setColor(0x9D8364);
            g.fillRect(Screen.width - 112, 30, 104, h);
            g.setColor(0);
            g.fillRect(Screen.width - 110, 32, 100, h - 4);
            g.setColor(0xD2B182);
            for (int i = 0; i < s.length; i++) {
                g.drawString(s[i], Screen.width - 104, 36 + i * Text.lineHeight, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private static void bar(Graphics g, int x, int y, int w, int h, int v, int max, int color) {
        g.setColor(0);
        g.fillRect(x, y, w, h);
        g.setColor(color);
        // The fill is w * v / max, with v clamped to 0..max. A max of 0 or less gives an empty bar
        // instead of a division by zero. Example: w 71, hp 30 of 100 gives 71*30/100 = 21 px.
        g.fillRect(x, y, max <= 0 ? 0 : w * Math.max(0, Math.min(v, max)) / max, h);
    }

    /** 已装备格子的边框颜色, 两色交替 */
    public static void drawBorder(Graphics g, int c1, int c2) {
        // Only sets the colour, switching every 4 frames of GameCanvas.frameTick; the caller draws
        // the border with it afterwards.
        g.setColor(GameCanvas.frameTick / 4 % 2 == 0 ? c1 : c2);
    }
}
