package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import core.Serializer;

/**
 * The parts a player wears, as shown on a player card: each part is null when nothing is worn
 * there.
 * Wire order: head, front, body, weapon, weaponUsing, legLeft, legRight, each a boolean (present)
 * followed by the part when present. readFrom and writeTo must change together.
 */
public class SlotData implements Streamable {
    public SlotPart head;
    public SlotPart front;
    public SlotPart body;
    public SlotPart weapon;
    public SlotPart weaponUsing;
    public SlotPart legLeft;
    public SlotPart legRight;

    public void readFrom(DataInput in) throws IOException {
        this.head = readPart(in);
        this.front = readPart(in);
        this.body = readPart(in);
        this.weapon = readPart(in);
        this.weaponUsing = readPart(in);
        this.legLeft = readPart(in);
        this.legRight = readPart(in);
    }

    public void writeTo(DataOutput out) throws IOException {
        writePart(out, this.head);
        writePart(out, this.front);
        writePart(out, this.body);
        writePart(out, this.weapon);
        writePart(out, this.weaponUsing);
        writePart(out, this.legLeft);
        writePart(out, this.legRight);
    }

    private static SlotPart readPart(DataInput in) throws IOException {
        if (!in.readBoolean()) {
            return null;
        }
        return (SlotPart) Serializer.readObject(in, SlotPart.class);
    }

    private static void writePart(DataOutput out, SlotPart part) throws IOException {
        out.writeBoolean(part != null);
        if (part != null) {
            part.writeTo(out);
        }
    }
}
