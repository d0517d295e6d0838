/*
 * Runs the game's frame loop on its own thread and passes device events on to the screen currently
 * shown by GameApp. Each pass calls update with the milliseconds since the previous pass, forces a
 * repaint, then sleeps. Key events are translated into the game's key codes and go to the open
 * dialog if there is one, otherwise to the screen. Updates, key handling and painting all lock
 * GameApp.instance, the same lock GameApp.show takes. A screen change therefore never lands in the
 * middle of one of them.
 */
package core;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.BitmapFont;
import unnamed.FontUtil;

/**
 * The full-screen canvas. A loop updates the current screen with the time since the last frame
 * and paints it; the screen's menu and dialog are painted over it. Keys reach the dialog when one
 * is open, otherwise the screen, in the game's own key codes.
 */
public class GameCanvas extends Canvas implements Runnable {
    /**
     * The canvas size, which screens and dialogs read when laying themselves out; sizeChanged
     * keeps it up to date.
     */
    public static int width;
    public static int height;

    /**
     * The sleep after each frame, so a frame takes this long plus the time spent updating and
     * painting.
     */
    private static final int FRAME_MS = 50;
    private volatile boolean running = true;

    public GameCanvas() {
        this.setFullScreenMode(true);
        width = this.getWidth();
        height = this.getHeight();
    }

    public static Dialog createDialog(String message, GameScreen listener, String leftLabel, String leftCommand, String rightLabel, String rightCommand) {
        return new Dialog(message, listener, leftLabel, leftCommand, rightLabel, rightCommand);
    }

    public static Dialog createDialog(String message, GameScreen listener, String leftLabel, String leftCommand, String rightLabel, String rightCommand, int type) {
        return new Dialog(message, listener, leftLabel, leftCommand, rightLabel, rightCommand);
    }

    /** Draws the soft-key labels on a bar along the bottom: left, right, and centre (select). */
    public static void drawSoftKeys(Graphics g, String left, String right, String center) {
        BitmapFont font = FontUtil.mainFont;
        int barHeight = font.lineHeight() + 2;
        g.setClip(0, 0, width, height);
        g.setColor(0x202020);
        g.fillRect(0, height - barHeight, width, barHeight);
        font.drawString(g, left, 3, height - 1, Graphics.LEFT | Graphics.BOTTOM);
        font.drawString(g, right, width - 3, height - 1, Graphics.RIGHT | Graphics.BOTTOM);
        font.drawString(g, center, width / 2, height - 1, Graphics.HCENTER | Graphics.BOTTOM);
    }

    /** Turns a device key code into the game's: -1 up, -2 down, -4 left, -8 right, -16 select,
     * -32 and -64 the left and right soft keys, -128 delete; a typed character stays its code. */
    static int toGameKey(int keyCode) {
        // The device arrow codes -3 and -4 (left, right) become -4 and -8, so the four directions
        // are distinct bits. Codes -1 and -2 (up, down) stay as they are.
        switch (keyCode) {
            case -1: return -1;
            case -2: return -2;
            case -3: return -4;
            case -4: return -8;
            case -5: return -16;
            case -6: return -32;
            case -7: return -64;
            case -8: return -128;
            default: return keyCode;
        }
    }

    protected void keyPressed(int keyCode) {
        GameScreen screen = GameApp.instance.getCurrentScreen();
        if (screen == null) {
            return;
        }
        int key = toGameKey(keyCode);
        synchronized (GameApp.instance) {
            // A dialog captures every key, so the screen and its menu get none until the dialog is
            // closed.
            if (screen.dialog != null) {
                screen.dialog.handleKey(key);
            } else {
                screen.handleKey(key);
            }
        }
        this.repaint();
    }

    protected void keyRepeated(int keyCode) {
        // Held keys repeat as fresh presses, for example to keep scrolling a list.
        this.keyPressed(keyCode);
    }

    protected void keyReleased(int keyCode) {
        GameScreen screen = GameApp.instance.getCurrentScreen();
        if (screen != null) {
            synchronized (GameApp.instance) {
                screen.onKeyReleased(toGameKey(keyCode));
            }
        }
    }

    protected void sizeChanged(int w, int h) {
        width = w;
        height = h;
    }

    protected void paint(Graphics g) {
        GameScreen screen = GameApp.instance.getCurrentScreen();
        if (screen == null) {
            return;
        }
        synchronized (GameApp.instance) {
            // A RuntimeException while painting is printed and that frame is dropped.
            try {
                g.setColor(0x000000);
                g.fillRect(0, 0, width, height);
                screen.paint(g, true);
                // The clip is reset because the screen may leave a narrower one, which would cut
                // off the menu and dialog painted on top.
                g.setClip(0, 0, width, height);
                screen.paintMenu(g);
                Dialog dialog = screen.dialog;
                if (dialog != null) {
                    dialog.paint(g);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public void run() {
        long last = System.currentTimeMillis();
        // running is checked once per pass, so after stop the loop ends at the start of the next
        // frame.
        while (this.running) {
            long now = System.currentTimeMillis();
            GameScreen screen = GameApp.instance.getCurrentScreen();
            if (screen != null) {
                synchronized (GameApp.instance) {
                    try {
                        // The delta comes from the wall clock, usually a little over FRAME_MS. If
                        // a frame is slow, the next delta is larger by the same amount.
                        screen.update((int) (now - last));
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
            last = now;
            this.repaint();
            // Waits until the paint has finished before sleeping, so updates and paints take
            // turns.
            this.serviceRepaints();
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                // An interrupt ends the loop, just as stop does.
                return;
            }
        }
    }

    void stop() {
        this.running = false;
    }
}
