/*
 * Runs an item shop screen: a grid of twelve slots in two rows, a title bar, a name label, a paged
 * description box and a key-driven purchase flow. Setup runs loadImages, then layout, then
 * setItemInfo, either all at once through open or one stage per call through advance. update
 * advances frameCount and cycles pageIndex, and paint redraws everything from the layout fields,
 * selectedSlot, pageIndex and purchaseResult. onKeyPressed moves the cursor, opens the confirm
 * dialog and calls buy, which charges GameState.score and stores goods through
 * GameState.placeItem. purchaseResult then picks the dialog that paint shows until a key clears
 * it.
 */
package ui.game;

import abcd.GameCanvas;
import abcd.GameSettings;
import elements.GameState;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tools.Text;
import tools.KeyMapper;
import tools.SpriteDrawer;
import ui.Screen;

/**
 * 道具商店
 */
public final class ItemShopPanel extends Screen {
    /**
     * 游戏状态类句柄，用于获取资源图像
     */
    public GameScene2 owner = null;

    /**
     * 存储导入图像的数组
     */
    public Image[] images = null;

    /**
     * 帧计数变量，0-100000循环计数
     */
    public int frameCount = 0;

    /**
     * 分页显示计数标志，0-pageCount-1循环计数
     */
    public int pageIndex = 0;

    /**
     * 描述页面总数目
     */
    public int pageCount = 1;

    /**
     * 描述面板分割为行列表
     */
    public Vector descLines = null;

    /**
     * 描述信息
     */
    public String description = null;

    /**
     * 当前选择词条ID
     */
    public int selectedSlot = 0;

    /**
     * 描述页面底部坐标
     */
    private int footerY = 0;

    /**
     * 顶部标题栏顶点x坐标
     */
    private int barX = 0;

    /**
     * 顶部标题栏顶点y坐标
     */
    private int barY = 0;

    /**
     * 物品图标列表顶点x坐标
     */
    private int listX = 0;

    /**
     * 物品面板顶点x坐标
     */
    private int panelX = 0;

    /**
     * 描述信息方框顶点x坐标
     */
    private int descX = 0;

    /**
     * 物品面板顶点y坐标
     */
    private int panelY = 0;

    /**
     * 名称标签顶点y坐标
     */
    private int descLabelY = 0;

    /**
     * 描述框顶点y坐标
     */
    private int descBoxY = 0;

    /**
     * 列表横向数目
     */
    private int columns = 6;

    /**
     * 列表纵向数目
     */
    private int rows = 5;

    /**
     * 描述面板每页最多行数
     */
    private int linesPerPage = 0;

    /**
     * 描述面板宽度
     */
    private int descWidth = 0;

    /**
     * 描述面板高度
     */
    private int descHeight = 0;

    /**
     * 描述面板文字y偏移
     */
    private int textOffsetY = 0;

    /**
     * 购买状态，0-物品选择，1-购买确认，2-金额不足，3-已经拥有，4-购买成功，5-超过购买数量
     */
    private int purchaseResult = 0;

    /**
     * 槽数目
     */
    private int slotCount = 12;

    /**
     * 物品ID集合
     */
    public int[] itemIds = null;

    /**
     * 道具界面构造函数
     *
     * @param canvas    画布对象，未使用
     * @param gamestate 游戏状态对象
     */
    public ItemShopPanel(GameCanvas canvas, GameScene2 gamestate) {
        this.owner = gamestate;
    }

    /**
     * Order matters here: layout sets descWidth and fills itemIds, and setItemInfo, paint and the
     * key handler all read them, so setItemInfo must run after layout. Both loadImages and layout
     * read owner, so owner must already be set.
     */
    public final void open() {
        loadImages();

        layout();

        setItemInfo(selectedSlot);
    }

    /**
     * Performs one setup stage per call, using the step counter from Screen: step 1 loads images,
     * step 2 runs layout and step 3 builds the first description, while steps 0 and 4 to 6 only
     * advance the counter. At step 7 the call returns before the increment, so step stays at 7.
     * Starting from step 0, seven calls return false and the eighth returns true.
     */
    public final boolean advance() {
        switch (step) {
            default:
                break;
            case 1: // 加载素材
            {
                loadImages();
            }
            break;

            case 2: // 初始化数据
            {
                layout();
            }
            break;

            case 3: // 初始化物品描述
            {
                setItemInfo(selectedSlot);
            }
            break;

            case 7: {
                // 初始加载完毕
                return true;
            }
        }

        step++;

        return false;
    }

