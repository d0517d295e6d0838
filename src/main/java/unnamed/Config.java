package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Six ints, 24 bytes on the wire.
 */
public class Config implements Streamable {
    public int x;
    public int y;
    public int width;
    public int height;
    public int scale;
    public int alpha;

    @Override
    public final void readFrom(DataInput in) throws IOException {
        // y is read before x, and writeTo keeps the same order.
        this.y = in.readInt();
        this.x = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.scale = in.readInt();
        this.alpha = in.readInt();
    }

    @Override
    public final void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.y);
        out.writeInt(this.x);
        out.writeInt(this.width);
        out.writeInt(this.height);
        out.writeInt(this.scale);
        out.writeInt(this.alpha);
    }
}
