package unnamed;

/**
 * Inviting players to a table.
 */
public class InviteScreen extends TextScreen {

    public InviteScreen() {
        super("Mời chơi");
    }

    public void handlePacket(Packet packet) {
    }
}
