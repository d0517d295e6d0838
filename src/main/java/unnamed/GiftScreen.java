package unnamed;

import java.io.IOException;

import core.GameUtil;

/**
 * The gifts that can be sent from a table.
 */
public class GiftScreen extends TextScreen {
    private GiftItem[] gifts = new GiftItem[0];

    public GiftScreen() {
        super("Quà tặng");
    }

    /** Asks the table's server for the gifts; the spinner shows until they arrive. */
    public void onShow() {
        this.loading = true;
        Auth.requestGifts(this.getChatMessage());
    }

    public void setGifts(GiftItem[] gifts) {
        this.gifts = gifts;
        this.setLines(gifts);
        this.loading = false;
    }

    /** The gifts: a list of GiftItem, as the gift list (packet 100) and packet 55 bring it. */
    public void handlePacket(Packet packet) {
        try {
            Streamable[] entries = GameUtil.decodeArray(packet.getBytes(), GiftItem.class);
            GiftItem[] gifts = new GiftItem[entries.length];
            System.arraycopy(entries, 0, gifts, 0, gifts.length);
            this.setGifts(gifts);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
