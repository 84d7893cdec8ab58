/*
 * Shows a four-row scrolling list of twelve titled entries whose appearance depends on the static
 * entryStates array, plus a dialog that pages through one entry's wrapped description. layout()
 * computes all box geometry from the screen size, loads a marker image and recounts entries with a
 * nonzero state, so it has to run before paint draws a proper box. handleKey drives a two-state
 * machine. In state 0 the keys move the selection, and -5 or -6 opens state 1 after loadLines
 * wraps the text into pages. In state 1 those keys page forward, and the break paths return to
 * state 0. paint draws the frame, then the header with the list or title, then the dialog when it
 * is open.
 */
package elements;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import abcd.GameSettings;
import tools.Text;
import tools.KeyMapper;
import tools.Screen;
import tools.Assets;
import ui.game.GameScene2;

public final class QuestListScreen {
	// Select
    public int selectedIndex = 0;
    private int boxHeight = 0;
    private int rowHeight = 0;
    private int listX = 17;
    private int listY = 0;
    private int boxX = 0;
    private int boxY = 0;
    private int entryCount = 0;
    private int topIndex = 0;
    private int visibleRows = 4;
    private int wrapWidth = 0;
    private int textOffsetY = 0;
    private int cursorRow = 0;
    private Vector lines = null;
    /**
     * Width of the number column, measured from a two-digit sample.
     */
    private int labelWidth = Text.stringWidth("88");
    public boolean detailOpen = false;
    /**
     * linesPerPage is set by layout and pageCount by loadLines; subIndex is the open description's
     * current page, cycling from 0 to pageCount - 1.
     */
    private int linesPerPage = 2;
    public int pageCount = 1;
    private int subIndex = 0;
    /**
     * Each row holds a title at index 0, shown in the list and dialog header, and a description at
     * index 1 that loadLines wraps.
     */
    public final String[][] entries = new String[][]{
        {"\u9001\u4fe1\u7ed9\u533b\u751f", "\u82ad\u8bfa\u4e9a\u7684\u5973\u513f\u8389\u8389\u4e9a\u5f97\u4e86\u975e\u5e38\u4e25\u91cd\u7684\u75c5\uff0c\u82ad\u8bfa\u4e9a\u9ebb\u70e6\u4e9a\u7279\u9c81\u627e\u5230\u6cd5\u96f7\u4e9a\u533b\u751f\uff0c\u5e76\u4e14\u628a\u4fe1\u4ea4\u7ed9\u4ed6\u3002\u6cd5\u96f7\u4e9a\u533b\u751f\u7684\u8bca\u7597\u6240\u5c31\u5728\u5979\u5bb6\u7684\u4e0a\u9762\u3002"},
        {"\u53d6\u5f97\u8bb8\u53ef", "\u6cd5\u96f7\u4e9a\u533b\u751f\u88ab\u56f0\u5728\u62c9\u65af\u6c40\u59ae\u5e9f\u5751\u4e86\uff0c\u8fdb\u5165\u5e9f\u5751\u9700\u8981\u6709\u957f\u8001\u7684\u8bb8\u53ef\uff0c\u6551\u4eba\u8981\u7d27\uff0c\u4e8b\u4e0d\u5b9c\u8fdf\uff0c\u627e\u5230\u957f\u8001\u53d6\u5f97\u8bb8\u53ef\u3002"}, 
        {"\u8425\u6551\u533b\u751f", "\u5f97\u5230\u4e86\u52a0\u5185\u5c14\u957f\u8001\u7684\u8bb8\u53ef\uff0c\u73b0\u5728\u53ef\u4ee5\u524d\u5f80\u62c9\u65af\u6c40\u59ae\u5e9f\u5751\u6551\u4eba\u4e86\uff0c\u51fa\u53d1\u4e4b\u524d\u6700\u597d\u88c5\u5907\u597d\u6b66\u5668\uff0c\u7136\u540e\u518d\u51fa\u53d1\u3002\uff08\u4efb\u52a1\u63a8\u8350\u7b49\u7ea74\u7ea7\uff09"}, 
        {"\u5f52\u8fd8\u4e66\u7c4d", "\u5728\u62c9\u65af\u6c40\u59ae\u5e9f\u5751\u91cc\u67095\u5ea7\u5723\u57df\uff0c\u5206\u522b\u4f9b\u5949\u7740\u516d\u4f4d\u795e\u5b98\uff0c\u542c\u8bf4\u628a6\u672c\u4f0a\u82cf\u4e4b\u4e66\u5f52\u8fd8\u56de\u53bb\uff0c\u4f1a\u5f97\u5230\u4e0d\u53ef\u601d\u8bae\u7684\u529b\u91cf\uff0c\u4e5f\u8bb8\u80fd\u89e3\u91ca\u4e3a\u4ec0\u4e48\u6765\u5230\u8fd9\u513f\u7684\u4e00\u5207\uff0c\u628a\u4e66\u5f52\u8fd8\u56de\u53bb\u5427\u3002"},
        {"\u5bfb\u627e\u94c1\u77ff", "\u56e0\u4e3a\u6076\u9b54\u7684\u539f\u56e0\uff0c\u6ca1\u6709\u4eba\u6562\u53bb\u62c9\u65af\u6c40\u59ae\u5e9f\u5751\u91c7\u77ff\u4e86\uff0c\u9053\u5177\u5e97\u8001\u677f\u6770\u591a\u5f97\u77e5\u4e9a\u7279\u9c81\u8981\u53bb\u5e9f\u5751\u7684\u6d88\u606f\uff0c\u5e0c\u671b\u4ed6\u80fd\u5e26\u56de\u4e00\u4e9b\u94c1\u77ff\u77f3\uff0c\u4ed6\u4f1a\u7ed9\u4e88\u4e30\u539a\u7684\u5956\u52b1\u3002"}, 
        {"\u7f8e\u5473\u7684\u82f9\u679c", "\u53ef\u7231\u7684\u8389\u8389\u4e9a\u9001\u7ed9\u4e86\u4e9a\u7279\u9c81\u4e00\u4e2a\u751c\u7f8e\u7684\u82f9\u679c\uff0c\u771f\u662f\u4e0d\u820d\u5f97\u5403\u5462\uff0c\u5148\u7559\u7740\u5427\u3002"}, 
        {"\u5bfb\u627e\u9e64\u5634\u9504", "\u627e\u5230\u6cd5\u96f7\u4e9a\u533b\u751f\u4e86\uff0c\u4f46\u662f\u5c71\u5d29\u628a\u8def\u5c01\u4e86\u8d77\u6765\uff0c\u9700\u8981\u627e\u5230\u4e00\u628a\u9e64\u5634\u9504\u628a\u77f3\u5934\u79fb\u5f00\uff0c\u77ff\u6d1e\u91cc\u5e94\u8be5\u8fd8\u6709\u80fd\u4f7f\u7528\u7684\u9e64\u5634\u9504\u5427\uff0c\u53bb\u627e\u627e\u770b\u3002"}, 
        {"\u5bfb\u627e\u836f\u6750", "\u6cd5\u96f7\u4e9a\u533b\u751f\u770b\u5230\u4fe1\u4ee5\u540e\u975e\u5e38\u7126\u6025\uff0c\u4e0d\u8fc7\u5c71\u5d29\u4e2d\u4ed6\u53d7\u4e86\u4f24\u4e0d\u80fd\u53bb\u5bfb\u627e\u841d\u59b2\u7684\u679c\u5b9e\u548c\u585e\u5c14\u897f\u8fbe\u4e4b\u82b1\uff0c\u6240\u4ee5\u4ed6\u9ebb\u70e6\u4e9a\u7279\u9c81\u5e2e\u5fd9\u5bfb\u627e\u3002\u841d\u59b2\u7684\u679c\u5b9e\u4ee5\u524d\u662f\u5728\u5c71\u9876\u7684\u5e9f\u589f\u9644\u8fd1\u624d\u80fd\u627e\u5230\u3002\u81f3\u4e8e\u585e\u5c14\u897f\u8fbe\u4e4b\u82b1\u53ea\u5f00\u5728\u6ca1\u6709\u9633\u5149\u7684\u5730\u65b9\u3002\u6d1e\u7a74\u7684\u6df1\u5904\u597d\u8c61\u5c31\u6709\u3002"}, 
        {"\u9001\u836f", "\u597d\u4e0d\u5bb9\u6613\u627e\u5230\u4e86\u841d\u59b2\u7684\u679c\u5b9e\u548c\u585e\u5c14\u897f\u8fbe\u4e4b\u82b1\uff0c\u836f\u5df2\u7ecf\u505a\u6210\u4e86\uff0c\u53ef\u4ee5\u9001\u53bb\u7ed9\u82ad\u8bfa\u4e9a\u4e86\uff0c\u6551\u4eba\u7684\u611f\u89c9\u771f\u597d\u3002"}, 
        {"\u5bfb\u627e\u65b0\u7ebf\u7d22", "\u5c71\u5d29\u7684\u5173\u7cfb\u6709\u4e00\u5904\u5723\u57df\u65e0\u6cd5\u8fdb\u5165\u4e86\uff0c\u5728\u6751\u4e2d\u8be2\u95ee\u4e00\u4e0b\u6751\u6c11\u770b\u770b\uff0c\u6709\u6ca1\u6709\u5176\u4ed6\u7ebf\u7d22\u3002"}, 
        {"\u90aa\u6076\u4e4b\u94c3", "\u5728\u6d1e\u4e2d\u5b58\u653e\u7740\u5b9d\u7269\u90aa\u6076\u4e4b\u94c3\u94db\uff0c\u627e\u627e\u770b\u80fd\u4e0d\u80fd\u627e\u5230\u3002"}, 
        {"\u5f15\u5bfc\u7684\u5377\u8f74", "\u5168\u90e8\u628a\u4e66\u5f52\u8fd8\u56de\u53bb\uff0c\u5f97\u5230\u4e86<\u5f15\u5bfc\u7684\u5377\u8f74>\uff0c\u628a\u4ed6\u5e26\u5230\u4f4d\u4e8e\u7a46\u591a\u5229\u4e9a\u5e9f\u589f\u7684\u5973\u795e\u50cf\u90a3\u91cc\u770b\u770b\u4f1a\u53d1\u751f\u4ec0\u4e48\u3002"}
    };
    public static int unlockedCount = 0;
    /**
     * Per-entry state read by the drawing code: 0 shows "???" and a message box, 1 the title in
     * the normal colour, 2 the title in grey plus the marker image in the detail view. It is
     * static, so every instance shares it.
     */
    public static int[] entryStates = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private int state = 0;
    private Image image = null;
    
