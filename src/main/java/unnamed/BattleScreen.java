package unnamed;

/**
 * A friends screen ("Bạn bè") on the tab given by mode, under another name: the city's side menu
 * opens FriendScreen, which the server's friend packets reach. It shows its title; the right soft
 * key goes back.
 */
public class BattleScreen extends TextScreen {
    private final int mode;

    public BattleScreen(int mode) {
        super("Bạn bè");
        this.mode = mode;
    }
}
