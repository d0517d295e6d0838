/*
 * Holds one user's combat stats and streams them as 14 big-endian ints, 56 bytes, with readFrom
 * and writeTo in the same order.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class Stats implements Streamable {
    private int userId;
    public int attackPower;
    /**
     * Several powers start at 100 and attackPower at 0, but these defaults only last until
     * readFrom, which overwrites every field.
     */
    public int defensePower = 100;
    private int magicPower = 100;
    public int speedPower = 100;
    public int luckPower = 100;
    private int spiritPower = 100;
    private int resistPower = 100;
    public int critRate;
    public int dodgeRate;
    private int healthPoints;
    private int manaPoints;
    private int staminaPoints;
    private int reserved = 0;

    /** The id of the user the stats are of. */
    public int getUserId() {
        return this.userId;
    }

    /** The user's HP, which a town duel starts with. */
    public int getHealthPoints() {
        return this.healthPoints;
    }

    @Override
    public final void readFrom(DataInput in) throws IOException {
        this.userId = in.readInt();
        this.attackPower = in.readInt();
        this.defensePower = in.readInt();
        this.magicPower = in.readInt();
        this.speedPower = in.readInt();
        this.luckPower = in.readInt();
        this.spiritPower = in.readInt();
        this.resistPower = in.readInt();
        // Wire order differs from declaration order: the three point pools come before critRate
        // and dodgeRate, and writeTo mirrors this.
        this.healthPoints = in.readInt();
        this.manaPoints = in.readInt();
        this.staminaPoints = in.readInt();
        this.critRate = in.readInt();
        this.dodgeRate = in.readInt();
        // reserved is read and written back as it came, so a read-then-write round trip keeps all
        // 56 bytes.
        this.reserved = in.readInt();
    }

    @Override
    public final void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.userId);
        out.writeInt(this.attackPower);
        out.writeInt(this.defensePower);
        out.writeInt(this.magicPower);
        out.writeInt(this.speedPower);
        out.writeInt(this.luckPower);
        out.writeInt(this.spiritPower);
        out.writeInt(this.resistPower);
        out.writeInt(this.healthPoints);
        out.writeInt(this.manaPoints);
        out.writeInt(this.staminaPoints);
        out.writeInt(this.critRate);
        out.writeInt(this.dodgeRate);
        out.writeInt(this.reserved);
    }
}