    /**
     * Once frameCount passes 5, every 20th count moves pageIndex to the next description page.
     * With pageCount 3, the page goes from 0 to 1 at 20, to 2 at 40 and back to 0 at 60. An
     * accepted key press resets frameCount to 0, so the cycle restarts after input.
     */
    public final void update() {
        // 更新pageIndex
        if (frameCount > 5) {
            if (frameCount % 20 == 0) {
                // With pageCount 1, the pre-increment always passes pageCount - 1 and falls back
                // to 0, so single-page text never moves.
                pageIndex = ++pageIndex > pageCount - 1 ? 0 : pageIndex;
            }
        }

        // 计数自动+
        if (++frameCount > 100000) frameCount = 0;
    }

    /**
     * The draw order is the layering. The grid and owned marks go first, so the backdrop can cover
     * anything they drew outside the panel at widths 176 and 208. Then come the frame edges,
     * cursor, panel outlines, label and description box, and last the dialog chosen by
     * purchaseResult, on top of everything.
     */
    public final void paint(Graphics g) {
        // 填充背景
        g.setColor(GameSettings.colorPalette[6]);
        g.fillRect(0, 0, tools.Screen.width, tools.Screen.height);

        drawSlots(g);// 物品栏
        drawItems(g);// 已拥有物品标记

        // 填充面板外侧背景
        drawBackdrop(g);

        drawEdgeIcons(g);
        drawSelection(g);

        drawPanelFrames(g);

        drawPriceTag(g);

        drawDescription(g);
        // 根据购买状态显示不同的操作对话框
        switch (purchaseResult) {

            // Result 0 draws no dialog. Result 1 asks for confirmation, and 2 to 5 report the
            // outcome of buy until onKeyPressed sets the value back to 0.
            case 1:
                Text.drawMessageBox(g, "是否购买", tools.Screen.centerX, tools.Screen.centerY, 13874758, 16777134, 0, 16776960, 0, 0);
                break;
            case 2:
                Text.drawMessageBox(g, "金额不足", tools.Screen.centerX, tools.Screen.centerY, 13874758, 16777134, 0, 16776960, 0, 0);
                break;
            case 3:
                Text.drawMessageBox(g, "已经拥有该物品", tools.Screen.centerX, tools.Screen.centerY, 13874758, 16777134, 0, 16776960, 0, 0);

                break;
            case 4:
                Text.drawMessageBox(g, "购买成功", tools.Screen.centerX, tools.Screen.centerY, 13874758, 16777134, 0, 16776960, 0, 0);
                break;
            case 5:
                Text.drawMessageBox(g, "超过购买数量", tools.Screen.centerX, tools.Screen.centerY, 13874758, 16777134, 0, 16776960, 0, 0);
            default:
                break;
        }
    }

    /**
     * Keys are ignored until update has raised frameCount to at least 2 since the last accepted
     * key, which throttles repeated presses; each accepted key restarts that count. Codes are
     * compared after KeyMapper.mapKey: -1 to -4 are directions, -5 and -6 confirm and -7 goes
     * back.
     */
    public final void onKeyPressed(int key) {
        key = KeyMapper.mapKey(key);

        if (frameCount >= 2) {
            frameCount = 0;
        } else {
            return;
        }
        if (purchaseResult == 0) {
            switch (key) {
                default:
                    break;
                // 上
                case -1:
                    // 下
                case -2:
                    // 左
                case -3:
                    // 右
                case -4:
                    moveCursor(key);
                    break;
                // 选择
                case -6:
                    // 中间键
                case -5:
                    // Confirming opens the dialog only when itemAt gives a real id, so slot 11 can
                    // be highlighted but never reaches buy.
                    if (itemAt(selectedSlot) != -1) purchaseResult = 1;
                    break;

                // 退出
                case -7: {
                    frameCount = 0;

                    // 切换回游戏状态
                    GameScene2.mode = 0;
                    // Leaving resets the cursor and the result so the next visit starts on slot 0
                    // with no dialog open, and GameScene2.menuIndex is cleared too.
                    selectedSlot = 0;
                    purchaseResult = 0;// 退出时将此变量归零
                    GameScene2.menuIndex = 0;
                }
            }
            // Any key other than -5 and -7, including -6, rebuilds the description from its first
            // page, but only for a slot with a real id. On slot 11, descLines keeps the previous
            // slot's lines.
            if (itemAt(selectedSlot) != -1) if (key != -5 && key != -7) {
                pageIndex = 0;
                setItemInfo(selectedSlot);
            }
        } else if (purchaseResult == 1) {
            // In the confirm dialog, -7 cancels back to browsing and -5 or -6 calls buy, which
            // ends with purchaseResult at 2 to 5 for each slot from 0 to 10.
            switch (key) {
                case -7: {
                    purchaseResult = 0;// 退出时将此变量归零
                }
                break;
                case -6:
                case -5: {
                    // 将物品写入存档数据
                    buy();
                }
            }
        }
        // 道具购买操作完毕反馈UI
        else if (purchaseResult == 2 || purchaseResult == 3 || purchaseResult == 4 || purchaseResult == 5) {
            // Only -5 and -7 close a result dialog; -6 leaves it open.
            switch (key) {
                // 确定
                case -5:
                case -7: {
                    purchaseResult = 0;// 退出时将此变量归零
                }
                break;
            }
        }
    }

