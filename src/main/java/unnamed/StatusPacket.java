package unnamed;

import java.io.IOException;

/**
 * What a user did at the table. Payload: int action.
 */
public class StatusPacket extends Packet {
    private int action;

    public StatusPacket(int id, ChatMessage user, ChatMessage secondUser, byte[] payload) throws IOException {
        super(id, user, secondUser, payload);
        this.action = this.getStream().readInt();
    }

    public int getAction() {
        return this.action;
    }
}
