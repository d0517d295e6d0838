package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A point on an overlay panel that shows an image: where, and the id of the image.
 * Wire order: x, y, imageId. readFrom and writeTo must change together.
 */
public class Position implements Streamable {
    public int x;
    public int y;
    public int imageId;

    public void readFrom(DataInput in) throws IOException {
        this.x = in.readInt();
        this.y = in.readInt();
        this.imageId = in.readInt();
    }

    public void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.x);
        out.writeInt(this.y);
        out.writeInt(this.imageId);
    }
}
