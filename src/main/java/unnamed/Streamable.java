package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * An object that reads and writes its own fields on the wire, in its own order.
 */
public interface Streamable {
    void readFrom(DataInput in) throws IOException;

    void writeTo(DataOutput out) throws IOException;
}
