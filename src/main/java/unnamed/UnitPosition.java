/*
 * Holds a 3D position with a revision and flags; readFrom and writeTo both put z before y, so the
 * stream order is revision, x, z, y, flags. toString shows x, y, z in braces, e.g. {1_2_3}, not in
 * stream order.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class UnitPosition implements Streamable {
    private int revision;
    public int x;
    public int y;
    public int z;
    private int flags;

    public String toString() {
        return "{" + this.x + "_" + this.y + "_" + this.z + "}";
    }

    @Override
    public final void readFrom(DataInput in) throws IOException {
        this.revision = in.readInt();
        this.x = in.readInt();
        this.z = in.readInt();
        this.y = in.readInt();
        this.flags = in.readInt();
    }

    @Override
    public final void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.revision);
        out.writeInt(this.x);
        out.writeInt(this.z);
        out.writeInt(this.y);
        out.writeInt(this.flags);
    }
}
