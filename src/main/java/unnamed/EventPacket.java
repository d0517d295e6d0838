/*
 * Parses a server event once, in the constructor: Packet keeps the id, users and payload, then the
 * five payload fields are read in wire order and the getters only return them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A server event shown as a dialog. Payload: int type, int code, int arg, UTF message, UTF url.
 */
public class EventPacket extends Packet {
    private int type;
    private int code;
    private int arg;
    private String message;
    private String url;

    public EventPacket(int id, ChatMessage user, ChatMessage secondUser, byte[] payload) throws IOException {
        super(id, user, secondUser, payload);
        // The reads must follow the payload order exactly; a payload shorter than these five
        // fields throws IOException out of the constructor, so no half-read packet is returned.
        DataInputStream in = this.getStream();
        this.type = in.readInt();
        this.code = in.readInt();
        this.arg = in.readInt();
        this.message = in.readUTF();
        this.url = in.readUTF();
    }

    public int getType() {
        return this.type;
    }

    public int getCode() {
        return this.code;
    }

    public int getArg() {
        return this.arg;
    }

    public String getMessage() {
        return this.message;
    }

    public String getUrl() {
        return this.url;
    }
}
