package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * An entry of the top-up list: its kind (1..17, which also picks its icon), name and details.
 * Wire order: type, name, details.
 */
public class PlayerInfo implements Streamable {
    public int type;
    public String name = "";
    public String details = "";

    @Override
    public void readFrom(DataInput in) throws IOException {
        this.type = in.readInt();
        this.name = in.readUTF();
        this.details = in.readUTF();
    }

    @Override
    public void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.type);
        out.writeUTF(this.name);
        out.writeUTF(this.details);
    }
}
