package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A choice offered in a room's list: its id, its name and a detail shown after the name.
 * Wire order: id, name, detail. readFrom and writeTo must change together.
 */
public class BetInfo implements Streamable {
    public int id;
    public String name = "";
    public String detail = "";

    public void readFrom(DataInput in) throws IOException {
        this.id = in.readInt();
        this.name = in.readUTF();
        this.detail = in.readUTF();
    }

    public void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.id);
        if (this.name == null) {
            this.name = "";
        }
        out.writeUTF(this.name);
        if (this.detail == null) {
            this.detail = "";
        }
        out.writeUTF(this.detail);
    }
}
