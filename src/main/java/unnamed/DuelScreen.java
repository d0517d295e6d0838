package unnamed;

/**
 * The "beatup" game of a table: two players, the gold at stake, and the scores as they come. It
 * opens over the table, where the right soft key goes back.
 */
public class DuelScreen extends TextScreen {
    public ImageSlot imageSlot = new ImageSlot();
    private BeatUpInfo info;
    private int round;
    private GameState state;

    public DuelScreen() {
        super("");
    }

    public void start(BeatUpInfo info, int round, GameState state) {
        this.info = info;
        this.round = round;
        this.state = state;
        this.title = "Ván " + round + ": " + info.stake + "G";
        this.addLine(info.firstId + " - " + info.secondId);
    }

    public void onScore(int first, int userId, int second) {
        this.addLine(userId + ": " + first + " / " + second);
    }
}
