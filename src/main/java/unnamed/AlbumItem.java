package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * An album of pictures: its name and how many pictures it holds.
 * Wire order: id, name, count. readFrom and writeTo must change together.
 */
public class AlbumItem implements Streamable {
    public int id;
    public String name = "";
    public int count;

    public String toString() {
        return this.name + " (" + this.count + ")";
    }

    public void readFrom(DataInput in) throws IOException {
        this.id = in.readInt();
        this.name = in.readUTF();
        this.count = in.readInt();
    }

    public void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.id);
        out.writeUTF(this.name);
        out.writeInt(this.count);
    }
}
