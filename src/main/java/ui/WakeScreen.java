/*
 * Loading screen shown between two other screens. advance() picks a random tip and wraps it to the
 * screen width. paint() draws a progress bar with that tip, or a single centred line. update()
 * runs the handover through GameCanvas's static prevScreen, nextScreen and currentScreen fields:
 * it releases the previous screen, then calls nextScreen.advance() once per frame until it returns
 * true, and then makes that screen current.
 */
package ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import abcd.GameCanvas;
import abcd.GameSettings;
import tools.Assets;
import tools.Text;

public final class WakeScreen extends Screen {
    private boolean introDone = false;
    private int tipIndex = 0;
    private Vector lines = null;
    boolean transitionReady = false;
    private int progress = 0;

    public WakeScreen(GameCanvas canvas) {
        this.host = canvas;
    }

    public final void release() {
        lines = null;
    }

    /**
     * Finishes in one call, so it always returns true; resetting progress and introDone restarts
     * the sequence that update() follows.
     */
    public final boolean advance() {
        progress = 0;
        tipIndex = Text.random(0, Assets.tips.length - 1);
        lines = null;

        lines = new Vector();
        Text.wrapText(lines, Assets.tips[tipIndex], tools.Screen.width, 0);

        introDone = false;
        return true;
    }

    public final void onKeyPressed(int keyCode) {
    }

    public final void onKeyReleased(int keyCode) {
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, tools.Screen.width, tools.Screen.height);

        if (GameSettings.selected == 0) {

            if (Assets.loadingFrame != null && Assets.loadingBar != null) {
                graphics.drawImage(Assets.loadingFrame, 2, tools.Screen.height - 107, 20);

                // empty bar, then the filled part clipped to the current progress
                for (int i = 0; i < 5; ++i) {
                    // The image is drawn 10 px above the clip strip, so the strip shows image rows
                    // 10 to 19; the second pass shows rows 0 to 9.
                    graphics.setClip(0, tools.Screen.height - 95, tools.Screen.width, 10);
                    graphics.drawImage(Assets.loadingBar, i * 68, tools.Screen.height - 95 - 10, 20);
                }
                for (int i = 0; i < 5; ++i) {
                    // The clip grows by a tenth of the screen width per progress step: at 240 px
                    // wide, progress 7 shows 168 px and progress 10 shows the full width.
                    graphics.setClip(0, tools.Screen.height - 95, tools.Screen.width / 10 * this.progress, 10);
                    graphics.drawImage(Assets.loadingBar, i * 68, tools.Screen.height - 95, 20);
                }
                graphics.setClip(0, 0, tools.Screen.width, tools.Screen.height);
            }
            if (this.lines != null) {
                graphics.setColor(-1);
                graphics.setFont(Text.font);

                for (int i = 0; i < this.lines.size(); ++i) {
                    graphics.drawString((String) this.lines.elementAt(i), 5,
                            tools.Screen.height - 83 + i * Text.lineHeight, 20);
                }
            }
        } else {
            graphics.setColor(-1);
            graphics.setFont(Text.font);
            // Anchor 17 is HCENTER|TOP, so the top centre of the text sits at the screen centre.
            graphics.drawString("哦，好像醒来了", tools.Screen.centerX, tools.Screen.centerY, 17);
        }
    }

    public final void update() {
        this.progress++;
        // The first time progress reaches 7, the previous screen is dropped before the next one
        // starts loading.
        if (this.progress == 7 && !this.introDone) {
            this.introDone = true;
            if (GameCanvas.prevScreen != null) {
                GameCanvas.prevScreen.release();
                GameCanvas.prevScreen = null;
            }
        } else {
            // wait here until the next screen has finished loading
            if (this.introDone && !this.transitionReady && GameCanvas.nextScreen != null
                    && GameCanvas.nextScreen.advance()) {
                this.transitionReady = true;
                return;
            }
            if (this.introDone && !this.transitionReady) {
                // Undoes this frame's increment, so progress holds at 7 while nextScreen is null
                // or still loading.
                --this.progress;
            } else if (this.introDone && this.transitionReady && this.progress >= 10) {
                // After the ready frame leaves progress at 8, two more updates bring it to 10 and
                // hand over.
                this.transitionReady = false;
                GameCanvas.currentScreen = GameCanvas.nextScreen;
                GameCanvas.nextScreen = null;
                // Value 1 selects the centred-text branch in paint(); resetting it to 0 makes
                // later loads draw the bar and tip.
                if (GameSettings.selected == 1) {
                    GameSettings.selected = 0;
                }
            }
        }
    }

    public final void onPointer(int x, int y) {
    }
}
