package unnamed;

import java.io.IOException;

import core.GameUtil;

/**
 * Inviting players to a table.
 */
public class InviteScreen extends TextScreen {

    public InviteScreen() {
        super("Mời chơi");
    }

    /** Asks the table's server for the players who can be invited; the spinner shows until they arrive. */
    public void onShow() {
        this.loading = true;
        Auth.requestInvites(this.getChatMessage());
    }

    /** The players who can be invited, one line each: a list of player entries (SeatInfo). */
    public void handlePacket(Packet packet) {
        try {
            this.setLines(GameUtil.decodeArray(packet.getBytes(), SeatInfo.class));
            this.loading = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
