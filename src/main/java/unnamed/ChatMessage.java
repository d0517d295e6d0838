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

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getData() {
        return this.data;
    }

    /** Messages from the server itself come from id 0. */
    public boolean isSystem() {
        return this.id == 0;
    }

    /** The kind of address: the data up to its first "#" ("z1" in "z1#main"), or all of it. */
    public String getKind() {
        int end = this.data.indexOf('#');
        return end == -1 ? this.data : this.data.substring(0, end);
    }

    /** A room or table address: its kind starts with "r" (as in "r1#..."). */
    public boolean isRoom() {
        return this.getKind().startsWith("r");
    }

    /** The message as text: id, name and data joined by "#". */
    public String encode() {
        return this.id + "#" + this.name + "#" + this.data;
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
