package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * One seat of a table or one entry of a player's list: id, name and the id of its icon image.
 * Wire order: id, name, icon. readFrom and writeTo must change together.
 */
public class SeatInfo implements Streamable {
    public int id;
    public String name = "";
    public int icon;

    public String toString() {
        return this.name;
    }

    public void readFrom(DataInput in) throws IOException {
        this.id = in.readInt();
        this.name = in.readUTF();
        this.icon = in.readInt();
    }

    public void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.id);
        out.writeUTF(this.name);
        out.writeInt(this.icon);
    }
}
