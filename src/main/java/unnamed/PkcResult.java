package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * The result of a "pkc" round: the winner and the gold won.
 * Wire order: winnerId, prize. readFrom and writeTo must change together.
 */
public class PkcResult implements Streamable {
    public int winnerId;
    public int prize;

    public void readFrom(DataInput in) throws IOException {
        this.winnerId = in.readInt();
        this.prize = in.readInt();
    }

    public void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.winnerId);
        out.writeInt(this.prize);
    }
}
