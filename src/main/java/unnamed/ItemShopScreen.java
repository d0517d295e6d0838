package unnamed;

/**
 * The shop of a table, opened from its player list: what it offers.
 */
public class ItemShopScreen extends TextScreen {

    public ItemShopScreen() {
        super("Cửa hàng");
    }

    public void reloadItems() {
    }

    public void setSeats(SeatInfo[] seats) {
        this.setLines(seats);
    }
}
