package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A song a room can play: its id, its place in the list, its name, its speed in bpm and its length
 * in seconds.
 * Wire order: id, order, name, bpm, duration. readFrom and writeTo must change together.
 */
public class SongInfo implements Streamable {
    public int id;
    public int order;
    public String name = "";
    public float bpm;
    public int duration;

    public void readFrom(DataInput in) throws IOException {
        this.id = in.readInt();
        this.order = in.readInt();
        this.name = in.readUTF();
        this.bpm = in.readFloat();
        this.duration = in.readInt();
    }

    public void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.id);
        out.writeInt(this.order);
        if (this.name == null) {
            this.name = "";
        }
        out.writeUTF(this.name);
        out.writeFloat(this.bpm);
        out.writeInt(this.duration);
    }
}
