package unnamed;

/**
 * The lobby the player returns to on leaving a room. loggedIn turns true once the connection's
 * keys have been exchanged again.
 */
public class LobbyScreen extends TextScreen {
    public boolean loggedIn;

    public LobbyScreen() {
        super("Sảnh");
    }
}