    public final void onPointer(int x, int y) {

    }

    public final void onKeyReleased(int key) {

    }

    /**
     * The cursor wraps within two rows. Up and down shift by one row of columns and correct by two
     * rows when they leave 0 to slotCount - 1: with columns 6, slot 2 up gives -4 and then 8, and
     * slot 8 down gives 14 and then 2. This correction relies on the rows and slotCount values
     * that layout sets.
     */
    private final void moveCursor(int key) {
        switch (key) {
            case -1:// 上
            {
                selectedSlot -= columns;
                if (selectedSlot < 0) {
                    selectedSlot += columns * 2;
                }
            }
            break;

            case -2: // 下
            {
                selectedSlot += columns;
                if (selectedSlot >= slotCount) {
                    selectedSlot -= columns * 2;
                }
            }
            break;

            case -3: // 左
            {
                // Left wraps inside the row: at a row start such as slot 6 (row 1), the slot first
                // becomes 12, so the decrement lands on 11, the row's last slot.
                int row = selectedSlot / columns;
                if (selectedSlot <= columns * row) {
                    selectedSlot = columns * (row + 1);
                }
                selectedSlot--;
            }
            break;

            case -4: // 右
            {
                // Right mirrors left: at a row end such as slot 11, the slot becomes 5 and the
                // increment lands on 6; from slot 5 it becomes -1 and then 0.
                int row = selectedSlot / columns;
                if (selectedSlot >= columns * (row + 1) - 1) {
                    selectedSlot = columns * row - 1;
                }
                selectedSlot++;
            }
            break;
        }
    }

