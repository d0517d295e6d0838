package core;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

import unnamed.CardDetailPanel;
import unnamed.ChatMessage;
import unnamed.GameSession;
import unnamed.Menu;
import unnamed.MenuItem;
import unnamed.OverlayPanel;

/**
 * A screen of the game. The canvas calls update and paint each frame and hands it the keys while
 * no dialog is open. The left soft key opens the screen's menu, if it has one; a pick reaches the
 * menu listener's onMenuSelect.
 */
public class GameScreen implements CommandListener {
    public Dialog dialog;
    public boolean loading;
    public GameScreen previousScreen;
    public CardDetailPanel cardPanel;
    public OverlayPanel overlay;

    private Menu menu;
    private GameScreen menuListener = this;

    public void onShow() {
    }

    public void paint(Graphics g, boolean full) {
    }

    public void update(int delta) {
    }

    /** Returns true when the key was used: by the open menu, or -32 opening the menu. */
    public boolean handleKey(int key) {
        if (this.menu != null && this.menu.open) {
            MenuItem picked = this.menu.handleKey(key);
            if (picked != null) {
                this.menuListener.onMenuSelect(new InputListener(picked));
            }
            return true;
        }
        if (key == -32 && this.menu != null) {
            this.menu.show();
            return true;
        }
        return false;
    }

    public boolean onKeyReleased(int key) {
        return false;
    }

    /**
     * The command of a dialog button; "close" closes the dialog, "update" (the server's new-version
     * notice) opens GameSession.updateUrl and ends the game, as the login form does.
     */
    public void onCommand(String command, Object[] args) {
        if ("close".equals(command)) {
            this.dialog = null;
        }
        if ("update".equals(command)) {
            this.dialog = null;
            try {
                GameApp.instance.getMidlet().platformRequest(GameSession.updateUrl);
                GameApp.instance.exit();
            } catch (ConnectionNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void onMenuSelect(InputListener event) {
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    public void setMenuListener(GameScreen listener) {
        this.menuListener = listener;
    }

    public void setListener(CommandListener listener) {
        this.menuListener = (GameScreen) listener;
    }

    /** The table the screen is about: the one the player has joined (packet 9). */
    public ChatMessage getChatMessage() {
        return GameSession.host;
    }

    public GameScreen getPreviousScreen() {
        return this.previousScreen;
    }

    public void setPreviousScreen(GameScreen screen) {
        this.previousScreen = screen;
    }

    void paintMenu(Graphics g) {
        if (this.menu != null && this.menu.open) {
            this.menu.paint(g);
        }
    }

    /** Paints the overlay panel of the screen on show, if it has one. */
    public static void paintOverlay(Graphics g) {
        GameScreen screen = GameApp.instance.getCurrentScreen();
        if (screen != null && screen.overlay != null) {
            screen.overlay.paint(g);
        }
    }
}