    /**
     * The scene argument is not stored; all geometry comes from layout().
     */
    public QuestListScreen(GameScene2 gs) {
    }
    
    /**
     * The frame fills the box first, and the dialog is drawn last so it sits on top of the list.
     */
    public final void paint(Graphics g) {
        this.drawFrame(g);
        this.drawCounter(g);
         if (this.state == 1) {
            this.drawDialog(g);
         }
    }
    
    public final void handleKey(int key) {
            // Keys are mapped by KeyMapper first, so the cases compare mapped codes.
            switch (key = KeyMapper.mapKey(key)) {
                case -6:
				case -5: {
                        
                    // The description is wrapped before the state changes, so lines and pageCount
                    // are ready when drawDialog first runs.
                    if (this.state == 0) {
                            this.loadLines();
                            this.detailOpen = true;
                            this.state = 1;
                            return;
                        } else if (this.state == 1) {
                            // In the dialog, an entry with a nonzero state advances one page and
                            // wraps: with pageCount 3, subIndex goes 0, 1, 2, 0. For a state 0
                            // entry the break reaches the reset below and closes the dialog.
                            if (entryStates[this.selectedIndex] != 0) {
                                this.subIndex = ++this.subIndex > this.pageCount - 1 ? 0 : this.subIndex;
                            } else {
                                break;
                            }
                        }
                    return; //Confirm (finish)
                }   
                case -2:
                case -4: {
                    if (this.state == 0) {
                        // With twelve entries topIndex tops out at 8 (entryCount - 4). From entry
                        // 11 with cursorRow 3 and topIndex 8, down wraps to entry 0 and resets
                        // both to 0; otherwise the list scrolls while the cursor is on the last
                        // row, or the cursor moves down.
                        this.selectedIndex = ++this.selectedIndex > this.entryCount - 1 ? 0 : this.selectedIndex;
                        if (this.cursorRow == 3 && this.topIndex == this.entryCount - 1 - 3) {
                            this.cursorRow = 0;
                            this.topIndex = 0;
                            return;
                        }
                        if (this.cursorRow == 3 && this.topIndex < this.entryCount - 1 - 3) {
                            ++this.topIndex;
                            return;
                        }
                        if (this.cursorRow < 3) {
                            ++this.cursorRow;
                            return;
                        }
                    }
                    return; //Move selection down
                }
                case -7: {
                        
                    // In the list this clears the detail state, drops the wrapped lines and sets
                    // GameScene2.mode to 8; in the dialog it breaks to the shared reset.
                    if (this.state == 0) {
                            this.detailOpen = false;
                            this.lines = null;
                            GameScene2.mode = 8;
                        return;
                    } else if (this.state != 1) {
                        return;
                    }
                    break;
                }
                case -3: 
                case -1:{ 
                    if (this.state == 0) {
                         // Mirrors moving down: entry 0 at the top wraps to the last entry with
                         // cursorRow 3 and topIndex entryCount - 4; otherwise the cursor moves up,
                         // or on row 0 the list scrolls up.
                         this.selectedIndex = --this.selectedIndex < 0 ? this.entryCount - 1 : this.selectedIndex;
                        if (this.cursorRow == 0 && this.topIndex == 0) {
                            this.cursorRow = 3;
                            this.topIndex = this.entryCount - 1 - 3;
                            return;
                        }
                        if (this.cursorRow > 0) {
                            --this.cursorRow;
                            return;
                        }
                        if (this.cursorRow == 0 && this.topIndex > 0) {
                            --this.topIndex;
                            return;
                        }
                    }
                    return; //Move selection up
                }  
                default:
                    return;
                 
            }
            
    // Reached only through the breaks above; closing here resets paging, so the next opening
    // starts on page 0.
    this.detailOpen = false;
    this.state = 0;
    this.subIndex = 0;
    this.pageCount = 1;
            
    }
    
