package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A round of the "beatup" game: the two players and the gold at stake.
 * Wire order: firstId, secondId, stake. readFrom and writeTo must change together.
 */
public class BeatUpInfo implements Streamable {
    public int firstId;
    public int secondId;
    public int stake;

    public void readFrom(DataInput in) throws IOException {
        this.firstId = in.readInt();
        this.secondId = in.readInt();
        this.stake = in.readInt();
    }

    public void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.firstId);
        out.writeInt(this.secondId);
        out.writeInt(this.stake);
    }
}