    /**
     * The slot picks the branch: below columns uses the shared price table, exactly columns is the
     * fixed lot, and columns + 1 to columns + 4 are the upgrade slots. Slot 11 matches no branch
     * and would leave purchaseResult at 1, but onKeyPressed's itemAt check keeps it from reaching
     * here.
     */
    private void buy() {

        // Slots 0-5 take their id and price from consumableIdsAndPrices, while slots 6-10 use the fixed ids
        // and prices below. The quantity cap is checked before funds, so a full stack reports
        // result 5 even when the score is short.
        if (selectedSlot < columns) {
            // Slot 5 is sold in lots of 5 and refused once GameState.coins + 5 would pass 999. The
            // price is paid from GameState.score.
            if (selectedSlot == 5) {
                // With GameState.coins at 995, 995 + 5 is 1000, so the lot is refused with result
                // 5 and nothing is charged.
                if (GameState.coins + 5 > 999) {
                    purchaseResult = 5;
                } else {
                    // 判断用户所持有金币是否可以购买
                    if (GameState.score < GameScene2.itemStats.consumableIdsAndPrices[1][selectedSlot]) {
                        purchaseResult = 2;
                    } else {
                        // 真正购买道具的地方
                        GameState.placeItem(GameScene2.itemStats.consumableIdsAndPrices[0][selectedSlot], 5);
                        // The price is taken once for the whole lot of 5, so
                        // consumableIdsAndPrices[1][5] is the cost of five units.
                        GameState.score -= GameScene2.itemStats.consumableIdsAndPrices[1][selectedSlot];
                        purchaseResult = 4;
                    }
                }
            } else {
                // For the other slots below columns, hasItem on the slot's itemAt id gives result
                // 3 before the price is checked, so an owned item is never charged again.
                if (GameScene2.itemStats.hasItem(itemAt(selectedSlot))) {
                    purchaseResult = 3;
                } else {
                    // 判断用户所持有金币是否可以购买
                    if (GameState.score < GameScene2.itemStats.consumableIdsAndPrices[1][selectedSlot]) {
                        purchaseResult = 2;
                    } else {
                        // 真正购买道具的地方
                        GameState.placeItem(GameScene2.itemStats.consumableIdsAndPrices[0][selectedSlot], 1);
                        GameState.score -= GameScene2.itemStats.consumableIdsAndPrices[1][selectedSlot];
                        purchaseResult = 4;
                    }
                }
            }

        } else if (selectedSlot == columns) {
            // Slot 6 sells item 83 in lots of 5 for a fixed 1000, refused once GameState.gems + 5
            // would pass 999.
            if (GameState.gems + 5 > 999) {
                purchaseResult = 5;
            }
            // 判断用户所持有金币是否可以购买
            else if (GameState.score < 1000) {
                purchaseResult = 2;
            } else {
                // 真正购买道具的地方
                GameState.placeItem(83, 5);
                GameState.score -= 1000;
                purchaseResult = 4;
            }
        } else if (selectedSlot >= columns + 1 && selectedSlot <= columns + 1 + 3) {
            // Slots 7-10 map to GameState.upgrades[0..3] and items 40-43, each at a fixed 3000 and
            // capped at 99.
            int i = columns + 1;
            if (GameState.upgrades[selectedSlot - i] >= 99) {
                purchaseResult = 5;
                return;
            }
            // 判断用户所持有金币是否可以购买
            else if (GameState.score < 3000) {
                purchaseResult = 2;
            } else {
                // 真正购买道具的地方
                int itemID;
                if (selectedSlot == i) {
                    itemID = 40;
                    GameState.placeItem(itemID, 1);
                } else if (selectedSlot == i + 1) {
                    itemID = 41;
                    GameState.placeItem(itemID, 1);
                } else if (selectedSlot == i + 2) {
                    itemID = 42;
                    GameState.placeItem(itemID, 1);
                } else if (selectedSlot == i + 3) {
                    itemID = 43;
                    GameState.placeItem(itemID, 1);
                }
                // The counter rises by one per purchase: at 98, one more buy reaches 99, and the
                // next attempt is refused with result 5 before any charge.
                GameState.upgrades[selectedSlot - i]++;
                GameState.score -= 3000;
                purchaseResult = 4;
            }
        }

    }

