/*
 * Runs a shop grid: a 3×3 block of purchasable items sits in the top-left of a grid whose column
 * and cell counts depend on screen width, with a cursor, a name bar, a paged description and the
 * score. Loading happens either all at once in enter() or one stage per advance() call: images,
 * then layout, then the first description. layout() needs state.drawing images loaded beforehand.
 * Keys move the cursor or open a purchase prompt whose outcome is kept in dialogState and drawn by
 * paint(). Buying reads ids and prices from GameScene2.itemStats and changes GameState.
 */
package ui.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import abcd.GameCanvas;
import abcd.GameSettings;
import dialog.Dialog;
import elements.GameState;
import tools.KeyMapper;
import tools.SpriteDrawer;
import tools.Text;
import ui.Screen;

public final class GameScreen extends Screen {
    /**
     * Counts update() calls. It drives description paging and also gates input, since onKeyPressed
     * ignores presses until it reaches 3 and then resets it.
     */
    public int frameCount = 0;
    /**
     * Paint count for the timed messages of dialogState 2 to 4; set to 1 when one of them starts.
     */
    private int dialogTimer = 0;
    /**
     * On 176 and 208 px wide screens, the number of rows the board is scrolled up, 0 or 1.
     */
    private int animPhase = 0;
    /**
     * On the same screens, the row of the selector inside the visible two-row window, 0 or 1.
     */
    private int animOffset = 0;
    public int pageCount = 1;
    public int pageIndex = 0;
    public GameScene2 state = null;
    public Image[] images = null;
    public Vector descLines = null;
    public String desc = null;
    /**
     * Cell index in row-major order over cols columns, from 0 to cellCount - 1.
     */
    public int cursor = 0;
    private int bottomY = 0;
    private int panelX = 0;
    private int panelY = 0;
    private int listX = 0;
    private int boardX = 0;
    private int boardY = 0;
    private int descY = 0;
    private int descBoxY = 0;
    /**
     * Replaced by layout() for 176, 208 and 240 px widths.
     */
    private int cols = 10;
    /**
     * Board rows used for frame and panel heights; layout() sets 2 or 4 for some heights,
     * otherwise 5 stays.
     */
    private int rows = 5;
    private int linesPerPage = 0;
    private int descWidth = 0;
    private int descBoxHeight = 0;
    private int descTextOffset = 0;
    /**
     * 0 none, 1 purchase prompt, 2 not enough score, 3 already owned, 4 bought; states 2 to 4
     * clear themselves in paint().
     */
    private int dialogState = 0;
    /**
     * Item id per cell, or -1 for a cell without an item; built by initGrid().
     */
    private int[][] grid = null;
    /**
     * Three rows of cols cells once layout() has run.
     */
    private int cellCount = 18;

    /**
     * Only stores the scene state; nothing is loaded until enter() or advance().
     */
    public GameScreen(GameCanvas canvas, GameScene2 state) {
        this.state = state;
    }

    /**
     * Runs all three load stages in one call, the same work that advance() spreads over several
     * frames.
     */
    public final void enter() {
        loadImages();
        layout();
        showItem(cursor);
    }

    /**
     * Called once per frame by the loading screen until it returns true. Step 0 only moves on,
     * steps 1 to 3 load images, lay out and describe the cursor's item, and steps 4 to 6 idle. The
     * eighth call, at step 7, returns true. The order matters because showItem() wraps text to the
     * descWidth set by layout().
     */
    public final boolean advance() {
        switch (step) {
        case 1:
            loadImages();
            break;
        case 2:
            layout();
            break;
        case 3:
            showItem(cursor);
            break;
        case 4:
            break;
        case 5:
            break;
        case 6:
            break;
        case 7:
            return true;
        }
        ++step;
        return false;
    }

    public final void update() {
        // Every 20 frames, after the first 5, moves to the next description page and wraps to 0;
        // with pageCount 3 the pages go 0, 1, 2, 0.
        if (this.frameCount > 5 && this.frameCount % 20 == 0) {
            this.pageIndex = ++this.pageIndex > this.pageCount - 1 ? 0 : this.pageIndex;
        }
        // Wrapping keeps the counter bounded and restarts the 5-frame delay.
        if (++this.frameCount > 100000) {
            this.frameCount = 0;
        }
    }

