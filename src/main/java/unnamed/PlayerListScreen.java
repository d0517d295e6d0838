package unnamed;

/**
 * The players of a table, opened from the table's screen.
 */
public class PlayerListScreen extends TextScreen {

    public PlayerListScreen() {
        super("Người chơi");
    }

    public void setSeats(SeatInfo[] seats) {
        this.setLines(seats);
    }
}
