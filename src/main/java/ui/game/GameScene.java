/*
 * Runs the walkable map screen of the game. advance builds the scrolling map buffer, hero and
 * dialog controller. After that, each tick update moves the hero, resolves contact and projectile
 * hits with scene sprites, and paint draws the buffer, the depth-sorted sprites and the HUD. The
 * static state field picks the branch that update, paint and the key handlers take, and key
 * presses only record intent in pendingAction, which update turns into one step per tick. Scene
 * sprites keep world coordinates while the hero keeps screen coordinates, so most tests add or
 * subtract TileMap.pixelX + TileMap.tileX * TileMap.tileSize. Every method but the constructor
 * first compares one Guard.values entry with a checksum field and returns at once on a mismatch.
 */
package ui.game;

import abcd.GameCanvas;
import abcd.GameSettings;
import dialog.Dialog;
import elements.Drawing;
import elements.Effect;
import elements.Entity;
import elements.Hero;
import elements.LevelStats;
import elements.Menu;
import elements.GameState;
import elements.SceneData;
import elements.Sprite;
import elements.SpriteList;
import elements.TileMap;
import ui.Screen;
import unnamed.Guard;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The in-game screen. The static state picks what update, paint and key input do. State 0 is free
 * walking, 1 is an open dialog, 2 is story text and 5 is entered once GameState.hp drops to 0 or
 * below. State 6 is the menu opened by openMenu.
 */
public final class GameScene extends Screen {