    private void drawFrame(Graphics g) {
        g.setColor(0x000000);
        // Three nested fills make a black edge, a brown band and a black interior inset 5 px; each
        // width subtracts twice its inset so the box stays horizontally centred.
        g.fillRect(this.boxX, this.boxY, Screen.width - this.boxX * 2, this.boxHeight + 10);
        g.setColor(0x9D8364);
        g.fillRect(this.boxX + 2, this.boxY + 2, Screen.width - (this.boxX + 2) * 2, this.boxHeight + 6);
        g.setColor(0x000000);
        g.fillRect(this.boxX + 5, this.boxY + 5, Screen.width - (this.boxX + 5) * 2, this.boxHeight);
        g.setColor(0xD2B182);
        
            g.drawRect(this.boxX + 6, this.boxY + 6, Screen.width - (this.boxX + 5) * 2 - 3, this.boxHeight - 3);
            g.setColor(0xD2B182);
            // Divider under the header line; listY begins just below it.
            g.fillRect(this.boxX + 8, this.boxY + 10 + Text.lineHeight, Screen.width - (this.boxX + 5) * 2 - 6, 2);
        
    }
    
    private void drawEntryList(Graphics g) {
        g.setColor(0x1E4F17);
        g.fillRect(this.listX, this.listY + this.cursorRow * this.rowHeight, Screen.width - (this.boxX + 5) * 2 - 5, this.rowHeight);
        int i = this.topIndex;
        // Draws visibleRows entries from topIndex; handleKey keeps topIndex at most entryCount -
        // 4, so i stays inside entries and entryStates.
        while (i < this.visibleRows + this.topIndex) {
            g.setColor(0xD2B182);
            // Numbers are shown 1-based, and titles start labelWidth + 4 px to the right of them.
            g.drawString("" + (i + 1), this.listX + 2, this.listY + this.textOffsetY + (i - this.topIndex) * this.rowHeight, 20);
            switch (entryStates[i]) {
                case 0: {
                    g.setColor(0xD2B182);
                    g.drawString("???", this.listX + this.labelWidth + 4, this.listY + this.textOffsetY + (i - this.topIndex) * this.rowHeight, 20);
                    break;
                }
                case 1: {
                    g.setColor(0xD2B182);
                    g.drawString(this.entries[i][0], this.listX + this.labelWidth + 4, this.listY + this.textOffsetY + (i - this.topIndex) * this.rowHeight, 20);
                    break;
                }
                case 2: {
                    g.setColor(0x737373);
                    g.drawString(this.entries[i][0], this.listX + this.labelWidth + 4, this.listY + this.textOffsetY + (i - this.topIndex) * this.rowHeight, 20);
                    break;
                }
            }
            ++i;
        }
    }
    