    /**
     * 绘制边框和四个角
     *
     * @param g Graphics
     */
    private void drawEdgeIcons(Graphics g) {
        // 上边框
        SpriteDrawer.drawTile(g, images[0], 0, 2, 48, 16, 16, 0);
        // The top strip alternates two tiles of images[0] at fixed x positions 16, 64, 128 and
        // 176, so it does not stretch with screen width. The bottom strip repeats it at footerY.
        SpriteDrawer.drawTile(g, images[0], 0, 3, 64, 16, 64, 0);
        SpriteDrawer.drawTile(g, images[0], 0, 2, 48, 16, 128, 0);
        SpriteDrawer.drawTile(g, images[0], 0, 3, 64, 16, 176, 0);
        // 下边框
        SpriteDrawer.drawTile(g, images[0], 0, 2, 48, 16, 16, footerY);
        SpriteDrawer.drawTile(g, images[0], 0, 3, 64, 16, 64, footerY);
        SpriteDrawer.drawTile(g, images[0], 0, 2, 48, 16, 128, footerY);
        SpriteDrawer.drawTile(g, images[0], 0, 3, 64, 16, 176, footerY);

        // 左边框
        SpriteDrawer.drawTile(g, images[0], 2, 0, 16, 32, 0, 16);
        // The side strips alternate at fixed y positions from 16 to 208. The right strip uses
        // right = width - 16, so its 16-pixel tiles end at the screen edge.
        SpriteDrawer.drawTile(g, images[0], 3, 0, 16, 48, 0, 48);
        SpriteDrawer.drawTile(g, images[0], 2, 0, 16, 32, 0, 96);
        SpriteDrawer.drawTile(g, images[0], 3, 0, 16, 48, 0, 128);
        SpriteDrawer.drawTile(g, images[0], 2, 0, 16, 32, 0, 176);
        SpriteDrawer.drawTile(g, images[0], 3, 0, 16, 48, 0, 208);

        // 右边框
        int right = tools.Screen.width - 16;
        SpriteDrawer.drawTile(g, images[0], 2, 0, 16, 32, right, 16);
        SpriteDrawer.drawTile(g, images[0], 3, 0, 16, 48, right, 48);
        SpriteDrawer.drawTile(g, images[0], 2, 0, 16, 32, right, 96);
        SpriteDrawer.drawTile(g, images[0], 3, 0, 16, 48, right, 128);
        SpriteDrawer.drawTile(g, images[0], 2, 0, 16, 32, right, 176);
        SpriteDrawer.drawTile(g, images[0], 3, 0, 16, 48, right, 208);

        //四个角落
        SpriteDrawer.drawTile(g, images[0], 0, 0, 16, 16, 0, 0);
        // The bottom corners use footerY, the same row as the bottom strip.
        SpriteDrawer.drawTile(g, images[0], 1, 0, 16, 16, right, 0);
        SpriteDrawer.drawTile(g, images[0], 0, 1, 16, 16, 0, footerY);
        SpriteDrawer.drawTile(g, images[0], 1, 1, 16, 16, right, footerY);
    }

    /**
     * Only at widths 176 and 208 are the four margins around the grid panel repainted with the
     * background colour; at other widths anything drawn outside the panel stays visible.
     */
    private final void drawBackdrop(Graphics g) {

        // 176和208宽度下填充物品面板外侧
        if (tools.Screen.width == 176||tools.Screen.width == 208)
        {
            // bottom is the panel's bottom edge and right its right edge, matching the outer frame in
            // drawPanelFrames. The four fills erase whatever lies outside the panel.
            int bottom=panelY+rows*19+2;
            // At width 176, with columns 6, rows 2, panelY 40 and panelX 32, bottom is 40 + 38 + 2
            // = 80 and right is 32 + 108 + 4 = 144.
            int right=panelX+columns*18+4;
            g.setColor(GameSettings.colorPalette[6]);
            g.fillRect(0, 0, tools.Screen.width, panelY);
           g.fillRect(0,bottom,tools.Screen.width,tools.Screen.height-bottom);
            g.fillRect(0, 0, panelX, tools.Screen.height);
            g.fillRect(right,0,tools.Screen.width-right,tools.Screen.height);

        }


    }

    /**
     * The title bar is width - 96 wide and starts at barX, which layout sets to 48, so it has a
     * 48-pixel margin on each side. The two 13-pixel frames of images[3] end at centerX - 13 and
     * start at centerX + 13, leaving a 26-pixel gap around the centre line.
     */
    private void drawPanelFrames(Graphics g) {
        // 顶层标题栏部分

        g.setColor(GameSettings.colorPalette[9]);
        g.fillRect(barX, barY, tools.Screen.width - 96, 15);

        g.setColor(GameSettings.colorPalette[7]);
        g.drawRect(barX, barY, tools.Screen.width - 96, 15);

        g.setColor(GameSettings.colorPalette[8]);
        g.drawRect(barX + 1, barY + 1, tools.Screen.width - 96 - 2, 13);

        SpriteDrawer.drawFrame(g, images[3], 0, 13, 13, tools.Screen.centerX - 26, barY + 1);
        SpriteDrawer.drawFrame(g, images[3], 1, 13, 13, tools.Screen.centerX + 13, barY + 1);

        int width = columns * 18;

        // 中间物品选择框部分
        g.setColor(GameSettings.colorPalette[7]);
        // The outer outline is columns * 18 + 4 by rows * 19 + 2, the same box that drawSlots
        // fills and drawBackdrop keeps clear. The inner outline is inset by one pixel on every
        // side.
        g.drawRect(panelX, panelY, width + 4, rows * 19 + 2);

        g.setColor(GameSettings.colorPalette[8]);
        g.drawRect(panelX + 1, panelY + 1, width + 2, rows * 19);


    }

