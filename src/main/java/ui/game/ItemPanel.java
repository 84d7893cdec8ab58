/*
 * Shows a grid of item slots, five per row, where the player can browse and equip items, together
 * with a stats box, an item name box and a paged description box, sized for screen widths 176, 208
 * or 240. Loading runs in the order images, layout, description, either all at once in show() or
 * one stage per advance() call, because the description wrap width comes from layout(). Key
 * presses move selectedIndex and, on the narrower screens, the stepX/stepY and scrollX/scrollY
 * pairs that paint() reads. update() flips description pages on a timer. Equipping writes the
 * chosen slot into GameState.equipment by row, and the back key returns control to GameScene2 by
 * resetting its mode and menu index.
 */
package ui.game;

import abcd.GameCanvas;
import abcd.GameSettings;
import elements.Drawing;
import elements.GameState;
import tools.KeyMapper;
import tools.Screen;
import tools.SpriteDrawer;
import tools.Text;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemPanel
        extends ui.Screen {

    /**
     * Counts frames since the last accepted key press; onKeyPressed drops keys while it is below
     * 2, and update() uses it to time page flips.
     */
    public int frameTick = 0;
    private int scrollX = 0; //页码x position，用于滚动页码的记录,为了一边显示 滚动到最后
    private int scrollY = 0;
    private int stepX = 0;
    private int stepY = 0;
    /**
     * Number of description pages, at least 1, set by computePageCount().
     */
    public int pageCount = 1;
    /**
     * Current description page; update() cycles it and afterInput() resets it to 0 when the
     * selection is reloaded.
     */
    public int pageIndex = 0;
    public GameScene2 screen = null;
    /**
     * Filled by loadImages(): 0 holds the border tiles, 1 the item sheet, 2 the icon repeated in
     * the stats box, 3 the title sheet and 4 the image at the top-left of the stats box.
     */
    public Image[] images = null;
    /**
     * Wrapped lines of the current description, rebuilt by loadDescription().
     */
    public Vector textLines = null;
    public String description = null;

    /**
     * Index into GameState.skillSlots, five per row; useItem() uses the row number as the
     * equipment slot.
     */
    public int selectedIndex = 0;

    //页码布局的参数
    private int footerY = 0; //底边框的y
    private int titleX = 0;//述字背景的x
    private int titleY = 0;//述字背景的y
    private int panelX = 0;//类别背景的x
    private int panelY = 0;//类别背景的y
    private int descTitleY = 0;//描述 的y
    private int descY = 0;//描述背景的y
    /**
     * layout() replaces this with 4 at width 176 and 5 otherwise, and the panel width is then
     * columns * 18.
     */
    private int columns = 6;//装备面板的列数，以图片的最大宽度的显示
    /**
     * layout() sets 2 for heights 204..240 and 5 for heights 294..320; any other height keeps the
     * current value. drawDetail() chooses its layout by whether this is 2.
     */
    private int rows = 5;//装备面板的行数
    /**
     * Description lines shown per page; computePageCount() and drawDescription() both divide by
     * it.
     */
    private int linesPerPage = 2;
    private int descWidth = 0;//描述背景的width
    private int descHeight = 0;//描述背景的height
    /**
     * Offset that centres the linesPerPage text window vertically in the description box.
     */
    private int textOffsetY = 0;//描述信息绘制的y

    /**
     * Only the scene is kept; its drawing.images supply the footer height in layout() and the
     * digit sheet for the stat numbers.
     */
    public ItemPanel(GameCanvas canvas, GameScene2 screen) {
        this.screen = screen;
    }

    /**
     * Runs all three loading stages at once, in an order that matters: loadDescription() wraps
     * text to descWidth, which layout() computes.
     */
    public final void show() {

        //加载页码图片
        loadImages();
        //页码布局初始化
        layout();
        //描述信息翻页初始化
        if (GameState.lookup(selectedIndex, 6) != -1) {
            // Skipped when GameState.lookup(selectedIndex, 6) is -1, in which case textLines keeps
            // whatever it held before.
            loadDescription(selectedIndex);
        }

    }

    /**
     * Staged form of show(): each call runs the stage for the current step and then increments
     * step. Steps 1, 2 and 3 load the images, lay out the panel and load the description, and
     * other steps below 7 do nothing. The first call that sees step 7 returns true.
     */
    public final boolean advance() {
        switch (step) {
            case 1:
                //加载页码图片
                loadImages();
                break;

            case 2:
                //页码布局初始化
                layout();
                break;
            case 3:
                //描述信息翻页初始化
                if (GameState.lookup(selectedIndex, 6) != -1) {
                    loadDescription(selectedIndex);
                }
                break;
            case 7:
                // Returns without incrementing, so every later call also returns true.
                return true;
        }
        step++;
        return false;
    }

    /**
     * Once past frame 5, the description moves on one page every 20 frames and wraps to 0 after
     * the last page; with pageCount 3, pageIndex runs 0, 1, 2, 0. A key press resets frameTick, so
     * the first flip after a key comes at frame 20.
     */
    public final void update() {
        if (frameTick > 5) {
            if (frameTick % 20 == 0) {
                pageIndex = ++pageIndex > pageCount - 1 ? 0 : pageIndex;
            }
        }
        // The reset keeps the counter bounded and also restarts the 20-frame timing.
        if (++frameTick > 100000) {
            frameTick = 0;
        }
    }

    /**
     * Order matters here. Item cells are drawn shifted by the scroll offset, so drawSides() then
     * paints background over any cells and equipment markers that fall outside the panel. The
     * frame, stats, boxes and text are drawn on top of that.
     */
    public final void paint(Graphics g) {
        g.setColor(GameSettings.colorPalette[6]);
        g.fillRect(0, 0, Screen.width, Screen.height);

        drawItems(g);
        drawGrid(g);

        drawSides(g);
        //画边框
        drawButtons(g);

        //画详细的属性值
        drawDetail(g);
        // 画名称框和描述框
        drawTitle(g);

        //描述信息翻页
        drawDescription(g);
    }

    public final void onPointer(int x, int y) {
    }

    public final void onKeyPressed(int keyCode) {
        int key = KeyMapper.mapKey(keyCode);
        // A key arriving within two frames of the last accepted key is dropped; each accepted key
        // restarts the count.
        if (frameTick < 2) {
            return;
        }
        frameTick = 0;

        // Codes are the values from KeyMapper.mapKey: -1 to -4 are the four directions and -5 uses
        // the item. Every key, including -7, also goes through afterInput().
        switch (key) {

            case -1: // 上
            case -2: // 下
            case -3: // 左
            case -4: // 右
                this.moveCursor(key);
                break;

            case -5:
                //物品使用
                this.useItem();
                break;
            default:
                break;
        }
        this.afterInput(key);
    }

    public final void onKeyReleased(int keyCode) {
    }

    /**
     * Equips the selected item into the slot given by its row. selectedIndex 12 is row 2, so
     * equipment[2] becomes 12 and stats are recalculated; selectedIndex 17 is row 3 and is
     * equipped without recalculation. A slot holding -1 in skillSlots is ignored.
     */
    private void useItem() {
        //装备和物品使用
        if (GameState.skillSlots[selectedIndex] != -1) {
            //装备section
            int slot = selectedIndex / 5;
            GameState.equipment[slot] = selectedIndex;
            if (slot <= 2) {
                //主角属性重新计算
                GameState.updateDerivedStats();
            }
        }
    }

    /**
     * Any key except confirm reloads the description from page 0, even a key that did not move the
     * cursor. For -7 this reload uses the old selection, and the panel is then left with mode 0
     * and menuIndex 0 on GameScene2. Selection and scroll state are cleared so the next visit
     * starts at slot 0.
     */
    private void afterInput(int key) {
        //非确认键 更新描述
        if (key != -5
                && GameState.lookup(selectedIndex, 6) != -1) {

            pageIndex = 0;
            loadDescription(selectedIndex);
        }

        //返回 键
        if (key == -7) {
            frameTick = 0;
            GameScene2.mode = 0;
            //重置选择和滚动
            selectedIndex = 0;
            scrollX = 0;
            scrollY = 0;
            stepX = 0;
            stepY = 0;
            GameScene2.menuIndex = 0;
        }
    }

    /**
     * Movement wraps inside the grid: left and right stay in the same row, while up and down jump
     * between row 0 and row 4.
     */
    private final void moveCursor(int direction) {
        switch (direction) {
            case -3: // 左
                // At column 0 the index is first pushed one past the end of the row, so the
                // decrement lands on column 4; selectedIndex 10 is row 2, becomes 15, then 14.
                int row = selectedIndex / 5;
                if (selectedIndex <= row * 5) {
                    selectedIndex = 5 * (row + 1);
                }
                --selectedIndex;
                // At width 176 only 4 of the 5 columns fit. stepX is the cursor's visible
                // column (0..3) and scrollX is the column offset (0..1). The two move together so
                // the cursor stays on screen.
                if (Screen.width == 176) {
                    //页码往左移动
                    if (stepX == 0 && scrollX == 0) {
                        // Wrapping from column 0 to column 4 means visible column 3 at offset 1.
                        stepX = 3;
                        scrollX = 1;
                    } else if (stepX == 0 && scrollX > 0) {
                        --scrollX;
                    } else if (stepX > 0) {
                        --stepX;
                    }
                }
                break;

            case -4: // 右
                row = selectedIndex / 5;
                // At column 4 the index is first pulled back to one before the start of the row,
                // so the increment lands on column 0; selectedIndex 14 becomes 9, then 10.
                if (selectedIndex >= 5 * (row + 1) - 1) {
                    selectedIndex = 5 * row - 1;
                }
                ++selectedIndex;
                if (Screen.width == 176) {
                    //页码往右移动
                    if (stepX == 3 && scrollX == 1) {
                        // Wrapping back to column 0 resets both the step and the offset.
                        stepX = 0;
                        scrollX = 0;
                    } else if (stepX == 3 && scrollX < 1) {
                        ++scrollX;
                    } else if (stepX < 3) {
                        ++stepX;
                    }
                }
                break;

            case -1: // 上
                if (selectedIndex - 5 >= 0) {
                    selectedIndex -= 5;
                } else {//循环
                    // From row 0 the index jumps to row 4, for example 3 becomes 23, which assumes
                    // five rows of five.
                    selectedIndex += 20;
                }
                // At width 240 every row fits, so no vertical scroll state is kept.
                if (Screen.width == 240) {
                    return;
                }
                // stepY is the cursor's visible row (0..1) and scrollY is the row offset
                // (0..3). Two rows show at a time out of five.
                if (stepY == 0 && scrollY == 0) {
                    // Wrapping to row 4 means visible row 1 at offset 3.
                    stepY = 1;
                    scrollY = 3;
                } else if (stepY == 0 && scrollY > 0) {
                    --scrollY;
                } else if (stepY > 0) {
                    --stepY;
                }
                break;
            case -2: // 下
                //循环
                if (selectedIndex + 5 < GameState.skillSlots.length) {
                    selectedIndex += 5;
                } else {
                    selectedIndex -= 20;
                }
                if (Screen.width == 240) {
                    return;
                }
                if (stepY == 1 && scrollY == 3) {
                    stepY = 0;
                    scrollY = 0;
                } else if (stepY == 1 && scrollY < 3) {
                    ++scrollY;
                } else if (stepY < 1) {
                    ++stepY;
                }
                break;
        }


    }

    //绘制边框
    private void drawButtons(Graphics g) {
        //top side
        SpriteDrawer.drawTile(g, images[0], 0, 2, 48, 16, 16, 0);
        // The top and bottom runs alternate tiles of images[0] 48 and 64 wide from x 16 to 240.
        // The side runs alternate tiles 32 and 48 high from y 16 to 256. These positions are fixed
        // and do not scale with the screen.
        SpriteDrawer.drawTile(g, images[0], 0, 3, 64, 16, 64, 0);
        SpriteDrawer.drawTile(g, images[0], 0, 2, 48, 16, 128, 0);
        SpriteDrawer.drawTile(g, images[0], 0, 3, 64, 16, 176, 0);
        //bottom side
        SpriteDrawer.drawTile(g, images[0], 0, 2, 48, 16, 16, footerY);
        SpriteDrawer.drawTile(g, images[0], 0, 3, 64, 16, 64, footerY);
        SpriteDrawer.drawTile(g, images[0], 0, 2, 48, 16, 128, footerY);
        SpriteDrawer.drawTile(g, images[0], 0, 3, 64, 16, 176, footerY);
        //left side
        SpriteDrawer.drawTile(g, images[0], 2, 0, 16, 32, 0, 16);
        SpriteDrawer.drawTile(g, images[0], 3, 0, 16, 48, 0, 48);
        SpriteDrawer.drawTile(g, images[0], 2, 0, 16, 32, 0, 96);
        SpriteDrawer.drawTile(g, images[0], 3, 0, 16, 48, 0, 128);

        SpriteDrawer.drawTile(g, images[0], 2, 0, 16, 32, 0, 176);
        SpriteDrawer.drawTile(g, images[0], 3, 0, 16, 48, 0, 208);
        //right side
        SpriteDrawer.drawTile(g, images[0], 2, 0, 16, 32, Screen.width - 16, 16);
        SpriteDrawer.drawTile(g, images[0], 3, 0, 16, 48, Screen.width - 16, 48);
        SpriteDrawer.drawTile(g, images[0], 2, 0, 16, 32, Screen.width - 16, 96);
        SpriteDrawer.drawTile(g, images[0], 3, 0, 16, 48, Screen.width - 16, 128);

        SpriteDrawer.drawTile(g, images[0], 2, 0, 16, 32, Screen.width - 16, 176);
        SpriteDrawer.drawTile(g, images[0], 3, 0, 16, 48, Screen.width - 16, 208);
        //corners
        SpriteDrawer.drawTile(g, images[0], 0, 0, 16, 16, 0, 0);
        // Corners are drawn last, over any side tiles that reach down to footerY.
        SpriteDrawer.drawTile(g, images[0], 1, 0, 16, 16, Screen.width - 16, 0);
        SpriteDrawer.drawTile(g, images[0], 0, 1, 16, 16, 0, footerY);
        SpriteDrawer.drawTile(g, images[0], 1, 1, 16, 16, Screen.width - 16, footerY);
    }

    //画详细的属性值
    private void drawDetail(Graphics g) {
        // 绘制标题边框
        g.setColor(GameSettings.colorPalette[9]);
        // The title bar spans Screen.width - 96 from titleX, which layout() sets to 48, leaving
        // equal 48-pixel margins.
        g.fillRect(titleX, titleY, Screen.width - 96, 15);
        g.setColor(GameSettings.colorPalette[7]);
        g.drawRect(titleX, titleY, Screen.width - 96, 15);
        g.setColor(GameSettings.colorPalette[8]);
        g.drawRect(titleX + 1, titleY + 1, Screen.width - 96 - 2, 13);

        // 绘制标题图片
        g.setClip(Screen.centerX - 26, titleY + 1, 52, 13);
        // The image is drawn 26 pixels left of and 13 pixels above the 52x13 clip, so only the
        // part of images[3] from (26, 13) to (78, 26) shows.
        g.drawImage(images[3], Screen.centerX - 26 - 26, titleY + 1 - 13, Graphics.TOP | Graphics.LEFT);
        // Restores the full-screen clip so later drawing is not cut.
        g.setClip(0, 0, Screen.width, Screen.height);

        // Width of the grid content: 72 with 4 columns, 90 with 5.
        int w = columns * 18;
        // The two-row layout for short screens adds scroll bars beside and below the grid; the
        // other branch draws a taller stats box with icons.
        if (rows == 2) {

            g.setColor(GameSettings.colorPalette[7]);
            g.drawRect(panelX, panelY, w + 4, 19 * rows + 2);
            g.setColor(GameSettings.colorPalette[8]);
            g.drawRect(panelX + 1, panelY + 1, w + 2, 19 * rows);

            // 绘制垂直滚动条
            g.setColor(GameSettings.colorPalette[9]);
            g.fillRect(panelX + w + 7, panelY + 1, 1, 19 * rows);
            // The vertical thumb is a fifth of the track and moves by row; with 2 rows hh is (38 +
            // 2) / 5 = 8, so row 4 places it 32 pixels down.
            int hh = (19 * rows + 2) / 5;
            g.setColor(GameSettings.colorPalette[7]);
            g.fillRect(panelX + w + 7, panelY + hh * (selectedIndex / 5), 1, hh);

            // 绘制水平滚动条
            g.setColor(GameSettings.colorPalette[9]);
            g.fillRect(panelX + 1, panelY + 5 + 19 * rows, w, 1);
            // The horizontal thumb moves by column in the same way; with 4 columns ww is 76 / 5 =
            // 15.
            int ww = (w + 4) / 5;
            g.setColor(GameSettings.colorPalette[7]);
            g.fillRect(panelX + 1 + ww * (selectedIndex % 5), panelY + 5 + 19 * rows, ww, 1);

            // The stats box takes the width left over after the grid minus 56; at width 176 with 4
            // columns that is 48.
            int ww1 = Screen.width - w - 56;

            int x = panelX + w;
            // 绘制属性值界面 并显示属性
            g.setColor(GameSettings.colorPalette[9]);
            g.fillRect(x + 10, panelY, ww1, 19 * rows + 1);
            g.setColor(GameSettings.colorPalette[7]);
            g.drawRect(x + 10, panelY, ww1, 19 * rows + 1);
            g.setColor(GameSettings.colorPalette[8]);
            g.drawRect(x + 10 + 1, panelY + 1, ww1 - 2, 19 * rows - 1);

            // 绘制属性图标
            g.drawImage(images[4], x + 12, panelY + 2, Graphics.TOP | Graphics.LEFT);

            // 显示属性值
            int spaceX = 0;
            if (Screen.width == 176) {
                spaceX = 54;
            } else {
                spaceX = 64;
            }
            // The four values use the scene's digit sheet, stacked on a 9-pixel pitch.
            Text.drawNumber(g, screen.drawing.images[2],
                    6, 7, x + spaceX,
                    panelY + 10 + 1, GameState.attack); // 攻
            Text.drawNumber(g, screen.drawing.images[2],
                    6, 7, x + spaceX,
                    panelY + 9 + 10 + 1, GameState.defense); // 防
            Text.drawNumber(g, screen.drawing.images[2],
                    6, 7, x + spaceX,
                    panelY + 9 * 2 + 10 + 1, GameState.level); // 等级
            Text.drawNumber(g, screen.drawing.images[2],
                    6, 7, x + spaceX,
                    panelY + 9 * 3 + 10 + 1, GameState.score); // 经验
        } else {
            g.setColor(GameSettings.colorPalette[7]);
            g.drawRect(panelX, panelY, w + 4, 19 * rows - 1);
            g.setColor(GameSettings.colorPalette[8]);
            g.drawRect(panelX + 1, panelY + 1, w + 2, 19 * rows - 3);

            // Here the box sits 8 pixels right of the grid; at width 240 with 5 columns it starts
            // at 24 + 90 + 8 = 122 and is 94 wide.
            int ww = Screen.width - w - 56;
            int x = panelX + w;
            // 绘制属性值界面 并显示属性
            g.setColor(GameSettings.colorPalette[9]);
            g.fillRect(x + 8, panelY, ww, 19 * rows - 1);
            g.setColor(GameSettings.colorPalette[7]);
            g.drawRect(x + 8, panelY, ww, 19 * rows - 1);
            g.setColor(GameSettings.colorPalette[8]);
            g.drawRect(x + 8 + 1, panelY + 1, ww - 2, 19 * rows - 3);

            // 绘制属性图标
            for (int i = 0; i < 3; i++) {
                // Drawn on a 23-pixel pitch, the same spacing as the numbers below.
                g.drawImage(images[2],
                        x + 45, panelY + 16 + 23 * i, Graphics.TOP | Graphics.LEFT);
            }
            g.drawImage(images[4], x + 10, panelY + 0, Graphics.TOP | Graphics.LEFT);

            // 显示属性值
            Text.drawNumber(g, screen.drawing.images[2],
                    6, 7, x + 85,
                    panelY + 17, GameState.attack); // 攻
            Text.drawNumber(g, screen.drawing.images[2],
                    6, 7, x + 85,
                    panelY + 23 + 17, GameState.defense); // 防
            Text.drawNumber(g, screen.drawing.images[2],
                    6, 7, x + 85,
                    panelY + 46 + 17, GameState.level); // 等级
            Text.drawNumber(g, screen.drawing.images[2],
                    6, 7, x + 85,
                    panelY + 69 + 17, GameState.score); // 经验
        }
    }

    // 绘制名称框和描述框
    private void drawTitle(Graphics g) {
        // 名称框按六个字的宽度居中
        int strWidth = Text.stringWidth("西单通道女孩");
        // The name box width comes from a fixed six-character sample string, centred, so it does
        // not change with the item name drawn inside it.
        int strX = Screen.centerX - (strWidth >> 1);

        // 绘制标题边框
        g.setColor(GameSettings.colorPalette[9]);
        g.fillRect(strX - 1, descTitleY, strWidth + 2, Text.fontHeight + 2);
        g.setColor(GameSettings.colorPalette[7]);
        g.drawRect(strX - 1, descTitleY, strWidth + 2, Text.fontHeight + 2);
        g.setColor(GameSettings.colorPalette[8]);
        g.drawRect(strX, descTitleY + 1, strWidth, Text.fontHeight);

        g.setColor(GameSettings.colorPalette[9]);
        // Description box at panelX, sized by layout(); drawDescription() writes into it after
        // this.
        g.fillRect(panelX, descY, descWidth, descHeight);
        g.setColor(GameSettings.colorPalette[7]);
        g.drawRect(panelX, descY, descWidth, descHeight);
        g.setColor(GameSettings.colorPalette[8]);
        g.drawRect(panelX + 1, descY + 1, descWidth - 2, descHeight - 2);
    }

    /**
     * 绘制已装备物品的框和光标
     */
    private void drawGrid(Graphics g) {
        // Markers and cursor both use 18-pixel cells starting 2 pixels inside the panel.
        int x = panelX + 2, y = panelY + 2;
        for (int i = 0; i < 5; i++) {
            if (GameState.equipment[i] != -1) {
                // Each equipment entry is a skillSlots index or -1. Its marker is a 16x16 box
                // inside that item's cell, shifted by scroll on both axes at width 176, only
                // vertically at 208, and not at all at 240. For example, equipment[1] = 7 at width
                // 208 is column 2, row 1, so the box is at x + 37, y + 19 - scrollY * 18.
                Drawing.drawBorder(g, GameSettings.colorPalette[16],
                        GameSettings.colorPalette[17]);
                if (Screen.width == 176) {
                    g.drawRect(x + 1 + (GameState.equipment[i] % 5)
                            * 18 - scrollX * 18, y + 1 + (GameState.equipment[i]
                            / 5) * 18 - scrollY * 18,
                            16, 16);
                } else if (Screen.width == 208) {
                    g.drawRect(x + 1 + (GameState.equipment[i] % 5)
                            * 18, y + 1 + (GameState.equipment[i]
                            / 5) * 18 - scrollY * 18,
                            16, 16);
                } else if (Screen.width == 240) {
                    g.drawRect(x + 1 + (GameState.equipment[i] % 5)
                            * 18, y + 1 + (GameState.equipment[i]
                            / 5) * 18,
                            16, 16);
                }

            }
        }
        // 绘制光标矩形
        g.setColor(0xFFFFFF);
        // At width 176 the cursor is placed by its visible step position. At 208 the column comes
        // from selectedIndex and the row from stepY. At 240 both come from selectedIndex.
        if (Screen.width == 176) {
            g.drawRect(x + stepX * 18, y + stepY
                    * 18, 18, 18);
        } else if (Screen.width == 208) {
            g.drawRect(x + (selectedIndex % columns) * 18, y + stepY
                    * 18, 18, 18);
        } else if (Screen.width == 240) {
            g.drawRect(x + (selectedIndex % columns) * 18, y + (selectedIndex / columns)
                    * 18, 18, 18);
        }

    }

    // 绘制物品
    private void drawItems(Graphics g) {
        // 绘制背景
        g.setColor(GameSettings.colorPalette[9]);
        // Fills the grid background; drawSides() later paints over the area around it.
        g.fillRect(panelX, panelY, columns * 18 + 4, 19 * rows + 2);

        int row, col;
        for (int i = 0; i < GameState.skillSlots.length; i++) {
            row = i / 5;
            col = i % 5;
            // Empty slots are skipped, so their part of the sheet stays hidden.
            if (GameState.skillSlots[i] != -1) {

                // The clip is the cell shifted by scroll, so a scrolled cell can land outside the
                // panel until drawSides() covers it.
                g.setClip(panelX + 2 + col * 18 - scrollX * 18,
                        panelY + 2 + row * 18
                                - scrollY * 18, 18, 18);

                // The whole sheet is drawn at the panel origin and clipped to one 18x18 cell. Each
                // slot therefore shows the part of the sheet at its own grid position.
                g.drawImage(images[1], panelX + 2 - scrollX * 18,
                        panelY + 2 - scrollY * 18, Graphics.TOP | Graphics.LEFT);

                g.setClip(0, 0, Screen.width, Screen.height);

            }
        }
    }

    // 用背景色填充物品面板周围的部分
    private final void drawSides(Graphics g) {
        // Only the two narrower widths scroll, so only they need covering. The four fills paint
        // the areas above, below, left and right of the grid rectangle.
        if (Screen.width == 176 || Screen.width == 208) {
            int y = panelY + 19 * rows + 2;
            int x = panelX + columns * 18 + 4;

            // 背景色
            g.setColor(GameSettings.colorPalette[6]);
            g.fillRect(0, 0, Screen.width, panelY);
            g.fillRect(0, y, Screen.width, Screen.height - y);
            g.fillRect(0, 0, panelX, Screen.height);
            g.fillRect(x, 0, Screen.width - x, Screen.height);
        }
    }

    //描述信息翻动
    private void drawDescription(Graphics g) {
        if (GameState.skillSlots[selectedIndex] != -1) {

            g.setColor(0xE2B964);
            g.setFont(Text.font);
            g.drawString(GameScene2.itemStats.itemNames[selectedIndex], Screen.centerX + 1, descTitleY + 2, Graphics.HCENTER | Graphics.TOP);
            int x = panelX + 4, y = descY + textOffsetY;
            if (textLines != null) {
                g.setColor(0xE2B964);
                // The clip is one page high, so every wrapped line is drawn but only the current
                // page shows.
                g.setClip(x, y, descWidth - 2, Text.lineHeight * linesPerPage);
                for (int i = 0; i < textLines.size(); i++) {
                    g.drawString((String) textLines.elementAt(i), x,
                            y + 1 + i * Text.lineHeight - pageIndex * Text.lineHeight * linesPerPage,
                            Graphics.LEFT | Graphics.TOP);
                }
                g.setClip(0, 0, Screen.width, Screen.height);
            }
        }
    }

    private void layout() {
        columns = Screen.width == 176 ? 4 : 5;
        if (Screen.height >= 204 && Screen.height <= 240) {
            rows = 2;
        } else if (Screen.height >= 294 && Screen.height < 320 || Screen.height == 320) {
            rows = 5;
        }
        linesPerPage = 2;
        // Shift binds looser than minus, so this is (Screen.width - (Screen.width - 48)) >> 1,
        // which is 24 at any width; with descWidth = Screen.width - 48, the panels leave 24-pixel
        // margins on each side.
        panelX = Screen.width - (Screen.width - 48) >> 1;
        footerY = Screen.height - screen.drawing.images[0].getHeight() - 4;
        titleX = Screen.width - (Screen.width - 96) >> 1;
        titleY = 20;
        panelY = titleY + 20;
        // The vertical stack runs: title at 20, grid 20 below it, name box 10 below the grid rows,
        // and description box a further 10 plus one font height below that.
        descTitleY = panelY + rows * 18 + 10;
        descY = descTitleY + 10 + Text.fontHeight;
        pageCount = 1;
        pageIndex = 0;
        description = "";
        descWidth = Screen.width - 48;
        // The description box extends down to 4 pixels above the footer.
        descHeight = footerY - descY - (4);
        // Parsed as (descHeight - lineHeight * linesPerPage) >> 1; a 50-pixel box with 14-pixel
        // lines gives (50 - 28) >> 1 = 11.
        textOffsetY = descHeight - (Text.lineHeight * linesPerPage) >> 1;
        // Scroll state is reset here, but selectedIndex is kept.
        scrollX = scrollY = stepX = stepY = 0;
    }

    private void loadImages() {
        // Creates a fresh array on each call; release() drops it.
        images = new Image[5];
        images[0] = Text.loadImage("/ui/22.png");
        images[1] = Text.loadImage("/pro/wea_he16.png");
        images[2] = Text.loadImage("/ui/20.png");
        images[3] = Text.loadImage("/ui/5.png");
        images[4] = Text.loadImage("/ui/21.png");
    }

    //描述信息 描述内容大于一页时，翻页绘制描述信息
    private void loadDescription(int index) {
        // Old references are dropped and garbage collection requested before the new Vector is
        // built, so the previous text can be reclaimed first.
        textLines = null;
        description = null;
        System.gc();
        textLines = new Vector();
        description = GameScene2.itemStats.itemDescriptions[index];
        // Wraps to the box width minus 8, matching the 4-pixel left inset drawDescription() uses.
        Text.wrapText(textLines, description, descWidth - (4 << 1), 0);
        //页数计算
        this.computePageCount();
    }

    //页码的计算和赋值
    private void computePageCount() {
        // Ceiling of lines divided by linesPerPage, with a minimum of 1: 5 lines give 3 pages, 4
        // give 2, and 0 give 1.
        pageCount = textLines.size() <= linesPerPage
                ? 1 : textLines.size() % linesPerPage == 0 ? textLines.size() / linesPerPage : textLines.size() / linesPerPage + 1;

    }


    /**
     * After this, paint() has no images, so show() or advance() must load them again before the
     * panel is drawn.
     */
    public final void release() {
        if (images != null) {
            for (int i = 0; i < images.length; i++) {
                if (images[i] != null) {
                    images[i] = null;
                }
            }
            images = null;
        }
        description = null;
        textLines = null;
        System.gc();

    }
}
