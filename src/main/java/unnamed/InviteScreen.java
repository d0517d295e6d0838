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

    /** The players who can be invited, one line each: a list of player entries (SeatInfo). */
    public void handlePacket(Packet packet) {
        try {
            this.setLines(GameUtil.decodeArray(packet.getBytes(), SeatInfo.class));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
