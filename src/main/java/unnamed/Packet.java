package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * A packet from the server: its id, up to two users it is about, and its payload.
 */
public class Packet {
    private final int id;
    private final ChatMessage user;
    private final ChatMessage secondUser;
    private final byte[] payload;

    public Packet(int id, ChatMessage user, ChatMessage secondUser, byte[] payload) {
        this.id = id;
        this.user = user;
        this.secondUser = secondUser;
        this.payload = payload;
    }

    public int getId() {
        return this.id;
    }

    public ChatMessage getUser() {
        return this.user;
    }

    public ChatMessage getSecondUser() {
        return this.secondUser;
    }

    public byte[] getBytes() {
        return this.payload;
    }

    public int getLength() {
        return this.payload.length;
    }

    /** A new stream over the whole payload on each call. */
    public DataInputStream getStream() {
        return new DataInputStream(new ByteArrayInputStream(this.payload));
    }
}
