package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import core.Serializer;

/**
 * One table of the room list as the server sends it: its number, name, address, icon (0..4), seat
 * info, score, ready flag and named extras such as "qpname". Wire order: id, name, user
 * (ChatMessage), icon index, seat (SeatInfo), score, ready, then the extras as a count followed by
 * key and value strings. readFrom and writeTo must change together.
 */
public class RoomPlayer implements Streamable {
    public int id;
    private String name = "";
    private ChatMessage user;
    private int iconIndex;
    public SeatInfo seat;
    private int score;
    public boolean ready;
    private Hashtable attributes = new Hashtable();

    public String getName() {
        return this.name;
    }

    public ChatMessage getUser() {
        return this.user;
    }

    public int getIconIndex() {
        return this.iconIndex;
    }

    public int getScore() {
        return this.score;
    }

    /** The extra named key (a String), or null when the server sent none. */
    public Object getAttribute(String key) {
        return this.attributes.get(key);
    }

    public void readFrom(DataInput in) throws IOException {
        this.id = in.readInt();
        this.name = in.readUTF();
        this.user = (ChatMessage) Serializer.readObject(in, ChatMessage.class);
        this.iconIndex = in.readInt();
        this.seat = (SeatInfo) Serializer.readObject(in, SeatInfo.class);
        this.score = in.readInt();
        this.ready = in.readBoolean();
        this.attributes = new Hashtable();
        int count = in.readInt();
        for (int i = 0; i < count; ++i) {
            String key = in.readUTF();
            this.attributes.put(key, in.readUTF());
        }
    }

    public void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.id);
        out.writeUTF(this.name);
        this.user.writeTo(out);
        out.writeInt(this.iconIndex);
        this.seat.writeTo(out);
        out.writeInt(this.score);
        out.writeBoolean(this.ready);
        out.writeInt(this.attributes.size());
        for (Enumeration keys = this.attributes.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            out.writeUTF(key);
            out.writeUTF((String) this.attributes.get(key));
        }
    }
}
