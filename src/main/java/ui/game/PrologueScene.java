/*
 * Runs an intro sequence as a frame-driven state machine: update moves the state and its per-state
 * stateTimer forward, paint draws what the current state shows, and key and touch input can jump
 * ahead. Once advance has loaded music and a portrait step by step and initScene has set state 90,
 * the scene builds a tiled background image over several frames, scrolls it with a sprite, frees
 * those images, then shows five strings about 40 frames apart before switching the host to screen
 * 4. Large images are created and dropped in separate frames, with System.gc calls in between, and
 * release drops whatever is still held.
 */
package ui.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import abcd.GameCanvas;
import abcd.GameSettings;
import tools.Screen;
import tools.KeyMapper;
import tools.SoundPlayer;
import tools.SpriteDrawer;
import tools.Text;

public final class PrologueScene extends ui.Screen
{    
    private Vector wrappedLines;
    private Image[] images;
    private Image portrait;
    private Image tileMap;
    private Graphics tileGraphics;
    private int state;
    /**
     * Frames since the current state began; the multi-frame loaders switch on its exact value, and
     * update wraps it back to 0 once it passes 100000.
     */
    public int stateTimer;
    /**
     * Counter moved one step per frame between 0 and 9; states 90, 190 and 290 wait for it to
     * reach 9, while states 110 and 300 count it down.
     */
    private int timer;
    private int textIndex;
    private int spriteX;
    private int spriteY;
    /**
     * Pixels the background has scrolled so far, from 0 up to 96 on 240-wide screens or 64 on
     * other widths.
     */
    private int scrollX;
    private int barHeight;
    /**
     * Extra horizontal shift that initScene picks by screen width, added to both the map and the
     * sprite.
     */
    private int offsetX;
    /**
     * Frames since the last accepted key; presses are ignored until it reaches 3.
     */
    public int inputCooldown;
    // tile numbers (1-based) into the 6-column tile sheet
    private int[][] tileIndices;
    public String[] texts;
    
    public PrologueScene(GameCanvas host)
    {
        this.state = 0;
        this.stateTimer = (this.timer = 0);
        this.textIndex = 0;
        this.spriteX = 0;
        this.spriteY = 0;
        this.scrollX = 0;
        this.barHeight = 0;
        this.offsetX = 0;
        this.inputCooldown = 0;
        // 14 rows of 18 columns, which buildTileMap draws into a 432 by 336 image; a value of 0
        // would leave its cell black.
        this.tileIndices = new int[][] {
            { 61, 61, 61, 61, 61, 61, 61, 61, 50, 54, 54, 51, 61, 61, 63, 49, 52, 52 },
            { 61, 61, 61, 61, 61, 61, 61, 50, 54, 54, 54, 54, 55, 61, 61, 61, 49, 52 },
            { 61, 61, 61, 61, 61, 61, 53, 54, 54, 54, 54, 54, 55, 61, 61, 61, 61, 49 },
            { 61, 61, 61, 61, 61, 61, 50, 54, 54, 54, 54, 57, 61, 61, 61, 61, 61, 61 },
            { 61, 61, 61, 61, 48, 50, 54, 54, 54, 54, 57, 67, 67, 67, 58, 61, 61, 61 },
            { 61, 61, 48, 50, 54, 54, 54, 54, 54, 57, 60, 52, 52, 52, 63, 61, 61, 48 },
            { 61, 53, 54, 54, 54, 54, 54, 54, 57, 61, 49, 63, 63, 63, 61, 61, 61, 61 },
            { 61, 61, 50, 54, 54, 54, 54, 54, 55, 61, 61, 61, 61, 61, 61, 61, 61, 61 },
            { 61, 53, 54, 54, 54, 54, 54, 57, 61, 61, 61, 61, 61, 61, 61, 61, 61, 61 },
            { 61, 61, 56, 54, 54, 54, 54, 55, 61, 61, 60, 52, 52, 58, 61, 61, 61, 61 },
            { 61, 61, 61, 56, 54, 57, 59, 61, 61, 61, 52, 52, 52, 52, 52, 58, 61, 61 },
            { 61, 61, 61, 61, 59, 61, 61, 61, 61, 61, 61, 49, 52, 52, 52, 52, 61, 61 },
            { 61, 61, 61, 61, 61, 61, 61, 61, 61, 61, 61, 61, 61, 49, 52, 52, 61, 61 },
            { 61, 61, 61, 61, 61, 61, 61, 61, 61, 61, 61, 61, 61, 61, 61, 61, 61, 61 }
        };
        // Only indices 0 to 4 are shown, because update leaves the scene as soon as textIndex
        // reaches 5, so the last empty string is never drawn.
        this.texts = new String[] { "\u4ece\u5929\u7a7a\u6389\u4e86\u4e0b\u6765\uff1f", "\u55ef...\u7684\u786e\u5982\u6b64\u3002", 
                "\u96f7\u8bfa\u4e9a\uff0c\u4ed6\u600e\u4e48\u6837\u4e86\uff1f", "\u597d\u4e86\uff0c\u4f24\u53e3\u5904\u7406\u597d\u4e86\uff0c\u6ca1\u4e8b\u7684\u3002", 
                "\u4e0d\u8fc7\u662f\u5c0f\u4f24\u800c\u5df2\uff0c\u6709\u6211\u5c31\u8db3\u591f\u4e86\u3002", "" };
        this.host = host;
    }
    
