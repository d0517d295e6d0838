package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A card a player holds, as a world screen lists it: id, name, image id and level.
 * Wire order: id, name, imageId, level. readFrom and writeTo must change together.
 */
public class CardInfo implements Streamable {
    public int id;
    public String name = "";
    public int imageId;
    public int level;

    public String toString() {
        return this.name;
    }

    public void readFrom(DataInput in) throws IOException {
        this.id = in.readInt();
        this.name = in.readUTF();
        this.imageId = in.readInt();
        this.level = in.readInt();
    }

    public void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.id);
        out.writeUTF(this.name);
        out.writeInt(this.imageId);
        out.writeInt(this.level);
    }
}
