/*
 * Holds six int stats and streams them as six 4-byte big-endian ints, 24 bytes in all. readFrom
 * and writeTo must list the fields in the same order, or a record written by one reads back into
 * the wrong fields through the other.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class Config implements Streamable {
    public int pow;
    public int hp;
    public int attack;
    public int defense;
    public int crit;
    public int speed;

    @Override
    public final void readFrom(DataInput in) throws IOException {
        // hp is read before pow, and writeTo keeps the same order.
        this.hp = in.readInt();
        this.pow = in.readInt();
        this.attack = in.readInt();
        this.defense = in.readInt();
        this.crit = in.readInt();
        this.speed = in.readInt();
    }

    @Override
    public final void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.hp);
        out.writeInt(this.pow);
        out.writeInt(this.attack);
        out.writeInt(this.defense);
        out.writeInt(this.crit);
        out.writeInt(this.speed);
    }
}