    public final void paint(Graphics graphics) {
        // Layers are painted back to front. drawLetterbox() runs after the cells so it covers
        // cells scrolled outside the board on small screens, and the frames go on top of it.
        graphics.setColor(GameSettings.colorPalette[6]);
        graphics.fillRect(0, 0, tools.Screen.width, tools.Screen.height);
        drawSlots(graphics);
        drawOwned(graphics);
        drawLetterbox(graphics);
        drawCorners(graphics);
        drawGridFrame(graphics);
        drawPreview(graphics);
        drawPanels(graphics);
        drawDescription(graphics);
        drawSelector(graphics);

        // Prompt 1 stays until a key closes it. The other messages count paints from a dialogTimer
        // of 1, so message 2 shows for 15 paints and messages 3 and 4 for 10.
        switch (dialogState) {
        case 1:
            Text.drawMessageBox(graphics, "是否购买", tools.Screen.centerX, tools.Screen.centerY, 13874758, 16777134, 0,
                    16776960, 0, 0);
            return;
        case 2:
            Text.drawMessageBox(graphics, "金额不足", tools.Screen.centerX, tools.Screen.centerY, 13874758, 16777134, 0,
                    16776960, 0, 0);
            if (++dialogTimer <= 15) {
                return;
            }
            break;
        case 3:
            Text.drawMessageBox(graphics, "已经拥有该物品", tools.Screen.centerX, tools.Screen.centerY, 13874758, 16777134, 0,
                    16776960, 0, 0);
            if (++dialogTimer <= 10) {
                return;
            }
            break;
        case 4:
            Text.drawMessageBox(graphics, "购买成功", tools.Screen.centerX, tools.Screen.centerY, 13874758, 16777134, 0,
                    16776960, 0, 0);
            if (++dialogTimer <= 10) {
                return;
            }
            break;
        default:
            return;
        }

        // timed message has run out
        dialogState = 0;
        dialogTimer = 0;
    }

    public final void onKeyPressed(int keyCode) {
        int action = KeyMapper.mapKey(keyCode);
        // Presses are ignored until three update() calls after the last accepted one; resetting
        // frameCount also restarts the page timer.
        if (this.frameCount >= 3) {
            frameCount = 0;
            if (dialogState == 0) {
                switch (action) {
                // Leaves the shop: resets the cursor and prompt, shows the scene dialog and sets
                // GameScene2.mode to 0, returning before the description refresh below.
                case -7:
                    frameCount = 0;
                    GameScene2.menuIndex = 0;
                    cursor = 0;
                    dialogState = 0;
                    dialogTimer = 0;
                    state.scene.dialog.visible = true;
                    Dialog.active = true;
                    state.scene.dialog.show();
                    GameScene2.mode = 0;
                    return;
                case -6:
                case -5:
                    // Opens the purchase prompt only when the cursor is on an item cell.
                    if (itemAt(cursor) != -1) {
                        dialogState = 1;
                    }
                    break;
                case -4:
                case -3:
                case -2:
                case -1:
                    moveCursor(action);
                    break;
                default:
                    break;
                }

                // A move onto an item shows its description from page 0; -6 also passes this test
                // and refreshes the same item.
                if (itemAt(cursor) != -1 && action != -5 && action != -7) {
                    pageIndex = 0;
                    showItem(cursor);
                }
            } else {
                if (dialogState == 1) {
                    if (action == -5 || action == -6) {
                        // Checks run in order: ownership first, then price against score, then the
                        // purchase itself; each outcome starts a timed message with dialogTimer 1.
                        if (GameScene2.itemStats.hasSpecialItem(itemAt(cursor))) {
                            dialogState = 3;
                            dialogTimer = 1;
                            return;
                        }

                        // Prices and item ids sit in equipmentIdsAndValues rows 1 and 0, indexed by
                        // slotIndex(), which is 0 to 8.
                        if (GameState.score < GameScene2.itemStats.equipmentIdsAndValues[1][slotIndex(cursor)]) {
                            dialogState = 2;
                            dialogTimer = 1;
                            return;
                        }
                        if (GameScene2.itemStats.hasSpecialItem(itemAt(cursor))) {
                            return;
                        }

                        // Passes the slot's item id and 1 to GameState.placeItem, then subtracts
                        // the same slot's price from the score.
                        GameState.placeItem(GameScene2.itemStats.equipmentIdsAndValues[0][slotIndex(cursor)], 1);
                        GameState.score -= GameScene2.itemStats.equipmentIdsAndValues[1][slotIndex(cursor)];
                        dialogTimer = 1;
                        dialogState = 4;
                        return;
                    }
                    // While the prompt is open, -5 and -6 buy, -7 closes it, and any other key is
                    // ignored.
                    if (action != -7) {
                        return;
                    }
                } else if (dialogState != 2 && dialogState != 3 && dialogState != 4 || action != -7 && action != -5) {
                    return;
                }
                dialogState = 0;
            }
        }
    }