    private void drawCounter(Graphics g) {
        // In the dialog, a state 0 entry still shows the list and counter behind the message box;
        // other states replace them with the entry title as the header.
        if (this.detailOpen) {
            g.setColor(0xFFFFFF);
            g.setFont(Text.font);
        if (entryStates[this.selectedIndex] == 0) {
            this.drawEntryList(g);
        g.setColor(0xE0E91A);
        // Pads the count to two digits: 5 gives " 05/12" after the label, and 10 gives " 10/12".
        if (unlockedCount < 10) {
            g.drawString(Assets.questLabels[0] + " 0" + unlockedCount + "/" + entryStates.length, Screen.centerX, this.boxY + 8, 17);
        } else {
            g.drawString(Assets.questLabels[0] + " " + unlockedCount + "/" + entryStates.length, Screen.centerX, this.boxY + 8, 17);
        }
        } else {
                
                g.setColor(0xE0E91A);
                g.drawString(entries[this.selectedIndex][0], Screen.centerX, this.boxY + 8, 17);
                if (entryStates[this.selectedIndex] == 2 && this.image != null) {
                    // Anchor 40 is BOTTOM|RIGHT, so the image's lower-right corner meets the
                    // corner of the inner rectangle drawn by drawFrame.
                    g.drawImage(this.image, this.boxX + 6 + Screen.width - (this.boxX + 5) * 2 - 3, this.boxY + 6 + this.boxHeight - 3, 40);
                }
            }
        } else {
            this.drawEntryList(g);
            
            g.setColor(0xE0E91A);
            g.setFont(Text.font);
        if (unlockedCount < 10) {
            g.drawString(Assets.questLabels[0] + " 0" + unlockedCount + "/" + entryStates.length, Screen.centerX, this.boxY + 8, 17);
        } else {
            g.drawString(Assets.questLabels[0] + " " + unlockedCount + "/" + entryStates.length, Screen.centerX, this.boxY + 8, 17);
        }    
        }
    }
    
