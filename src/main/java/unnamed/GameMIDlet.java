package unnamed;

import javax.microedition.midlet.MIDlet;

import core.GameApp;

/**
 * The game as a MIDlet: loads the images, opens the login form and starts the game loop. The
 * serverHost property, when set, names the game server.
 */
public class GameMIDlet extends MIDlet {
    private GameApp game;

    protected void startApp() {
        if (this.game != null) {
            return;
        }
        String host = this.getAppProperty("serverHost");
        if (host != null) {
            ServerConfig.serverHost = host;
        }
        this.game = new GameApp(this);
        ImageLoader.loadAll();
        GameSession.chatPanel = new ChatPanel();
        this.game.show(new HomeScreen());
        this.game.start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
