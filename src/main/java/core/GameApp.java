package core;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The running game: the MIDlet, the canvas, and the screen on show. It is its own navigator, so
 * every accessor below returns this same object.
 */
public class GameApp {
    public static GameApp instance;
    public static GameApp app;
    public static GameApp screens;

    private final MIDlet midlet;
    private final GameCanvas canvas;
    private volatile GameScreen current;

    public GameApp(MIDlet midlet) {
        this.midlet = midlet;
        instance = app = screens = this;
        this.canvas = new GameCanvas();
        Display.getDisplay(midlet).setCurrent(this.canvas);
    }

    /** Starts the loop that updates and paints the current screen. */
    public void start() {
        new Thread(this.canvas).start();
    }

    public GameApp getNavigator() {
        return this;
    }

    public GameApp getScreenManager() {
        return this;
    }

    public GameApp getScreens() {
        return this;
    }

    public GameApp getDisplay() {
        return this;
    }

    public GameApp getStack() {
        return this;
    }

    /** Replaces the screen on show; there is no history, a screen keeps its own previousScreen. */
    public void show(GameScreen screen) {
        synchronized (this) {
            this.current = screen;
            screen.onShow();
        }
    }

    public void push(GameScreen screen) {
        this.show(screen);
    }

    public GameScreen getCurrentScreen() {
        return this.current;
    }

    public GameScreen getCurrent() {
        return this.current;
    }

    public GameScreen top() {
        return this.current;
    }

    public MIDlet getMidlet() {
        return this.midlet;
    }

    /** Asks the canvas to repaint the screen on show now, not at the next frame. */
    public void refresh() {
        this.canvas.repaint();
    }

    public void exit() {
        this.canvas.stop();
        this.midlet.notifyDestroyed();
    }
}