    private void drawDialog(Graphics g) {
        if (this.detailOpen) {
            switch (entryStates[this.selectedIndex]) {
                case 0: {
                    Text.drawMessageBox(g, "尚未接受", Screen.centerX, this.listY + this.textOffsetY + this.rowHeight, 0x9D8364, 0xD2B182, 0, -1, 0, 0);
                    return;
                }
                case 1:
                case 2: {
                    // lines is null before the first opening and after release() or the -7 key in
                    // the list.
                    if (this.lines == null) return;
                    // Shows page subIndex of the wrapped description, linesPerPage lines at a
                    // time, starting 5 px inside the list area.
                    Text.drawLines(g, this.lines, this.listX + 5, this.listY, this.wrapWidth, this.linesPerPage, this.subIndex, 0);
                    return;
                }
            }
        }
    }
    
    private void loadLines() {
        // The old vector is dropped and System.gc is called before allocating, so the previous
        // description can be reclaimed first.
        this.lines = null;
        System.gc();
        this.lines = new Vector();
        // Text is wrapped 4 px narrower than wrapWidth as a margin; pageCount then follows from
        // the line count and linesPerPage.
        Text.wrapText(this.lines, this.entries[this.selectedIndex][1], this.wrapWidth - 4, 0);
        this.pageCount = Text.countPages(this.lines.size(), this.linesPerPage);
    }
    
