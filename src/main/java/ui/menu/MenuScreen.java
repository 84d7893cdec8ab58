/*
 * Runs the game's front menu as a state machine driven by the state field: 8 asks about sound and
 * then shows the logo, 6 is the main option slider, 2 toggles sound, 3 pages through help topics,
 * 7 shows the about text, and 5 picks a save slot. advance() loads the shared images, creates the
 * menu music player and picks the first state. After that, the host calls update() each frame,
 * paint() to draw and onKeyPressed() or onPointer() for input. Each input handler switches on
 * state and may change it. release() drops the images, tile map and text lines, and it closes the
 * music only once a save has been chosen.
 */
package ui.menu;

import elements.HelpPanel;
import elements.TileMap;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import abcd.GameCanvas;
import abcd.GameSettings;
import abcd.rms.SaveData;
import tools.Assets;
import tools.KeyMapper;
import tools.SoundPlayer;
import tools.SpriteDrawer;
import tools.Text;

import ui.Screen;

public final class MenuScreen extends Screen {

    /** 画面状态帧计数。 */
    public int tick = 0;

    /**
     * Strip of 5x8 digit frames, with frames 10 and 11 used as separators; it is loaded only by
     * loadMenu, and the slot picker draws records only once it is non-null.
     */
    private Image numberSheet = null; //加载图片文件
    /**
     * 16x16 tile sheet that initTileMap hands to the slot picker's backdrop TileMap.
     */
    private Image tileSheet = null; //加载图片文件
    /**
     * Index 0 is the bottom-anchored menu backdrop, index 1 is a strip of 37x13 option frames
     * picked by cursor, and index 2 is the 29x15 soft-key strip.
     */
    private Image[] menuImages = null; //图片数组
    /**
     * Seven images that paint passes straight to carousel.render for the help pages.
     */
    private Image[] uiImages = null; //图片数组

    /**
     * Each frame number appears twice, so each frame lasts two updates; frameIndex walks this
     * array in state 6.
     */
    private int[] frameSequence = { 0, 0, 1, 1, 2, 2, 1, 1 };
    private int frameIndex = 0; //图片帧索引

    /**
     * Only 2, 3, 5, 6, 7 and 8 have cases in paint and onKeyPressed; with any other value paint
     * draws just the soft keys.
     */
    private int state = 0; //状态索引
    /**
     * Menu option from 0 to 5, wrapping at both ends; onSelect acts on it, and buildPageLines
     * reads it to choose help text (2) or about text (4).
     */
    private int cursor = 0; //光标索引
    /**
     * In state 8, 0 means the sound question is up and 1 means the logo is playing; it is still 1
     * on entering state 6, which is how update knows to free the logo once.
     */
    private int subState = 0; //状态索引

    /**
     * Frame 0 shows for ticks 0 to 19 and frame 1 for ticks 20 to 29 of the logo.
     */
    private Image[] logoImages = null; //logo 图片数组
    private TileMap tileMap = null; //背景图块地图

    /**
     * Six values per save slot; a first value of -1 marks the slot as empty for both drawing and
     * confirming, and loadMenu replaces a whole row with row 2 of the stored grid.
     */
    private int[][] recordSlots = {
        {-1, -1, -1, -1, -1, -1},  // 存档槽 0 数据
        {-1, -1, -1, -1, -1, -1}   // 存档槽 1 数据
    };
    /**
     * Per-slot level, filled from grid[1][0] and drawn above each slot's record.
     */
    private int[] levels = { 0, 0 };
    /**
     * Per-slot value taken from grid[0][3] of each stored grid.
     */
    private int[] scores = { 0, 0 };
    /**
     * Wrapped text for states 3 and 7; it is rebuilt by buildPageLines and set to null when
     * leaving the help pages.
     */
    private Vector lines = null;

    /**
     * Help topic index, wrapping over Assets.helpTitles; topics 0 to 2 rebuild lines, and topic 3
     * forces two pages.
     */
    private int pageIndex = 0;
    /**
     * margin, top, textWidth, bottomY and linesPerPage are all set together by layoutPage.
     */
    private int margin = 0;
    private int top = 0;
    private int textWidth = 0;
    private int bottomY = 0;
    private int linesPerPage = 0;
    private int pageCount = 1;
    /**
     * Current page within the topic, kept in 0..pageCount-1 by onPageKey.
     */
    private int pageOffset = 0;

