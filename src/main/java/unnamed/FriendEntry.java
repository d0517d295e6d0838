package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import core.Serializer;

/**
 * A friend in the friend list, and whether the friend is online.
 * Wire order: user, online. readFrom and writeTo must change together.
 */
public class FriendEntry implements Streamable {
    public ChatMessage user = new ChatMessage();
    public boolean online;

    public String toString() {
        return this.user.getName();
    }

    public void readFrom(DataInput in) throws IOException {
        this.user = (ChatMessage) Serializer.readObject(in, ChatMessage.class);
        this.online = in.readBoolean();
    }

    public void writeTo(DataOutput out) throws IOException {
        this.user.writeTo(out);
        out.writeBoolean(this.online);
    }
}
