package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A gift that can be sent: its name and price.
 * Wire order: id, name, price. readFrom and writeTo must change together.
 */
public class GiftItem implements Streamable {
    public int id;
    public String name = "";
    public int price;

    public String toString() {
        return this.name + " " + this.price + "G";
    }

    public void readFrom(DataInput in) throws IOException {
        this.id = in.readInt();
        this.name = in.readUTF();
        this.price = in.readInt();
    }

    public void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.id);
        out.writeUTF(this.name);
        out.writeInt(this.price);
    }
}