    private HelpPanel carousel = null;

    /**
     * Tile indices for the slot picker, with 13 rows of 11 columns; the nonzero cells outline a
     * box covering rows 2 to 8 and columns 1 to 9.
     */
    private int[][] tileLayout = {
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 1, 2, 2, 2, 2, 2, 2, 2, 3, 0},
            {0, 4, 5, 5, 5, 5, 5, 5, 5, 6, 0},
            {0, 4, 5, 5, 5, 5, 5, 5, 5, 6, 0},
            {0, 4, 5, 5, 5, 5, 5, 5, 5, 6, 0},
            {0, 4, 5, 5, 5, 5, 5, 5, 5, 6, 0},
            {0, 4, 5, 5, 5, 5, 5, 5, 5, 6, 0},
            {0, 7, 8, 8, 8, 8, 8, 8, 8, 9, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
    };

    /**
	 * 界面会话控制器。
	 *
	 * @param host 所属控制器。
	 */
	public MenuScreen(GameCanvas host) {
		this.host = host;
	}

    /**
     * Draws the screen for the current state, then the soft keys on top, whatever the state.
     */
    public final void paint(Graphics g) {
        switch (state) {
            case 2:
                drawSoundSettings(g);
                break;
            case 3:
                fillBackground(g, 0x000000);
                if (lines != null)
                {
                carousel.render(g, pageIndex, lines, margin, top, textWidth, linesPerPage, pageOffset,
                    menuImages[2], uiImages[0], uiImages[1], uiImages[2], uiImages[3], uiImages[4], uiImages[5], uiImages[6]);
                }
                break;
            case 5:
                fillBackground(g, 0x000000);
                // tileMap exists only after loadMenu has run initTileMap.
                if (tileMap != null) {
                    tileMap.paint(g);
                }
                g.setColor(0x1e4f17); //选中背景颜色
                // Highlight band for the selected slot, 38 px per slot: slot 0 starts at centerY
                // - 67, slot 1 at centerY - 29.
                g.fillRect(tools.Screen.centerX - 67, tools.Screen.centerY - 67 + (GameSettings.saveSlot * 38), 134, 38);
                // If either sheet failed to load, the break skips only the records; the soft keys
                // after the switch are still drawn.
                if (numberSheet == null || tileSheet == null) {
                    break;
                }
                drawRecords(g);
                break;
            case 6:
                drawSlider(g);
                break;
            case 7:
                drawTextPage(g);
                break;
            case 8:
                drawSoundPrompt(g);
                break;
        }
        drawSoftKeys(g);
    }


    /**
     * Per-frame step. tick counts frames for every state, and states 3, 6 and 8 also advance their
     * own animation or timer.
     */
    public final void update() {
        switch (state) {
            case 3:
                carousel.tick();
                break;
            case 6:
                // Runs once after the logo: drops the logo images and clears subState.
                if (subState == 1) {
                    releaseLogo();
                    subState = 0;
                }
                // Wraps the frame index, for example at 7 the increment gives 8, which is past the
                // last index, so it resets to 0.
                frameIndex = ++frameIndex > frameSequence.length - 1 ? 0 : frameIndex;
                break;
            case 8:
                // tick was reset to 0 when the sound choice was made, so the logo runs for 30
                // updates before the menu appears.
                if (subState == 1 && tick >= 30) {
                    state = 6;
                }
                break;
        }
        // Keeps tick bounded, since the logo timing only compares it with small values.
        if (++tick > 1000000)
            tick = 0;
    }

    /**
     * Turns taps on the bottom corners into soft keys: a 44x25 box at bottom-left sends -6 and the
     * matching box at bottom-right sends -7; any other tap is ignored.
     */
    public final void onPointer(int x, int y) {
        if (tools.Screen.contains(x, y, 0, tools.Screen.height - 25, 44, tools.Screen.height)) {
            onKeyPressed(-6);
        } else if (tools.Screen.contains(x, y, tools.Screen.width - 44, tools.Screen.height - 25, tools.Screen.width, tools.Screen.height)) {
            onKeyPressed(-7);
        } else return;
    }

