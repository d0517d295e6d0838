package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import core.GameApp;
import core.GameScreen;

/**
 * A board challenge against another player, opened over the town map. The board plays the game;
 * the result panel shows how it ended. The right soft key on the result closes the board, which
 * then goes back to the town map.
 */
public class ChallengeScreen extends GameScreen {
    /** The challenge on show, for the images that arrive while it is open. */
    private static ChallengeScreen current;

    public GameBoard board = new GameBoard(false);
    private BattleResultPanel resultPanel;

    public ChallengeScreen() {
        current = this;
        this.previousScreen = GameApp.instance.getCurrentScreen();
    }

    public void init(ChallengeInfo info) {
        this.board.loadLevel(info.level);
    }

    public void setState(GameState state) {
        this.resultPanel = new BattleResultPanel();
        this.resultPanel.setResult(state);
    }

    public static void setImage(int id, Image image) {
        if (current != null && current.resultPanel != null) {
            current.resultPanel.setItemImage(image, id);
        }
    }

    public void update(int delta) {
        this.board.tick(delta);
    }

    public boolean handleKey(int key) {
        if (this.resultPanel == null) {
            return this.board.keyPressed(key);
        }
        this.resultPanel.handleKey(key);
        if (key == -64) {
            this.resultPanel = null;
            this.board.exitRequested = true;
            current = null;
        }
        return true;
    }

    public void paint(Graphics g, boolean full) {
        this.board.paint(g);
        if (this.resultPanel != null) {
            this.resultPanel.paint(g);
        }
    }
}
