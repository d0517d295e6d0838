package unnamed;

import core.Serializer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Wire order: version, the UnitPosition array, then label. writeTo follows the same order.
 */
public class UnitList implements Streamable {
    public UnitPosition[] units;
    private String label = "";
    private int version;

    @Override
    public final void readFrom(DataInput in) {
        try {
            this.version = in.readInt();
            Streamable[] positions = Serializer.readArray(in, UnitPosition.class);
            // Copied into a UnitPosition[] of the same length so callers get the typed array.
            this.units = new UnitPosition[positions.length];
            for (int i = 0; i < positions.length; i++) {
                this.units[i] = (UnitPosition) positions[i];
            }
            // label is read last, so if the array read fails it keeps its earlier value, "" for a
            // new object.
            this.label = in.readUTF();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.version);
        out.write(Serializer.toBytes(this.units));
        out.writeUTF(this.label);
    }

    // Rethrows any exception unchanged without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
