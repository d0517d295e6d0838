/*
 * Holds one reward entry and streams it as three ints (kind, level, flags) then a modified-UTF
 * label; writeTo turns a null label into "" in the field first, so writeUTF never gets null.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class RewardInfo implements Streamable {
    public int level;
    public int kind;
    private int flags;
    public String label = "";

    @Override
    public final void readFrom(DataInput in) throws IOException {
        this.kind = in.readInt();
        this.level = in.readInt();
        this.flags = in.readInt();
        this.label = in.readUTF();
    }

    @Override
    public final void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.kind);
        out.writeInt(this.level);
        out.writeInt(this.flags);
        if (this.label == null) {
            this.label = "";
        }
        out.writeUTF(this.label);
    }
}
