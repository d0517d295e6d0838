/*
 * Describes one map slot as the server sends it: five ints, a title, a count, an enabled flag and
 * a description, in the order readFrom and writeTo share. TownMapScreen.loadMap turns each one
 * into a TownSlot, passing title, count and description to its constructor and copying typeId and
 * enabled to the slot's typeId and unlocked; loadMap does not use level, rank or the two extra
 * ints.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class UnitInfo implements Streamable {
    public int typeId;
    public int level;
    public int rank;
    private int extraA;
    private int extraB;
    public String title;
    public int count;
    public boolean enabled;
    public String description;

    @Override
    public final void readFrom(DataInput in) throws IOException {
        this.typeId = in.readInt();
        this.level = in.readInt();
        this.rank = in.readInt();
        this.extraA = in.readInt();
        this.extraB = in.readInt();
        this.title = in.readUTF();
        this.count = in.readInt();
        this.enabled = in.readBoolean();
        this.description = in.readUTF();
    }

    @Override
    public final void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.typeId);
        out.writeInt(this.level);
        out.writeInt(this.rank);
        out.writeInt(this.extraA);
        out.writeInt(this.extraB);
        // Null strings become "" in the field before writing, so writeUTF never gets null.
        if (this.title == null) {
            this.title = "";
        }
        out.writeUTF(this.title);
        out.writeInt(this.count);
        out.writeBoolean(this.enabled);
        if (this.description == null) {
            this.description = "";
        }
        out.writeUTF(this.description);
    }
}
