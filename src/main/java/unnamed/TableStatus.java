package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import core.Serializer;

/**
 * The status of a "tcan" table: the round and its seats.
 * Wire order: round, slots (int count, then each). readFrom and writeTo must change together.
 */
public class TableStatus implements Streamable {
    public int round;
    private TableSlot[] slots = new TableSlot[0];

    public TableSlot[] getSlots() {
        return this.slots;
    }

    public void readFrom(DataInput in) throws IOException {
        this.round = in.readInt();
        this.slots = (TableSlot[]) Serializer.readArray(in, TableSlot.class);
    }

    public void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.round);
        out.writeInt(this.slots.length);
        for (int i = 0; i < this.slots.length; i++) {
            this.slots[i].writeTo(out);
        }
    }
}
