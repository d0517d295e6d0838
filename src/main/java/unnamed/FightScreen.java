package unnamed;

/**
 * The "tcan" game of a table: the seats of the round and the images it has received.
 */
public class FightScreen extends TextScreen {
    public ImageSlot imageSlot = new ImageSlot();
    private TableStatus status;
    private int round;
    private GameState state;

    public FightScreen() {
        super("");
    }

    public void setImageSlot(ImageSlot slot) {
        this.imageSlot = slot;
    }

    public void handlePacket(Packet packet) {
    }

    public void start(TableStatus status, int round, GameState state) {
        this.status = status;
        this.round = round;
        this.state = state;
        this.title = "Ván " + round;
        TableSlot[] slots = status.getSlots();
        this.lines.removeAllElements();
        for (int i = 0; i < slots.length; i++) {
            this.addLine(slots[i].userId + ": " + slots[i].score);
        }
    }

    public void refresh() {
    }
}
