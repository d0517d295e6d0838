package unnamed;

import core.Serializer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Wire order: revision, name, gridX, gridY, stage, turn, then the head, body and tail items.
 * writeTo follows the same order, so both must change together.
 */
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
    private static Class cachedClass;

    @Override
    public final void readFrom(DataInput in) {
        try {
            this.revision = in.readInt();
            this.name = in.readUTF();
            this.gridX = in.readInt();
            this.gridY = in.readInt();
            this.stage = in.readInt();
            this.turn = in.readInt();
            Class cls = cachedClass;
            if (cls == null) {
                try {
                    cls = Class.forName("unnamed.RewardInfo");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                cachedClass = cls;
            }
            this.headItem = (RewardInfo) Serializer.readObject(in, cls);
            // All three lookups resolve the same class. Once the first has filled the static
            // cache, the second and third always reuse it.
            Class cls2 = cachedClass;
            if (cls2 == null) {
                try {
                    cls2 = Class.forName("unnamed.RewardInfo");
                } catch (ClassNotFoundException e2) {
                    throw new NoClassDefFoundError(e2.getMessage());
                }
                cachedClass = cls2;
            }
            this.bodyItem = (RewardInfo) Serializer.readObject(in, cls2);
            Class cls3 = cachedClass;
            if (cls3 == null) {
                try {
                    cls3 = Class.forName("unnamed.RewardInfo");
                } catch (ClassNotFoundException e3) {
                    throw new NoClassDefFoundError(e3.getMessage());
                }
                cachedClass = cls3;
            }
            this.tailItem = (RewardInfo) Serializer.readObject(in, cls3);
        } catch (Throwable thrown) {
            // IO errors pass through unchanged even though readFrom declares no exception.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.revision);
        // writeUTF cannot take null, so a null name is stored back as "" first.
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