    private final void drawSlider(Graphics g) {
        fillBackground(g, 0x000000);
        // Taller screens lift the slider further, for example a height of 320 gives startY 270,
        // while 240 gives 205.
        final int startY = tools.Screen.height >= 300? tools.Screen.height - 50: tools.Screen.height - 35;
        g.drawImage(menuImages[0], 0, tools.Screen.height, Graphics.BOTTOM | Graphics.LEFT);
        // The frame index equals cursor, and the x offset of -19 roughly centres the 37 px frame.
        SpriteDrawer.drawFrame(g, menuImages[1], cursor, 37, 13, tools.Screen.centerX - 19, startY);
    }

    /**
     * In subState 0, the yes and no labels sit over the left and right soft keys, matching -6 and
     * -7 in onKeyPressed.
     */
    private final void drawSoundPrompt(Graphics g) {
        switch (subState) {
            case 0:
                g.setColor(0x000000);
                g.fillRect(0, 0, tools.Screen.width, tools.Screen.height);
                g.setColor(0xFFFFFF);
                g.drawString("是否开启声音", tools.Screen.centerX, tools.Screen.centerY, Graphics.TOP | Graphics.HCENTER);
                g.drawString("是", 0, tools.Screen.height, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString("否", tools.Screen.width, tools.Screen.height, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 1:
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, tools.Screen.width, tools.Screen.height);
                g.setColor(0x000000);

                if (tick < 20) {
                    g.drawImage(logoImages[0], tools.Screen.centerX, tools.Screen.centerY, Graphics.HCENTER | Graphics.VCENTER);
                } else if (tick >= 20 && tick < 30) {
                    g.drawImage(logoImages[1], tools.Screen.centerX, tools.Screen.centerY, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
        }
    }

    /**
     * Draws no soft keys on the slider or the logo. The right key (frame 4) is drawn elsewhere,
     * while the left key shows frame 2 in the slot picker and frame 6 on help pages only when
     * there is more than one page.
     */
    private final void drawSoftKeys(Graphics g) {
        if (state == 6 || state == 8) {
            return;
        }
        if (state == 5) {
            SpriteDrawer.drawFrame(g, menuImages[2], 2, 29, 15, 0, tools.Screen.height - 15);
        } else if (state == 3 && pageCount > 1) {
            SpriteDrawer.drawFrame(g, menuImages[2], 6, 29, 15, 0, tools.Screen.height - 15);
        }
        SpriteDrawer.drawFrame(g, menuImages[2], 4, 29, 15, tools.Screen.width - 29, tools.Screen.height - 15);
    }

    /**
     * drawHeader must run first because it sets the text colour and font used by the strings
     * below.
     */
    private final void drawSoundSettings(Graphics g) {
        drawHeader(g);
        g.drawString(Assets.optionTexts[2], tools.Screen.centerX, 10, Graphics.TOP | Graphics.HCENTER);
        g.drawString(Assets.labelTexts[1], tools.Screen.centerX - 20, tools.Screen.centerY, Graphics.TOP | Graphics.RIGHT);
        g.drawString(GameSettings.soundEnabled? Assets.optionTexts[0] : Assets.optionTexts[1], tools.Screen.centerX + 35, tools.Screen.centerY, Graphics.TOP | Graphics.LEFT);
        SpriteDrawer.drawFrame(g, menuImages[2], 2, 29, 15, 0, tools.Screen.height - 15);
    }

    private final void drawTextPage(Graphics g) {
        drawHeader(g);
        if (lines == null) {
            return;
        }
        g.drawString((String)lines.elementAt(0), tools.Screen.centerX, 8, Graphics.TOP | Graphics.HCENTER);
        for (int i = 1; i < lines.size(); i++) {
            g.drawString((String)lines.elementAt(i), tools.Screen.centerX, 10 + ((Text.lineHeight * i) + 10), Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Clears the screen, draws the title band, then leaves the colour and font set for the
     * caller's text.
     */
    private final void drawHeader(Graphics g) {
        fillBackground(g, 0x000000);
        g.setColor(0x1e4f17); //选中背景颜色
        g.fillRect(7, 7, tools.Screen.width - 14, Text.lineHeight);
        g.setColor(0xe2b964);
        g.setFont(Text.font);
    }

    /**
     * Draws each non-empty slot on one row, slot 0 at centerY-37 and slot 1 at centerY. The row
     * holds three values joined by frame 11, then a value whose field is sized from the sample
     * 4444, then two more joined by frame 10. The other fields are sized from the sample 22.
     */
    private final void drawRecords(Graphics g) {
        g.setFont(Text.font);
        if (recordSlots[0][0] != -1) {
            Text.drawNumber(g, numberSheet, tools.Screen.centerX - 60, tools.Screen.centerY - 37, 5, 8, Text.digitCount(22), recordSlots[0][0], 1);
            SpriteDrawer.drawFrame(g, numberSheet, 11, 5, 8, tools.Screen.centerX - 60 + 11, tools.Screen.centerY - 37);
            Text.drawNumber(g, numberSheet, tools.Screen.centerX - 60 + 17, tools.Screen.centerY - 37, 5, 8, Text.digitCount(22), recordSlots[0][1], 1);
            SpriteDrawer.drawFrame(g, numberSheet, 11, 5, 8, tools.Screen.centerX - 60 + 29, tools.Screen.centerY - 37);
            Text.drawNumber(g, numberSheet, tools.Screen.centerX - 60 + 35, tools.Screen.centerY - 37, 5, 8, Text.digitCount(22), recordSlots[0][2], 1);
            Text.drawNumber(g, numberSheet, tools.Screen.centerX + 8, tools.Screen.centerY - 37, 5, 8, Text.digitCount(4444), recordSlots[0][3], 1);
            SpriteDrawer.drawFrame(g, numberSheet, 10, 5, 8, tools.Screen.centerX + 8 + 24, tools.Screen.centerY - 37);
            Text.drawNumber(g, numberSheet, tools.Screen.centerX + 8 + 29, tools.Screen.centerY - 37, 5, 8, Text.digitCount(22), recordSlots[0][4], 1);
            SpriteDrawer.drawFrame(g, numberSheet, 10, 5, 8, tools.Screen.centerX + 8 + 40, tools.Screen.centerY - 37);
            Text.drawNumber(g, numberSheet, tools.Screen.centerX + 8 + 46, tools.Screen.centerY - 37, 5, 8, Text.digitCount(22), recordSlots[0][5], 1);
            g.setColor(0xe2b964);
            g.drawString("等级 " + levels[0], tools.Screen.centerX, tools.Screen.centerY - 67, Graphics.TOP | Graphics.HCENTER);
        }

        if (recordSlots[1][0] != -1) {
            Text.drawNumber(g, numberSheet, tools.Screen.centerX - 60, tools.Screen.centerY, 5, 8, Text.digitCount(22), recordSlots[1][0], 1);
            SpriteDrawer.drawFrame(g, numberSheet, 11, 5, 8, tools.Screen.centerX - 60 + 11, tools.Screen.centerY);
            Text.drawNumber(g, numberSheet, tools.Screen.centerX - 60 + 17, tools.Screen.centerY, 5, 8, Text.digitCount(22), recordSlots[1][1], 1);
            SpriteDrawer.drawFrame(g, numberSheet, 11, 5, 8, tools.Screen.centerX - 60 + 29, tools.Screen.centerY);
            Text.drawNumber(g, numberSheet, tools.Screen.centerX - 60 + 35, tools.Screen.centerY, 5, 8, Text.digitCount(22), recordSlots[1][2], 1);
            Text.drawNumber(g, numberSheet, tools.Screen.centerX + 8, tools.Screen.centerY, 5, 8, Text.digitCount(4444), recordSlots[1][3], 1);
            SpriteDrawer.drawFrame(g, numberSheet, 10, 5, 8, tools.Screen.centerX + 8 + 24, tools.Screen.centerY);
            Text.drawNumber(g, numberSheet, tools.Screen.centerX + 8 + 29, tools.Screen.centerY, 5, 8, Text.digitCount(22), recordSlots[1][4], 1);
            SpriteDrawer.drawFrame(g, numberSheet, 10, 5, 8, tools.Screen.centerX + 8 + 40, tools.Screen.centerY);
            Text.drawNumber(g, numberSheet, tools.Screen.centerX + 8 + 46, tools.Screen.centerY, 5, 8, Text.digitCount(22), recordSlots[1][5], 1);
            g.setColor(0xe2b964);
            g.drawString("等级 " + levels[1], tools.Screen.centerX, tools.Screen.centerY - 67 + 38, Graphics.TOP | Graphics.HCENTER);
        }

        g.setColor(0xe2b964);
        // Shows the first label only when both slots are empty; otherwise it shows the second, at
        // the bottom-right of the highlight area.
        g.drawString((recordSlots[0][0] == -1 && recordSlots[1][0] == -1)? "无存档记录": "读取界面", tools.Screen.centerX + 67, tools.Screen.centerY + 34, Graphics.BOTTOM | Graphics.RIGHT);
    }


    private static void fillBackground(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, tools.Screen.width, tools.Screen.height);
    }

    /**
     * Acts on the slider choice: 0 passes control to host screen 2, 1 opens the slot picker, 2
     * opens help, 3 opens sound settings, 4 opens about and 5 quits.
     */
    private final void onSelect() {
        switch (cursor) {
            case 0:
            host.switchScreen(2);
                break;
            case 1:
                loadMenu();
                break;
            case 2:
                buildPageLines();
                state = 3;
                break;
            case 3:
                state = 2;
                break;
            case 4:
                buildPageLines();
                state = 7;
                break;
            case 5: //退出游戏
                host.quit();
                break;
        }
    }

    /**
     * Reads both save slots and then closes the store. A null grid leaves that slot's defaults, so
     * its record stays -1 and it counts as empty. The sheets must load before initTileMap, because
     * the TileMap is built from tileSheet.
     */
    private final void loadMenu() {
        SaveData dataStore = new SaveData();
        dataStore.openSlot(0); //读取第一个存档插槽
        int[][] grid = dataStore.loadGrid();
        if (grid != null) {
            levels[0] = grid[1][0];
            scores[0] = grid[0][3];
            recordSlots[0] = grid[2];
        }
        // The second slot is selected by setting the field directly rather than through openSlot.
        dataStore.slot = 1; //读取第二个存档插槽
        int[][] slot2 = dataStore.loadGrid();
        if (slot2 != null) {
            levels[1] = slot2[1][0];
            scores[1] = slot2[0][3];
            recordSlots[1] = slot2[2];
        }
        dataStore.closeStore();
        numberSheet = Text.loadImage("/ui/2.png");
        tileSheet = Text.loadImage("/ui/6.png");
        initTileMap();
        state = 5;
    }

    /**
     * -7 goes back to the slider, while -6 and -5 flip the sound flag and start or stop the music
     * to match.
     */
    private final void onSoundKey(final int key) {
        switch (KeyMapper.mapKey(key)) {
            case -7:
                showOptions();
                break;
            case -6:
            case -5:
            GameSettings.soundEnabled = !GameSettings.soundEnabled;
                if (GameSettings.soundEnabled) {
                    GameSettings.sound.play();
                } else {
                    GameSettings.sound.stop();
                }
                break;
        }
    }

    /**
     * -7 resets paging, returns to the slider and drops the text. -6 and -5 go to the next page,
     * wrapping. -4 and -3 move to the next or previous topic, wrapping. For topics above 3,
     * neither branch runs, so pageCount keeps its last value.
     */
    private final void onPageKey(final int key) {
        switch (KeyMapper.mapKey(key)) {
            case -7:
                // Resets to topic 0 and page 0, so the next visit to help starts from the first
                // topic.
                pageOffset = pageIndex = 0;
                pageCount = 1;
                showOptions();
                lines = null;
                System.gc();
                break;
            case -6:
            case -5:
                pageOffset = ++pageOffset > pageCount - 1 ? 0 : pageOffset;
                break;
            case -4:
                pageOffset = 0;
                pageIndex = ++pageIndex > Assets.helpTitles.length - 1 ? 0 : pageIndex;
                if (pageIndex <= 2) {
                    pageCount = 1;
                    buildPageLines();
                } else if (pageIndex == 3) {
                    pageCount = 2;
                }
                break;
            case -3:
                pageOffset = 0;
                pageIndex = --pageIndex < 0 ? Assets.helpTitles.length - 1 : pageIndex;
                if (pageIndex <= 2) {
                    pageCount = 1;
                    buildPageLines();
                } else if (pageIndex == 3) {
                    pageCount = 2;
                }
                break;
        }
    }

    /**
     * Only -7 leaves the about page; -5 is deliberately ignored.
     */
    private final void onBackKey(final int key) {
        switch (KeyMapper.mapKey(key)) {
            case -5:
                return;
            case -7:
                showOptions();
                break;
        }
    }

    // 返回选项菜单
    private final void showOptions() {
        // Resetting tick here gives every return to the slider a fresh frame count.
        tick = 0;
        state = 6;
    }

    public final void onKeyReleased(final int key) {

    }

    /**
     * Maps the key once, then dispatches it by state.
     */
    public final void onKeyPressed(int key) {
        key = KeyMapper.mapKey(key);
        switch (state) {
            case 2:
                onSoundKey(key);
                break;
            case 3:
                onPageKey(key);
                break;
            case 5:
                switch (key) {
                    case -7:
                        showOptions();
                        break;
                    case -4:
                    case -2:
                        // Moving down or up toggles between slots 0 and 1, since there are only
                        // two.
                        GameSettings.saveSlot = ++GameSettings.saveSlot > 1 ? 0 : GameSettings.saveSlot;
                        tick = 0;
                        break;
                    case -3:
                    case -1:
                        GameSettings.saveSlot = --GameSettings.saveSlot < 0 ? 1 : GameSettings.saveSlot;
                        tick = 0;
                        break;
                    case -5:
                    case -6:
                        // && binds tighter than ||, so this tests whether the selected slot has a
                        // record. If it does, it marks the game ready and hands over to host
                        // screen 4; otherwise it returns to the slider.
                        if (recordSlots[0][0] != -1 && GameSettings.saveSlot == 0 || recordSlots[1][0] != -1 && GameSettings.saveSlot == 1) {
                            GameSettings.ready = true;
                            host.switchScreen(4);
                        } else {
                            tick = 0;
                            state = 6;
                        }
                        break;
                }
                break;
            case 6:
                switch (key) {
                    case -3:
                    case -1:
                        cursor = --this.cursor < 0 ? 5 : this.cursor;
                        break;
                    case -4:
                    case -2:
                        cursor = ++this.cursor > 5 ? 0 : this.cursor;
                        break;
                    case -6:
                    case -5:
                        onSelect();
                        break;
                }
                break;
            case 7:
                onBackKey(key);
                break;
            case 8:
                // Input is ignored once the logo has started playing.
                if (subState != 0) {
                    break;
                }
                // -6 turns sound on and -7 turns it off, and the music is touched only when a
                // player exists. Any other key returns early, so the logo does not start.
                switch (key) {
                    case -7:
                        GameSettings.soundEnabled = false;
                        if (GameSettings.sound != null) {
                            GameSettings.sound.stop();
                        }
                        break;
                    case -6:
                        GameSettings.soundEnabled = true;
                        if (GameSettings.sound != null) {
                            GameSettings.sound.play();
                        }
                        break;
                    default:
                        return;
                }
                tick = 0;
                subState = 1;
                break;
        }
    }
    /**
     * Integer division truncates the result, and a lineHeight of zero would throw
     * ArithmeticException.
     */
    private static int divide(final int numerator, final int denominator) {
        return numerator / denominator;
    }
 
    /**
     * Sets the text area for the paged views. For example, with height 320 and lineHeight 16, top
     * is 39, bottomY is 320 - 14 - 48 = 258 and linesPerPage is 16. linesPerPage is recomputed
     * only when xOffset is 0.
     */
    private final void layoutPage(final int xOffset) {
        margin = 10;
        top = Text.lineHeight * 2 + 7;
        textWidth =  tools.Screen.width - margin * 2;
        bottomY =  tools.Screen.height - 14 - Text.lineHeight * 3;
        if (xOffset == 0) {
            linesPerPage = divide(bottomY, Text.lineHeight);
        }
    }

    /**
     * Rebuilds lines from scratch. For help (cursor 2), topics 0 and 1 wrap a single text, while
     * topic 2 joins every help text from index 2 onward. For about (cursor 4), every about text is
     * wrapped. pageCount is then derived from the line count.
     */
    private final void buildPageLines() {
        // The old vector is dropped and collected before a new one is allocated, keeping only one
        // copy of the wrapped text in memory.
        lines = null;
        System.gc();
        lines = new Vector();
        layoutPage(0);
        if (this.cursor == 2) {
            if (pageIndex <= 1) {
                Text.wrapText(lines, Assets.helpTexts[pageIndex], textWidth, 0);
            } else if (pageIndex == 2) {
                for (int i = 2; i < Assets.helpTexts.length; i++) {
                    Text.wrapText(lines, Assets.helpTexts[i], textWidth, 0);
                }
            }
        } else if (this.cursor == 4) {
            for (int i = 0; i < Assets.aboutTexts.length; i++) {
                Text.wrapText(lines, Assets.aboutTexts[i], textWidth, 0);
            }
        }
        pageCount = Text.countPages(lines.size(), linesPerPage);
    }

    /**
     * Frees everything the menu loaded. The music player is stopped, closed and cleared only when
     * a save was confirmed (GameSettings.ready).
     */
    public final void release() {
        lines = null;
        if (tileMap != null) {
            tileMap.release();
            tileMap = null;
        }
        System.gc();
		if (GameSettings.ready && GameSettings.sound != null) {
			GameSettings.sound.stop();
				GameSettings.sound.close();
				GameSettings.sound = null;
		}
        releaseUi();
        releaseLogo();
        if (menuImages != null) {
            for (int i = 0; i < menuImages.length; i++) {
                menuImages[i] = null;
            }
            menuImages = null;
        }
        System.gc();
    }

    /**
     * Frees both logo frames; update calls it once after the logo, and release calls it again,
     * where it then finds nothing to free.
     */
    private final void releaseLogo() {
        if (logoImages != null) {
            for (int i = 0; i < logoImages.length; i++) {
                if (logoImages[i] != null) {
                    logoImages[i] = null;
                }
            }
            logoImages = null;
        }
        System.gc();
    }

    private void releaseUi() {
        if (uiImages != null) {
            for (int i = 0; i < uiImages.length; i++) {
                uiImages[i] = null;
            }
            uiImages = null;
        }
        System.gc();
    }

    /**
     * Sets up each entry to the menu and returns true on both paths. It creates a new music player
     * and plays it only if sound is enabled. If GameSettings.dirty is set, it clears the flag and
     * goes straight to the slider; otherwise it loads the logo and asks about sound first.
     */
    public final boolean advance() {
        loadImages();
        this.tick = 0;
        this.cursor = 0;
        pageIndex = 0;
        this.frameIndex = 0;
        carousel = new HelpPanel();
		GameSettings.sound = null;
		GameSettings.sound = new SoundPlayer("/sound/menu.mid", 0, -1);
		if (GameSettings.soundEnabled) {
			GameSettings.sound.play();
		}
        if (GameSettings.dirty) {
            GameSettings.dirty = false;
            state = 6; //菜单
            return true;
        }
        logoImages = new Image[2];
        logoImages[0] = Text.loadImage("/logo/splogo.png");
        logoImages[1] = Text.loadImage("/logo/logo.png");
        subState = 0;
        state = 8; //Logo 画面
        return true;
    }
      /**
       * Builds the backdrop from 16x16 tiles; 176 equals the layout's 11 columns times 16 px.
       */
      private void initTileMap() { 
        this.tileMap = null;
        System.gc();
        this.tileMap = new TileMap(tileSheet, 16, 16);
        this.tileMap.setLayout(tileLayout, 176);
    }

    /**
     * Loads the images kept for the menu's whole lifetime; release() nulls them.
     */
    private final void loadImages() {
        menuImages = new Image[3];
        menuImages[0] = Text.loadImage("/menu/1.png");
        menuImages[1] = Text.loadImage("/menu/8.png");
        menuImages[2] = Text.loadImage("/ui/12.png"); //软键图片

        uiImages = new Image[7];
        uiImages[0] = Text.loadImage("/ui/1.png");
        uiImages[1] = Text.loadImage("/ui/333.png");
        uiImages[2] = Text.loadImage("/ui/head_2.png");
        uiImages[3] = Text.loadImage("/ui/444.png");
        uiImages[4] = Text.loadImage("/ui/20.png");
        uiImages[5] = Text.loadImage("/ui/21.png");
        uiImages[6] = Text.loadImage("/ui/55.png");
    }
}
