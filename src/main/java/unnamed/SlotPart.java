package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * One worn part of a player's figure: where it is drawn, the id of its image, its layer, the size
 * of its menu cell and its raw data.
 * Wire order: x, y, id, layer, width, height, data (int length, then bytes). readFrom and writeTo
 * must change together.
 */
public class SlotPart implements Streamable {
    public int x;
    public int y;
    public int id;
    public int layer;
    public int width;
    public int height;
    public byte[] data = new byte[0];

    public void readFrom(DataInput in) throws IOException {
        this.x = in.readInt();
        this.y = in.readInt();
        this.id = in.readInt();
        this.layer = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.data = new byte[in.readInt()];
        in.readFully(this.data);
    }

    public void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.x);
        out.writeInt(this.y);
        out.writeInt(this.id);
        out.writeInt(this.layer);
        out.writeInt(this.width);
        out.writeInt(this.height);
        out.writeInt(this.data.length);
        out.write(this.data);
    }
}