    /**
     * The label box takes its width from a fixed sample string, not from the current name, and
     * centres it on centerX. A 72-pixel measure with centerX 88 starts at 52. drawDescription
     * draws the name itself later. The description box then fills descWidth by descHeight at
     * descX, descBoxY.
     */
    private void drawPriceTag(Graphics g) {
        // 名称标签
        int labelWidth = Text.stringWidth("西单通道女孩");
        int labelX = tools.Screen.centerX - (labelWidth >> 1);

        g.setColor(GameSettings.colorPalette[9]);
        g.fillRect(labelX - 1, descLabelY, labelWidth + 2, Text.fontHeight + 2);

        g.setColor(GameSettings.colorPalette[7]);
        g.drawRect(labelX - 1, descLabelY, labelWidth + 2, Text.fontHeight + 2);

        g.setColor(GameSettings.colorPalette[8]);
        g.drawRect(labelX, descLabelY + 1, labelWidth, Text.fontHeight);

        // 道具描述信息框背景
        g.setColor(GameSettings.colorPalette[9]);
        g.fillRect(descX, descBoxY, descWidth, descHeight);

        g.setColor(GameSettings.colorPalette[7]);
        g.drawRect(descX, descBoxY, descWidth, descHeight);

        g.setColor(GameSettings.colorPalette[8]);
        g.drawRect(descX + 1, descBoxY + 1, descWidth - 2, descHeight - 2);
    }

    /**
     * 为已拥有或数量已满的物品绘制标记
     *
     * @param g Graphics
     */
    private final void drawItems(Graphics g) {
        // Only slots 0 to 6 can get the images[5] mark. Slots 0 to 4 get it when hasItem reports
        // the slot's id, slot 5 when GameState.coins has reached 999, and slot 6 when
        // GameState.gems has; every later slot is skipped.
        for (int slot = 0; slot < GameScene2.itemStats.consumableIdsAndPrices[0].length; slot++) {
            if (slot < 5) {
                if (!GameScene2.itemStats.hasItem(GameScene2.itemStats.consumableIdsAndPrices[0][slot])) {
                    continue;
                }
            } else {
                // Slot 5 is drawn inside this branch and then skipped by the next test, since 5 is
                // not columns.
                if (slot == 5 && GameState.coins >= 999) {
                    drawItem(g, slot);
                }
                if (slot != columns || GameState.gems < 999) {
                    continue;
                }
            }
            drawItem(g, slot);
        }
    }

    /**
     * 绘制单个物品标记
     *
     * @param g     Graphics
     * @param index int
     */
    private final void drawItem(Graphics g, int index) {
        // Rows step by 18 here, as in drawSelection, so index 6 lands at panelX + 2, panelY + 20.
        // Anchor 20 is TOP|LEFT.
        int x = panelX + 2 + index % columns * 18;
        int y = panelY + 2 + index / columns * 18;
        g.drawImage(images[5], x, y, 20);

    }

    /**
     * 绘制槽中的内容
     *
     * @param g Graphics
     */
    private void drawSlots(Graphics g) {
        // 物品框
        g.setColor(GameSettings.colorPalette[9]);
        // The panel box is filled from panelX, but the icons are placed from listX, which layout
        // sets 2 pixels apart from panelX at width 176.
        g.fillRect(panelX, panelY, columns * 18 + 4, rows * 19 + 2);

        int x = this.listX + 2;
        int y = this.panelY + 2;
        for (int slot = 0; slot < itemIds.length; slot++) {
            // Each of slots 0 to 4 draws the same 90-by-18 window: the clip shows five 18-pixel
            // icons, and drawing the image 72 pixels higher brings the strip that starts 72 pixels
            // down into view. The clip is restored straight away so later drawing is not cut off.
            if (slot < 5) {
                g.setClip(x, y, 90, 18);//限制绘制区域，只显示图像中的一行
                g.drawImage(images[4], x, y - 72, 20);
                g.setClip(0, 0, tools.Screen.width, tools.Screen.height);
            }else if(slot==5){
                // Slot 5 sits 90 pixels right, in the sixth column, with a number from images[2]
                // offset 16 across and 17 down.
                SpriteDrawer.drawTile(g, images[1],3, 2, 18, 18,x + 90,y);
                Text.drawNumber(g, images[2], 6, 7, x + 90 + 16, y + 17, 5);
            }
            else if (slot == 6) {//魔晶
                // Slot 6 starts the second row at y + 18.
                SpriteDrawer.drawTile(g, images[1],0, 3, 18, 18,x,y+18);
                Text.drawNumber(g, images[2], 6, 7, x + 16, y + 18 + 17, 5);
            } else if (slot > 6 && slot <= 10) {//技能魔晶
                // Slots 7 to 10 fill columns 1 to 4 of the second row and take tile index slot - 5
                // from images[1]: slot 7 uses tile 2 at x + 18. Slot 11 draws nothing.
                SpriteDrawer.drawTile(g, images[1],
                               slot - 5,
                               3,18, 18,
                               x+18+(slot-7)*18,
                               y+18);
            }
        }
    }

