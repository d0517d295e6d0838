package unnamed;

import core.GameApp;

/**
 * The players of a table, opened from the table's screen. Select opens the table's shop over it.
 */
public class PlayerListScreen extends TextScreen {

    public PlayerListScreen() {
        super("Người chơi");
    }

    public void setSeats(SeatInfo[] seats) {
        this.setLines(seats);
    }

    public boolean handleKey(int key) {
        if (key == -16) {
            ItemShopScreen shop = new ItemShopScreen();
            shop.setPreviousScreen(this);
            GameApp.app.getNavigator().push(shop);
            return true;
        }
        return super.handleKey(key);
    }
}