    public final void onKeyReleased(int keyCode) {
    }

    /**
     * Left and right wrap within the cursor's row. Up and down wrap across the three rows, and on
     * 176 or 208 px screens they also move the two-row window. With cols 6, left from 6 goes to 12
     * and then 11, and right from 11 goes to 5 and then 6.
     */
    private final void moveCursor(int action) {
        if (action == -3) {
            int row = cursor / cols;
            if (cursor <= cols * row) {
                cursor = cols * (row + 1);
            }
            cursor--;
        } else if (action == -4) {
            int row = cursor / cols;
            if (cursor >= cols * (row + 1) - 1) {
                cursor = cols * row - 1;
            }
            cursor++;
        } else if (action == -1) {
            // Up from the top row adds two rows and lands on the bottom row.
            cursor = cursor - cols >= 0 ? cursor - cols : cursor + cols * 2;
            // smaller screens show only part of the grid and scroll it
            if (tools.Screen.width == 176 || tools.Screen.width == 208) {
                if (animOffset == 0 && animPhase == 0) {
                    animOffset = 1;
                    animPhase = 1;
                } else if (animOffset == 0 && animPhase > 0) {
                    --animPhase;
                } else if (animOffset > 0) {
                    --animOffset;
                }
            }
        } else if (action == -2) {
            // Down from the bottom row goes back two rows; with cols 8, down from 17 gives 25,
            // which is not below 24, so the cursor becomes 1.
            cursor = cursor + cols < cellCount ? cursor + cols : cursor - cols * 2;
            // Starting at animOffset 0 and animPhase 0, three downs give 1 and 0, then 1 and 1,
            // and then wrap back to 0 and 0 as the cursor returns to row 0.
            if (tools.Screen.width == 176 || tools.Screen.width == 208) {
                if (animOffset == 1 && animPhase == 1) {
                    animOffset = 0;
                    animPhase = 0;
                } else if (animOffset == 1 && animPhase < 1) {
                    ++animPhase;
                } else if (animOffset < 1) {
                    ++animOffset;
                }
            }
        }
    }

    /**
     * Frames the screen with tiles from images[0]: top and bottom edges at fixed x positions, left
     * and right edges at fixed y positions, and four corner tiles. The right edge follows the
     * screen width and the bottom edge follows bottomY.
     */
    private void drawCorners(Graphics graphics) {
        SpriteDrawer.drawTile(graphics, this.images[0], 0, 2, 48, 16, 16, 0);
        SpriteDrawer.drawTile(graphics, this.images[0], 0, 3, 64, 16, 64, 0);
        SpriteDrawer.drawTile(graphics, this.images[0], 0, 2, 48, 16, 128, 0);
        SpriteDrawer.drawTile(graphics, this.images[0], 0, 3, 64, 16, 176, 0);
        SpriteDrawer.drawTile(graphics, this.images[0], 0, 2, 48, 16, 16, this.bottomY);
        SpriteDrawer.drawTile(graphics, this.images[0], 0, 3, 64, 16, 64, this.bottomY);
        SpriteDrawer.drawTile(graphics, this.images[0], 0, 2, 48, 16, 128, this.bottomY);
        SpriteDrawer.drawTile(graphics, this.images[0], 0, 3, 64, 16, 176, this.bottomY);
        SpriteDrawer.drawTile(graphics, this.images[0], 2, 0, 16, 32, 0, 16);
        SpriteDrawer.drawTile(graphics, this.images[0], 3, 0, 16, 48, 0, 48);
        SpriteDrawer.drawTile(graphics, this.images[0], 2, 0, 16, 32, 0, 96);
        SpriteDrawer.drawTile(graphics, this.images[0], 3, 0, 16, 48, 0, 128);
        SpriteDrawer.drawTile(graphics, this.images[0], 2, 0, 16, 32, 0, 176);
        SpriteDrawer.drawTile(graphics, this.images[0], 3, 0, 16, 48, 0, 208);
        int n = tools.Screen.width - 16;
        SpriteDrawer.drawTile(graphics, this.images[0], 2, 0, 16, 32, n, 16);
        SpriteDrawer.drawTile(graphics, this.images[0], 3, 0, 16, 48, n, 48);
        SpriteDrawer.drawTile(graphics, this.images[0], 2, 0, 16, 32, n, 96);
        SpriteDrawer.drawTile(graphics, this.images[0], 3, 0, 16, 48, n, 128);
        SpriteDrawer.drawTile(graphics, this.images[0], 2, 0, 16, 32, n, 176);
        SpriteDrawer.drawTile(graphics, this.images[0], 3, 0, 16, 48, n, 208);
        SpriteDrawer.drawTile(graphics, this.images[0], 0, 0, 16, 16, 0, 0);
        SpriteDrawer.drawTile(graphics, this.images[0], 1, 0, 16, 16, n, 0);
        SpriteDrawer.drawTile(graphics, this.images[0], 0, 1, 16, 16, 0, this.bottomY);
        SpriteDrawer.drawTile(graphics, this.images[0], 1, 1, 16, 16, n, this.bottomY);
    }

