/*
 * Draws a help screen: each render clears the screen and draws a title bar with two animated
 * arrows, then picks a page body from sceneIndex. Scenes 0 to 2 pass the supplied line vector to
 * Text.drawLines. Scene 3 draws either a bar legend with callouts or an icon table, chosen by
 * pageOffset. layoutForScreen sets the per-width sizes and the title width that the drawing reads.
 * tick advances the arrow offsets that drawTitle reads, so calling it between renders animates the
 * arrows.
 */
package elements;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tools.Text;
import tools.Screen;
import tools.SpriteDrawer;
import tools.Assets;

public final class HelpPanel {
    /**
     * itemWidth is subtracted from Screen.centerX to give the legend's left edge, and itemHeight
     * is added to the band top to place the first bar row; both are set per screen width in
     * layoutForScreen.
     */
    private int itemWidth = 0; //图例横向偏移
    private int itemHeight = 0; //图例纵向偏移

    private int textWidth = 0; //标题文字宽度
    private int leftArrowOffset = 0; //左箭头偏移
    private int rightArrowOffset = 0; //右箭头偏移
    private int barLength = 20; //图例条长度
	
	public HelpPanel() {
        this.layoutForScreen();
    }
	
	//Render elements at runtime
    public final void render(Graphics g, int sceneIndex, Vector pageLines, int totalRows, int currentPage, 
	int panelWidth, int panelHeight, int pageOffset, 
	Image helpTexBg, Image lineBoxH, Image lineBoxV, Image arrowBox, Image legendTex, Image zhezhao, Image iconInfo, Image iconBox) {
        
		// The title is drawn before the null check, so a null pageLines or an unhandled sceneIndex
		// still gives a cleared screen with the title bar.
		drawTitle(g, sceneIndex); //Add title bar
        
		//Render help page
		if (pageLines != null) {
            switch (sceneIndex) {
                case 0:
				case 1: {
                    Text.drawLines(g, pageLines, totalRows, currentPage, panelWidth, panelHeight, pageOffset, 0);
                    return;
                }
                case 2: {
                    Text.drawLines(g, pageLines, totalRows, currentPage, panelWidth, panelHeight, pageOffset, 1);
                    return;
                }
                case 3: {
                    // In scene 3 pageOffset acts as a page selector: 0 draws the bar legend, 1 the
                    // icon table, and any other value draws nothing below the title.
                    switch (pageOffset) {
                        case 0: {
                            this.drawSidePanel(g, helpTexBg, lineBoxH, lineBoxV, arrowBox, legendTex);
                            return;
                        }
                        case 1: {
                            this.drawInfoPanel(g, zhezhao, iconInfo, iconBox);
                            return;
                        }
                    }
                    return;
                }
            }
        }	
    }

	//Animation of panel
    public final void tick() {
        // leftArrowOffset steps 0, -1 ... -5 and wraps back to 0, and rightArrowOffset steps 0, 1 ... 5 and wraps
        // to 0. Both cycles last six ticks, so the two arrows move outward in step.
        this.leftArrowOffset = --this.leftArrowOffset < -5 ? 0 : this.leftArrowOffset; //Update left arrow animation offset at -5 frame
        this.rightArrowOffset = ++this.rightArrowOffset > 5 ? 0 : this.rightArrowOffset; //Update right arrow animation offset at 5th frame
			//rightArrowOffset +1, max limit 5
			//leftArrowOffset -1, min limit -5
    }
	