    /**
     * Tile grid read as tiles[row][col]. paintSprites adds one to both indices and loadScene
     * subtracts two from each dimension, so an outer ring of tiles surrounds the playable area.
     */
    public TileMap map = null;
    /**
     * Holds the scene's sprites, looked up by decimal id strings from "51" upward, and spawnPoints
     * per level as {tileX, tileY, direction}.
     */
    public SceneData sceneData = null;
    /**
     * Created in advance before loadScene runs, because loadScene ends by calling its start
     * method.
     */
    private DialogController dialogController = null;
    /**
     * Static, so whichever branch was last selected is shared by every method here and by any code
     * that reads GameScene.state directly.
     */
    public static int state = 0;
    public Menu menu = null;
    /**
     * Collision code from the most recent walkHero call; update sorts it into ranges that stop the
     * walk, fire a dialog event or open a sprite event.
     */
    public static int lastResult = 0;
    public Hero hero = null;
    public Dialog dialog = null;
    /**
     * Scratch reference reused by collectVisibleSprites, the sprite loop in update and
     * updateDialog. updateDialog hands it to the dialog controller as its target, so it must point
     * at the right sprite before that call.
     */
    public Sprite currentSprite = null;
    /**
     * Off-screen buffer larger than the view by a margin of tiles; map.render and map.scroll draw
     * into it through canvasGraphics, and paint blits it in four pieces.
     */
    private Image mapImage = null;
    public boolean dialogOpen = false;
    /**
     * While true, paint jolts the view 8 px up and down on alternate ticks. updateBing sets it
     * when its sprite lands and clears it four ticks later, and death and both menu keys clear it
     * too.
     */
    private boolean shaking = false;
    /**
     * Title animation phase: 0 sliding open, 1 holding, 2 sliding closed, 3 finished; paint stops
     * drawing the title once it reaches 3.
     */
    public int titlePhase = 0;
    /**
     * Per-screen tick count. advance starts it at 2, and the menu keys reset it to 0; the title
     * animates after 5 and is drawn after 6, and the end-text timing and updateXiaofeidao frame
     * choice also read it.
     */
    public int frameTick = 0;
    /**
     * Static count of update calls whose parity drives the shake direction and the end-state
     * animation rate.
     */
    public static int tickCount = 0;
    /**
     * Layout: [tileX, tileY, pixelX, pixelY, hero.posX, hero.posY, hero.frame]. It is written
     * before leaving for GameScene2 mode 2 or a sprite event, and read back by loadScene when
     * GameSettings.ready is set and by reloadMap.
     */
    public int[] savedState = new int[7];
    /**
     * Linked list of FloatText damage numbers, walked from head through next. update removes nodes
     * whose state reaches 4 and paint draws the rest in screen coordinates.
     */
    public SpriteList spriteList = new SpriteList();
    /**
     * Cursor into spriteList used while update walks and prunes it.
     */
    public FloatText spriteHead = null;
    /**
     * 0 when the hero stands still, otherwise the mapped walk key (-1 up, -2 down, -3 left, -4
     * right). Collisions, events, hits and releases set it back to 0, and several damage paths
     * test it to tell a walking hero from a standing one.
     */
    public static int pendingAction = 0;
    /**
     * Six slots emptied by update in state 2 once the walk through them reaches an empty slot or
     * passes the last one.
     */
    public String[] historyText = new String[6];
    public int historyIndex = 0;
    public GameScene2 game = null;
    /**
     * Counts the ticks of titlePhase 1; the title holds fully open for 20 ticks.
     */
    public int phaseTimer = 0;
    /**
     * Horizontal slide of the two title halves, from 0 up to half the title's pixel width.
     */
    public int titleOffset = 0;
    /**
     * Graphics of mapImage, passed to map.render and map.scroll so they draw into the buffer
     * rather than the screen.
     */
    public Graphics canvasGraphics = null;
    /**
     * Two-frame strips drawn in the bottom corners of the HUD in state 0; frame 0 goes left and
     * frame 1 right.
     */
    public Image topBanner = null;
    public Image bottomBanner = null;
    /**
     * 0 up, 1 down, 2 left, 3 right. The standing frame of a direction is direction * 5, which is
     * how loadScene recovers it from a saved frame.
     */
    public int heroDirection = 0;
    /**
     * The attack key is ignored while this is 2 or less, and each accepted attack resets it to 0.
     */
    public int idleTimer = 0;
    /**
     * Counts even ticks in state 5; the end text and hint appear once it passes 8.
     */
    int endTimer = 0;
    /**
     * Centring offsets for maps smaller than the view, computed in loadScene and applied around
     * the world drawing in paint.
     */
    int offsetX;
    int offsetY;
    /**
     * Rebuilt by collectVisibleSprites each tick as the on-screen scene sprites and projectiles in
     * rough ascending posY order, so earlier entries are painted first.
     */
    public Vector visibleSprites = new Vector();
    /**
     * Holds the hero's projectiles. onKeyPressed adds them, and they are removed when they leave
     * the screen margin, hit a tile, a satellite or an enemy.
     */
    public SpriteList spriteQueue = new SpriteList();
    /**
     * Cursor over spriteQueue while collectVisibleSprites files projectiles.
     */
    public Sprite iteratorSprite = null;
    /**
     * Image for the satellites of the current type 200 or 201 sprite, shared by updateBing and
     * updateXiaofeidao. While it is null the next of those calls rebuilds subSprites from scratch,
     * so a kill sets it back to null.
     */
    Image bingImage = null;
    /**
     * Loaded only when screenMode is 15; paintSprites draws type 201 shadows only while it is
     * non-null.
     */
    Image shadowImage = null;
    /**
     * Cycle counter for updateBing, which switches between airborne and grounded each time it
     * reaches 23. updateXiaofeidao resets it to 0 when it builds its satellites.
     */
    public int bingTimer = 0;
    /**
     * Accumulated height of the airborne type 201 sprite above its ground point; paint places its
     * shadow at posY - 24 + scrollY.
     */
    public int scrollY = 0;
    /**
     * Satellites indexed [line][position]: updateBing builds 4 lines of 9 and updateXiaofeidao 1
     * line of 3. They are drawn and tested only while the owning boss is handled in the sprite
     * loop.
     */
    Sprite[][] subSprites = null;
    /**
     * Frame cycle for the type 200 sprite in updateXiaofeidao, stepped once every 4 ticks.
     */
    public int[] frameAnimA = {0, 1, 2, 1, 0};
    /**
     * Looping frame sequence given to every updateBing satellite.
     */
    public int[] frameAnimB = {0, 1, 2, 3, 4, 3, 2, 1, 0};
    /**
     * Hint drawn by drawHint one character at a time; hintWidth caches its pixel width so the row
     * can be centred.
     */
    private String hintText = new String("\u8bf7\u6309\u4efb\u610f\u952e\u7ee7\u7eed");
    private int hintWidth = tools.Text.stringWidth("\u8bf7\u6309\u4efb\u610f\u952e\u7ee7\u7eed");
    /**
     * Pixel lift for each hint character: a 1, 2, 3, 3, 2, 1 bump between runs of zeros, read at
     * wobbleIndex - i for character i.
     */
    private int[] wobbleTable = {0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Starts at 6 and wraps back to 6 after 19, so wobbleIndex - i stays within 0..19 for hint
     * characters 0 through 6.
     */
    private int wobbleIndex = 6;
    // 校验值, 与 Guard.values 对比
    public static int checksum0 = 7332;
    /**
     * checksumN pairs with Guard.values[N]; a method guarded by a mismatched pair returns at once,
     * with false or 0 where it returns a value, so none of its work runs.
     */
    public static int checksum1 = 19168;
    public static int checksum2 = 10950;
    public static int checksum3 = 3268;
    public static int checksum4 = 4289;
    public static int checksum5 = 14369;
    public static int checksum6 = 35675;
    public static int checksum7 = 21154;

    /**
     * Only stores the two references; the map, hero, buffers and dialog controller are built by
     * advance, which therefore must run before update, paint or any key handler.
     */
    public GameScene(GameScene2 game, GameCanvas canvas) {
        this.host = canvas;
        this.game = game;
    }

    /**
     * Loading entry driven by the step counter. With step 0 it builds the whole scene in one call
     * and returns true without changing step; with any other step it only increments step and
     * returns false.
     */
    public final boolean advance() {
        if (Guard.values[1] != GameScene.checksum1) {
            return false;
        }
        switch (step) {
            case 0: {
                // Starts in free walking, whatever state the previous instance left in the shared
                // static field.
                state = 0;
                this.dialogController = null;
                // Must exist before loadScene, which calls dialogController.start at its end for a
                // fresh scene.
                this.dialogController = new DialogController(this.game, this);
                // Buffer width is the screen width rounded down to a tile multiple plus 72 px,
                // height the view height rounded down plus 96 px. With width 176 and tileSize 24:
                // 176 % 24 = 8, so 176 + 72 - 8 = 240.
                int canvasWidth = tools.Screen.width + 48 + 24 - tools.Screen.width % TileMap.tileSize;
                int canvasHeight = GameSettings.viewHeight + 48 + 48 - GameSettings.viewHeight % TileMap.tileSize;
                this.mapImage = Image.createImage(canvasWidth, canvasHeight);
                this.canvasGraphics = this.mapImage.getGraphics();
                // The whole buffer is filled black before loadScene renders the map into it.
                this.canvasGraphics.setColor(0);
                this.canvasGraphics.setClip(0, 0, canvasWidth, canvasHeight);
                this.canvasGraphics.fillRect(0, 0, canvasWidth, canvasHeight);
                this.loadScene(this.canvasGraphics);
                // Starting at 2 means animateTitle begins after three more ticks and the title
                // banner after five.
                this.frameTick = 2;
                this.titleOffset = 0;
                this.titlePhase = 0;
                this.topBanner = tools.Text.loadImage("/ui/10.png");
                this.bottomBanner = tools.Text.loadImage("/ui/12.png");
                // Only screenMode 15 loads the shadow image; in other scenes paintSprites skips
                // type 201 shadows because the field stays null.
                if (15 == GameSettings.screenMode) {
                    this.shadowImage = tools.Text.loadImage("/game/yingzi.png");
                }
                return true;
            }
        }
        // Any non-zero step does no loading at all.
        this.step++;
        return false;
    }

    /**
     * Key handling by state. In state 0 movement keys only choose the walk animation and
     * pendingAction, and update takes the actual step each tick. Other states pass keys to the
     * dialog, the end screen or the menu.
     */
    public final void onKeyPressed(int code) {
        if (Guard.values[4] != GameScene.checksum4) {
            return;
        }
        switch (GameScene.state) {
            case 0: {
                switch (tools.KeyMapper.mapKey(code)) {
                    case 48: {
                        // Attacks are ignored until idleTimer has passed 2; the reset below starts
                        // that gap again.
                        if (idleTimer <= 2) {
                            return;
                        }
                        // GameState.lookup(7, 10) == -1 blocks attacking and shows message 0.
                        if (GameState.lookup(7, 10) == -1) {
                            game.drawing.showMessage(0);
                            return;
                        }
                        // Skill 30 in equipment slot 3 makes the attack key a jump to scene 0, and
                        // only while standing. It costs 3 mp with skill 38 in slot 4, otherwise 5.
                        // For example, mp 4 with skill 38 pays 3, leaves 1 and enters scene 0; mp
                        // 4 without skill 38 shows message 5 and still goes on to the regular cast
                        // below.
                        if (GameState.equipment[3] == GameState.skillIndex(30) && GameScene.pendingAction == 0) {
                            int cost = (GameState.equipment[4] == GameState.skillIndex(38)) ? 3 : 5;
                            if (GameState.mp >= cost) {
                                // usedMp records the price before it is taken off mp.
                                GameState.usedMp = cost;
                                GameState.mp -= GameState.usedMp;
                                GameSettings.screenMode = 0;
                                GameSettings.level = 0;
                                game.enterScene(0);
                                return;
                            }
                            game.drawing.showMessage(5);
                        }
                        // Marks the attack time for the idle gate and for GameScene2's input
                        // timer.
                        this.idleTimer = 0;
                        this.game.lastInputTime = System.currentTimeMillis();
                        // No projectile is fired while a walk step is pending.
                        if (GameScene.pendingAction == 0) {
                            // Result 0 spawns a projectile, and results 1, 2 and 6 each show their
                            // own message; any other result does nothing.
                            switch (GameState.tryCastSpell()) {
                                case 0: {
                                    // The projectile gets world coordinates: the hero's screen
                                    // position plus the map scroll pixelX + tileX * tileSize, with
                                    // a small offset per direction. Each case sets a 16 px per
                                    // tick velocity, the projectile's own direction code, and the
                                    // hero's attack frame 1, 7, 13 or 16.
                                    Sprite item = new Sprite(Sprite.projectileImage, 28, 25);
                                    switch (heroDirection) {
                                        case 0: {
                                            item.setPosition(TileMap.pixelX + TileMap.tileX * TileMap.tileSize + this.hero.posX + 6, TileMap.pixelY + TileMap.tileY * TileMap.tileSize + this.hero.posY);
                                            item.dx = 0;
                                            item.dy = -16;
                                            // Upward shots carry direction 3, the only direction
                                            // that damages a type 200 sprite in update.
                                            item.direction = 3;
                                            this.hero.setFrame(1);
                                            break;
                                        }
                                        case 1: {
                                            item.setPosition(TileMap.pixelX + TileMap.tileX * TileMap.tileSize + this.hero.posX + 6, TileMap.pixelY + TileMap.tileY * TileMap.tileSize + this.hero.posY + 16);
                                            item.dx = 0;
                                            item.dy = 16;
                                            item.direction = 2;
                                            this.hero.setFrame(7);
                                            break;
                                        }
                                        case 2: {
                                            item.setPosition(TileMap.pixelX + TileMap.tileX * TileMap.tileSize + this.hero.posX, TileMap.pixelY + TileMap.tileY * TileMap.tileSize + this.hero.posY + 26);
                                            item.dx = -16;
                                            item.dy = 0;
                                            item.direction = 0;
                                            this.hero.setFrame(13);
                                            break;
                                        }
                                        case 3: {
                                            item.setPosition(TileMap.pixelX + TileMap.tileX * TileMap.tileSize + this.hero.posX + 6, TileMap.pixelY + TileMap.tileY * TileMap.tileSize + this.hero.posY + 26);
                                            item.dx = 16;
                                            item.dy = 0;
                                            item.direction = 1;
                                            this.hero.setFrame(16);
                                            break;
                                        }
                                    }
                                    // Hit box used when the projectile is tested against tiles,
                                    // satellites and enemies in update.
                                    item.setBounds(0, 32, 19, 19);
                                    item.setSequence(null);
                                    item.visible = true;
                                    item.projectile = true;
                                    // update and paintSprites call Integer.parseInt on every
                                    // visible sprite's id, so projectiles need a numeric id too.
                                    item.id = "0";
                                    // collectVisibleSprites files the projectile into
                                    // visibleSprites from the next tick on, as long as it stays
                                    // within 48 px of the screen.
                                    this.spriteQueue.add(item);
                                    return;
                                }
                                case 1: {
                                    this.game.drawing.showMessage(4);
                                    return;
                                }
                                case 2: {
                                    this.game.drawing.showMessage(5);
                                    return;
                                }
                                case 6: {
                                    this.game.drawing.showMessage(6);
                                    return;
                                }
                            }
                            return;
                        }
                        return;
                    }
                    case 49: {
                        // The bagSlots[17] item refills hp to maxHp. It is refused while the mp
                        // effect plays, and message 1 shows when the item is absent. useItem(79,
                        // 1) must succeed before anything changes.
                        if (GameState.bagSlots[17] != -1 && !this.game.drawing.mpEffect) {
                            if (GameState.useItem(79, 1)) {
                                this.game.drawing.clear();
                                this.game.drawing.hpEffect = true;
                                this.game.drawing.frame = 0;
                                this.game.drawing.effects = new Effect[20];
                                this.game.drawing.active = true;
                                GameState.hp = GameState.maxHp;
                                return;
                            }
                            return;
                        }
                        if (GameState.bagSlots[17] == -1) {
                            this.game.drawing.showMessage(1);
                            return;
                        }
                        return;
                    }
                    case 51: {
                        // The mp counterpart of key 49, using bagSlots[21] and useItem(83, 1). It
                        // is refused while the hp effect plays, blocked by GameState.lookup(7, 10) with
                        // message 7, and shows message 3 when the item is absent.
                        if (GameState.bagSlots[21] != -1 && !this.game.drawing.hpEffect) {
                            if (GameState.lookup(7, 10) == -1) {
                                this.game.drawing.showMessage(7);
                                return;
                            }
                            if (GameState.useItem(83, 1)) {
                                this.game.drawing.clear();
                                this.game.drawing.mpEffect = true;
                                this.game.drawing.frame = 0;
                                this.game.drawing.effects = new Effect[20];
                                this.game.drawing.active = true;
                                GameState.mp = GameState.maxMp;
                                return;
                            }
                            return;
                        }
                        if (GameState.bagSlots[21] == -1) {
                            this.game.drawing.showMessage(3);
                            return;
                        }
                        return;
                    }
                    case -6:
                        // Snapshot before switching GameScene2.mode to 2, so reloadMap can put hero
                        // and scroll back exactly.
                        this.savedState[0] = TileMap.tileX;
                        this.savedState[1] = TileMap.tileY;
                        this.savedState[2] = TileMap.pixelX;
                        this.savedState[3] = TileMap.pixelY;
                        this.savedState[4] = this.hero.posX;
                        this.savedState[5] = this.hero.posY;
                        this.savedState[6] = this.hero.frame;
                        // frameTick restarts from 0, so on return animateTitle and the banner wait
                        // again for frameTick to pass 5 and 6.
                        this.frameTick = 0;
                        GameScene2.menuIndex = 0;
                        GameScene.pendingAction = 0;
                        this.game.pauseMenu.selection = 0;
                        // Clearing shaking stops paint's 8 px jolt while the screen is away;
                        // updateBing sets it again on its next landing.
                        this.shaking = false;
                        GameMenu.page = 0;
                        GameScene2.mode = 2;
                        return;
                    case 55:
                        // Toggles an overlay flag kept in the drawing helper.
                        this.game.drawing.overlayVisible = !this.game.drawing.overlayVisible;
                        return;
                    case 57:
                        this.openMenu();
                        return;
                    case -7: {
                        // Ignored while the pause menu is already open. Otherwise it takes the
                        // same snapshot as key -6, then resets and initialises the pause menu and
                        // opens it on GameMenu page 10.
                        if (!this.game.pauseMenu.open) {
                            this.savedState[0] = TileMap.tileX;
                            this.savedState[1] = TileMap.tileY;
                            this.savedState[2] = TileMap.pixelX;
                            this.savedState[3] = TileMap.pixelY;
                            this.savedState[4] = this.hero.posX;
                            this.savedState[5] = this.hero.posY;
                            this.savedState[6] = this.hero.frame;
                            this.frameTick = 0;
                            GameScene2.menuIndex = 0;
                            GameScene.pendingAction = 0;
                            this.game.pauseMenu.selection = 0;
                            this.game.pauseMenu.list.reset();
                            this.game.pauseMenu.init();
                            this.shaking = false;
                            GameMenu.page = 10;
                            GameScene2.mode = 2;
                            this.game.pauseMenu.open = true;
                            return;
                        }
                        return;
                    }
                    case 54:
                    case -4: {
                        // Keys -4 and 54 walk right, -3 and 52 left, -2 and 56 down, -1 and 50 up.
                        // pendingAction keeps the mapped code, which onKeyReleased compares
                        // against to stop the walk.
                        this.hero.setSequence(Hero.walkSequences[3]);
                        GameScene.pendingAction = -4;
                        this.heroDirection = 3;
                        return;
                    }
                    case 52:
                    case -3: {
                        this.hero.setSequence(Hero.walkSequences[2]);
                        GameScene.pendingAction = -3;
                        this.heroDirection = 2;
                        return;
                    }
                    case 56:
                    case -2: {
                        this.hero.setSequence(Hero.walkSequences[1]);
                        GameScene.pendingAction = -2;
                        this.heroDirection = 1;
                        return;
                    }
                    case 50:
                    case -1: {
                        this.hero.setSequence(Hero.walkSequences[0]);
                        GameScene.pendingAction = -1;
                        this.heroDirection = 0;
                        return;
                    }
                }
                return;
            }
            case 1: {
                // In state 1 only the fire keys -5 and 53 reach the dialog controller, and only
                // while a dialog is open.
                if ((code == -5 || code == 53) && this.dialog != null && this.dialogOpen) {
                    this.dialogController.onKey(code);
                    return;
                }
                return;
            }
            case 2: {
                // In state 2 any key is passed on, with no key code.
                this.dialogController.onAnyKey();
                return;
            }
            case 3: {
                return;
            }
            case 4: {
                return;
            }
            case 5: {
                // Keys are ignored until the end animation has run past endTimer 8; then the
                // game switches to screen 3 with the settings flagged dirty.
                if (this.endTimer > 8) {
                    GameSettings.dirty = true;
                    this.host.switchScreen(3);
                    return;
                }
                return;
            }
            case 6: {
                // The menu closes on mapped keys 57, -6, -7 or -5 and play resumes in state 0;
                // other keys do nothing here.
                code = tools.KeyMapper.mapKey(code);
                if (code == 57 || code == -6 || code == -7 || code == -5) {
                    this.menu.visible = false;
                    this.menu.close();
                    this.menu = null;
                    GameScene.state = 0;
                    return;
                }
                return;
            }
        }
    }

    /**
     * Opens the menu centred on the hero's tile and moves to state 6, which makes update return
     * right after its death check. For example, hero.posX 100 with map.originX() 20 gives column
     * (100 + 20) / 24 = 5.
     */
    public final void openMenu() {
        if (Guard.values[4] != GameScene.checksum4) {
            return;
        }
        this.menu = null;
        this.menu = new Menu(this.game);
        if (this.menu != null) {
            this.menu.center((this.hero.posX + this.map.originX()) / 24, (this.hero.posY + this.map.originY()) / 24);
            // Clearing pendingAction stops any walk that was under way when the menu opened.
            GameScene.pendingAction = 0;
            GameScene.state = 6;
        }
    }

    /**
     * Stops the hero when a key is released in state 0; other states ignore releases.
     */
    public final void onKeyReleased(int code) {
        if (Guard.values[6] != GameScene.checksum6) {
            return;
        }
        if (GameScene.state == 0) {
            // Releasing the attack key while standing returns the hero to the standing frame of
            // its direction: 0, 5, 10 or 15.
            if (GameScene.pendingAction == 0 && code == 48) {
                switch (heroDirection) {
                    case 0: {
                        this.hero.setSequence(null);
                        this.hero.setFrame(0);
                        break;
                    }
                    case 1: {
                        this.hero.setSequence(null);
                        this.hero.setFrame(5);
                        break;
                    }
                    case 2: {
                        this.hero.setSequence(null);
                        this.hero.setFrame(10);
                        break;
                    }
                    case 3: {
                        this.hero.setSequence(null);
                        this.hero.setFrame(15);
                        break;
                    }
                }
            }
            // A walk stops only when the released key maps to the walk under way, so letting go of
            // an old direction key after pressing a new one keeps the new walk going.
            if (GameScene.pendingAction == tools.KeyMapper.mapKey(code) && (code == -1 || code == -2 || code == -3 || code == -4 || code == 50 || code == 52 || code == 54 || code == 56 || code == 53 || code == -5)) {
                switch (code) {
                    case 52:
                    case -3: {
                        this.hero.setSequence(null);
                        this.hero.setFrame(10);
                        break;
                    }
                    case 54:
                    case -4: {
                        this.hero.setSequence(null);
                        this.hero.setFrame(15);
                        break;
                    }
                    case 50:
                    case -1: {
                        this.hero.setSequence(null);
                        this.hero.setFrame(0);
                        break;
                    }
                    case 56:
                    case -2: {
                        this.hero.setSequence(null);
                        this.hero.setFrame(5);
                        break;
                    }
                }
                GameScene.pendingAction = 0;
            }
        }
    }

    public final void paint(Graphics g) {
        if (Guard.values[4] != GameScene.checksum4) {
            return;
        }
        // The whole screen is cleared to black before the world is drawn, so centred small maps
        // get black borders.
        GameScene.fillScreen(g, 0);

        if (GameScene.state == 0) {
            // While shaking in state 0 the view moves 8 px down on even ticks and 8 px up on odd
            // ones.
            if (this.shaking) {
                if (GameScene.tickCount % 2 == 0) {
                    g.translate(0, 8);
                } else {
                    g.translate(0, -8);
                }
            } else {
                // Without a shake the translation is set back to zero before the centring offset
                // is applied.
                g.translate(-g.getTranslateX(), -g.getTranslateY());
            }
        }
        // Centring offset for small maps, undone after the world layers are drawn.
        g.translate(this.offsetX, this.offsetY);
        g.setClip(0, 0, tools.Screen.width, tools.Screen.height);
        g.translate(-TileMap.pixelX, -TileMap.pixelY);
        // The buffer is drawn four times: two copies cols tiles apart across and rows tiles apart
        // down, starting wrapCol and wrapRow tiles left of and above the one-tile margin. So the
        // part of the buffer past wrapCol or wrapRow is shown before the part ahead of it.
        g.drawImage(this.mapImage, -TileMap.tileSize - this.map.wrapCol * TileMap.tileSize, -TileMap.tileSize - this.map.wrapRow * TileMap.tileSize, 0);
        g.drawImage(this.mapImage, -TileMap.tileSize + (this.map.cols - this.map.wrapCol) * TileMap.tileSize, -TileMap.tileSize - this.map.wrapRow * TileMap.tileSize, 0);
        g.drawImage(this.mapImage, -TileMap.tileSize - this.map.wrapCol * TileMap.tileSize, -TileMap.tileSize + (this.map.rows - this.map.wrapRow) * TileMap.tileSize, 0);
        g.drawImage(this.mapImage, -TileMap.tileSize + (this.map.cols - this.map.wrapCol) * TileMap.tileSize, -TileMap.tileSize + (this.map.rows - this.map.wrapRow) * TileMap.tileSize, 0);
        // Back to view coordinates; paintSprites applies the full world translation itself.
        g.translate(TileMap.pixelX, TileMap.pixelY);

        // First pass: sprites and satellites behind the hero's feet line.
        paintSprites(g, false, this.hero);

        // Shadow under the hero, drawn before the hero so the hero covers it.
        Drawing.paintShadow(g, this.hero.posX, this.hero.posY, this.frameTick);

        this.hero.paint(g);

        this.game.drawing.paintBelow(g);

        this.game.drawing.paintLayer(g, this.frameTick);

        this.game.drawing.paintAround(g, this.hero.posX, this.hero.posY, this.frameTick);

        // Second pass: sprites in front of the hero, then the map overlay over everything in the
        // world.
        paintSprites(g, true, this.hero);

        this.map.paintOverlay(g);

        // FloatText positions are already screen coordinates without the centring offset, so the
        // offset is removed before they are drawn.
        g.translate(-this.offsetX, -this.offsetY);
        FloatText node;
        for (node = (FloatText) this.spriteList.head; node != null; node = (FloatText) node.next) {
            node.paint(g);
        }

        g.setClip(0, 0, tools.Screen.width, tools.Screen.height);
        this.game.paintEffects(g);

        this.game.drawing.paintTop(g);
        switch (GameScene.state) {
            case 0: {
                // The sliding title shows from frameTick 7 until animateTitle reaches phase 3.
                if (this.frameTick > 6 && this.titlePhase != 3) {
                    this.drawTitleBanner(g);
                }
                // Screens up to 240 px tall use the smaller 39 x 18 banner frames; taller screens
                // use 44 x 25 frames set further from the bottom edge.
                if (tools.Screen.height <= 240) {
                    tools.SpriteDrawer.drawFrame(g, this.topBanner, 0, 39, 18, 0, tools.Screen.height - 21);
                    tools.SpriteDrawer.drawFrame(g, this.topBanner, 1, 39, 18, tools.Screen.width - 39, tools.Screen.height - 21);
                    tools.SpriteDrawer.drawFrame(g, this.bottomBanner, 0, 29, 15, 5, tools.Screen.height - 19);
                    tools.SpriteDrawer.drawFrame(g, this.bottomBanner, 1, 29, 15, tools.Screen.width - 34, tools.Screen.height - 19);
                } else {
                    tools.SpriteDrawer.drawFrame(g, this.topBanner, 0, 44, 25, 0, tools.Screen.height - 28);
                    tools.SpriteDrawer.drawFrame(g, this.topBanner, 1, 44, 25, tools.Screen.width - 44, tools.Screen.height - 28);
                    tools.SpriteDrawer.drawFrame(g, this.bottomBanner, 0, 29, 15, 7, tools.Screen.height - 21);
                    tools.SpriteDrawer.drawFrame(g, this.bottomBanner, 1, 29, 15, tools.Screen.width - 36, tools.Screen.height - 21);
                }
                this.game.drawing.paintHud(g);
                return;
            }
            case 1: {
                // Nothing is drawn over the world while no dialog is open.
                if (this.dialog == null || !this.dialogOpen) {
                    return;
                }
                this.dialogController.paint(g);
                return;
            }
            case 2: {
                this.dialogController.paintStory(g);
                return;
            }
            case 3: {
                return;
            }
            case 5: {
                // Until endTimer passes 8 only the world shows; then the screen is blanked for
                // the end text and the wobbling hint.
                if (this.endTimer > 8) {
                    g.setColor(0);
                    g.setClip(0, 0, tools.Screen.width, tools.Screen.height);
                    g.fillRect(0, 0, tools.Screen.width, tools.Screen.height);
                    g.setFont(tools.Text.font);
                    g.setColor(-1);
                    g.drawString("\u6e38 \u620f \u7ed3 \u675f", tools.Screen.centerX, tools.Screen.centerY, 17);
                    this.drawHint(g);
                }
                return;
            }
            case 6: {
                // The menu may already be cleared by the key handler, hence the null check.
                if (this.menu != null) {
                    this.menu.paint(g);
                }
                return;
            }
        }
    }

    /**
     * Draws the scene title as two halves clipped side by side. At titleOffset 0 both copies sit
     * outside their clips and nothing shows; at titleOffset textWidth / 2 both start at x 10 and
     * the full title shows. In between, each half slides outward from the centre line.
     */
    private void drawTitleBanner(Graphics g) {
        if (Guard.values[4] != GameScene.checksum4) {
            return;
        }
        int textWidth = tools.Text.titleFont.stringWidth(tools.Assets.sceneNames[GameSettings.screenMode]);
        int textHeight = tools.Text.titleFont.getHeight();
        // Left clip spans x 10 to 10 + textWidth / 2; its copy starts at that clip's right edge
        // and moves left as titleOffset grows.
        g.setClip(10, 10, textWidth / 2, textHeight);
        g.setColor(-1);
        g.setFont(tools.Text.titleFont);
        g.drawString(tools.Assets.sceneNames[GameSettings.screenMode], 10 + textWidth / 2 - this.titleOffset, 10, 20);
        g.setClip(0, 0, tools.Screen.width, tools.Screen.height);
        // Right clip spans the next textWidth / 2 px; its copy starts textWidth / 2 left of x 10
        // and moves right.
        g.setClip(10 + textWidth / 2, 10, textWidth / 2, textHeight);
        g.setColor(-1);
        g.setFont(tools.Text.titleFont);
        g.drawString(tools.Assets.sceneNames[GameSettings.screenMode], 10 - textWidth / 2 + this.titleOffset, 10, 20);
        g.setClip(0, 0, tools.Screen.width, tools.Screen.height);
    }

    /**
     * One game tick. It checks for death, rebuilds the visible list, runs the state branch, then
     * resolves contact and projectile hits for every visible sprite unless the game has ended.
     */
    public final void update() {
        if (Guard.values[6] != GameScene.checksum6) {
            return;
        }
        Sprite _sp;
        GameScene.tickCount++;
        ++this.frameTick;
        // Once state 5 is entered none of this runs again, so effects and level-up stop while the
        // end animation plays.
        if (GameScene.state != 5) {
            // Dropping to 0 hp or below switches to state 5 at once, and the rest of this tick is
            // skipped.
            if (GameState.hp <= 0) {
                GameScene.pendingAction = 0;
                this.shaking = false;
                GameScene.state = 5;
                return;
            }
            // The open menu freezes the world: no sprite list, effects or movement.
            if (GameScene.state == 6) {
                return;
            }
            // Rebuilt before any branch reads visibleSprites, so moves and hits this tick use
            // sprites filed from last tick's positions.
            this.collectVisibleSprites();
            if (this.frameTick > 5 && GameScene.state == 0) {
                this.animateTitle();
            }
            this.game.updateEffects();
            // updateLevelUp and finishLevelUp run on every tick that GameState.leveledUp is set.
            if (GameState.leveledUp) {
                this.game.drawing.updateLevelUp();
                this.game.drawing.finishLevelUp();
            }
        }

        switch (GameScene.state) {
            case 0: {
                this.game.drawing.update();
                // Each walk tick moves the hero on screen until it reaches the scroll line
                // (centerY - tileSize vertically, centerX - 6 horizontally), then scrolls the map
                // instead. If scroll returns false the map is at its edge and the hero moves after
                // all. walkHero then tests collision and undoes whichever one moved.
                if (GameScene.pendingAction != 0) {
                    if (GameScene.pendingAction == -1) {
                        // Example with centerY 160 and tileSize 24: a hero at posY 150 walking up
                        // moves on screen; at posY 136 the map scrolls instead.
                        if (this.hero.posY > tools.Screen.centerY - TileMap.tileSize) {
                            this.hero.move(0, -this.hero.speed);
                            GameScene.lastResult = this.walkHero(1, 0, -this.hero.speed);
                        } else if (this.map.scroll(0, -this.hero.speed, 0, this.canvasGraphics)) {
                            GameScene.lastResult = this.walkHero(0, 0, -this.hero.speed);
                        } else {
                            this.hero.move(0, -this.hero.speed);
                            GameScene.lastResult = this.walkHero(1, 0, -this.hero.speed);
                        }
                    } else if (GameScene.pendingAction == -2) {
                        if (this.hero.posY < tools.Screen.centerY - TileMap.tileSize) {
                            this.hero.move(0, this.hero.speed);
                            GameScene.lastResult = this.walkHero(1, 0, this.hero.speed);
                        } else if (this.map.scroll(0, this.hero.speed, 0, this.canvasGraphics)) {
                            GameScene.lastResult = this.walkHero(0, 0, this.hero.speed);
                        } else {
                            this.hero.move(0, this.hero.speed);
                            GameScene.lastResult = this.walkHero(1, 0, this.hero.speed);
                        }
                    } else if (GameScene.pendingAction == -3) {
                        if (this.hero.posX > tools.Screen.centerX - 6) {
                            this.hero.move(-this.hero.speed, 0);
                            GameScene.lastResult = this.walkHero(1, -this.hero.speed, 0);
                        } else if (this.map.scroll(-this.hero.speed, 0, 0, this.canvasGraphics)) {
                            GameScene.lastResult = this.walkHero(0, -this.hero.speed, 0);
                        } else {
                            this.hero.move(-this.hero.speed, 0);
                            GameScene.lastResult = this.walkHero(1, -this.hero.speed, 0);
                        }
                    } else if (GameScene.pendingAction == -4) {
                        // Short-circuit order: scroll is tried only when the hero is at or past
                        // the line, and its false result sends the hero on.
                        if (this.hero.posX < tools.Screen.centerX - 6 || !this.map.scroll(this.hero.speed, 0, 0, this.canvasGraphics)) {
                            this.hero.move(this.hero.speed, 0);
                            GameScene.lastResult = this.walkHero(1, this.hero.speed, 0);
                        } else {
                            GameScene.lastResult = this.walkHero(0, this.hero.speed, 0);
                        }
                    }
                    this.hero.nextFrame();
                    // Codes 2 to 9 only stop the walk. Codes 11 to 50 stop it and start a dialog
                    // event, and 51 to 199 name a scene sprite. Codes 0, 1, 10 and 200 or more
                    // leave the walk going.
                    if (GameScene.lastResult > 1 && GameScene.lastResult < 10) {
                        GameScene.pendingAction = 0;
                    } else if (GameScene.lastResult > 10 && GameScene.lastResult < 51) {
                        GameScene.pendingAction = 0;
                        this.dialogController.trigger(GameScene.lastResult);
                    } else if (GameScene.lastResult > 50 && GameScene.lastResult < 200) {
                        // Snapshot taken before the sprite event, so the scene can be rebuilt with
                        // hero and scroll where they were.
                        this.savedState[0] = TileMap.tileX;
                        this.savedState[1] = TileMap.tileY;
                        this.savedState[2] = TileMap.pixelX;
                        this.savedState[3] = TileMap.pixelY;
                        this.savedState[4] = this.hero.posX;
                        this.savedState[5] = this.hero.posY;
                        this.savedState[6] = this.hero.frame;
                        // The collision code is the sprite's key in sceneData.sprites.
                        this.currentSprite = (Sprite) this.sceneData.sprites.get(Integer.toString(GameScene.lastResult));
                        this.updateDialog(true);
                        DialogController.bindHero(this.hero);
                        GameScene.pendingAction = 0;
                        // Returning skips the sprite loop for the rest of this tick.
                        return;
                    }
                } else {
                    // When standing, hit frames 4, 9, 14 and 19 drop back by 4 to 0, 5, 10 and 15,
                    // and frames 1, 7, 13 and 16 step back by one to 0, 6, 12 and 15.
                    if (this.hero.frame == 4 || this.hero.frame == 9 || this.hero.frame == 14 || this.hero.frame == 19) {
                        this.hero.setFrame(this.hero.frame - 4);
                    } else if (this.hero.frame == 1 || this.hero.frame == 7 || this.hero.frame == 13 || this.hero.frame == 16) {
                        this.hero.setFrame(this.hero.frame - 1);
                    }
                }
                // The cursor moves to the next node before a finished node is removed, so removal
                // does not break the walk through the list.
                this.spriteHead = (FloatText) this.spriteList.head;
                while (this.spriteHead != null) {
                    FloatText node;
                    node = this.spriteHead;
                    this.spriteHead.update();
                    this.spriteHead = (FloatText) this.spriteHead.next;
                    if (node.state != 4) continue;
                    this.spriteList.remove(node);
                }
                break;
            }
            case 1: {
                if (this.dialog != null && this.dialogOpen) {
                    this.dialogController.update();
                }
                break;
            }
            case 2: {
                // Every 15 ticks: an empty slot at historyIndex clears all six at once. Otherwise
                // the index advances, and passing 5 clears them too. With slots 0 to 2 filled, the
                // index goes 0, 1, 2, 3, then slot 3 is empty and everything resets.
                if (this.frameTick % 15 == 0
                        && (this.historyText[this.historyIndex] == null || ++this.historyIndex > 5)) {
                    for (int i = 0; i < 6; ++i) {
                        this.historyText[i] = null;
                    }
                    this.historyIndex = 0;
                }
                break;
            }
            case 5: {
                // On even ticks endTimer rises and the hero cycles frames 0, 6, 12, 18
                // (endTimer % 4 * 6).
                if (GameScene.tickCount % 2 == 0) {
                    this.hero.setSequence(null);
                    this.hero.setFrame(this.endTimer % 4 * 6);
                    ++this.endTimer;
                }
                // Effects are cleared while endTimer is 5; the wobble starts after 8.
                if (5 == this.endTimer) {
                    this.game.clearEffects();
                    break;
                }
                if (this.endTimer > 8) {
                    ++this.wobbleIndex;
                    if (this.wobbleIndex > this.wobbleTable.length - 1) {
                        this.wobbleIndex = 6;
                    }
                    break;
                }
                break;
            }
        }

        // Runs in every state but 5, since state 6 returned above. In state 1 it only tracks where
        // contact begins.
        if (GameScene.state != 5) {
            for (int i = 0; i < this.visibleSprites.size(); ++i) {
                this.currentSprite = (Sprite) this.visibleSprites.elementAt(i);
                if (!this.currentSprite.projectile) {
                    if (GameScene.state != 1) {
                        // The type 200 and 201 sprites are driven here once per tick, outside the
                        // dialog, unless their id's typeOf is 5.
                        if (this.currentSprite.type >= 200 && 5 != tools.Text.typeOf(Integer.parseInt(this.currentSprite.id))) {
                            switch (this.currentSprite.type) {
                                case 200: {
                                    this.updateXiaofeidao(this.currentSprite);
                                    break;
                                }
                                case 201: {
                                    this.updateBing(this.currentSprite);
                                    break;
                                }
                            }
                            // Every visible satellite touching the hero hurts it once per tick
                            // through hitBySatellite, using the parent's attack.
                            if (this.subSprites != null) {
                                for (int j = 0; j < this.subSprites.length; ++j) {
                                    for (int k = 0; k < this.subSprites[j].length; ++k) {
                                        if (this.subSprites[j][k] == null || !this.subSprites[j][k].visible || !this.subSprites[j][k].touches(this.hero, this.map.originX(), this.map.originY())) continue;
                                        this.hitBySatellite(this.currentSprite);
                                    }
                                }
                            }
                        }
                        // Contact is handled for live, visible sprites of any type except 1 to 3
                        // whose id's typeOf is not 5, and only while they touch the hero.
                        if (5 != tools.Text.typeOf(Integer.parseInt(this.currentSprite.id))
                                && !this.currentSprite.dead
                                && this.currentSprite.visible
                                && (this.currentSprite.type < 1 || this.currentSprite.type > 3)
                                && this.currentSprite.touches(this.hero, this.map.originX(), this.map.originY())) {
                            if (this.currentSprite.type >= 100) {
                                if (200 == this.currentSprite.type) {
                                    // touching still holds last tick's result, so contact damages
                                    // only on the tick it begins rather than every tick it lasts.
                                    if (!this.currentSprite.touching) {
                                        // Mode 1 hurts the hero by the sprite's attack minus
                                        // defense, at least 1. targetDamage 0 is raised to 1, so
                                        // the sprite also loses one hp. With attack 12 and defense
                                        // 5 the hero loses 7.
                                        this.currentSprite.stats.hp = this.exchangeDamage(1, this.currentSprite.stats.maxHp, 0, this.currentSprite.stats.hp, this.currentSprite.stats.attack - GameState.defense);
                                    }
                                } else if (201 == this.currentSprite.type) {
                                    // The type 201 sprite hurts the hero only on the ground, not
                                    // while airborne.
                                    if (!this.currentSprite.touching && !this.currentSprite.airborne) {
                                        this.currentSprite.stats.hp = this.exchangeDamage(1, this.currentSprite.stats.maxHp, 0, this.currentSprite.stats.hp, this.currentSprite.stats.attack - GameState.defense);
                                        this.game.addHitEffect(this.hero.posX + 8, this.hero.posY + 16);
                                    }
                                } else if (202 == this.currentSprite.type) {
                                    // Types 202 to 204 only take damage on contact: the hero's
                                    // attack minus their defense, at least 1, shown with a hit
                                    // frame.
                                    if (!this.currentSprite.touching) {
                                        this.currentSprite.setFrame(3);
                                        this.currentSprite.stats.hp = this.exchangeDamage(0, this.currentSprite.stats.maxHp, GameState.attack - this.currentSprite.stats.defense, this.currentSprite.stats.hp, 0);
                                        this.game.addHitEffect(this.hero.posX + 8, this.hero.posY + 16);
                                    }
                                } else if (203 == this.currentSprite.type) {
                                    if (!this.currentSprite.touching) {
                                        this.currentSprite.setFrame(2);
                                        this.currentSprite.stats.hp = this.exchangeDamage(0, this.currentSprite.stats.maxHp, GameState.attack - this.currentSprite.stats.defense, this.currentSprite.stats.hp, 0);
                                        this.game.addHitEffect(this.hero.posX + 8, this.hero.posY + 16);
                                    }
                                } else if (204 == this.currentSprite.type) {
                                    if (!this.currentSprite.touching) {
                                        this.currentSprite.setFrame(3);
                                        this.currentSprite.stats.hp = this.exchangeDamage(0, this.currentSprite.stats.maxHp, GameState.attack - this.currentSprite.stats.defense, this.currentSprite.stats.hp, 0);
                                        this.game.addHitEffect(this.hero.posX + 8, this.hero.posY + 16);
                                    }
                                } else if (this.currentSprite.type < 200) {
                                    this.moveSprite(this.currentSprite);
                                }
                                // A kill grants experience scaled by the hero's level and the
                                // sprite's tier, plus score.
                                if (this.currentSprite.stats.hp <= 0) {
                                    this.currentSprite.dead = true;
                                    GameState.addExp(GameState.scaleValue(this.currentSprite.stats.range, GameState.level, this.currentSprite.stats.tier));
                                    GameState.addScore(this.currentSprite.stats.cooldown);
                                    // Killing a type 200 or higher sprite drops its satellites and
                                    // image, then opens a dialog with item "1" in state 1.
                                    // Returning ends the tick, so no other sprite is handled.
                                    if (this.currentSprite.type >= 200) {
                                        this.bingImage = null;
                                        if (this.subSprites != null) {
                                            for (int j = 0; j < this.subSprites.length; ++j) {
                                                for (int k = 0; k < this.subSprites[j].length; ++k) {
                                                    this.subSprites[j][k].dispose();
                                                    this.subSprites[j][k] = null;
                                                }
                                            }
                                            this.subSprites = null;
                                        }
                                        this.bingTimer = 0;
                                        this.game.clearEffects();
                                        System.gc();
                                        GameScene.pendingAction = 0;
                                        this.dialog = null;
                                        this.dialog = new Dialog(this, null, 2, 1, 10);
                                        this.dialog.addItem("1", 0, 0, 60, 28, 33);
                                        this.dialogOpen = true;
                                        GameScene.state = 1;
                                        return;
                                    }
                                }
                            } else if (!this.currentSprite.touching) {
                                this.updateDialog(false);
                                GameScene.pendingAction = 0;
                            }
                        } else {
                            // Sprites not in contact lose the hurt mark, so chasing can resume.
                            this.currentSprite.hurt = false;
                        }
                    } else if (!this.currentSprite.touching && this.currentSprite.touches(this.hero, this.map.originX(), this.map.originY())) {
                        this.currentSprite.cooldown = 0;
                    }

                    // Stored after all contact checks, for the next tick's contact-start test.
                    this.currentSprite.touching = this.currentSprite.touches(this.hero, this.map.originX(), this.map.originY());
                    // Type 4 never moves. Others move only when not touching the hero and not
                    // stationary; enemies chase unless hurt, dead or type 200 and up, and lower
                    // types wander.
                    if (this.currentSprite.type != 4 && !this.currentSprite.touching) {
                        if (!this.currentSprite.stationary) {
                            if (5 != tools.Text.typeOf(Integer.parseInt(this.currentSprite.id))) {
                                if (this.currentSprite.type >= 100) {
                                    if (!(this.currentSprite.hurt || this.currentSprite.dead || this.currentSprite.type >= 200)) {
                                        this.currentSprite.chase(this.map, this.hero);
                                    }
                                } else {
                                    this.currentSprite.wander(this.map);
                                }
                            }
                        }
                    }
                } else {
                    // Projectile branch: step it, then test tiles, satellites and enemies in that
                    // order.
                    this.currentSprite.update();
                    if (this.currentSprite.collide(this.map.tiles, TileMap.tileSize, TileMap.tileSize, 0, TileMap.tileSize, 0) != 0) {
                        // Effect position is the projectile's world position turned into screen
                        // coordinates, plus a small offset.
                        this.game.addHitEffect(this.currentSprite.posX - TileMap.pixelX - TileMap.tileX * TileMap.tileSize + 8, this.currentSprite.posY - TileMap.pixelY - TileMap.tileY * TileMap.tileSize + 8);
                        // Removed from spriteQueue; it stays in visibleSprites until the next
                        // rebuild.
                        this.spriteQueue.remove(this.currentSprite);
                    } else {
                        // Hitting any satellite removes the projectile and ends the whole tick, so
                        // later visible sprites skip their handling this tick.
                        if (this.subSprites != null) {
                            for (int j = 0; j < this.subSprites.length; ++j) {
                                for (int k = 0; k < this.subSprites[j].length; ++k) {
                                    if (this.currentSprite.intersects(this.subSprites[j][k])) {
                                        this.game.addHitEffect(this.currentSprite.posX - TileMap.pixelX - TileMap.tileX * TileMap.tileSize + 10, this.currentSprite.posY - TileMap.pixelY - TileMap.tileY * TileMap.tileSize + 5);
                                        this.spriteQueue.remove(this.currentSprite);
                                        return;
                                    }
                                }
                            }
                        }

                        for (int n = 0; n < this.visibleSprites.size(); n++) {
                            _sp = (Sprite) this.visibleSprites.elementAt(n);
                            // Targets must be enemies (type 100 or more), not projectiles, not
                            // airborne and not typeOf 5.
                            if (_sp.type >= 100 && !_sp.projectile && !_sp.airborne && 5 != tools.Text.typeOf(Integer.parseInt(_sp.id))) {
                                if (!_sp.dead && this.currentSprite.intersects(_sp)) {
                                    _sp.hurt = true;
                                    if (_sp.type == 200) {
                                        // A type 200 sprite is damaged only by projectiles flying
                                        // up (direction 3); other hits just mark it hurt and use
                                        // up the projectile.
                                        if (3 == this.currentSprite.direction) {
                                            if (GameState.equipment[3] == GameState.skillIndex(28)) {
                                                // Skill 28 deals attack * 2 - defense and skill 29
                                                // adds 20. With attack 15 and defense 10: 20 with
                                                // skill 28, 30 with skill 29.
                                                _sp.stats.hp = GameScene.calcSkillDamage(_sp.stats.maxHp, GameState.attack * 2 - _sp.stats.defense, _sp.stats.hp);
                                            } else if (GameState.equipment[3] == GameState.skillIndex(29)) {
                                                _sp.stats.hp = GameScene.calcSkillDamage(_sp.stats.maxHp, GameState.attack * 2 + 20 - _sp.stats.defense, _sp.stats.hp);
                                            }
                                            // The float text shows spare4, the damage figure
                                            // calcSkillDamage last stored.
                                            this.spriteList.add(new FloatText(_sp.posX - TileMap.pixelX - TileMap.tileX * TileMap.tileSize + _sp.width / 2, _sp.posY - TileMap.pixelY - TileMap.tileY * TileMap.tileSize + TileMap.tileSize - _sp.height / 2, GameState.spare4));
                                        }
                                    } else if (_sp.type == 201) {
                                        if (GameState.equipment[3] == GameState.skillIndex(28)) {
                                            _sp.stats.hp = GameScene.calcSkillDamage(_sp.stats.maxHp, GameState.attack * 2 - _sp.stats.defense, _sp.stats.hp);
                                        } else if (GameState.equipment[3] == GameState.skillIndex(29)) {
                                            _sp.stats.hp = GameScene.calcSkillDamage(_sp.stats.maxHp, GameState.attack * 2 + 20 - _sp.stats.defense, _sp.stats.hp);
                                        }
                                        this.spriteList.add(new FloatText(_sp.posX - TileMap.pixelX - TileMap.tileX * TileMap.tileSize + _sp.width / 2, _sp.posY - TileMap.pixelY - TileMap.tileY * TileMap.tileSize + TileMap.tileSize - _sp.height / 2, GameState.spare4));
                                    } else {
                                        _sp.setSequence(null);
                                        // Frame 3 + facing * 4 is the hit pose for ordinary
                                        // enemies; facing 2 gives frame 11.
                                        _sp.setFrame(3 + _sp.facing * 4);
                                        if (GameState.equipment[3] == GameState.skillIndex(28)) {
                                            _sp.stats.hp = GameScene.calcSkillDamage(_sp.stats.maxHp, GameState.attack * 2 - _sp.stats.defense, _sp.stats.hp);
                                        } else if (GameState.equipment[3] == GameState.skillIndex(29)) {
                                            _sp.stats.hp = GameScene.calcSkillDamage(_sp.stats.maxHp, GameState.attack * 2 + 20 - _sp.stats.defense, _sp.stats.hp);
                                        }
                                        this.spriteList.add(new FloatText(_sp.posX - TileMap.pixelX - TileMap.tileX * TileMap.tileSize + _sp.width / 2, _sp.posY - TileMap.pixelY - TileMap.tileY * TileMap.tileSize + TileMap.tileSize - _sp.height, GameState.spare4));
                                    }
                                    this.game.addHitEffect(this.currentSprite.posX - TileMap.pixelX - TileMap.tileX * TileMap.tileSize + 10, this.currentSprite.posY - TileMap.pixelY - TileMap.tileY * TileMap.tileSize + 5);
                                    this.spriteQueue.remove(this.currentSprite);

                                    // Checking dead again keeps a sprite already killed from
                                    // granting its rewards twice.
                                    if (_sp.stats.hp <= 0 && !_sp.dead) {
                                        _sp.dead = true;
                                        GameState.addExp(GameState.scaleValue(_sp.stats.range, GameState.level, _sp.stats.tier));
                                        GameState.addScore(_sp.stats.cooldown);
                                        if (_sp.type >= 200) {
                                            this.bingImage = null;
                                            if (this.subSprites != null) {
                                                for (int j = 0; j < this.subSprites.length; ++j) {
                                                    for (int k = 0; k < this.subSprites[j].length; ++k) {
                                                        this.subSprites[j][k].dispose();
                                                        this.subSprites[j][k] = null;
                                                    }
                                                }
                                                this.subSprites = null;
                                            }
                                            this.bingTimer = 0;
                                            this.game.clearEffects();
                                            System.gc();
                                            GameScene.pendingAction = 0;
                                            this.dialog = null;
                                            this.dialog = new Dialog(this, null, 2, 1, 10);
                                            this.dialog.addItem("1", 0, 0, 60, 28, 33);
                                            this.dialogOpen = true;
                                            GameScene.state = 1;
                                            return;
                                        }
                                    }
                                    // A projectile hits at most one sprite.
                                    break;
                                }
                                // Sprites the projectile misses lose their hurt mark.
                                _sp.hurt = false;
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Drops the buffers and banners, clears effects and the drawing helper, and releases scene
     * data, the map and any playing sound. It leaves this screen unusable until advance rebuilds
     * it.
     */
    public final void release() {
        if (Guard.values[1] != GameScene.checksum1) {
            return;
        }
        if (this.menu != null) {
            this.menu = null;
        }
        this.mapImage = null;
        this.shadowImage = null;
        this.spriteList.clear();
        // spriteList is set to null after clearing, so update and paint must not run on this
        // instance afterwards.
        this.spriteList = null;
        this.topBanner = null;
        this.bottomBanner = null;
        this.game.clearEffects();
        this.game.drawing.clear();
        if (this.sceneData != null) {
            this.sceneData.release();
        }
        if (this.map != null) {
            this.map.release();
        }
        // The sound is stopped and closed only when sound is enabled and a player exists, and the
        // shared reference is cleared.
        if (GameSettings.soundEnabled && GameSettings.sound != null) {
            GameSettings.sound.stop();
            GameSettings.sound.close();
            GameSettings.sound = null;
        }
        System.gc();
    }

    /**
     * Tests the hero after a step of (x, y) that has already been taken and returns the code
     * collide reports, 0 when clear. referMap 0 means the map scrolled, so the scroll is reversed
     * with the code passed along. Otherwise the hero moved and steps back. Walking up at speed 4
     * into a wall, walkHero(1, 0, -4) moves the hero by (0, 4).
     */
    public final int walkHero(int referMap, int x, int y) {
        if (Guard.values[0] != GameScene.checksum0) {
            return 0;
        }
        int result = this.hero.collide(this.map.tiles, TileMap.tileSize, TileMap.tileSize, 0, this.map.originX(), this.map.originY());
        if (result != 0) {
            if (referMap == 0) {
                this.map.scroll(-x, -y, result, this.canvasGraphics);
            } else {
                this.hero.move(-x, -y);
            }
        }
        return result;
    }

    /**
     * Builds the map and scene data for GameSettings.screenMode, places the hero, sets the
     * centring offsets and renders the map into the buffer. For a fresh scene it then starts the
     * dialog controller.
     */
    private void loadScene(Graphics g) {
        if (Guard.values[6] != GameScene.checksum6) {
            return;
        }
        this.sceneData = null;
        this.map = null;
        this.sceneData = null;
        this.map = null;
        this.sceneData = new SceneData();
        // Map size is the screen in tiles plus margins. Width 240 with tileSize 24 gives 240 / 24
        // + 2 = 12 columns; viewHeight 280 gives 280 / 24 + 3 + 1 = 15 rows, the +1 for the
        // leftover 16 px.
        this.map = new TileMap(tools.Screen.width / TileMap.tileSize + 2 + (tools.Screen.width % TileMap.tileSize > 0 ? 1 : 0), GameSettings.viewHeight / TileMap.tileSize + 3 + (GameSettings.viewHeight % TileMap.tileSize > 0 ? 1 : 0));
        // A load failure is printed and loading carries on with whatever was read.
        try {
            this.map.load("/script/map" + GameSettings.screenMode + ".bin");
            this.sceneData.load("/script/scene" + GameSettings.screenMode + ".bin");
            System.gc();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // When GameSettings.ready is set, the scene is being re-entered: scroll and hero come from
        // savedState instead of the level's spawn point.
        if (GameSettings.ready) {
            TileMap.tileX = this.savedState[0];
            TileMap.tileY = this.savedState[1];
            TileMap.pixelX = this.savedState[2];
            TileMap.pixelY = this.savedState[3];
            this.hero = null;
            this.hero = new Hero(tools.Text.loadImage("/game/hero.png"), 32, 48);
            this.hero.setPosition(this.savedState[4], this.savedState[5]);
            this.hero.setBounds(3, 30, 22, 12);
            this.hero.setSequence(null);
            this.hero.setFrame(this.savedState[6]);
            // The saved frame divided by 5 gives the direction: frame 13 gives 2, left.
            this.heroDirection = this.savedState[6] / 5;
        } else {
            // Scrolls the map to the spawn tile first, because the hero's screen position below
            // subtracts the new origin.
            this.map.jumpTo(this.sceneData.spawnPoints[GameSettings.level][0], this.sceneData.spawnPoints[GameSettings.level][1]);
            // Example: spawn column 5 with tileWidth 24 and originX 48 gives 120 - 48 + 24 = 96.
            int xPos = this.sceneData.spawnPoints[GameSettings.level][0] * this.map.tileWidth - this.map.originX() + TileMap.tileSize;
            int yPos = this.sceneData.spawnPoints[GameSettings.level][1] * this.map.tileHeight - this.map.originY();
            this.hero = null;
            this.hero = new Hero(tools.Text.loadImage("/game/hero.png"), 32, 48);
            this.hero.setPosition(xPos, yPos);
            this.hero.setBounds(3, 30, 22, 12);
            this.hero.setSequence(null);
            // Spawn direction times 5 is the standing frame of that direction.
            this.hero.setFrame(this.sceneData.spawnPoints[GameSettings.level][2] * 5);
            this.heroDirection = this.sceneData.spawnPoints[GameSettings.level][2];
        }
        this.dialog = null;
        this.dialog = new Dialog(this, null, 2, 0, 10);
        // Centres a short map vertically. The shift applies after the subtraction. Rows 10,
        // tileSize 24 and viewHeight 280 give (280 + 24 - 192) >> 1 = 56.
        if ((this.map.tiles.length - 2) * TileMap.tileSize <= GameSettings.viewHeight + TileMap.tileSize) {
            // Subtraction binds tighter than the shift, so the whole difference is halved.
            this.offsetY = GameSettings.viewHeight + TileMap.tileSize - (this.map.tiles.length - 2) * TileMap.tileSize >> 1;
        }
        // Same centring across: 8 columns with tileSize 24 and width 240 give (240 - 144) >> 1 =
        // 48.
        if ((this.map.tiles[0].length - 2) * TileMap.tileSize <= tools.Screen.width) {
            this.offsetX = tools.Screen.width - (this.map.tiles[0].length - 2) * TileMap.tileSize >> 1;
        }
        // Renders the loaded map into the buffer.
        this.map.render(g);
        // The ready flag is consumed here, and a resumed scene skips dialogController.start so its
        // opening script does not run again.
        if (GameSettings.ready) {
            GameSettings.ready = false;
            return;
        }
        this.dialogController.start();
    }

    /**
     * Rebuilds the map buffer after returning from another mode and restores hero and scroll from
     * savedState. Its size is advance's: with width 240, viewHeight 280 and tileSize 24 it is
     * 312 x 360.
     */
    public final boolean reloadMap() {
        if (Guard.values[3] != GameScene.checksum3) {
            return false;
        }
        // New buffer of the same size as in advance, cleared to black.
        this.mapImage = Image.createImage(tools.Screen.width + 48 + 24 - tools.Screen.width % TileMap.tileSize, GameSettings.viewHeight + 48 + 48 - GameSettings.viewHeight % TileMap.tileSize);
        this.canvasGraphics = this.mapImage.getGraphics();
        this.canvasGraphics.setColor(0);
        this.canvasGraphics.setClip(0, 0, tools.Screen.width + 48 + 24 - tools.Screen.width % TileMap.tileSize, GameSettings.viewHeight + 48 + 48 - GameSettings.viewHeight % TileMap.tileSize);
        this.canvasGraphics.fillRect(0, 0, tools.Screen.width + 48 + 24 - tools.Screen.width % TileMap.tileSize, GameSettings.viewHeight + 48 + 48 - GameSettings.viewHeight % TileMap.tileSize);
        // Only the map is reloaded; sceneData is kept, so sprites keep their hp, positions and
        // dead state.
        try {
            this.map.load("/script/map" + GameSettings.screenMode + ".bin");
            System.gc();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        TileMap.tileX = this.savedState[0];
        TileMap.tileY = this.savedState[1];
        TileMap.pixelX = this.savedState[2];
        TileMap.pixelY = this.savedState[3];
        this.hero = null;
        this.hero = new Hero(tools.Text.loadImage("/game/hero.png"), 32, 48);
        this.hero.setPosition(this.savedState[4], this.savedState[5]);
        this.hero.setBounds(3, 30, 22, 12);
        this.hero.setSequence(null);
        this.hero.setFrame(this.savedState[6]);
        // The walk is cleared so the hero does not move on its own after the return.
        GameScene.pendingAction = 0;
        // The fresh buffer starts unwrapped, so the wrap column and row must be 0 before rendering
        // from scratch.
        this.map.wrapCol = 0;
        this.map.wrapRow = 0;
        this.map.render(this.canvasGraphics);
        return true;
    }

    /**
     * Fills the full screen with one colour and leaves the clip covering the screen.
     */
    private static void fillScreen(Graphics g, int color) {
        if (Guard.values[3] != GameScene.checksum3) {
            return;
        }
        g.setColor(color);
        g.setClip(0, 0, tools.Screen.width, tools.Screen.height);
        g.fillRect(0, 0, tools.Screen.width, tools.Screen.height);
    }

    /**
     * Runs the current sprite's event through the dialog controller. newSprite is true when a walk
     * collision names the sprite and false when a low-type sprite is touched.
     */
    private void updateDialog(boolean newSprite) {
        if (Guard.values[3] != GameScene.checksum3) {
            return;
        }
        // The target must be set before checkEvent, which reads it.
        this.dialogController.target = this.currentSprite;
        // When checkEvent reports a matching event it runs instead of the talk. Otherwise the talk
        // advances and is shown, unless a dialog is already open.
        if (this.dialogController.checkEvent(this.hero, newSprite)) {
            this.dialogController.runEvent();
        } else {
            if (this.dialogController.hasNext()) {
                this.dialogController.next();
            }
            if (!this.dialogOpen) {
                this.dialogController.show();
            }
        }
    }

    /**
     * Rebuilds visibleSprites: scene sprites near the screen, then on-screen projectiles, each
     * placed in rough ascending posY order. It also revives dead sprites after 200 ticks and drops
     * projectiles that have left the screen margin.
     */
    private void collectVisibleSprites() {
        if (Guard.values[2] != GameScene.checksum2) {
            return;
        }
        Sprite _sp;
        if (this.visibleSprites != null) {
            this.visibleSprites.removeAllElements();
        }
        int i = 0;
        // Keys are read as "51", "52" and so on up to 50 + size, so the scene data must number its
        // sprites without gaps.
        while (i < this.sceneData.sprites.size()) {
            this.currentSprite = (Sprite) this.sceneData.sprites.get(Integer.toString(i + 51));
            // deadTimer rises each tick while the sprite is dead; past 200 the sprite revives at
            // full hp.
            if (this.currentSprite.dead && ++this.currentSprite.deadTimer > 200) {
                this.currentSprite.stats.hp = this.currentSprite.stats.maxHp;
                this.currentSprite.dead = false;
                this.currentSprite.deadTimer = 0;
            }
            // A dead sprite is left out once deadTimer passes 7 while its chaseState is -1; other
            // dead sprites stay in the list.
            if (!(!this.currentSprite.dead || this.currentSprite.deadTimer <= 7 || this.currentSprite.chaseState != -1)) {
                i++;
                continue;
            }
            // Types 200 and up are always listed. Others need a screen position within 48 px
            // outside the screen on every side.
            if (this.currentSprite.type >= 200 || this.currentSprite.posY - TileMap.pixelY - TileMap.tileY * TileMap.tileSize > -48 && this.currentSprite.posY - TileMap.pixelY - TileMap.tileY * TileMap.tileSize < tools.Screen.height + 48 && this.currentSprite.posX - TileMap.pixelX - TileMap.tileX * TileMap.tileSize > -48 && this.currentSprite.posX - TileMap.pixelX - TileMap.tileX * TileMap.tileSize < tools.Screen.width + 48) {
                boolean marked;
                if (this.currentSprite.type >= 100) {
                    marked = false;
                } else {
                    // Only types below 100 can be marked, when the dialog controller has a quest
                    // or talk for them.
                    marked = this.dialogController.hasQuest(this.currentSprite) || this.dialogController.hasTalk(this.currentSprite);
                }
                this.currentSprite.marked = marked;
                if (this.visibleSprites.size() != 0) {
                    int n = this.visibleSprites.size();
                    for (int j = 0; j < n; ++j) {
                        // Inserts before the first entry lying at or below it, or before a type 3
                        // entry. With entries at posY 10, 40 and 90 a sprite at 50 goes to index
                        // 2; with none found it is appended.
                        if (this.currentSprite.posY <= ((Sprite) this.visibleSprites.elementAt(j)).posY || ((Sprite) this.visibleSprites.elementAt(j)).type == 3) {
                            this.visibleSprites.insertElementAt(this.currentSprite, j);
                            break;
                        }
                        if (j == n - 1) {
                            this.visibleSprites.addElement(this.currentSprite);
                        }
                    }
                } else {
                    this.visibleSprites.addElement(this.currentSprite);
                }
            }
            ++i;
        }
        Entity entity = this.spriteQueue.head;
        while (true) {
            this.iteratorSprite = (Sprite) entity;
            if (this.iteratorSprite == null) break;
            if (this.iteratorSprite.posY - TileMap.pixelY - TileMap.tileY * TileMap.tileSize > -48 && this.iteratorSprite.posY - TileMap.pixelY - TileMap.tileY * TileMap.tileSize < tools.Screen.height + 48 && this.iteratorSprite.posX - TileMap.pixelX - TileMap.tileX * TileMap.tileSize > -48 && this.iteratorSprite.posX - TileMap.pixelX - TileMap.tileX * TileMap.tileSize < tools.Screen.width + 48) {
                if (this.visibleSprites.size() != 0) {
                    int n = this.visibleSprites.size();
                    for (int j = 0; j < n; ++j) {
                        _sp = (Sprite) this.visibleSprites.elementAt(j);
                        // Projectiles are also placed ahead of airborne sprites.
                        if (this.iteratorSprite.posY <= _sp.posY || _sp.type == 3 || _sp.airborne) {
                            this.visibleSprites.insertElementAt(this.iteratorSprite, j);
                            break;
                        }
                        if (j == n - 1) {
                            this.visibleSprites.addElement(this.iteratorSprite);
                        }
                    }
                } else {
                    this.visibleSprites.addElement(this.iteratorSprite);
                }
                entity = this.iteratorSprite.next;
                continue;
            }
            // The next link is read before removal, so the walk carries on past the dropped
            // projectile.
            _sp = this.iteratorSprite;
            entity = this.iteratorSprite.next;
            this.spriteQueue.remove(_sp);
        }
    }

    /**
     * Paints one depth pass of visibleSprites in world coordinates, split by the hero's feet line:
     * hero.posY plus the scroll plus 48. It also applies tile changes for hidden sprites of type 5
     * and 6.
     */
    private void paintSprites(Graphics g, boolean front, Hero hero) {
        if (Guard.values[2] != GameScene.checksum2) {
            return;
        }
        // Moves the origin to world coordinates for the whole pass; the matching translate at the
        // end restores it.
        g.translate(-TileMap.pixelX - TileMap.tileX * TileMap.tileSize, -TileMap.pixelY - TileMap.tileY * TileMap.tileSize);
        Sprite _sp = null;
        int i = 0;
        while (i < this.visibleSprites.size()) {
            _sp = (Sprite) this.visibleSprites.elementAt(i);
            // Satellites are drawn in the same pass as their boss, split against the hero's feet
            // line the same way.
            if (_sp.type >= 200 && _sp.type <= 204 && this.subSprites != null) {
                for (int j = 0; j < this.subSprites.length; ++j) {
                    for (int k = 0; k < this.subSprites[j].length; ++k) {
                        if (this.subSprites[j][k] == null || !this.subSprites[j][k].visible || (front ? this.subSprites[j][k].posY + TileMap.tileSize < hero.posY + TileMap.pixelY + TileMap.tileY * TileMap.tileSize + 48 : this.subSprites[j][k].posY + TileMap.tileSize > hero.posY + TileMap.pixelY + TileMap.tileY * TileMap.tileSize + 48)) continue;
                        this.subSprites[j][k].paint(g);
                    }
                }
            }
            // Sprites whose id has typeOf 7 are always shown with frame 1.
            if (tools.Text.typeOf(Integer.parseInt(_sp.id)) == 7) {
                _sp.setFrame(1);
            }
            if (5 != tools.Text.typeOf(Integer.parseInt(_sp.id)) && _sp.visible) {
                if (front) {
                    // The front pass always draws type 3 and airborne sprites and never type 2.
                    // Others are drawn when their bottom is not above the hero's feet.
                    if (_sp.type == 2 || _sp.posY + TileMap.tileSize < hero.posY + TileMap.pixelY + TileMap.tileY * TileMap.tileSize + 48 && _sp.type != 3 && !_sp.airborne) {
                        ++i;
                        continue;
                    }
                    // The type 201 sprite gets its shadow first. The airborne shadow follows
                    // scrollY, so it stays on the ground point while the sprite rises.
                    if (_sp.type == 201 && this.shadowImage != null) {
                        if (_sp.airborne) {
                            g.setClip(_sp.posX + 10, _sp.posY - 24 + this.scrollY, 66, 35);
                            g.drawImage(this.shadowImage, _sp.posX + 10, _sp.posY - 24 + this.scrollY, 20);
                        } else {
                            g.setClip(_sp.posX + 10, _sp.posY - 12, 66, 35);
                            g.drawImage(this.shadowImage, _sp.posX + 10, _sp.posY - 12, 20);
                        }
                    }
                    _sp.paint(g);
                } else {
                    // The back pass always draws type 2 and never type 3. Others are drawn when
                    // their bottom is not below the hero's feet.
                    if (_sp.type == 3 || _sp.posY + TileMap.tileSize > hero.posY + TileMap.pixelY + TileMap.tileY * TileMap.tileSize + 48 && _sp.type != 2) {
                        ++i;
                        continue;
                    }
                    if (_sp.type == 201 && this.shadowImage != null) {
                        if (_sp.airborne) {
                            g.setClip(_sp.posX + 10, _sp.posY - 24 + this.scrollY, 66, 35);
                            g.drawImage(this.shadowImage, _sp.posX + 10, _sp.posY - 24 + this.scrollY, 20);
                        } else {
                            g.setClip(_sp.posX + 10, _sp.posY - 12, 66, 35);
                            g.drawImage(this.shadowImage, _sp.posX + 10, _sp.posY - 12, 20);
                        }
                    }
                    _sp.paint(g);
                }
            } else if (_sp.type == 5) {
                // A hidden type 5 sprite sets its tile to 1 and type 6 sets it to 0. A sprite at
                // (48, 72) with tileSize 24 writes tiles[4][3].
                this.map.tiles[_sp.posY / TileMap.tileSize + 1][_sp.posX / TileMap.tileSize + 1] = 1;
            } else if (_sp.type == 6) {
                this.map.tiles[_sp.posY / TileMap.tileSize + 1][_sp.posX / TileMap.tileSize + 1] = 0;
            }
            ++i;
        }
        g.translate(TileMap.pixelX + TileMap.tileX * TileMap.tileSize, TileMap.pixelY + TileMap.tileY * TileMap.tileSize);
    }

    /**
     * Steps the title animation once per tick: it opens 3 px per tick to half the title width,
     * holds 20 ticks, then closes 3 px per tick to 0. A 90 px title takes 15 ticks to open and 15
     * to close.
     */
    private void animateTitle() {
        if (Guard.values[7] != GameScene.checksum7) {
            return;
        }
        int titleWidth = tools.Text.titleFont.stringWidth(tools.Assets.sceneNames[GameSettings.screenMode]);
        if (this.titlePhase == 0) {
            this.titleOffset += 3;
            if (this.titleOffset >= titleWidth / 2) {
                this.titleOffset = titleWidth / 2;
                this.titlePhase = 1;
                this.phaseTimer = 0;
            }
            return;
        }
        if (this.titlePhase == 1) {
            ++this.phaseTimer;
            if (this.phaseTimer < 20) {
                return;
            }
            this.phaseTimer = 0;
            this.titlePhase = 2;
            return;
        }
        if (this.titlePhase == 2) {
            this.titleOffset -= 3;
            if (this.titleOffset > 0) return;
            this.titleOffset = 0;
            this.titlePhase = 3;
        }
    }

    /**
     * Contact with a type 100..199 enemy. An enemy behind the hero's direction of travel pushes it
     * through knockBackHero. A glancing contact (more than 4 px off-axis) shoves the enemy one step
     * and only the enemy takes damage. A head-on contact shoves the enemy speed + 2, knocks the
     * hero back 2 * speed and both take damage.
     */
    private void moveSprite(Sprite sp) {
        if (Guard.values[0] != GameScene.checksum0) {
            return;
        }
        // Contact while walking marks the enemy hurt, which stops it chasing, and wakes a sprite
        // whose chaseState is negative.
        if (GameScene.pendingAction != 0) {
            if (sp.chaseState < 0) {
                sp.chaseState = 0;
            }
            sp.hurt = true;
        }
        // Hero position converted to world coordinates, to compare with the sprite's stored
        // position.
        int heroWorldY = this.hero.posY + TileMap.pixelY + TileMap.tileY * TileMap.tileSize;
        int heroWorldX = this.hero.posX + TileMap.pixelX + TileMap.tileX * TileMap.tileSize;
        // dy uses the sprite's foot line, posY + tileSize - height, against the hero's top.
        int dy = sp.posY + TileMap.tileSize - sp.height - heroWorldY;
        int dx = sp.posX - heroWorldX;
        int absDy = Math.abs(dy);
        int absDx = Math.abs(dx);
        switch (GameScene.pendingAction) {
            case -1: { // 玩家向上
                if (sp.posY + TileMap.tileSize - sp.height > heroWorldY) { // 怪物在玩家下方
                    this.knockBackHero(sp);
                    GameScene.pendingAction = 0;
                } else {
                    // Glancing contact, more than 4 px off the walk axis: the sprite is shoved one
                    // step the way the hero walks, and the walk goes on.
                    if (absDx > 4) {
                        sp.setSequence(null);
                        sp.setFrame(3 + sp.facing * 4);
                        sp.move(0, -this.hero.speed);
                        // If the shoved sprite hits a tile it is put back and the hero is pushed
                        // one step back instead, through the same screen-or-scroll rule as
                        // walking.
                        if (sp.collide(this.map.tiles, TileMap.tileSize, TileMap.tileSize, 0, TileMap.tileSize, 0) != 0) {
                            sp.move(0, this.hero.speed);
                            if (this.hero.posY < tools.Screen.centerY - TileMap.tileSize || !this.map.scroll(0, this.hero.speed, 0, this.canvasGraphics)) {
                                this.hero.move(0, this.hero.speed);
                                GameScene.lastResult = this.walkHero(1, 0, this.hero.speed);
                            } else {
                                GameScene.lastResult = this.walkHero(0, 0, this.hero.speed);
                            }
                        }
                        sp.stats.hp = this.exchangeDamage(0, sp.stats.maxHp, GameState.attack - sp.stats.defense, sp.stats.hp, 0);
                    } else {
                        sp.setSequence(null);
                        sp.setFrame(3 + sp.facing * 4);
                        // Head-on contact: the sprite is shoved speed + 2 px unless that lands it
                        // in a tile.
                        sp.move(0, -(this.hero.speed + 2));
                        if (sp.collide(this.map.tiles, TileMap.tileSize, TileMap.tileSize, 0, TileMap.tileSize, 0) != 0) {
                            sp.move(0, this.hero.speed + 2);
                        }
                        // The hero is thrown back 2 * speed px by moving on screen or scrolling,
                        // and walkHero undoes it if that runs into a wall.
                        if (this.hero.posY < tools.Screen.centerY - TileMap.tileSize || !this.map.scroll(0, this.hero.speed * 2, 0, this.canvasGraphics)) {
                            this.hero.move(0, this.hero.speed * 2);
                            GameScene.lastResult = this.walkHero(1, 0, this.hero.speed * 2);
                        } else {
                            GameScene.lastResult = this.walkHero(0, 0, this.hero.speed * 2);
                        }
                        this.hero.setSequence(null);
                        this.hero.setFrame(4);
                        GameScene.pendingAction = 0;
                        sp.stats.hp = this.exchangeDamage(1, sp.stats.maxHp,
                                GameState.attack - sp.stats.defense, sp.stats.hp,
                                sp.stats.attack - GameState.defense);
                    }
                }
                // The hit effect goes between the two, shifted across by the sprite's offset dx.
                this.game.addHitEffect(this.hero.posX + 16 + dx, this.hero.posY - 8);
                break;
            }
            case -2: { // 玩家向下
                if (sp.posY + TileMap.tileSize - sp.height < heroWorldY) { // 怪物在玩家上方
                    this.knockBackHero(sp);
                    GameScene.pendingAction = 0;
                } else {
                    if (absDx > 4) {
                        sp.setSequence(null);
                        sp.setFrame(3 + sp.facing * 4);
                        sp.move(0, hero.speed);
                        if (sp.collide(this.map.tiles, TileMap.tileSize, TileMap.tileSize, 0, TileMap.tileSize, 0) != 0) {
                            sp.move(0, -this.hero.speed);
                            if (this.hero.posY > tools.Screen.centerY - TileMap.tileSize || !this.map.scroll(0, -this.hero.speed, 0, this.canvasGraphics)) {
                                this.hero.move(0, -this.hero.speed);
                                GameScene.lastResult = this.walkHero(1, 0, -this.hero.speed);
                            } else {
                                GameScene.lastResult = this.walkHero(0, 0, -this.hero.speed);
                            }
                        }
                        sp.stats.hp = this.exchangeDamage(0, sp.stats.maxHp, GameState.attack - sp.stats.defense, sp.stats.hp, 0);
                    } else {
                        sp.setSequence(null);
                        sp.setFrame(3 + sp.facing * 4);
                        sp.move(0, this.hero.speed + 2);
                        if (sp.collide(this.map.tiles, TileMap.tileSize, TileMap.tileSize, 0, TileMap.tileSize, 0) != 0) {
                            sp.move(0, -(this.hero.speed + 2));
                        }
                        if (this.hero.posY > tools.Screen.centerY - TileMap.tileSize || !this.map.scroll(0, -this.hero.speed * 2, 0, this.canvasGraphics)) {
                            this.hero.move(0, -this.hero.speed * 2);
                            GameScene.lastResult = this.walkHero(1, 0, -this.hero.speed * 2);
                        } else {
                            GameScene.lastResult = this.walkHero(0, 0, -this.hero.speed * 2);
                        }
                        this.hero.setSequence(null);
                        this.hero.setFrame(9);
                        GameScene.pendingAction = 0;
                        sp.stats.hp = this.exchangeDamage(1, sp.stats.maxHp,
                                GameState.attack - sp.stats.defense, sp.stats.hp,
                                sp.stats.attack - GameState.defense);
                    }
                }
                this.game.addHitEffect(this.hero.posX + 16 + dx, this.hero.posY + 48);
                break;
            }
            case -3: { // 玩家向左
                if (sp.posX > heroWorldX) { // 怪物在玩家右方
                    this.knockBackHero(sp);
                    GameScene.pendingAction = 0;
                } else {
                    if (absDy > 4) {
                        sp.setSequence(null);
                        sp.setFrame(3 + sp.facing * 4);
                        sp.move(-this.hero.speed, 0);
                        if (sp.collide(this.map.tiles, TileMap.tileSize, TileMap.tileSize, 0, TileMap.tileSize, 0) != 0) {
                            sp.move(this.hero.speed, 0);
                            if (this.hero.posX < tools.Screen.centerX - 6 || !this.map.scroll(this.hero.speed, 0, 0, this.canvasGraphics)) {
                                this.hero.move(this.hero.speed, 0);
                                GameScene.lastResult = this.walkHero(1, this.hero.speed, 0);
                            } else {
                                GameScene.lastResult = this.walkHero(0, this.hero.speed, 0);
                            }
                        }
                        sp.stats.hp = this.exchangeDamage(0, sp.stats.maxHp, GameState.attack - sp.stats.defense, sp.stats.hp, 0);
                    } else {
                        sp.setSequence(null);
                        sp.setFrame(3 + sp.facing * 4);
                        sp.move(-(hero.speed + 2), 0);
                        if (sp.collide(this.map.tiles, TileMap.tileSize, TileMap.tileSize, 0, TileMap.tileSize, 0) != 0) {
                            sp.move(this.hero.speed + 2, 0);
                        }
                        if (this.hero.posX < tools.Screen.centerX - 6 || !this.map.scroll(this.hero.speed * 2, 0, 0, this.canvasGraphics)) {
                            this.hero.move(hero.speed * 2, 0);
                            GameScene.lastResult = this.walkHero(1, this.hero.speed * 2, 0);
                        } else {
                            GameScene.lastResult = this.walkHero(0, this.hero.speed * 2, 0);
                        }
                        this.hero.setSequence(null);
                        this.hero.setFrame(14);
                        GameScene.pendingAction = 0;
                        sp.stats.hp = this.exchangeDamage(1, sp.stats.maxHp,
                                GameState.attack - sp.stats.defense, sp.stats.hp,
                                sp.stats.attack - GameState.defense);
                    }
                }
                this.game.addHitEffect(this.hero.posX - 16, this.hero.posY + 16 + dy);
                break;
            }
            case -4: { // 玩家向右
                if (sp.posX < heroWorldX) { // 怪物在玩家左方
                    this.knockBackHero(sp);
                    GameScene.pendingAction = 0;
                } else {
                    if (absDy > 4) {
                        sp.setSequence(null);
                        sp.setFrame(3 + sp.facing * 4);
                        sp.move(this.hero.speed, 0);
                        if (sp.collide(this.map.tiles, TileMap.tileSize, TileMap.tileSize, 0, TileMap.tileSize, 0) != 0) {
                            sp.move(-this.hero.speed, 0);
                            if (this.hero.posX > tools.Screen.centerX - 6 || !this.map.scroll(-this.hero.speed, 0, 0, this.canvasGraphics)) {
                                this.hero.move(-this.hero.speed, 0);
                                GameScene.lastResult = this.walkHero(1, -this.hero.speed, 0);
                            } else {
                                GameScene.lastResult = this.walkHero(0, -this.hero.speed, 0);
                            }
                        }
                        sp.stats.hp = this.exchangeDamage(0, sp.stats.maxHp, GameState.attack - sp.stats.defense, sp.stats.hp, 0);
                    } else {
                        sp.setSequence(null);
                        sp.setFrame(3 + sp.facing * 4);
                        sp.move(this.hero.speed + 2, 0);
                        if (sp.collide(this.map.tiles, TileMap.tileSize, TileMap.tileSize, 0, TileMap.tileSize, 0) != 0) {
                            sp.move(-(this.hero.speed + 2), 0);
                        }
                        if (this.hero.posX > tools.Screen.centerX - 6 || !this.map.scroll(-this.hero.speed * 2, 0, 0, this.canvasGraphics)) {
                            this.hero.move(-this.hero.speed * 2, 0);
                            GameScene.lastResult = this.walkHero(1, -this.hero.speed * 2, 0);
                        } else {
                            GameScene.lastResult = this.walkHero(0, -this.hero.speed * 2, 0);
                        }
                        this.hero.setSequence(null);
                        this.hero.setFrame(19);
                        GameScene.pendingAction = 0;
                        sp.stats.hp = this.exchangeDamage(1, sp.stats.maxHp,
                                GameState.attack - sp.stats.defense, sp.stats.hp,
                                sp.stats.attack - GameState.defense);
                    }
                }
                this.game.addHitEffect(this.hero.posX + 48, this.hero.posY + 16 + dy);
                break;
            }
            case 0: {
                this.knockBackHero(sp);
                break;
            }
        }
        // 伤害值浮动显示
        if (GameScene.pendingAction == 0) {
            // Float text appears only after contact that stopped the walk; a glancing shove leaves
            // pendingAction set and shows none.
            this.spriteList.add(new FloatText(sp.posX - TileMap.pixelX - TileMap.tileX * TileMap.tileSize + sp.width / 2, sp.posY - TileMap.pixelY - TileMap.tileY * TileMap.tileSize + TileMap.tileSize - sp.height, GameState.spare4));
        }
    }

    /**
     * Pushes the hero one step in the direction the sprite faces (0 up, 1 down, 2 left, 3 right),
     * steps the sprite back along its own velocity, and hurts the hero by the sprite's attack
     * minus defense, at least 1.
     */
    private void knockBackHero(Sprite sp) {
        if (Guard.values[1] != GameScene.checksum1) {
            return;
        }
        switch (sp.facing) {
            case 0: {
                // Same screen-or-scroll choice as walking, so the push scrolls the map when the
                // hero is at the scroll line.
                if (this.hero.posY > tools.Screen.centerY - TileMap.tileSize || !this.map.scroll(0, -this.hero.speed, 0, this.canvasGraphics)) {
                    this.hero.move(0, -this.hero.speed);
                    GameScene.lastResult = this.walkHero(1, 0, -this.hero.speed);
                } else {
                    GameScene.lastResult = this.walkHero(0, 0, -this.hero.speed);
                }
                // The sprite retreats by its own dx and dy and stays put if that would put it in a
                // tile.
                sp.move(-sp.dx, -sp.dy);
                if (sp.collide(this.map.tiles, TileMap.tileSize, TileMap.tileSize, 0, TileMap.tileSize, 0) != 0) {
                    sp.move(sp.dx, sp.dy);
                }
                this.hero.setSequence(null);
                // The hit pose faces the sprite: an upward push shows frame 9, downward 4,
                // leftward 19 and rightward 14.
                this.hero.setFrame(9);
                this.game.addHitEffect(this.hero.posX + 16, this.hero.posY + 16);
                break;
            }
            case 1: {
                if (this.hero.posY < tools.Screen.centerY - TileMap.tileSize || !this.map.scroll(0, this.hero.speed, 0, this.canvasGraphics)) {
                    this.hero.move(0, this.hero.speed);
                    GameScene.lastResult = this.walkHero(1, 0, this.hero.speed);
                } else {
                    GameScene.lastResult = this.walkHero(0, 0, this.hero.speed);
                }
                sp.move(-sp.dx, -sp.dy);
                if (sp.collide(this.map.tiles, TileMap.tileSize, TileMap.tileSize, 0, TileMap.tileSize, 0) != 0) {
                    sp.move(sp.dx, sp.dy);
                }
                this.hero.setSequence(null);
                this.hero.setFrame(4);
                this.game.addHitEffect(this.hero.posX + 16, this.hero.posY);
                break;
            }
            case 2: {
                if (this.hero.posX > tools.Screen.centerX - 6 || !this.map.scroll(-this.hero.speed, 0, 0, this.canvasGraphics)) {
                    this.hero.move(-this.hero.speed, 0);
                    GameScene.lastResult = this.walkHero(1, -this.hero.speed, 0);
                } else {
                    GameScene.lastResult = this.walkHero(0, -this.hero.speed, 0);
                }
                sp.move(-sp.dx, -sp.dy);
                if (sp.collide(this.map.tiles, TileMap.tileSize, TileMap.tileSize, 0, TileMap.tileSize, 0) != 0) {
                    sp.move(sp.dx, sp.dy);
                }
                this.hero.setSequence(null);
                this.hero.setFrame(19);
                this.game.addHitEffect(this.hero.posX + 16, this.hero.posY + 10);
                break;
            }
            case 3: {
                if (this.hero.posX < tools.Screen.centerX - 6 || !this.map.scroll(this.hero.speed, 0, 0, this.canvasGraphics)) {
                    this.hero.move(this.hero.speed, 0);
                    GameScene.lastResult = this.walkHero(1, this.hero.speed, 0);
                } else {
                    GameScene.lastResult = this.walkHero(0, this.hero.speed, 0);
                }
                sp.move(-sp.dx, -sp.dy);
                if (sp.collide(this.map.tiles, TileMap.tileSize, TileMap.tileSize, 0, TileMap.tileSize, 0) != 0) {
                    sp.move(sp.dx, sp.dy);
                }
                this.hero.setSequence(null);
                this.hero.setFrame(14);
                this.game.addHitEffect(this.hero.posX, this.hero.posY + 10);
            }
        }
        // targetDamage 0 is raised to 1 inside exchangeDamage, so the sprite loses one hp too.
        sp.stats.hp = this.exchangeDamage(1, sp.stats.maxHp, 0, sp.stats.hp, sp.stats.attack - GameState.defense);
    }

    /**
     * Satellite contact: the hero switches to the hit frame 4 + (frame / 5) * 5 unless already on
     * one. Frames 0, 5, 10 and 15 give 4, 9, 14 and 19. The walk stops and the parent's attack is
     * applied.
     */
    private void hitBySatellite(Sprite parent) {
        if (Guard.values[0] != GameScene.checksum0) {
            return;
        }
        if (this.hero.frame % 5 != 4) {
            int direction = this.hero.frame / 5;
            this.hero.setSequence(null);
            this.hero.setFrame(4 + direction * 5);
        }
        this.game.addHitEffect(this.hero.posX + 8, this.hero.posY + 10);
        GameScene.pendingAction = 0;
        parent.stats.hp = this.exchangeDamage(1, parent.stats.maxHp, 0, parent.stats.hp, parent.stats.attack - GameState.defense);
    }

    /**
     * Drives the type 201 sprite in a 46-tick loop: 23 ticks airborne, steering its ground point
     * toward the hero, then 23 ticks grounded. On the ground, four lines of satellites spread
     * outward from it.
     */
    private void updateBing(Sprite sp) {
        if (Guard.values[2] != GameScene.checksum2) {
            return;
        }
        if (sp.airborne) {
            if (this.bingImage == null) {
                this.bingImage = tools.Text.loadImage("/game/bing.png");
                this.subSprites = null;
                this.subSprites = new Sprite[4][9];
                for (int i = 0; i < this.subSprites.length; ++i) {
                    for (int j = 0; j < this.subSprites[i].length; ++j) {
                        this.subSprites[i][j] = new Sprite(this.bingImage, 34, 95);
                        switch (i) {
                            case 0: {
                                this.subSprites[i][j].setPosition(sp.posX + 30, sp.posY - j * 32);
                                this.subSprites[i][j].dy = -8;
                                this.subSprites[i][j].dx = 0;
                                break;
                            }
                            case 1: {
                                this.subSprites[i][j].setPosition(sp.posX + 30, sp.posY + j * 32);
                                this.subSprites[i][j].dy = 8;
                                this.subSprites[i][j].dx = 0;
                                break;
                            }
                            case 2: {
                                this.subSprites[i][j].setPosition(sp.posX - j * TileMap.tileSize, sp.posY);
                                this.subSprites[i][j].dy = 0;
                                this.subSprites[i][j].dx = -8;
                                break;
                            }
                            case 3: {
                                this.subSprites[i][j].setPosition(sp.posX + j * TileMap.tileSize, sp.posY);
                                this.subSprites[i][j].dy = 0;
                                this.subSprites[i][j].dx = 8;
                                break;
                            }
                        }
                        this.subSprites[i][j].setBounds(3, 20, 10, 10);
                        this.subSprites[i][j].setSequence(this.frameAnimB);
                        this.subSprites[i][j].setFrame(0);
                        this.subSprites[i][j].visible = false;
                    }
                }
                // Target is the hero's world position, 28 px lower.
                sp.targetX = this.hero.posX + TileMap.pixelX + TileMap.tileX * TileMap.tileSize;
                sp.targetY = this.hero.posY + TileMap.pixelY + TileMap.tileY * TileMap.tileSize + 28;
                this.bingTimer = 0;
            }
            // scrollY grows by 12 - bingTimer while posY moves by bingTimer - 12, so posY +
            // scrollY moves only by dx and dy. That sum is the ground point; posY traces a rise
            // and fall above it.
            this.scrollY += 12 - this.bingTimer;
            // The ground point steers toward the target at 4 px per axis.
            if (sp.posY + TileMap.tileSize + this.scrollY >= sp.targetY) {
                sp.dy = -4;
            } else {
                sp.dy = 4;
            }
            if (sp.posX >= sp.targetX) {
                sp.dx = -4;
            } else {
                sp.dx = 4;
            }
            // No sideways step within 40 px left or 35 px right of targetX, and no vertical step
            // within 5 px of targetY.
            if (sp.posX >= sp.targetX - 40 && sp.posX <= sp.targetX + 35) {
                sp.dx = 0;
            }
            if (sp.posY + TileMap.tileSize + this.scrollY >= sp.targetY - 5 && sp.posY + TileMap.tileSize + this.scrollY <= sp.targetY + 5) {
                sp.dy = 0;
            }
            sp.move(sp.dx, sp.dy);
            sp.move(0, this.bingTimer - 12);
            // The collision test is shifted by scrollY so it checks the ground point. On a hit the
            // steering step is undone, the sprite stops and its cooldown is set to 16.
            if (sp.collide(this.map.tiles, TileMap.tileSize, TileMap.tileSize, 0, TileMap.tileSize, this.scrollY) != 0) {
                sp.move(-sp.dx, -sp.dy);
                sp.dx = 0;
                sp.dy = 0;
                sp.cooldown = 16;
            }
        } else if (this.bingTimer == 4) {
            this.shaking = false;
        }
        // At bingTimer 23 the sprite switches between airborne and grounded. Taking off picks a
        // new target and hides all satellites.
        if (this.bingTimer == 23) {
            this.bingTimer = 0;
            sp.airborne = !sp.airborne;
            if (sp.airborne) {
                sp.targetX = this.hero.posX + TileMap.pixelX + TileMap.tileX * TileMap.tileSize - 16;
                sp.targetY = this.hero.posY + TileMap.pixelY + TileMap.tileY * TileMap.tileSize + 48;
                if (this.subSprites != null) {
                    for (int i = 0; i < this.subSprites.length; ++i) {
                        for (int j = 0; j < this.subSprites[i].length; ++j) {
                            if (this.subSprites[i][j] == null) continue;
                            this.subSprites[i][j].visible = false;
                        }
                    }
                }
            } else {
                // Landing starts the shake and moves every satellite back to its line's start
                // around the sprite. Only the first of each line is shown.
                this.shaking = true;
                if (this.subSprites != null) {
                    for (int i = 0; i < this.subSprites.length; ++i) {
                        for (int j = 0; j < this.subSprites[i].length; ++j) {
                            if (this.subSprites[i][j] == null) continue;
                            switch (i) {
                                case 0: {
                                    this.subSprites[i][j].setPosition(sp.posX + 30, sp.posY - j * 32);
                                    break;
                                }
                                case 1: {
                                    this.subSprites[i][j].setPosition(sp.posX + 30, sp.posY + j * 32);
                                    break;
                                }
                                case 2: {
                                    this.subSprites[i][j].setPosition(sp.posX - j * TileMap.tileSize, sp.posY);
                                    break;
                                }
                                case 3: {
                                    this.subSprites[i][j].setPosition(sp.posX + j * TileMap.tileSize, sp.posY);
                                    break;
                                }
                            }
                            this.subSprites[i][j].setFrame(0);
                            if (j != 0) continue;
                            this.subSprites[i][j].visible = true;
                        }
                    }
                }
            }
        }
        // Each grounded tick moves every visible satellite 8 px along its line and shows the next
        // hidden one. After k ticks a line has k + 1 satellites out, so all 9 are out after 8
        // ticks.
        if (this.subSprites != null && !sp.airborne) {
            for (int i = 0; i < this.subSprites.length; ++i) {
                for (int j = 0; j < this.subSprites[i].length; ++j) {
                    if (this.subSprites[i][j] == null || !this.subSprites[i][j].visible) continue;
                    this.subSprites[i][j].move(this.subSprites[i][j].dx, this.subSprites[i][j].dy);
                    if (!this.subSprites[i][j].visible) continue;
                    this.subSprites[i][j].nextFrame();
                    if (j + 1 >= this.subSprites[i].length) continue;
                    if (this.subSprites[i][j + 1].visible) continue;
                    this.subSprites[i][j + 1].visible = true;
                    break;
                }
            }
        }
        // bingTimer counts every call, airborne or grounded, which sets the 23-tick phase length.
        sp.nextFrame();
        ++this.bingTimer;
    }

    /**
     * Drives the type 200 sprite. While it is visible, three satellites 62 px apart start 40 px
     * above it and fall 12 px per tick, returning to their start when they hit a tile. The sprite
     * itself patrols by its facing and turns at walls.
     */
    private void updateXiaofeidao(Sprite sp) {
        if (Guard.values[1] != GameScene.checksum1) {
            return;
        }
        if (sp.visible) {
            if (this.bingImage == null) {
                this.bingImage = tools.Text.loadImage("/game/xiaofeidao.png");
                this.subSprites = null;
                this.subSprites = new Sprite[1][3];
                for (int i = 0; i < this.subSprites.length; ++i) {
                    for (int j = 0; j < this.subSprites[i].length; ++j) {
                        this.subSprites[i][j] = new Sprite(this.bingImage, 12, 32);
                        this.subSprites[i][j].setPosition(sp.posX + j * 62, sp.posY - 40);
                        // Each satellite gets its own LevelStats.
                        this.subSprites[i][j].stats = new LevelStats(200);
                        this.subSprites[i][j].setBounds(3, 40, 10, 20);
                        this.subSprites[i][j].setSequence(null);
                        this.subSprites[i][j].visible = true;
                        this.subSprites[i][j].dy = 12;
                        this.subSprites[i][j].dx = 0;
                    }
                }
                this.bingTimer = 0;
            }
            if (this.subSprites != null) {
                for (int i = 0; i < this.subSprites.length; ++i) {
                    for (int j = 0; j < this.subSprites[i].length; ++j) {
                        this.subSprites[i][j].move(this.subSprites[i][j].dx, this.subSprites[i][j].dy);
                        if (this.subSprites[i][j].collide(this.map.tiles, TileMap.tileSize, TileMap.tileSize, 0, TileMap.tileSize, 0) != 0) {
                            // A satellite that hits a tile restarts above the sprite's current
                            // position, so the row follows the sprite.
                            this.subSprites[i][j].setPosition(sp.posX + j * 62, sp.posY - 40);
                        }
                        this.subSprites[i][j].nextFrame();
                    }
                }
            }
        }
        // Vertical facings move 8 px per tick and horizontal ones 4 px.
        switch (sp.facing) {
            case 0: {
                sp.dx = 0;
                sp.dy = -8;
                break;
            }
            case 1: {
                sp.dx = 0;
                sp.dy = 8;
                break;
            }
            case 2: {
                sp.dx = -4;
                sp.dy = 0;
                break;
            }
            case 3: {
                sp.dx = 4;
                sp.dy = 0;
            }
        }
        sp.move(sp.dx, sp.dy);
        if (sp.collide(this.map.tiles, TileMap.tileSize, TileMap.tileSize, 0, TileMap.tileSize, 0) != 0) {
            sp.move(-sp.dx, -sp.dy);
            // After a blocked step, negative dx turns the sprite right and anything else turns it
            // left. A sprite facing up (dx 0) that hits a wall therefore turns left, and facing
            // left turns right.
            sp.facing = sp.dx < 0 ? 3 : 2;
            sp.cooldown = 16;
        }
        // Every 4 ticks the frame comes from frameAnimA[frameTick / 4 % 5]: frameTick 20 gives
        // index 0 and frame 0, frameTick 24 gives index 1 and frame 1.
        if (this.frameTick % 4 == 0) {
            sp.setFrame(this.frameAnimA[this.frameTick / 4 % this.frameAnimA.length]);
        }
    }

    /**
     * Applies a projectile hit and returns the target's new hp from subtractAndStore, leaving the
     * damage in spare4 for the float text.
     */
    private static int calcSkillDamage(int maxHp, int damage, int hp) {
        if (Guard.values[2] != GameScene.checksum2) {
            return 0;
        }
        if (GameState.equipment[4] == GameState.skillIndex(35)) {
            // Shift binds after the addition, so skill 35 in slot 4 doubles the damage: 10 becomes
            // (10 + 30) >> 1 = 20. The clamp to 1 is applied only when skill 35 is not equipped.
            damage = damage + damage * 3 >> 1;
        } else {
            if (damage <= 0) {
                damage = 1;
            }
        }
        GameState.spare4 = damage;
        GameState.spare3 = GameState.subtractAndStore(maxHp, hp, damage);
        return GameState.spare3;
    }

    /**
     * Applies one exchange of blows and returns the target's new hp. Mode 0 hurts only the target;
     * mode 1 first hurts the hero by heroDamage, then the target by targetDamage. Each damage
     * below 1 becomes 1.
     */
    private int exchangeDamage(int mode, int targetMaxHp, int targetDamage, int targetHp, int heroDamage) {
        if (Guard.values[1] != GameScene.checksum1) {
            return 0;
        }
        // A standing hero resets GameScene2's lastHitTime.
        if (GameScene.pendingAction == 0) {
            this.game.lastHitTime = 0L;
        }
        if (mode == 0) {
            int damage = targetDamage <= 0 ? 1 : targetDamage;
            // Skill 36 in slot 4 raises damage to the target by half, rounding down: 7 * 3 >> 1 =
            // 10.
            if (GameState.equipment[4] == GameState.skillIndex(36)) {
                damage = damage * 3 >> 1;
            }
            GameState.spare4 = damage;
            GameState.spare3 = GameState.subtractAndStore(targetMaxHp, targetHp, damage);
        } else if (mode == 1) {
            int damage = heroDamage <= 0 ? 1 : heroDamage;
            if (GameState.equipment[4] == GameState.skillIndex(37)) {
                // With skill 37 in slot 4 the hero takes no damage whenever random returns 10 or
                // less.
                int random = tools.Text.random(0, 100);
                if (random <= 10) {
                    damage = 0;
                }
            }
            GameState.hp -= damage;
            // spare1 keeps the damage the hero took and spare4 the damage dealt to the target.
            GameState.spare1 = damage;
            damage = targetDamage <= 0 ? 1 : targetDamage;
            if (GameState.equipment[4] == GameState.skillIndex(36)) {
                damage = damage * 3 >> 1;
            }
            GameState.spare4 = damage;
            GameState.spare3 = GameState.subtractAndStore(targetMaxHp, targetHp, damage);
        }
        // For a mode other than 0 or 1 nothing changes and the last stored spare3 is returned.
        return GameState.spare3;
    }

    /**
     * Draws the hint on the end screen one character per step, each raised by wobbleTable so a
     * small bump travels along the text as wobbleIndex grows.
     */
    private void drawHint(Graphics g) {
        if (Guard.values[7] != GameScene.checksum7) {
            return;
        }
        for (int i = 0; i < this.hintText.length(); ++i) {
            g.setColor(-1);
            g.setFont(tools.Text.font);
            // Character i is lifted by wobbleTable[wobbleIndex - i]. With wobbleIndex 9,
            // characters 0, 1 and 2 rise 3, 2 and 1 px and the rest stay flat.
            g.drawString(this.hintText.substring(i, i + 1), tools.Screen.centerX + 8 + i * tools.Text.charWidth - (this.hintWidth >> 1), tools.Screen.height - 5 - this.wobbleTable[this.wobbleIndex - i], 33);
        }
    }

    /**
     * Pointer input is not used by this screen.
     */
    public final void onPointer(int x, int y) {
        if (Guard.values[5] != GameScene.checksum5) {
            return;
        }
    }

}
