package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A chat line from the first user to the second. Payload: int mode, UTF text.
 */
public class TextPacket extends Packet {
    private int mode;
    private String text;

    public TextPacket(int id, ChatMessage user, ChatMessage secondUser, byte[] payload) throws IOException {
        super(id, user, secondUser, payload);
        DataInputStream in = this.getStream();
        this.mode = in.readInt();
        this.text = in.readUTF();
    }

    public int getMode() {
        return this.mode;
    }

    public String getText() {
        return this.text;
    }
}