	//私有函数区
	private final void drawTitle(Graphics g, int sceneIndex) { //标题绘制
        g.setColor(0x000000); //清屏颜色
        g.fillRect(0, 0, Screen.width, Screen.height); //清屏
        g.setColor(0x1E4F17); //标题栏颜色
        g.fillRect(7, 7, Screen.width - 14, Text.lineHeight); //填充标题底色
		
        g.setColor(0xE2B964); //标题文字颜色
        g.setFont(Text.font); //标题字体
        // Anchor 17 is TOP|HCENTER, so the title is centred on Screen.centerX; sceneIndex must be
        // a valid index into Assets.helpTitles.
        g.drawString(Assets.helpTitles[sceneIndex], Screen.centerX, 10, 17); //绘制当前的标题
		
		//标题的箭头
        Text.drawArrow(g, Screen.centerX - (this.textWidth >> 1) - 4 + this.leftArrowOffset, 10 + (Text.fontHeight >> 1), 0); //左箭头，
        Text.drawArrow(g, Screen.centerX + (this.textWidth >> 1) + 4 + this.rightArrowOffset, 10 + (Text.fontHeight >> 1), 1); //右箭头
    }
    private final void drawSidePanel(Graphics g, Image helpTexBg, Image lineBoxH, Image lineBoxV, Image arrowBox, Image legendTex) {//绘制作用图例
		
        // On a 240 px screen, centerX 120 and itemWidth 52 give buttonOffsetX 68 and barX 88; the
        // band is centred vertically on the height of lineBoxH.
        int buttonOffsetX = Screen.centerX - this.itemWidth;
        int buttonOffsetY = Screen.centerY - (lineBoxH.getHeight() >> 1);
		
        g.setClip(0, buttonOffsetY, Screen.width, lineBoxH.getHeight());//设置裁剪
        g.drawImage(lineBoxH, 0, buttonOffsetY, 20); //绘制菜单背景
        g.setClip(0, 0, Screen.width, Screen.height);
		
		/////
        int barX = buttonOffsetX + 20;
        int barY = buttonOffsetY + this.itemHeight;
       
        // Frames 0 and 1 of arrowBox are 20 by 13 cells placed 18 px apart, one per bar row; barX
        // starts 20 px to their right so the strips follow them.
        SpriteDrawer.drawFrame(g, arrowBox, 0, 20, 13, buttonOffsetX, barY);
	    SpriteDrawer.drawFrame(g, arrowBox, 1, 20, 13, buttonOffsetX, barY + 18);
		
        Text.drawStrip(g, lineBoxV, 0, barX, barY, 4, 13, this.barLength); //水平线绘制
        Text.drawStrip(g, lineBoxV, 1, barX, barY + 18, 4, 13, this.barLength); //水平线绘制
		
        // Bar lengths are in 4 px segments. With barLength 20 they are 17, 19 and 16 segments,
        // i.e. 68, 76 and 64 px, using texture rows 0, 1 and 2.
        drawBars(g, this.barLength - 3, barX + 2, barY + 2, legendTex, 4, 4, 0);
        drawBars(g, this.barLength - 1, barX + 2, barY + 7, legendTex, 4, 4, 1);
        drawBars(g, this.barLength - 4, barX + 2, barY + 20, legendTex, 4, 4, 2);
		
		g.setColor(0x29303D);//外框颜色
		
		//外框
        g.fillRect(0, buttonOffsetY + lineBoxH.getHeight() - 3, Screen.width, 3); //下边框
		g.setColor(0x666666);//中间颜色
		g.fillRect(1, buttonOffsetY + lineBoxH.getHeight() - 2, Screen.width - 2, 1);//中边框
		g.setColor(0xE49B2E);//小框背景颜色
        g.fillRect(0, buttonOffsetY + lineBoxH.getHeight() - 3, 45, 3); //小框
		g.setColor(0xffff00);//小框内线颜色
		g.fillRect(1, buttonOffsetY + lineBoxH.getHeight() - 2, 43, 1);//小框内线

		//图例标注
        int labelY = buttonOffsetY - 10;
        // Each callout pairs a label with a point on the legend; labels 0 to 4 and 9 are used
        // here, while 5 to 8 belong to the info page.
        Text.drawCallout(g, Assets.helpLabels[0], buttonOffsetX + 10, barY, buttonOffsetX - 5,  labelY + 12,   1, 0xffffffff, -1);
        Text.drawCallout(g, Assets.helpLabels[1], buttonOffsetX,  barY + 18, buttonOffsetX - 15,  labelY - Text.lineHeight + 12, 1, 0xff00ff, -1);
        Text.drawCallout(g, Assets.helpLabels[2], barX + 5,  barY + 2,  barX + 10, labelY + Text.lineHeight + 12, 1, 0x00ff00, -1);
        Text.drawCallout(g, Assets.helpLabels[3], barX + 25, barY + 10, barX + 30, barY + 10 + Text.lineHeight,     2, 0x0000ff, -1);
        Text.drawCallout(g, Assets.helpLabels[4], barX + 5,  barY + 23, barX - 20, barY + 8 + (Text.lineHeight * 2), 2, 0xff0000, -1);
		
        Text.drawCallout(g, Assets.helpLabels[9], barX - 40, buttonOffsetY + lineBoxH.getHeight() - 1,  barX - 30, barY + 8 + (Text.lineHeight * 3), 2, 0xFFE0F0, -1);
		
		
        SpriteDrawer.drawFrame(g, helpTexBg, 6, 29, 15, 0, Screen.height - 15);
    }
    /**
     * Draws len cells of splitW by splitH from one texture row. The first cell uses texture column
     * 0, middle cells column splitW and the last cell column 2*splitW, giving a start, a repeated
     * body and an end. Each cell is clipped to itself, and the image is shifted by frameX and
     * index*splitH so only that cell shows. Cells advance a fixed 4 px (i<<2), matching the splitW
     * of 4 that the callers pass. With len 3 and distX 90 the cells are at 90, 94 and 98; len 1
     * draws only the start cell, and len 0 draws nothing.
     */
    private static void drawBars(Graphics g, int len, int distX, int distY, Image legendTex, int splitW, int splitH, int index) { // 条状图画法
        int frameX = 0;
        int curOffsetX = 0;
        for (int i = 0; i < len; ++i) {
            if (i == 0) {
                //Set clip
                curOffsetX = distX;
                frameX = 0;
				
				g.setClip(curOffsetX, distY, splitW, splitH); //clip to one segment
                
                g.drawImage(legendTex, curOffsetX - frameX, distY - index * splitH, 0);//Draw tex
            } else if (i < len - 1) {
                //Set clip
                curOffsetX = distX + (i << 2);
                frameX = splitW;
				
                g.setClip(curOffsetX, distY, splitW, splitH); //clip to one segment
                
                g.drawImage(legendTex, curOffsetX - frameX, distY - index * splitH, 0);//Draw tex
            } else {
                //Set clip
                curOffsetX = distX + (i << 2);
                frameX = splitW * 2;
				
                g.setClip(curOffsetX, distY, splitW, splitH); //clip to one segment
                
                g.drawImage(legendTex, curOffsetX - frameX, distY - index * splitH, 0);//Draw tex
            }
        }
        g.setClip(0, 0, Screen.width, Screen.height);
    }
    private static void drawInfoPanel(Graphics g, Image zhezhao, Image iconInfo, Image iconBox) {
        
        // Addition binds tighter than the shift, so this is (label width + 70) / 2, which centres
        // a row made of the label plus 70 px of icons and numbers.
        int panelOffsetX = Screen.centerX - (Text.stringWidth(Assets.helpLabels[5]) + 70 >> 1); //Script length plus icon length, over 2 = panel offset x
        int panelOffsetY = 0;
        panelOffsetY = Screen.width == 240 ? Screen.centerY - 45 : 50; //Panel offset y
        // On a 240 px width iconInfo is drawn whole; other widths cut it into four 9 by 9 frames
        // stacked 23 px apart, the row pitch used by the rest of the table.
        if (Screen.width == 240) {
            g.drawImage(iconInfo, panelOffsetX + 5, panelOffsetY, 20);
        } else {
            for (int i = 0; i < 4; ++i) {
                SpriteDrawer.drawFrame(g, iconInfo, i, 9, 9, panelOffsetX + 5, panelOffsetY + 14 + i * 23);
            }
        }
        for (int j = 0; j < 4; ++j) {
            g.drawImage(zhezhao, panelOffsetX + 30, panelOffsetY + 16 + j * 23, 20);
        }
        Text.drawNumber(g, iconBox, 6, 7, panelOffsetX + 70, panelOffsetY + 17, 21);
        Text.drawNumber(g, iconBox, 6, 7, panelOffsetX + 70, panelOffsetY + 17 + 23, 18);
        Text.drawNumber(g, iconBox, 6, 7, panelOffsetX + 70, panelOffsetY + 17 + 46, 2);
        Text.drawNumber(g, iconBox, 6, 7, panelOffsetX + 70, panelOffsetY + 17 + 69, 1290);
        
        g.setColor(16777215);
		
        g.drawString(Assets.helpLabels[5], panelOffsetX + 80, panelOffsetY + 7,  20);
        g.drawString(Assets.helpLabels[6], panelOffsetX + 80, panelOffsetY + 7 + 23, 20);
        g.drawString(Assets.helpLabels[7], panelOffsetX + 80, panelOffsetY + 7 + 46, 20);
        g.drawString(Assets.helpLabels[8], panelOffsetX + 80, panelOffsetY + 7 + 69, 20);
    }
	
	//Cfg
	public final void layoutForScreen() {
			
        this.leftArrowOffset = 0;
        this.rightArrowOffset = 0;
        // drawTitle spaces its arrows by the width of this one fixed string for every scene.
        this.textWidth = Text.stringWidth("\u6e38\u620f\u5e2e\u52a9");
			
			// Widths 176, 208 and 240 get their own sizes; any other width keeps the current
			// values (initially 0, 0 and 20). With width 176 the three legend bars have 8, 10 and
			// 7 cells.
			switch (Screen.width) {
				case 176: {

					this.itemWidth = 32;
					this.itemHeight = 23;
					this.barLength = 11;
					return;
				}
				case 240: {

					this.itemWidth = 52;
					this.itemHeight = 30;
					this.barLength = 20;
					return;
				}
				case 208: {

					this.itemWidth = 42;
					this.itemHeight = 23;
					this.barLength = 16;
				}
		}
	}
}
