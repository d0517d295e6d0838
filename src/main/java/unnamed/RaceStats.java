package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * How one runner of a race is doing: hits, misses, the current combo and the accuracy.
 * Wire order: index, hits, misses, combo, accuracy. readFrom and writeTo must change together.
 */
public class RaceStats implements Streamable {
    public int index;
    public int hits;
    public int misses;
    public int combo;
    public float accuracy;

    public void readFrom(DataInput in) throws IOException {
        this.index = in.readInt();
        this.hits = in.readInt();
        this.misses = in.readInt();
        this.combo = in.readInt();
        this.accuracy = in.readFloat();
    }

    public void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.index);
        out.writeInt(this.hits);
        out.writeInt(this.misses);
        out.writeInt(this.combo);
        out.writeFloat(this.accuracy);
    }
}
