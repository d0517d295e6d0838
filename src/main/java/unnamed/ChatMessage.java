package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A user as the wire names one: id, name and a data string. Wire order: id, name, data.
 */
public class ChatMessage implements Streamable {
    public int id;
    public String name;
    private String data;

    public ChatMessage() {
        this(0, "", "");
    }

    public ChatMessage(int id, String name, String data) {
        this.id = id;
        this.name = name;
        this.data = data;
    }

    @Override
    public void readFrom(DataInput in) throws IOException {
        this.id = in.readInt();
        this.name = in.readUTF();
        this.data = in.readUTF();
    }

    @Override
    public void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.id);
        out.writeUTF(this.name);
        out.writeUTF(this.data);
    }
}
