package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * An item as the server sends it: bought, listed in a bag or a shop page, or being upgraded.
 * kind 2 marks an item that can be traded; state 1 an item in use. quality, rate (percent) and
 * hpPerLevel are what an upgrade raises. status is the shop's tag for it, days how long it is
 * rented (0 or less: for good). The offsets place its image on the avatar.
 * Wire order: id, instanceId, kind, state, title, level, gold, diamonds, quality, rate,
 * hpPerLevel, status, days, offsetX, offsetY, info. readFrom and writeTo must change together.
 */
public class Item implements Streamable {
    public int id;
    public int instanceId;
    public int kind;
    public int state;
    public String title = "";
    public int level;
    public int gold;
    public int diamonds;
    public int quality;
    public int rate;
    public int hpPerLevel;
    public int status;
    public int days;
    public int offsetX;
    public int offsetY;
    public String info = "";

    public String toString() {
        return this.title;
    }

    public void readFrom(DataInput in) throws IOException {
        this.id = in.readInt();
        this.instanceId = in.readInt();
        this.kind = in.readInt();
        this.state = in.readInt();
        this.title = in.readUTF();
        this.level = in.readInt();
        this.gold = in.readInt();
        this.diamonds = in.readInt();
        this.quality = in.readInt();
        this.rate = in.readInt();
        this.hpPerLevel = in.readInt();
        this.status = in.readInt();
        this.days = in.readInt();
        this.offsetX = in.readInt();
        this.offsetY = in.readInt();
        this.info = in.readUTF();
    }

    public void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.id);
        out.writeInt(this.instanceId);
        out.writeInt(this.kind);
        out.writeInt(this.state);
        out.writeUTF(this.title);
        out.writeInt(this.level);
        out.writeInt(this.gold);
        out.writeInt(this.diamonds);
        out.writeInt(this.quality);
        out.writeInt(this.rate);
        out.writeInt(this.hpPerLevel);
        out.writeInt(this.status);
        out.writeInt(this.days);
        out.writeInt(this.offsetX);
        out.writeInt(this.offsetY);
        out.writeUTF(this.info);
    }
}