    /**
     * Shows a small window of images[5] to the left of the score, then draws GameState.score with
     * state.drawing.images[2] via Text.drawNumber.
     */
    private final void drawPreview(Graphics graphics) {
        int scoreX = tools.Screen.width - 40;

        // The image is drawn 74 px above the top of the clip, so the 15 px window shows its rows
        // 74 to 88.
        graphics.setClip(scoreX - 42 - 25, boardY + (rows - 1) * 18 + 4, 23, 15);
        graphics.drawImage(images[5], scoreX - 42 - 25, boardY + (rows - 1) * 18 - 70, 20);

        graphics.setClip(0, 0, tools.Screen.width, tools.Screen.height);

        Text.drawNumber(graphics, state.drawing.images[2], 6, 7, scoreX, boardY + rows * 18, GameState.score);
    }

    private final void drawGridFrame(Graphics graphics) {
        graphics.setColor(GameSettings.colorPalette[9]);
        graphics.fillRect(panelX, panelY, tools.Screen.width - 96, 15);
        graphics.setColor(GameSettings.colorPalette[7]);
        graphics.drawRect(panelX, panelY, tools.Screen.width - 96, 15);
        graphics.setColor(GameSettings.colorPalette[8]);
        graphics.drawRect(panelX + 1, panelY + 1, tools.Screen.width - 96 - 2, 13);
        // Clips to a 52 by 13 window and draws images[3] 39 px to its left, so only columns 39 to
        // 90 of that image appear.
        graphics.setClip(tools.Screen.centerX - 26, panelY + 1, 52, 13);
        graphics.drawImage(images[3], tools.Screen.centerX - 26 - 39, panelY + 1, 20);
        graphics.setClip(0, 0, tools.Screen.width, tools.Screen.height);
        int gridWidth = cols * 18;
        // With two rows the frame starts at boardX and is 2 px taller; otherwise it starts at
        // listX.
        if (rows == 2) {
            graphics.setColor(GameSettings.colorPalette[7]);
            graphics.drawRect(boardX, boardY, gridWidth + 4, rows * 19 + 2);
            graphics.setColor(GameSettings.colorPalette[8]);
            graphics.drawRect(boardX + 1, boardY + 1, gridWidth + 2, rows * 19);
        } else {
            graphics.setColor(GameSettings.colorPalette[7]);
            graphics.drawRect(listX, boardY, gridWidth + 4, rows * 19);
            graphics.setColor(GameSettings.colorPalette[8]);
            graphics.drawRect(listX + 1, boardY + 1, gridWidth + 2, rows * 19 - 2);
        }
    }

