package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * The header line a world screen shows over the map: an id and its text.
 * Wire order: id, text. readFrom and writeTo must change together.
 */
public class HeaderInfo implements Streamable {
    public int id;
    public String text = "";

    public void readFrom(DataInput in) throws IOException {
        this.id = in.readInt();
        this.text = in.readUTF();
    }

    public void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.id);
        out.writeUTF(this.text);
    }
}
