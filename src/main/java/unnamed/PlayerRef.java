package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import core.Serializer;

/**
 * A player at a table: the player and the seat.
 * Wire order: user, seat. readFrom and writeTo must change together.
 */
public class PlayerRef implements Streamable {
    public ChatMessage user = new ChatMessage();
    public int seat;

    public ChatMessage getUser() {
        return this.user;
    }

    public void readFrom(DataInput in) throws IOException {
        this.user = (ChatMessage) Serializer.readObject(in, ChatMessage.class);
        this.seat = in.readInt();
    }

    public void writeTo(DataOutput out) throws IOException {
        this.user.writeTo(out);
        out.writeInt(this.seat);
    }
}
