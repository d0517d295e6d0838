package unnamed;

/**
 * The lobby the player returns to on leaving a room. It connects anew; loggedIn turns true once
 * the connection's keys have been exchanged again, and the lobby then logs in again, which brings
 * the city as after the login form.
 */
public class LobbyScreen extends TextScreen {
    public boolean loggedIn;

    public LobbyScreen() {
        super("Sảnh");
    }

    public void onShow() {
        this.loading = true;
        new ConnectThread(this).start();
    }

    public void update(int delta) {
        if (this.loggedIn) {
            this.loggedIn = false;
            GameSession.pendingLogin = false;
            Auth.login();
        }
    }
}
