/*
 * Shows the bag inventory as a grid of item slots with a movable cursor, plus a title and a paged
 * description for the selected slot. Setup runs through show() in one call or advance() in stages:
 * load images, compute layout from the screen size, then wrap the selected item's text; layout
 * must come before wrapping because the wrap width comes from descWidth. Key presses move the
 * cursor, use or equip the item, refresh the text or leave the screen. update() drives the
 * debounce counter and page rotation that onKeyPressed and paint read.
 */
package ui.game;

import abcd.GameCanvas;
import abcd.GameSettings;
import elements.GameState;
import ui.Screen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemPanel2 extends Screen {
	/**
	 * Counts update() calls; onKeyPressed resets it, so it also sets when the next description
	 * page appears.
	 */
	public int tick = 0;
	/**
	 * Scroll offsets, in 18-pixel cells, of the slot grid on 176- and 208-wide screens; viewX
	 * stays in 0..1 and viewY in 0..2.
	 */
	private int viewX = 0;
	private int viewY = 0;
	/**
	 * On-screen cursor cell on the small layouts; stepX stays in 0..5 and stepY in 0..1, so stepY
	 * + viewY is the selected row.
	 */
	private int stepX = 0;
	private int stepY = 0;
	public int pageCount = 1;
	public int pageIndex = 0;
	public GameScene2 scene = null;
	public Image[] images = null;
	public Vector lines = null;
	public String description = null;
	public int selected = 0;
	private int footerY = 0;
	private int panelX = 0;
	private int panelY = 0;
	private int gridX = 0;
	private int descX = 0;
	private int gridBoxX = 0;
	private int gridY = 0;
	private int titleY = 0;
	private int descY = 0;
	/**
	 * Defaults that apply only when layout() matches no supported width or height.
	 */
	private int columns = 10;
	private int rows = 5;
	private int linesPerPage = 0;
	private int descWidth = 0;
	private int descHeight = 0;
	private int textInset = 0;
	/**
	 * Zero hides the notice; activate() sets it to 1 and drawToast() counts it up.
	 */
	private int toastTimer = 0;

	public ItemPanel2(GameCanvas canvas, GameScene2 owner) {
		this.scene = owner;
	}

	public final void show() {
		this.loadImages();
		this.layout();
		if (GameState.lookup(this.selected, 10) != -1) {
			this.showItem(this.selected);
		}

	}

	/**
	 * Runs one setup stage per call from the inherited step counter: stage 1 loads images, 2 lays
	 * out, 3 wraps the selected item's text. Other stages only advance the counter, and the call
	 * that finds step 7 returns true without advancing.
	 */
	public final boolean advance() {
		switch(this.step) {
		case 1:
			this.loadImages();
			break;
		case 2:
			this.layout();
			break;
		case 3:
			if (GameState.lookup(this.selected, 10) != -1) {
				this.showItem(this.selected);
			}
			break;
		case 7:
			return true;
		}

		++this.step;
		return false;
	}

	public final void update() {
		// A page turn first happens at tick 20, and every 20 ticks after; pageIndex wraps to 0
		// after the last page, so a one-page text stays at 0.
		if (this.tick > 5 && this.tick % 20 == 0) {
			++this.pageIndex;
			this.pageIndex = this.pageIndex > this.pageCount - 1 ? 0 : this.pageIndex;
		}

		// Wraps the counter so it cannot overflow during a long stay.
		if (++this.tick > 100000) {
			this.tick = 0;
		}

	}

	public final void paint(Graphics g) {
		// The draw order matters: slots go first, then the cursor, then drawFrame paints
		// background over slot images scrolled outside the grid box, and the borders and text are
		// drawn on top.
		g.setColor(GameSettings.colorPalette[6]);
		g.fillRect(0, 0, tools.Screen.width, tools.Screen.height);
		this.drawSlots(g);
		this.drawCursor(g);
		this.drawFrame(g);
		this.drawCorners(g);
		this.drawPanels(g);
		this.drawDescription(g);
		this.drawLines(g);
		this.drawToast(g);
	}

	public final void onKeyPressed(int keyCode) {
		int key = tools.KeyMapper.mapKey(keyCode);
		// Ignores keys that arrive fewer than two updates after the last accepted one. Resetting
		// tick also delays the next page turn.
		if (this.tick >= 2) {
			this.tick = 0;
			switch(key) {
			case -5:
				this.activate();
				break;
			case -4:
			case -3:
			case -2:
			case -1:
				this.moveCursor(key);
			}

			// Runs for every accepted key, including activation and movement, so the description
			// follows the new selection.
			this.handleAction(key);
		}
	}

	public final void onPointer(int x, int y) {
	}

	public final void onKeyReleased(int keyCode) {
	}

	/**
	 * Moves selected within rows of 7 slots, wrapping horizontally within the row and vertically
	 * by 21 slots. On the 176-wide layout, 6 of the 7 columns are visible, so stepX and viewX
	 * scroll the view. On the 176 and 208 layouts, 2 rows are visible and stepY and viewY scroll.
	 */
	private final void moveCursor(int direction) {
		if (direction == -3) {
			if (tools.Screen.width == 176) {
				// Only true when selected is at the start of a row. For example, 7 becomes 14 and
				// then drops to 13, the end of the same row.
				if (this.selected <= this.selected / 7 * 7) {
					this.selected = 7 * (this.selected / 7 + 1);
				}

				--this.selected;
				// Moving left from the leftmost cell with no scroll wraps to the last cell and
				// scrolls one column, matching the jump to the row's end.
				if (this.stepX == 0 && this.viewX == 0) {
					this.stepX = 5;
					this.viewX = 1;
					return;
				}

				if (this.stepX == 0 && this.viewX > 0) {
					--this.viewX;
					return;
				}

				if (this.stepX > 0) {
					--this.stepX;
					return;
				}
				return;
			}

			// On the wider layouts, columns is 7 after layout(), so this wraps within the same
			// 7-slot rows that drawSlots uses.
			if (this.selected <= this.selected / columns * columns) {
				this.selected = columns * (this.selected / columns + 1);
			}

			--this.selected;
			return;
		}

		if (direction == -4) {
			if (tools.Screen.width == 176) {
				// True only for the last slot of a row. For example, 13 becomes 6 and then 7, the
				// first slot of that row.
				if (this.selected >= 7 * (this.selected / 7 + 1) - 1) {
					this.selected = 7 * (this.selected / 7) - 1;
				}

				++this.selected;
				if (this.stepX == 5 && this.viewX == 1) {
					this.stepX = 0;
					this.viewX = 0;
					return;
				}

				if (this.stepX == 5 && this.viewX < 1) {
					++this.viewX;
					return;
				}

				if (this.stepX < 5) {
					++this.stepX;
					return;
				}
				return;
			}

			if (this.selected >= columns * (this.selected / columns + 1) - 1) {
				this.selected = columns * (this.selected / columns) - 1;
			}

			++this.selected;
			return;
		}

		if (direction == -1) {
			if (tools.Screen.width != 176 && tools.Screen.width != 208) {
				// From the top row, this jumps three rows down. For example, with 7 columns, slot
				// 2 becomes 23.
				if (this.selected - columns < 0) {
					this.selected += columns * 3;
				} else {
					this.selected -= columns;
				}
				return;
			}

			// On the two-row layouts, moving up from row 0 goes to row 3. Setting stepY 1 and
			// viewY 2 shows rows 2 and 3, with the cursor on row 3.
			this.selected = this.selected - 7 >= 0 ? this.selected - 7 : this.selected + 21;
			if (this.stepY == 0 && this.viewY == 0) {
				this.stepY = 1;
				this.viewY = 2;
				return;
			}

			if (this.stepY == 0 && this.viewY > 0) {
				--this.viewY;
				return;
			}

			if (this.stepY > 0) {
				--this.stepY;
				return;
			}
			return;
		}

		if (direction == -2) {
			if (tools.Screen.width != 176 && tools.Screen.width != 208) {
				// Wraps back three rows only when the slot below would run past bagSlots.
				if (this.selected + columns < GameState.bagSlots.length) {
					this.selected += columns;
				} else {
					this.selected -= columns * 3;
				}
				return;
			}

			this.selected = this.selected + 7 < GameState.bagSlots.length ? this.selected + 7 : this.selected - 21;
			// Moving down from row 3 wraps to row 0, so the view resets to the top with no scroll.
			if (this.stepY == 1 && this.viewY == 2) {
				this.stepY = 0;
				this.viewY = 0;
				return;
			}

			if (this.stepY == 1 && this.viewY < 2) {
				++this.viewY;
				return;
			}

			if (this.stepY < 1) {
				++this.stepY;
				return;
			}
		}

	}

	/**
	 * Acts only on an occupied slot. Each special item consumes one unit through useItem and has
	 * no effect if that returns false. Any other item marks the slot index, not the item id, in
	 * equipment[5], which drawCursor then outlines.
	 */
	private void activate() {
		int itemId;
		if ((itemId = GameState.lookup(this.selected, 10)) != -1) {
			if (itemId == 79) {
				if (!GameState.useItem(79, 1)) {
					return;
				}

				GameState.hp = GameState.maxHp;
				return;
			}

			if (itemId == 83) {
				// Item 83 also needs slot 7 to be occupied; without it, only the notice is shown
				// and nothing is consumed.
				if (GameState.lookup(7, 10) == -1) {
					this.toastTimer = 1;
					return;
				}

				if (!GameState.useItem(83, 1)) {
					return;
				}

				GameState.mp = GameState.maxMp;
				return;
			}

			if (itemId == 80) {
				if (!GameState.useItem(80, 1)) {
					return;
				}

				// Resets the screen mode and level to 0 and then has the owning scene enter scene
				// 0.
				GameSettings.screenMode = 0;
				GameSettings.level = 0;
				this.scene.enterScene(0);
				return;
			}

			if (itemId == 40) {
				if (!GameState.useItem(40, 1)) {
					return;
				}

				// Items 40 to 43 each raise one stat and count that use in upgrades[0] to
				// upgrades[3].
				GameState.attack += 5;
				GameState.upgrades[0]++;
				return;
			}

			if (itemId == 41) {
				if (!GameState.useItem(41, 1)) {
					return;
				}

				GameState.defense += 5;
				GameState.upgrades[1]++;
				return;
			}

			if (itemId == 42) {
				if (!GameState.useItem(42, 1)) {
					return;
				}

				GameState.maxHp += 10;
				GameState.upgrades[2]++;
				return;
			}

			if (itemId == 43) {
				if (!GameState.useItem(43, 1)) {
					return;
				}

				GameState.maxMp += 10;
				GameState.upgrades[3]++;
				return;
			}

			GameState.equipment[5] = this.selected;
		}

	}

	private void handleAction(int key) {
		// Any key except the activation key rewraps the selected item's text from the first page,
		// so a cursor move shows the new item.
		if (key != -5 && GameState.lookup(this.selected, 10) != -1) {
			this.pageIndex = 0;
			this.showItem(this.selected);
		}

		// Key -7 leaves the panel. It clears the selection and scroll so the next opening starts
		// at slot 0 with no scroll, and it resets GameScene2.mode and menuIndex.
		if (key == -7) {
			this.tick = 0;
			GameScene2.mode = 0;
			this.selected = 0;
			this.viewX = 0;
			this.viewY = 0;
			this.stepX = 0;
			this.stepY = 0;
			GameScene2.menuIndex = 0;
		}

	}

	private void drawCorners(Graphics g) {
		// Edge tiles go first along the top row and the footerY row, then down both sides; the
		// four corner tiles are drawn last so they cover the edge ends.
		tools.SpriteDrawer.drawTile(g, this.images[0], 0, 2, 48, 16, 16, 0);
		tools.SpriteDrawer.drawTile(g, this.images[0], 0, 3, 64, 16, 64, 0);
		tools.SpriteDrawer.drawTile(g, this.images[0], 0, 2, 48, 16, 128, 0);
		tools.SpriteDrawer.drawTile(g, this.images[0], 0, 3, 64, 16, 176, 0);
		tools.SpriteDrawer.drawTile(g, this.images[0], 0, 2, 48, 16, 16, this.footerY);
		tools.SpriteDrawer.drawTile(g, this.images[0], 0, 3, 64, 16, 64, this.footerY);
		tools.SpriteDrawer.drawTile(g, this.images[0], 0, 2, 48, 16, 128, this.footerY);
		tools.SpriteDrawer.drawTile(g, this.images[0], 0, 3, 64, 16, 176, this.footerY);
		tools.SpriteDrawer.drawTile(g, this.images[0], 2, 0, 16, 32, 0, 16);
		tools.SpriteDrawer.drawTile(g, this.images[0], 3, 0, 16, 48, 0, 48);
		tools.SpriteDrawer.drawTile(g, this.images[0], 2, 0, 16, 32, 0, 96);
		tools.SpriteDrawer.drawTile(g, this.images[0], 3, 0, 16, 48, 0, 128);
		tools.SpriteDrawer.drawTile(g, this.images[0], 2, 0, 16, 32, 0, 176);
		tools.SpriteDrawer.drawTile(g, this.images[0], 3, 0, 16, 48, 0, 208);
		int rightX = tools.Screen.width - 16;
		tools.SpriteDrawer.drawTile(g, this.images[0], 2, 0, 16, 32, rightX, 16);
		tools.SpriteDrawer.drawTile(g, this.images[0], 3, 0, 16, 48, rightX, 48);
		tools.SpriteDrawer.drawTile(g, this.images[0], 2, 0, 16, 32, rightX, 96);
		tools.SpriteDrawer.drawTile(g, this.images[0], 3, 0, 16, 48, rightX, 128);
		tools.SpriteDrawer.drawTile(g, this.images[0], 2, 0, 16, 32, rightX, 176);
		tools.SpriteDrawer.drawTile(g, this.images[0], 3, 0, 16, 48, rightX, 208);
		tools.SpriteDrawer.drawTile(g, this.images[0], 0, 0, 16, 16, 0, 0);
		tools.SpriteDrawer.drawTile(g, this.images[0], 1, 0, 16, 16, rightX, 0);
		tools.SpriteDrawer.drawTile(g, this.images[0], 0, 1, 16, 16, 0, this.footerY);
		tools.SpriteDrawer.drawTile(g, this.images[0], 1, 1, 16, 16, rightX, this.footerY);
	}

	private final void drawToast(Graphics g) {
		// Each paint while the timer is above zero draws the notice and advances the timer.
		// Starting from 1, the box stays up for 15 paints and is then hidden.
		if (this.toastTimer > 0) {
			g.setColor(14858596);
			g.setFont(tools.Text.font);
			tools.Text.drawMessageBox(g, tools.Assets.notices[6], tools.Screen.centerX, tools.Screen.centerY, 10322788, 13808002, 0, 16776960, 4, 0);
			++this.toastTimer;
			if (this.toastTimer > 15) {
				this.toastTimer = 0;
			}
		}

	}

	private final void drawFrame(Graphics g) {
		// Only the scrolling layouts need masking. The rectangles cover everything above, below,
		// left and right of the grid box, using the same size that drawSlots fills.
		if (tools.Screen.width == 176 || tools.Screen.width == 208) {
			int frameBottom = this.gridY + this.rows * 19 + 2;
			int frameRight = this.gridBoxX + this.columns * 18 + 4;
			g.setColor(GameSettings.colorPalette[6]);
			g.fillRect(0, 0, tools.Screen.width, this.gridY);
			g.fillRect(0, frameBottom, tools.Screen.width, tools.Screen.height - frameBottom);
			g.fillRect(0, 0, this.gridBoxX, tools.Screen.height);
			g.fillRect(frameRight, 0, tools.Screen.width - frameRight, tools.Screen.height);
		}

	}

	private void drawPanels(Graphics g) {
		g.setColor(GameSettings.colorPalette[9]);
		// The header bar is screen width minus 96 wide, starting at panelX, which is 48.
		g.fillRect(this.panelX, this.panelY, tools.Screen.width - 96, 15);
		g.setColor(GameSettings.colorPalette[7]);
		g.drawRect(this.panelX, this.panelY, tools.Screen.width - 96, 15);
		g.setColor(GameSettings.colorPalette[8]);
		g.drawRect(this.panelX + 1, this.panelY + 1, tools.Screen.width - 96 - 2, 13);
		// Limits drawing to a 52 by 13 window. Shifting images[3] 39 pixels left shows only the
		// slice of the image that falls inside it.
		g.setClip(tools.Screen.centerX - 26, this.panelY + 1, 52, 13);
		g.drawImage(this.images[3], tools.Screen.centerX - 26 - 39, this.panelY + 1, 20);
		g.setClip(0, 0, tools.Screen.width, tools.Screen.height);
		int gridWidth = this.columns * 18;
		// The two-row layout outlines the box at gridBoxX with the same height as the slot fill;
		// the other layouts use gridX and a box two pixels shorter.
		if (this.rows == 2) {
			g.setColor(GameSettings.colorPalette[7]);
			g.drawRect(this.gridBoxX, this.gridY, gridWidth + 4, this.rows * 19 + 2);
			g.setColor(GameSettings.colorPalette[8]);
			g.drawRect(this.gridBoxX + 1, this.gridY + 1, gridWidth + 2, this.rows * 19);
		} else {
			g.setColor(GameSettings.colorPalette[7]);
			g.drawRect(this.gridX, this.gridY, gridWidth + 4, this.rows * 19);
			g.setColor(GameSettings.colorPalette[8]);
			g.drawRect(this.gridX + 1, this.gridY + 1, gridWidth + 2, this.rows * 19 - 2);
		}

	}

	private void drawDescription(Graphics g) {
		// The title box is sized by a fixed string's width, not by the current item's title.
		int titleWidth = tools.Text.stringWidth("\u897f\u5355\u901a\u9053\u5973\u5b69");
		int titleX = tools.Screen.centerX - (titleWidth >> 1);
		g.setColor(GameSettings.colorPalette[9]);
		g.fillRect(titleX - 1, this.titleY, titleWidth + 2, tools.Text.fontHeight + 2);
		g.setColor(GameSettings.colorPalette[7]);
		g.drawRect(titleX - 1, this.titleY, titleWidth + 2, tools.Text.fontHeight + 2);
		g.setColor(GameSettings.colorPalette[8]);
		g.drawRect(titleX, this.titleY + 1, titleWidth, tools.Text.fontHeight);
		g.setColor(GameSettings.colorPalette[9]);
		g.fillRect(this.descX, this.descY, this.descWidth, this.descHeight);
		g.setColor(GameSettings.colorPalette[7]);
		g.drawRect(this.descX, this.descY, this.descWidth, this.descHeight);
		g.setColor(GameSettings.colorPalette[8]);
		g.drawRect(this.descX + 1, this.descY + 1, this.descWidth - 2, this.descHeight - 2);
	}

	private void drawCursor(Graphics g) {
		int originX = this.gridBoxX + 2;
		int originY = this.gridY + 2;
		// Outlines the equipped slot at its 7-per-row grid cell, shifted by the same scroll as the
		// slot images.
		if (GameState.equipment[5] != -1) {
			elements.Drawing.drawBorder(g, GameSettings.colorPalette[16], GameSettings.colorPalette[17]);
			// Offset by viewX and viewY, the same as the slot images.
			g.drawRect(originX + 1 + GameState.equipment[5] % 7 * 18 - this.viewX * 18, originY + 1 + GameState.equipment[5] / 7 * 18 - this.viewY * 18, 16, 16);
		}

		// Draws the selection cursor in white (setColor ignores the high byte of -1). On 176-wide
		// screens it uses the on-screen step cell, on 208 the column from selected and the row
		// from stepY, and on 240 both from selected. Other widths draw no cursor.
		g.setColor(-1);
		if (tools.Screen.width == 176) {
			g.drawRect(originX + this.stepX * 18, originY + this.stepY * 18, 18, 18);
		} else if (tools.Screen.width == 208) {
			g.drawRect(originX + this.selected % this.columns * 18, originY + this.stepY * 18, 18, 18);
		} else if (tools.Screen.width == 240) {
			g.drawRect(originX + this.selected % this.columns * 18, originY + this.selected / this.columns * 18, 18, 18);
		}

	}

	/**
	 * Clears the grid box, then draws every occupied slot, including ones scrolled out of the box;
	 * drawFrame masks those afterwards.
	 */
	private void drawSlots(Graphics g) {
		g.setColor(GameSettings.colorPalette[9]);
		g.fillRect(this.gridBoxX, this.gridY, this.columns * 18 + 4, this.rows * 19 + 2);
		int originX = this.gridBoxX + 2;
		int originY = this.gridY + 2;
		for (int slot = 0; slot < GameState.bagSlots.length; ++slot) {
			int row = slot / 7;
			int col = slot % 7;
			int itemId;
			if ((itemId = GameState.bagSlots[slot]) != -1) {
				// images[1] is drawn from the grid origin but clipped to the slot's 18-pixel cell,
				// so each slot shows the part of the sheet at its own grid position.
				g.setClip(originX + col * 18 - this.viewX * 18, originY + row * 18 - this.viewY * 18, 18, 18);
				g.drawImage(this.images[1], originX - this.viewX * 18, originY - this.viewY * 18, 20);
				g.setClip(0, 0, tools.Screen.width, tools.Screen.height);
				// Slots 17 and 21 show the coin and gem totals, and slots 23 to 26 show
				// stackCounts[0] to [3]. Each count appears only when it is above zero.
				if (slot == 17) {
					if (GameState.coins > 0) {
						tools.Text.drawNumber(g, this.images[2], 6, 7, originX + col * 18 + 16 - this.viewX * 18, originY + row * 18 + 17 - this.viewY * 18, GameState.coins);
					}
				} else if (slot == 21) {
					if (GameState.gems > 0) {
						tools.Text.drawNumber(g, this.images[2], 6, 7, originX + col * 18 + 16 - this.viewX * 18, originY + row * 18 + 17 - this.viewY * 18, GameState.gems);
					}
				} else if ((slot == 23 || slot == 24 || slot == 25 || slot == 26) && GameState.stackCounts[slot - 23] > 0) {
					tools.Text.drawNumber(g, this.images[2], 6, 7, originX + col * 18 + 16 - this.viewX * 18, originY + row * 18 + 17 - this.viewY * 18, GameState.stackCounts[slot - 23]);
				}
			}
		}

	}

	private void drawLines(Graphics g) {
		if (GameState.lookup(this.selected, 10) != -1) {
			g.setColor(14858596);
			g.setFont(tools.Text.font);
			g.drawString(GameScene2.itemStats.itemTitles[this.selected], tools.Screen.centerX, this.titleY + 2, 17);
			int textX = this.descX + 4;
			int textY = this.descY + this.textInset;
			if (this.lines != null) {
				g.setColor(14858596);
				// Clips to linesPerPage lines, so only the current page shows.
				g.setClip(textX, textY, this.descWidth - 2, tools.Text.lineHeight * this.linesPerPage);

				for (int lineIndex = 0; lineIndex < this.lines.size(); ++lineIndex) {
					g.drawString((String)this.lines.elementAt(lineIndex), textX, textY + 1 + lineIndex * tools.Text.lineHeight - this.pageIndex * tools.Text.lineHeight * this.linesPerPage, 20);
				}

				g.setClip(0, 0, tools.Screen.width, tools.Screen.height);
			}
		}

	}

	private void layout() {
		if (tools.Screen.width == 176) {
			this.columns = 6;
			this.gridX = tools.Screen.centerX - (this.columns * 18 >> 1);
			// Shift binds after subtraction, so this is (width - (width - 64)) >> 1, which is 32.
			// In the same way, descX is 24 and panelX is 48.
			this.gridBoxX = tools.Screen.width - (tools.Screen.width - 64) >> 1;
		} else if (tools.Screen.width == 208 || tools.Screen.width == 240) {
			this.columns = 7;
			this.gridX = tools.Screen.centerX - (this.columns * 18 >> 1);
			this.gridBoxX = this.gridX;
		}

		// Two visible rows for heights 204 to 240 and four for 294 to 320. Other heights keep the
		// previous value of rows.
		if (tools.Screen.height >= 204 && tools.Screen.height <= 240) {
			this.rows = 2;
		} else if (tools.Screen.height >= 294 && tools.Screen.height < 320 || tools.Screen.height == 320) {
			this.rows = 4;
		}

		this.linesPerPage = 2;
		this.descX = tools.Screen.width - (tools.Screen.width - 48) >> 1;
		// Needs the owning scene's images to be loaded, because the footer height comes from them.
		this.footerY = tools.Screen.height - this.scene.drawing.images[0].getHeight() - 4;
		this.panelX = tools.Screen.width - (tools.Screen.width - 96) >> 1;
		this.panelY = 20;
		this.gridY = this.panelY + 20;
		this.titleY = this.gridY + this.rows * 18 + 10;
		this.descY = this.titleY + 10 + tools.Text.fontHeight;
		this.pageCount = 1;
		this.pageIndex = 0;
		this.description = "";
		this.descWidth = tools.Screen.width - 48;
		this.descHeight = this.footerY - this.descY - 4;
		// Centres the two text lines vertically in the description box.
		this.textInset = this.descHeight - tools.Text.lineHeight * this.linesPerPage >> 1;
		this.viewX = 0;
		this.viewY = 0;
		this.stepX = 0;
		this.stepY = 0;
		this.toastTimer = 0;
	}

	private void loadImages() {
		// Slot 1 is taken from the scene rather than loaded here.
		this.images = new Image[4];
		this.images[0] = tools.Text.loadImage("/ui/22.png");
		this.images[1] = this.scene.drawing.images[9];
		this.images[2] = tools.Text.loadImage("/ui/55.png");
		this.images[3] = tools.Text.loadImage("/ui/5.png");
	}

	private void showItem(int index) {
		// Drops the old text before the collection runs so its memory can be reclaimed, then wraps
		// the new text 8 pixels narrower than the box.
		this.lines = null;
		this.description = null;
		System.gc();
		this.lines = new Vector();
		this.description = GameScene2.itemStats.itemInfo[index];
		tools.Text.wrapText(this.lines, this.description, this.descWidth - 8, 0);
		this.updatePageCount();
	}

	private void updatePageCount() {
		// This is ceiling division with a minimum of one page. For example, 5 lines at 2 per page
		// give 3 pages, and no lines give 1.
		if (this.lines.size() <= this.linesPerPage) {
			this.pageCount = 1;
		} else if (this.lines.size() % this.linesPerPage == 0) {
			this.pageCount = this.lines.size() / this.linesPerPage;
		} else {
			this.pageCount = this.lines.size() / this.linesPerPage + 1;
		}
	}

	/**
	 * Drops images, text and the owner reference. After this call, show() and layout() can no
	 * longer reach scene, so the instance cannot be reopened.
	 */
	public final void release() {
		if (this.images != null) {
			for (int idx = 0; idx < this.images.length; ++idx) {
				if (this.images[idx] != null) {
					this.images[idx] = null;
				}
			}

			this.images = null;
		}

		this.description = null;
		this.lines = null;
		this.scene = null;
		System.gc();
	}
}