    public final void paint(final Graphics graphics) {
        // Clearing to black every frame means states that draw nothing, such as 100 and 200 while
        // assets are built or freed, show a black screen.
        fillScreen(graphics, 0);
        switch (this.state) {
            case 90: {
                this.drawLetterbox(graphics);
                break;
            }
            case 110:
            case 190: {
                // With width 240 and offsetX 0, the map starts at x = -96 and the sprite at 96; at
                // scrollX 96 the map sits at 0 and the sprite at 192, so both move together.
                graphics.drawImage(this.tileMap, this.scrollX - 96 + this.offsetX, 0, 20);
                graphics.drawImage(this.images[1], this.spriteX + this.scrollX + this.offsetX, this.spriteY, 20);
                break;
            }
            // State 300 has no break and falls into 310's drawing; drawText shows nothing here
            // until wrappedLines is rebuilt on entering 310, since buildTileMap cleared it.
            case 300: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
            }
            case 310: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                this.drawText(graphics);
                break;
            }
        }
        if (this.state == 60 || this.state == 110 || this.state == 190 || this.state == 210) {
            SpriteDrawer.drawFrame(graphics, this.portrait, 5, 29, 15, Screen.width - 29, Screen.height - 15);
        }
    }
    
    public final void update() {
        switch (this.state) {
            case 90: {
                ++this.timer;
                // initScene leaves timer at 9, so the first update here moves straight on to state
                // 100.
                if (this.timer >= 9) {
                    this.stateTimer = 0;
                    this.timer = 9;
                    this.state = 100;
                    break;
                }
                break;
            }
            case 100: {
                // Called with stateTimer 1, 2, 3 and so on, one per frame; buildTileMap acts on
                // odd values and switches to state 110 at 15.
                this.buildTileMap();
                break;
            }
            case 110: {
                // For the first 9 frames timer counts down from 9 to 0 while the view holds still;
                // from stateTimer 10 the background scrolls one pixel per frame.
                if (this.stateTimer < 10) {
                    --this.timer;
                    if (this.timer <= 0) {
                        this.timer = 0;
                        break;
                    }
                    break;
                }
                else {
                    int scrollMax;
                    if (Screen.width == 240) {
                        scrollMax = 96;
                    }
                    else {
                        scrollMax = 64;
                    }
                    ++this.scrollX;
                    if (this.scrollX >= scrollMax) {
                        this.scrollX = scrollMax;
                        // Timer restarts at 0 here, so state 190 holds the final view for 9 frames
                        // before moving on.
                        this.timer = (this.stateTimer = 0);
                        this.state = 190;
                        break;
                    }
                    break;
                }
            }
            case 190: {
                ++this.timer;
                if (this.timer >= 9) {
                    this.stateTimer = 0;
                    this.timer = 9;
                    this.state = 200;
                    this.textIndex = 0;
                    break;
                }
                break;
            }
            case 200: {
                // Both routes into state 200 make the first call here see stateTimer 1, which is
                // when unloadAssets frees the images.
                this.unloadAssets();
                break;
            }
            case 290: {
                ++this.timer;
                if (this.timer >= 9) {
                    this.stateTimer = 0;
                    this.timer = 9;
                    this.state = 300;
                    break;
                }
                break;
            }
            case 300: {
                // Entered with timer 9, so timer reaches 0 on the frame where stateTimer is 9,
                // still under 10; the first string then stays up from stateTimer 2 until 40.
                if (this.stateTimer < 10) {
                    --this.timer;
                    if (this.timer <= 0) {
                        this.state = 310;
                        this.stateTimer = 1;
                        this.timer = 0;
                        this.textIndex = 0;
                        this.buildTextLines();
                        break;
                    }
                    break;
                }
                else {
                    break;
                }
            }
            case 310: {
                // Every 40 frames the next string is wrapped; when textIndex reaches 5,
                // GameSettings.selected is set to 1 and the host switches to screen 4.
                if (this.stateTimer % 40 == 0) {
                    ++this.textIndex;
                    if (this.textIndex >= 5) {
                        GameSettings.selected = 1;
                        this.host.switchScreen(4);
                        break;
                    }
                    this.buildTextLines();
                    break;
                }
                break;
            }
        }
        ++this.stateTimer;
        if (this.stateTimer > 100000) {
            this.stateTimer = 0;
        }
        ++this.inputCooldown;
    }
    
    public final void onKeyPressed(final int keyCode) {
        // Any press after the cooldown resets it before the state is checked, so even ignored keys
        // restart the 3-frame wait.
        if (this.inputCooldown < 3) {
            return;
        }
        this.inputCooldown = 0;
        final int action = KeyMapper.mapKey(keyCode);
        switch (this.state) {
            case 60:
            case 90: {
                return;
            }
            case 110:
            case 190: {
                // Only action -7 skips: the scroll is cut short and state 200 starts with
                // stateTimer 1, so the next update frees the images at once.
                if (action != -7) {
                    return;
                }
                this.stateTimer = 1;
                this.timer = 9;
                this.textIndex = 0;
                this.state = 200;
                return;
            }
            case 200: {
                return;
            }
            case 210:
            case 290: {
                // Action -7 jumps to the text fade with timer 9, the same way state 290 enters
                // state 300.
                if (action != -7) {
                    return;
                }
                this.stateTimer = 0;
                this.timer = 9;
                this.state = 300;
                return;
            }
            default: {
                return;
            }
        }
    }
    
    public final void onKeyReleased(final int keyCode) {
    }
    
    public final void onPointer(final int x, final int y) {
        // A touch in the bottom-left box is sent as key code -6 and one in the bottom-right box as
        // -7, so touches pass through the same cooldown, KeyMapper and state checks as keys.
        if (Screen.contains(x, y, 0, Screen.height - 25, 44, Screen.height)) {
            this.onKeyPressed(-6);
        }
        else if (Screen.contains(x, y, Screen.width - 44, Screen.height - 25, Screen.width, Screen.height)) {
            this.onKeyPressed(-7);
        }
    }
    
    private final void drawLetterbox(final Graphics graphics) {
        // The two bars are barHeight tall, leaving a 120-pixel band between them, as set up in
        // initScene.
        graphics.setColor(0);
        graphics.fillRect(0, 0, Screen.width, this.barHeight);
        graphics.fillRect(0, Screen.height - this.barHeight, Screen.width, this.barHeight);
    }
    
    private void buildTextLines() {
        this.wrappedLines = null;
        this.wrappedLines = new Vector();
        // Wrap width is 176 pixels on screens wider than 176 and 128 otherwise; the new Vector
        // replaces any earlier lines.
        Text.wrapText(this.wrappedLines, this.texts[this.textIndex], (Screen.width > 176) ? 176 : 128, 0);
    }
    
    private void drawText(final Graphics graphics) {
        graphics.setColor(16777215);
        graphics.setFont(Text.font);
        if (this.wrappedLines != null) {
            final int width = Text.stringWidth(this.texts[this.textIndex]);
            // A string that fits the screen width is drawn as one line and the wrap is ignored;
            // only wider strings use the wrapped lines, stacked down from centerY by
            // Text.lineHeight.
            if (width <= Screen.width) {
                // Anchor 17 is TOP|HCENTER, so Screen.centerX is the centre of each line.
                graphics.drawString(this.texts[this.textIndex], Screen.centerX, Screen.centerY, 17);
                return;
            }
            for (int i = 0; i < this.wrappedLines.size(); ++i) {
                graphics.drawString((String)this.wrappedLines.elementAt(i), Screen.centerX, Screen.centerY + i * Text.lineHeight, 17);
            }
        }
    }
    
    private static void fillScreen(final Graphics graphics, final int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, Screen.width, Screen.height);
    }
    
    public final void release() {
        // Drops every image reference still held, whichever state the scene stopped in, then asks
        // for a collection.
        this.releaseImages();
        this.tileMap = null;
        this.tileGraphics = null;
        this.portrait = null;
        System.gc();
    }
    
    private void releaseImages() {
        if (this.images != null) {
            for (int i = 0; i < this.images.length; ++i) {
                this.images[i] = null;
            }
            this.images = null;
        }
        System.gc();
    }
    
    public final boolean advance() {
        // Does one piece of loading per call and returns false until step 7, which returns true
        // without moving the step on, so further calls keep returning true; steps with no case
        // only move the counter.
        switch (this.step) {
            case 2: {
                // Any player already held is stopped and closed before the new one replaces it,
                // and playback starts only when soundEnabled is set.
                if (GameSettings.sound != null) {
                    GameSettings.sound.stop();
                    GameSettings.sound.close();
                    GameSettings.sound = null;
                }
                GameSettings.sound = new SoundPlayer("/sound/1.mid", 0, -1);
                if (GameSettings.soundEnabled) {
                    GameSettings.sound.play();
                    break;
                }
                break;
            }
            case 4: {
                this.portrait = Text.loadImage("/ui/12.png");
                break;
            }
            case 6: {
                this.initScene();
                break;
            }
            case 7: {
                return true;
            }
        }
        ++this.step;
        return false;
    }
    
    private void initScene() {
        this.stateTimer = 0;
        this.spriteX = 96;
        this.spriteY = 96;
        this.timer = 9;
        // The bars split the space outside a 120-pixel band: a 320-pixel-high screen gives bars
        // 100 pixels tall.
        this.barHeight = (Screen.height - 120 >> 1);
        // Narrower screens shift the scene left; with width 176 the scroll stops at 64, so the map
        // ends at 64 - 96 - 32 = -64.
        if (Screen.width == 176) {
            this.offsetX = -32;
        }
        else if (Screen.width == 208) {
            this.offsetX = -16;
        }
        else {
            this.offsetX = 0;
        }
        this.state = 90;
    }
    
    // builds the background one step per frame, keyed on the state timer
    private void buildTileMap() {
        // Work is spread over odd stateTimer values from 3 to 15, so creating, loading and drawing
        // images fall in separate frames; even values do nothing.
        switch (this.stateTimer) {
            case 3: {
                this.wrappedLines = null;
                return;
            }
            case 5: {
                this.tileMap = null;
                this.tileGraphics = null;
                // 18 columns and 14 rows of 24-pixel tiles give a 432 by 336 image, filled black
                // before the tiles go on.
                this.tileMap = Image.createImage(this.tileIndices[0].length * 24, this.tileIndices.length * 24);
                this.tileGraphics = this.tileMap.getGraphics();
                this.tileGraphics.setColor(0);
                this.tileGraphics.fillRect(0, 0, this.tileMap.getWidth(), this.tileMap.getHeight());
                return;
            }
            case 7: {
                this.images = null;
                this.images = new Image[2];
                // images[0] is the tile sheet drawn from at step 9, and images[1] is the sprite
                // that paint draws over the map.
                this.images[0] = Text.loadImage("/game/3.png");
                this.images[1] = Text.loadImage("/title/DH.png");
                return;
            }
            case 9: {
                for (int i = 0; i < this.tileIndices.length; ++i) {
                    for (int j = 0; j < this.tileIndices[0].length; ++j) {
                        // Tile numbers are 1-based: 61 gives cell 60, which is column 60 % 6 = 0
                        // and row 60 / 6 = 10, so the sheet is drawn shifted up by 240 pixels.
                        final int cell = this.tileIndices[i][j] - 1;
                        if (cell != -1) {
                            // Clipping to a single cell lets only the chosen 24-pixel tile of the
                            // shifted sheet land in it.
                            this.tileGraphics.setClip(j * 24, i * 24, 24, 24);
                            this.tileGraphics.drawImage(this.images[0], j * 24 - cell % 6 * 24, i * 24 - cell / 6 * 24, 20);
                        }
                    }
                }
                break;
            }
            case 11: {
                // Clears the clip left over from the last tile cell.
                this.tileGraphics.setClip(0, 0, this.tileMap.getWidth(), this.tileMap.getHeight());
                return;
            }
            case 13: {
                return;
            }
            case 15: {
                this.stateTimer = 0;
                this.timer = 9;
                this.state = 110;
                break;
            }
            default: {
                break;
            }
        }
    }
    
    private void unloadAssets() {
        // Frees the background and both images at stateTimer 1, does nothing through the listed
        // odd values, and moves to state 290 at 11.
        switch (this.stateTimer) {
            case 1: {
                this.releaseImages();
                this.tileMap = null;
                this.tileGraphics = null;
                System.gc();
                return;
            }
            case 3: {
                return;
            }
            case 5: {
                return;
            }
            case 7: {
                return;
            }
            case 9: {
                return;
            }
            case 11: {
                this.stateTimer = 0;
                this.timer = 9;
                this.state = 290;
                break;
            }
            default: {
                break;
            }
        }
    }
}
