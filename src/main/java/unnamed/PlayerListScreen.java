package unnamed;

import java.util.Vector;

import core.GameApp;

/**
 * The players of a table, opened from the table's screen. Select opens the table's shop over it.
 */
public class PlayerListScreen extends TextScreen {

    public PlayerListScreen() {
        super("Người chơi");
    }

    /** Lists the players the table holds; a list from the server (31) replaces them. */
    public void onShow() {
        Vector players = ((ChatScreen) this.previousScreen).players;
        synchronized (players) {
            String[] names = new String[players.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = ((ChatMessage) players.elementAt(i)).getName();
            }
            this.setLines(names);
        }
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
