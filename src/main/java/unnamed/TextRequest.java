package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A chat line, request 2. Payload: int mode, UTF text; the second user is who it goes to.
 */
public class TextRequest extends Request {

    public TextRequest(int mode, int userId, String text, ChatMessage first, ChatMessage second) {
        super(2, userId, first, second);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(mode);
            out.writeUTF(text);
            this.setPayload(bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