    public final void release() {
        this.lines = null;
        this.image = null;
        System.gc();
    }

    /**
     * Counts entries with a nonzero state from zero each time, capped at entryStates.length, the
     * total shown beside it in the header.
     */
    public static final void countUnlocked() {
        unlockedCount = 0;
        int i = 0;
        while (i < entryStates.length) {
            if (entryStates[i] != 0) {
                unlockedCount++;
                if (unlockedCount > entryStates.length) {
                    unlockedCount = entryStates.length;
                }
            }
            ++i;
        }
    }
    
    //Cfg
    public final void layout() {
        
        this.visibleRows = 4;
		
        // Row height depends on screen height: 300 px or more gives 40, 204 to 240 gives 25, and
        // other heights keep the previous rowHeight and boxHeight. With rowHeight 25 and a 16 px
        // line, boxHeight is 100 + 16 + 10 = 126.
        if (Screen.height >= 300) {
            
            this.rowHeight = 40;
            this.boxHeight = this.rowHeight * this.visibleRows + Text.lineHeight + 10;
            
        } else if (Screen.height >= 204 && Screen.height <= 240) {
            
            this.rowHeight = 25;
            this.boxHeight = this.rowHeight * this.visibleRows + Text.lineHeight + 10;
            
        }
        
        this.boxX = 10;
        // Centres the box vertically in GameSettings.viewHeight minus 12 px.
        this.boxY = (GameSettings.viewHeight - this.boxHeight - 12) >> 1;
        this.listX = this.boxX + 7;
        this.listY = this.boxY + 10 + 3 + Text.lineHeight;
        this.entryCount = this.entries.length;
        // Centres text vertically in a row, floored at 0 when the line is taller than the row.
        this.textOffsetY = (this.rowHeight - Text.lineHeight) >> 1;
        if (this.textOffsetY < 0) {
            this.textOffsetY = 0;
        }
        // Lines that fit in the four-row area; in the example above, 100 / 16 gives 6 per page.
        this.linesPerPage = (this.rowHeight * this.visibleRows) / Text.lineHeight;
        // Inner box width minus a 5 px margin and the number column; on a 240 px screen that is
        // 205 - labelWidth.
        this.wrapWidth = Screen.width - (this.boxX + 5) * 2 - 5 - this.labelWidth;
        
            // Reloaded on every layout call; release() sets it back to null.
            this.image = Text.loadImage("/ui/chuo.png");
       
        
        QuestListScreen.countUnlocked();
    }
}
