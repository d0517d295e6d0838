/*
 * Saves and restores a game position: a revision number, a name, grid coordinates, stage and turn,
 * then three nested RewardInfo records in head, body, tail order. readFrom and writeTo share this
 * order. The nested records go through Serializer, so their bytes are whatever Serializer.toBytes
 * writes and Serializer.readObject accepts.
 */
package unnamed;

import core.Serializer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class GameState implements Streamable {
    private int revision;
    public int gridX;
    public int gridY;
    public int stage;
    public RewardInfo headItem;
    public RewardInfo bodyItem;
    public RewardInfo tailItem;
    private String name = "";
    public int turn;

    @Override
    public final void readFrom(DataInput in) {
        try {
            this.revision = in.readInt();
            this.name = in.readUTF();
            this.gridX = in.readInt();
            this.gridY = in.readInt();
            this.stage = in.readInt();
            this.turn = in.readInt();
            this.headItem = (RewardInfo) Serializer.readObject(in, RewardInfo.class);
            this.bodyItem = (RewardInfo) Serializer.readObject(in, RewardInfo.class);
            this.tailItem = (RewardInfo) Serializer.readObject(in, RewardInfo.class);
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw on its result only tells the compiler this
            // branch ends, and the original exception, checked or not, reaches the caller
            // unwrapped even though readFrom declares none.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.revision);
        // A null name is written as an empty string, and the field itself is changed to "", so
        // writeUTF never gets null.
        if (this.name == null) {
            this.name = "";
        }
        out.writeUTF(this.name);
        out.writeInt(this.gridX);
        out.writeInt(this.gridY);
        out.writeInt(this.stage);
        out.writeInt(this.turn);
        out.write(Serializer.toBytes(this.headItem));
        out.write(Serializer.toBytes(this.bodyItem));
        out.write(Serializer.toBytes(this.tailItem));
    }

    // Rethrows any exception unchanged without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
