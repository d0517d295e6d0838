package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import core.Serializer;

/**
 * A group of players: its name, its leader, its size and its notice.
 * Wire order: id, name, leader, memberCount, notice. readFrom and writeTo must change together.
 */
public class GroupInfo implements Streamable {
    public int id;
    public String name = "";
    public ChatMessage leader = new ChatMessage();
    public int memberCount;
    public String notice = "";

    public String toString() {
        return this.name + " (" + this.memberCount + ")";
    }

    public void readFrom(DataInput in) throws IOException {
        this.id = in.readInt();
        this.name = in.readUTF();
        this.leader = (ChatMessage) Serializer.readObject(in, ChatMessage.class);
        this.memberCount = in.readInt();
        this.notice = in.readUTF();
    }

    public void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.id);
        out.writeUTF(this.name);
        this.leader.writeTo(out);
        out.writeInt(this.memberCount);
        out.writeUTF(this.notice);
    }
}
