package unnamed;

import java.io.IOException;

import core.GameUtil;

/**
 * The "tcan" game of a table: the seats of the round and the images it has received. It opens over
 * the table, where the right soft key goes back.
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

    /** A frame of the round: the table's status again, its seats' scores as they now stand. */
    public void handlePacket(Packet packet) {
        try {
            this.showSlots(((TableStatus) GameUtil.decode(packet.getBytes(), TableStatus.class)).getSlots());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void start(TableStatus status, int round, GameState state) {
        this.status = status;
        this.round = round;
        this.state = state;
        this.title = "Ván " + round;
        this.showSlots(status.getSlots());
    }

    private void showSlots(TableSlot[] slots) {
        this.lines.removeAllElements();
        for (int i = 0; i < slots.length; i++) {
            this.addLine(slots[i].userId + ": " + slots[i].score);
        }
    }

    /** The table's refresh (33) reaches the round over it: the table does what it does for it. */
    public void refresh() {
        ((ChatScreen) this.previousScreen).onRefresh();
    }
}