    private final void drawPanels(Graphics graphics) {
        // Name bar at descY, one font height plus 2 px tall, then the description box sized by
        // layout(); both use the same fill and double outline as the title bar.
        graphics.setColor(GameSettings.colorPalette[9]);
        graphics.fillRect(panelX, descY, tools.Screen.width - 96, Text.fontHeight + 2);
        graphics.setColor(GameSettings.colorPalette[7]);
        graphics.drawRect(panelX, descY, tools.Screen.width - 96, Text.fontHeight + 2);
        graphics.setColor(GameSettings.colorPalette[8]);
        graphics.drawRect(panelX + 1, descY + 1, tools.Screen.width - 96 - 2, Text.fontHeight);

        graphics.setColor(GameSettings.colorPalette[9]);
        graphics.fillRect(listX, descBoxY, descWidth, descBoxHeight);
        graphics.setColor(GameSettings.colorPalette[7]);
        graphics.drawRect(listX, descBoxY, descWidth, descBoxHeight);
        graphics.setColor(GameSettings.colorPalette[8]);
        graphics.drawRect(listX + 1, descBoxY + 1, descWidth - 2, descBoxHeight - 2);
    }

    private final void drawLetterbox(Graphics graphics) {
        // On these widths the cells scroll by animPhase, so the area around the board is refilled
        // with the background to hide cells that fall outside it.
        if (tools.Screen.width == 176 || tools.Screen.width == 208) {
            int bottom = boardY + rows * 19 + 2;
            int right = boardX + cols * 18 + 4;
            graphics.setColor(GameSettings.colorPalette[6]);
            graphics.fillRect(0, 0, tools.Screen.width, boardY);
            graphics.fillRect(0, bottom, tools.Screen.width, tools.Screen.height - bottom);
            graphics.fillRect(0, 0, boardX, tools.Screen.height);
            graphics.fillRect(right, 0, tools.Screen.width - right, tools.Screen.height);
        }
    }

    private final void drawSelector(Graphics graphics) {
        int x = boardX + 2;
        int y = boardY + 2;
        graphics.setColor(-1);
        if (tools.Screen.width == 176 || tools.Screen.width == 208) {
            // Small screens place the selector by its window row, animOffset, because the board
            // itself is scrolled; 240 px uses the cursor's row, and other widths draw no selector.
            graphics.drawRect(x + cursor % cols * 18, y + animOffset * 18, 18, 18);
        } else if (tools.Screen.width == 240) {
            graphics.drawRect(x + cursor % cols * 18, y + cursor / cols * 18, 18, 18);
        }
    }

    private final void drawOwned(Graphics graphics) {
        // Marks each owned item with images[4], placing list entry i at column i % 3 and row i / 3
        // of the item block, so entry 4 lands on the middle cell.
        for (int i = 0; i < GameScene2.itemStats.equipmentIdsAndValues[0].length; ++i) {
            if (GameScene2.itemStats.hasSpecialItem(GameScene2.itemStats.equipmentIdsAndValues[0][i])) {
                if (tools.Screen.width == 176 || tools.Screen.width == 208) {
                    graphics.drawImage(images[4], boardX + 2 + i % 3 * 18, boardY + 2 + i / 3 * 18 - animPhase * 18,
                            20);
                } else {
                    graphics.drawImage(images[4], boardX + 2 + i % 3 * 18, boardY + 2 + i / 3 * 18, 20);
                }
            }
        }
    }

    private final void drawSlots(Graphics graphics) {
        graphics.setColor(GameSettings.colorPalette[9]);
        graphics.fillRect(boardX, boardY, cols * 18 + 4, rows * 19 + 2);

        // Each cell is drawn at its grid position, shifted up by animPhase rows.
        for (int i = 0; i < this.cellCount; ++i) {
            int row = i / cols;
            int col = i % cols;
            // slot that gets a special tile, depends on the screen width
            int markedSlot = 0;
            if (tools.Screen.width == 176) {
                markedSlot = 14;
            } else if (tools.Screen.width == 208) {
                markedSlot = 18;
            } else if (tools.Screen.width == 240) {
                markedSlot = 22;
            }

            // On each of the three widths this is row 2, column 2: 14 with cols 6, 18 with cols 8
            // and 22 with cols 10 all give i / cols = 2 and i % cols = 2. On other widths it is
            // cell 0.
            if (i == markedSlot) {
                SpriteDrawer.drawTile(graphics, this.images[1], 4, 2, 18, 18, boardX + 2 + col * 18,
                        boardY + 2 + row * 18 - animPhase * 18);
            } else if (this.grid[row][col] != -1) {
                // images[2] is drawn at the board origin and clipped to one cell, so each item
                // cell shows the 18 by 18 part of the image at its own position.
                graphics.setClip(boardX + 2 + col * 18, boardY + 2 + row * 18 - animPhase * 18, 18, 18);
                graphics.drawImage(this.images[2], boardX + 2, boardY + 2 - animPhase * 18, 20);
                graphics.setClip(0, 0, tools.Screen.width, tools.Screen.height);
            }
        }
    }

