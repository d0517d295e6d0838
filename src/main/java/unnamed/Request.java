package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A request to the server. On the wire: int id, int userId, int token, the two users (each a
 * boolean saying whether it is there, then its fields), int payload length, the payload.
 */
public class Request {
    private final int id;
    private final int userId;
    private int token;
    private ChatMessage firstUser;
    private ChatMessage secondUser;
    protected byte[] payload = new byte[0];

    public Request(int id, int userId, ChatMessage first, ChatMessage second) {
        this.id = id;
        this.userId = userId;
        this.firstUser = first;
        this.secondUser = second;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setToken(int token) {
        this.token = token;
    }

    public void setFirstUser(ChatMessage user) {
        this.firstUser = user;
    }

    public void setSecondUser(ChatMessage user) {
        this.secondUser = user;
    }

    public int getId() {
        return this.id;
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(this.id);
        out.writeInt(this.userId);
        out.writeInt(this.token);
        writeUser(out, this.firstUser);
        writeUser(out, this.secondUser);
        out.writeInt(this.payload.length);
        out.write(this.payload);
        return bytes.toByteArray();
    }

    private static void writeUser(DataOutputStream out, ChatMessage user) throws IOException {
        out.writeBoolean(user != null);
        if (user != null) {
            user.writeTo(out);
        }
    }
}
