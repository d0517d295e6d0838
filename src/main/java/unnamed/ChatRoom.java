package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import core.Serializer;

/**
 * The table a ChatScreen shows: its id and key, the bet chosen for it (as a message: the unit's id,
 * its title, and data) and the players seated at it.
 * Wire order: id, key, message, players (int count, then each). readFrom and writeTo must change
 * together.
 */
public class ChatRoom implements Streamable {
    public String id = "";
    public String key = "";
    public ChatMessage message = new ChatMessage();
    public ChatMessage[] players = new ChatMessage[0];

    public void readFrom(DataInput in) throws IOException {
        this.id = in.readUTF();
        this.key = in.readUTF();
        this.message = (ChatMessage) Serializer.readObject(in, ChatMessage.class);
        this.players = (ChatMessage[]) Serializer.readArray(in, ChatMessage.class);
    }

    public void writeTo(DataOutput out) throws IOException {
        out.writeUTF(this.id);
        out.writeUTF(this.key);
        this.message.writeTo(out);
        out.writeInt(this.players.length);
        for (int i = 0; i < this.players.length; i++) {
            this.players[i].writeTo(out);
        }
    }
}
