package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import core.Serializer;

/**
 * The seats of a table, as one message.
 * Wire order: seats (int count, then each). readFrom and writeTo must change together.
 */
public class SeatList implements Streamable {
    public SeatInfo[] seats = new SeatInfo[0];

    public void readFrom(DataInput in) throws IOException {
        this.seats = (SeatInfo[]) Serializer.readArray(in, SeatInfo.class);
    }

    public void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.seats.length);
        for (int i = 0; i < this.seats.length; i++) {
            this.seats[i].writeTo(out);
        }
    }
}
