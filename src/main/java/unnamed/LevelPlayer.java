package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * One of the two fighters of a board battle: its avatar id and its status. Wire order: avatarId,
 * status.
 */
public class LevelPlayer implements Streamable {
    public int avatarId;
    public int status;

    @Override
    public final void readFrom(DataInput in) throws IOException {
        this.avatarId = in.readInt();
        this.status = in.readInt();
    }

    @Override
    public final void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.avatarId);
        out.writeInt(this.status);
    }
}
