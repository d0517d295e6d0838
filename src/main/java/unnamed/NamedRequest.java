/*
 * Prefixes a request's payload with an int mode and a UTF name when finish runs, sending it as the
 * user in GameSession.userId.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A request carrying a name: finish puts int mode and UTF name before the payload.
 */
public class NamedRequest extends Request {
    private final int mode;
    private final String name;

    public NamedRequest(int id, int mode, String name) {
        super(id, GameSession.userId, null, null);
        this.mode = mode;
        this.name = name;
    }

    /**
     * Rebuilds the payload as mode, name, then the previous payload bytes; writeUTF puts a
     * two-byte length before the name. On an IOException the payload stays unchanged.
     */
    public void finish() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(this.mode);
            out.writeUTF(this.name);
            out.write(this.payload);
            this.payload = bytes.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