    private final void drawDescription(Graphics graphics) {
        // The name uses the same 0 to 8 mapping as slotIndex(); with cols 8, cursor 17 reads
        // equipmentNames[7].
        if (itemAt(cursor) != -1) {
            graphics.setColor(14858596);
            graphics.setFont(Text.font);
            if (cursor >= 0 && cursor <= 2) {
                graphics.drawString(GameScene2.itemStats.equipmentNames[cursor], tools.Screen.centerX, descY + 2, 17);
            } else if (cursor >= cols && cursor <= cols + 2) {
                graphics.drawString(GameScene2.itemStats.equipmentNames[cursor - (cols - 3)],
                        tools.Screen.centerX, descY + 2, 17);
            } else if (cursor >= cols * 2 && cursor <= cols * 2 + 2) {
                graphics.drawString(GameScene2.itemStats.equipmentNames[cursor - (cols - 3) * 2],
                        tools.Screen.centerX, descY + 2, 17);
            }

            final int x = listX + 4;
            final int y = descBoxY + descTextOffset;
            if (descLines != null) {
                graphics.setColor(14858596);
                graphics.setClip(x, y, descWidth - 2, Text.lineHeight * linesPerPage);

                for (int i = 0; i < descLines.size(); ++i) {
                    graphics.drawString((String) descLines.elementAt(i), x,
                            y + 1 + i * Text.lineHeight - pageIndex * Text.lineHeight * linesPerPage, 20);
                }
                graphics.setClip(0, 0, tools.Screen.width, tools.Screen.height);
            }
        }
    }

    // only the first three cells of the first three rows hold items
    private int itemAt(int selection) {
        // Any cursor outside those nine cells, including a negative one, gives -1, which callers
        // treat as no item.
        if (selection >= 0 && selection <= 2) {
            return grid[0][selection];
        } else if (selection >= cols && selection <= cols + 2) {
            return grid[1][selection - cols];
        } else if (selection >= cols * 2 && selection <= cols * 2 + 2) {
            return grid[2][selection - cols * 2];
        } else {
            return -1;
        }
    }

    /**
     * Packs the 3×3 item block into 0 to 8 by skipping the cols - 3 empty cells in each row. With
     * cols 8, cursor 17 (row 2, column 1) gives 17 - 10 = 7. Cells without an item give -1.
     */
    private int slotIndex(int selection) {
        int offset = cols - 3;
        if (selection >= 0 && selection <= 2) {
            return selection;
        } else if (selection >= cols && selection <= cols + 2) {
            return selection - offset;
        } else if (selection >= cols * 2 && selection <= cols * 2 + 2) {
            return selection - offset * 2;
        } else {
            return -1;
        }
    }

    /**
     * Builds cellCount / cols rows, all set to -1, then puts fixed item ids into the top-left 3×3
     * block, the only cells that itemAt() reads.
     */
    private final void initGrid(int cellCount) {
        grid = new int[cellCount / cols][cols];

        for (int i = 0; i < this.grid.length; ++i) {
            for (int j = 0; j < this.grid[0].length; ++j) {
                this.grid[i][j] = -1;
            }
        }

        this.grid[0][0] = 10;
        this.grid[0][1] = 11;
        this.grid[0][2] = 12;
        this.grid[1][0] = 16;
        this.grid[1][1] = 17;
        this.grid[1][2] = 18;
        this.grid[2][0] = 22;
        this.grid[2][1] = 23;
        this.grid[2][2] = 80;
    }

