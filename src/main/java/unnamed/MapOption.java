package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A place the map offers: id, name, the id of its image, and whether it can be entered now.
 * Wire order: id, name, imageId, open. readFrom and writeTo must change together.
 */
public class MapOption implements Streamable {
    public int id;
    public String name = "";
    public int imageId;
    public boolean open;

    public String toString() {
        return this.open ? this.name : this.name + " (x)";
    }

    public void readFrom(DataInput in) throws IOException {
        this.id = in.readInt();
        this.name = in.readUTF();
        this.imageId = in.readInt();
        this.open = in.readBoolean();
    }

    public void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.id);
        out.writeUTF(this.name);
        out.writeInt(this.imageId);
        out.writeBoolean(this.open);
    }
}
