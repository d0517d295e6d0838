package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * One seat in a "tcan" table's status: the player on it and the score.
 * Wire order: userId, score. readFrom and writeTo must change together.
 */
public class TableSlot implements Streamable {
    public int userId;
    public int score;

    public void readFrom(DataInput in) throws IOException {
        this.userId = in.readInt();
        this.score = in.readInt();
    }

    public void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.userId);
        out.writeInt(this.score);
    }
}
