/*
 * Parses a server notice once, in the constructor: Packet keeps the id, users and payload, and the
 * getters only return what was read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A notice from the server. Payload: int code, UTF message.
 */
public class ErrorPacket extends Packet {
    private int code;
    private String message;

    public ErrorPacket(int id, ChatMessage user, ChatMessage secondUser, byte[] payload) throws IOException {
        super(id, user, secondUser, payload);
        // Read in payload order; a payload too short for both fields throws IOException out of the
        // constructor.
        DataInputStream in = this.getStream();
        this.code = in.readInt();
        this.message = in.readUTF();
    }

    public int getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }
}