    private final void layout() {
        // Subtraction binds tighter than >>, so this is (width - (width - 48)) >> 1, which is 24
        // on any width; likewise boardX on 176 px is 32 and panelX is 48.
        listX = tools.Screen.width - (tools.Screen.width - 48) >> 1;
        boardX = listX;
        // Each supported width gets three rows of cols cells: 6 × 3 = 18, 8 × 3 = 24 and 10 × 3 =
        // 30.
        if (tools.Screen.width == 176) {
            boardX = tools.Screen.width - (tools.Screen.width - 64) >> 1;
            cols = 6;
            cellCount = 18;
        } else if (tools.Screen.width == 208) {
            cols = 8;
            cellCount = 24;
        } else if (tools.Screen.width == 240) {
            cols = 10;
            cellCount = 30;
        }

        initGrid(cellCount);

        // Heights 204 to 240 get 2 rows and heights 294 to 320 get 4; other heights keep the
        // current value.
        if (tools.Screen.height >= 204 && tools.Screen.height <= 240) {
            rows = 2;
        } else if (tools.Screen.height >= 294 && tools.Screen.height < 320 || tools.Screen.height == 320) {
            rows = 4;
        }

        linesPerPage = 2;
        // Needs state.drawing images to be loaded already.
        bottomY = tools.Screen.height - state.drawing.images[0].getHeight() - 4;
        panelX = tools.Screen.width - (tools.Screen.width - 96) >> 1;
        panelY = 20;
        // Vertical stack below panelY: the board 20 px lower, the name bar 10 px below rows * 18,
        // then the box one font height plus 10 px lower. With 2 rows, boardY is 40 and descY is
        // 86.
        boardY = panelY + 20;
        descY = boardY + rows * 18 + 10;
        descBoxY = descY + 10 + Text.fontHeight;
        dialogTimer = 0;
        pageCount = 1;
        pageIndex = 0;
        desc = "";
        descWidth = tools.Screen.width - 48;
        descBoxHeight = bottomY - descBoxY - 4;
        // Centres two text lines in the box: a 60 px box with 16 px lines gives (60 - 32) >> 1 =
        // 14.
        descTextOffset = descBoxHeight - Text.lineHeight * linesPerPage >> 1;
    }

    /**
     * By their use in paint: 0 border tiles, 1 marked-cell tile, 2 cell image, 3 title image, 4
     * owned marker, 5 image beside the score.
     */
    private final void loadImages() {
        images = new Image[6];
        images[0] = Text.loadImage("/ui/22.png");
        images[1] = Text.loadImage("/pro/pro_he16.png");
        images[2] = Text.loadImage("/pro/wea_he16.png");
        images[3] = Text.loadImage("/ui/5.png");
        images[4] = Text.loadImage("/ui/cha.png");
        images[5] = Text.loadImage("/ui/21.png");
    }

    /**
     * Maps the cursor to 0 to 8 as slotIndex() does, with row 0 left unchanged. It then builds the
     * text as price, currency label, spaces and description, wrapped to descWidth - 8, and
     * recomputes the page count.
     */
    private final void showItem(int selection) {
        descLines = null;
        desc = null;
        System.gc();
        descLines = new Vector();
        if (selection >= cols && selection <= cols + 2) {
            selection = selection - (cols - 3);
        } else if (selection >= cols * 2 && selection <= cols * 2 + 2) {
            selection = selection - (cols - 3) * 2;
        }
        this.desc = new StringBuffer().append("价格：").append(GameScene2.itemStats.equipmentIdsAndValues[1][selection]).append("金")
                .append("   ").append(GameScene2.itemStats.equipmentDescriptions[selection]).toString();
        Text.wrapText(this.descLines, this.desc, descWidth - 8, 0);
        this.updatePageCount();
    }

    private void updatePageCount() {
        // Ceiling of lines over linesPerPage, and never less than 1: 5 lines at 2 per page give 3
        // pages, and 0 lines give 1.
        if (this.descLines.size() <= this.linesPerPage) {
            this.pageCount = 1;
        } else if (this.descLines.size() % this.linesPerPage == 0) {
            this.pageCount = this.descLines.size() / this.linesPerPage;
        } else {
            this.pageCount = this.descLines.size() / this.linesPerPage + 1;
        }

    }

    /**
     * Drops the images, the text and the scene reference, then requests garbage collection.
     */
    public final void release() {
        if (this.images != null) {
            for (int i = 0; i < this.images.length; ++i) {
                if (this.images[i] != null) {
                    this.images[i] = null;
                }
            }
            this.images = null;
        }

        this.desc = null;
        this.descLines = null;
        this.state = null;
        System.gc();
    }

    public final void onPointer(int x, int y) {
    }
}