    /**
     * The cursor is an 18-pixel outline placed with the same cell maths as drawItem: slot 8 is
     * column 2, row 1, at left + 36, top + 18.
     */
    private void drawSelection(Graphics g) {
        int left = panelX + 2, top = panelY + 2;
        g.setColor(0xffFFffFF);
        g.drawRect(left + selectedSlot % columns * 18, top + selectedSlot / columns * 18, 18, 18);
    }

    /**
     * 绘制物品名称和分页的描述文字
     *
     * @param g Graphics
     */
    private void drawDescription(Graphics g) {
        // Nothing is drawn for a slot whose id in consumableIdsAndPrices is -1. The name comes
        // from groupedNames for every slot but 11 and is anchored at 17, which is TOP|HCENTER, on
        // centerX inside the label box.
        if (GameScene2.itemStats.consumableIdsAndPrices[0][selectedSlot] == -1) {
            return;
        }
        g.setColor(14858596);
        g.setFont(Text.font);
        if (selectedSlot != 11) {
            g.drawString(GameScene2.itemStats.groupedNames[selectedSlot], tools.Screen.centerX, descLabelY + 2, 17);
        }
        int x = descX + 4;
        int y = descBoxY + textOffsetY;
        if (descLines != null) {
            g.setColor(14858596);
            g.setClip(x, y, descWidth - 2, Text.lineHeight * linesPerPage);
            for (int i = 0; i < descLines.size(); i++) {
                // 按当前页偏移绘制每行
                g.drawString((String) descLines.elementAt(i), x, y + 1 + i * Text.lineHeight - pageIndex * Text.lineHeight * linesPerPage,
                        20);
            }
            // Restoring the full-screen clip keeps the dialog drawn next from being cut to the
            // text box.
            g.setClip(0, 0, tools.Screen.width, tools.Screen.height);
        }
    }

    // 取出槽中放置的物品ID
    private int itemAt(int index) {
        // Returns -1 for any index outside 0 to 10, which includes slot 11; otherwise it reads
        // itemIds, which layout must have filled.
        if (index < 0 || index > 10)
        {
            return -1;
        }
        return itemIds[index];
    }

    /**
     * 初始化槽中的物品ID
     */
    private final void initItemIds() {
        // Entries follow the grid at 6 columns: 0 to 5 form the first row, 6 to 10 the second, and
        // 11 is left as -1. Slots 6 to 10 hold the same ids that buy places.
        itemIds = new int[slotCount];
        itemIds[0] = 34;
        itemIds[1] = 35;
        itemIds[2] = 36;
        itemIds[3] = 37;
        itemIds[4] = 38;
        itemIds[5] = 79;
        itemIds[6] = 83;
        itemIds[7] = 40;
        itemIds[8] = 41;
        itemIds[9] = 42;
        itemIds[10] = 43;
        itemIds[11] = -1;
    }


