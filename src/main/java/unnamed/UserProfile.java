package unnamed;

import core.Serializer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class UserProfile implements Streamable {
    public static int ACTIVE = 1;
    public static int INACTIVE = 0;
    public static int NONE = -1;
    public static String SEPARATOR = "\u0007";
    public int userKey;
    public int status;
    public String nickname;
    public int rank;
    public String guildName;
    public String password;
    public int gold;
    public int gems;
    public ChatMessage ticket;
    private String pinCode;
    public int level;
    public int permissionFlags;
    public String note;
    public int score;
    public int createdAt;
    /** The figure picked on GenderSelectScreen: 0 girl, 1 boy. Not in the wire order. */
    public int gender;

    public UserProfile() {
        this.status = NONE;
        this.nickname = "";
        this.guildName = "";
        this.password = "";
        this.pinCode = "";
        this.permissionFlags = 0;
        this.note = "";
        this.createdAt = 0;
    }

    @Override
    public final void readFrom(DataInput in) {
        try {
            this.userKey = in.readInt();
            this.createdAt = in.readInt();
            this.password = in.readUTF();
            this.nickname = in.readUTF();
            this.guildName = in.readUTF();
            this.status = in.readInt();
            this.level = in.readInt();
            this.pinCode = in.readUTF();
            this.ticket = (ChatMessage) Serializer.readObject(in, ChatMessage.class);
            this.gold = in.readInt();
            this.gems = in.readInt();
            this.score = in.readInt();
            this.note = in.readUTF();
            this.permissionFlags = in.readInt();
            this.rank = in.readInt();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.userKey);
        out.writeInt(this.createdAt);
        if (this.password == null) {
            this.password = "";
        }
        out.writeUTF(this.password);
        out.writeUTF(this.nickname);
        if (this.guildName == null) {
            this.guildName = "";
        }
        out.writeUTF(this.guildName);
        out.writeInt(this.status);
        out.writeInt(this.level);
        if (this.pinCode == null) {
            this.pinCode = "";
        }
        out.writeUTF(this.pinCode);
        out.write(Serializer.toBytes(this.ticket));
        out.writeInt(this.gold);
        out.writeInt(this.gems);
        out.writeInt(this.score);
        out.writeUTF(this.note);
        out.writeInt(this.permissionFlags);
        out.writeInt(this.rank);
    }

    public String toString() {
        return "User " + this.nickname + " - TID:" + this.ticket;
    }

    public final boolean hasPermission(int mask) {
        return (this.permissionFlags & mask) == mask;
    }

    // Rethrows any exception unchanged without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
