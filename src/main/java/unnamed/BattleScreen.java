package unnamed;

/**
 * The friends screen the city's side menu opens ("Bạn bè"), on the tab given by mode. It shows
 * its title; the right soft key goes back.
 */
public class BattleScreen extends TextScreen {
    private final int mode;

    public BattleScreen(int mode) {
        super("Bạn bè");
        this.mode = mode;
    }
}
