package unnamed;

/**
 * The gifts that can be sent from a table.
 */
public class GiftScreen extends TextScreen {
    private GiftItem[] gifts = new GiftItem[0];

    public GiftScreen() {
        super("Quà tặng");
    }

    public void setGifts(GiftItem[] gifts) {
        this.gifts = gifts;
        this.setLines(gifts);
    }

    public void handlePacket(Packet packet) {
    }
}
