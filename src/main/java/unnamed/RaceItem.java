package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A runner of a race: its id and name.
 * Wire order: id, name. readFrom and writeTo must change together.
 */
public class RaceItem implements Streamable {
    public int id;
    public String name = "";

    public String toString() {
        return this.name;
    }

    public void readFrom(DataInput in) throws IOException {
        this.id = in.readInt();
        this.name = in.readUTF();
    }

    public void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.id);
        out.writeUTF(this.name);
    }
}