    /**
     * 布局参数初始化
     */
    private void layout() {
        // Because >> binds after subtraction, width - (width - 48) >> 1 is 48 >> 1, so this
        // default and descX both come out as 24 at any width, and barX, with 96, comes out as 48.
        this.panelX = this.listX = (tools.Screen.width - (tools.Screen.width - 48) >> 1);

        columns = 6;
        // 物品默认是6列
        if (tools.Screen.width == 176) {
            // At width 176, listX becomes centerX - 54 (34 when centerX is 88) to centre the six
            // 18-pixel columns. panelX is then reset to 64 >> 1 = 32, so the panel box starts 2
            // pixels left of the icons.
            this.panelX = this.listX = (tools.Screen.centerX-(columns * 18 >> 1));
            this.panelX = (tools.Screen.width-(tools.Screen.width - 64) >> 1);
        } else if (tools.Screen.width == 208 || tools.Screen.width == 240) {
            // At widths 208 and 240, both fields share the centred value, such as 104 - 54 = 50
            // when centerX is 104.
            this.panelX = this.listX = (tools.Screen.centerX-(columns * 18 >> 1));
        }
        descX = tools.Screen.width - (tools.Screen.width - 48) >> 1;
        // Setting slotCount before initItemIds sizes the array to 12, and the two rows are what
        // moveCursor's wrap correction expects.
        rows = 2;
        slotCount = 12;
        initItemIds();

        // footerY puts the bottom frame row the height of owner's first drawing image plus 4 above
        // the screen bottom, so owner must be set before layout runs.
        footerY = tools.Screen.height - owner.drawing.images[0].getHeight() - 4;

        // 顶部的文字部分
        barX = tools.Screen.width - (tools.Screen.width - 96) >> 1;
        barY = 20;

        // The boxes chain downward: panelY is 40, descLabelY is 40 + 36 + 10 = 86 with two rows,
        // and descBoxY is 96 + fontHeight.
        panelY = this.barY + 20;
        descLabelY = this.panelY + rows * 18 + 10;

        descBoxY = this.descLabelY + 10 + Text.fontHeight;

        // 描述的行数
        linesPerPage = 2;
        // 描述页面的选择
        pageCount = 1;
        pageIndex = 0;
        description = "";

        // 描述面板初始化
        descWidth = tools.Screen.width - 48;
        // descHeight takes what remains down to 4 above footerY, and textOffsetY centres the two
        // visible lines in it: descHeight 60 with lineHeight 16 gives (60 - 32) >> 1 = 14.
        descHeight = this.footerY - this.descBoxY - 4;
        // 在描述框的文字起始坐标
        textOffsetY = ((descHeight - Text.lineHeight * linesPerPage) >> 1);

        selectedSlot = 0;
    }

    /**
     * 加载图像资源
     */
    private void loadImages() {
        // images[1] is taken from owner.drawing instead of being loaded, and the drawing methods
        // read indexes 0 to 5 by fixed position.
        images = new Image[6];
        images[0] = Text.loadImage("/ui/22.png");
        images[1] = owner.drawing.images[9];
        images[2] = Text.loadImage("/ui/55.png");
        images[3] = Text.loadImage("/ui/shang.png");
        images[4] = Text.loadImage("/pro/wea_he16.png");
        images[5] = Text.loadImage("/ui/cha.png");

    }



    /**
     * 根据槽ID初始化描述信息
     *
     * @param index int
     */
    private void setItemInfo(int index) {
        // Drops the old Vector and text before requesting a collection, then builds fresh ones.
        descLines = null;
        description = null;
        System.gc();
        descLines   = new Vector();
        // The text is the slot's price from row 1 of consumableIdsAndPrices followed by
        // featuredInfo. It is wrapped to descWidth - 8 to fit the 4-pixel text inset that
        // drawDescription uses on each side, which needs descWidth from layout.
        description = ("价格：" + GameScene2.itemStats.consumableIdsAndPrices[1][index] + "金") + "   " +
                     GameScene2.itemStats.featuredInfo[index];

        Text.wrapText(descLines, description, descWidth - 8, 0);

        updatePageCount();
    }

    /**
     * 根据每页描述行数选择页面数目
     */
    private void updatePageCount() {
        // Computes the ceiling of lines over linesPerPage, with a minimum of 1: 0 to 2 lines give
        // 1 page, 4 lines give 2 and 5 lines give 3.
        if (descLines.size() <= linesPerPage) pageCount = 1;
        else if ((descLines.size() % linesPerPage) == 0) pageCount = descLines.size() / linesPerPage;
        else pageCount = (descLines.size() / linesPerPage) + 1;
    }

    /**
     * Drops every image, the text and owner, then requests a collection. After this, open and
     * paint would dereference null until owner is set and setup runs again.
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
        descLines = null;
        owner = null;
        System.gc();
    }
}
