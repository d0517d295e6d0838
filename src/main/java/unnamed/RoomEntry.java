package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A room or server as a list shows it: its name and how full it is.
 * Wire order: id, name, players, capacity. readFrom and writeTo must change together.
 */
public class RoomEntry implements Streamable {
    public int id;
    public String name = "";
    public int players;
    public int capacity;

    public String toString() {
        return this.name + " (" + this.players + "/" + this.capacity + ")";
    }

    public void readFrom(DataInput in) throws IOException {
        this.id = in.readInt();
        this.name = in.readUTF();
        this.players = in.readInt();
        this.capacity = in.readInt();
    }

    public void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.id);
        out.writeUTF(this.name);
        out.writeInt(this.players);
        out.writeInt(this.capacity);
    }
}
