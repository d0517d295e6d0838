package unnamed;

/**
 * The shop of a table, opened from its player list: what it offers.
 */
public class ItemShopScreen extends TextScreen {

    public ItemShopScreen() {
        super("Cửa hàng");
    }

    public void onShow() {
        this.reloadItems();
    }

    /** Asks the table's server for what the shop offers; the spinner shows until it arrives. */
    public void reloadItems() {
        this.loading = true;
        Auth.requestShopItems(this.getChatMessage());
    }

    public void setSeats(SeatInfo[] seats) {
        this.setLines(seats);
        this.loading = false;
    }
}
