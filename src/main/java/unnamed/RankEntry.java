package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import core.Serializer;

/**
 * One line of a ranking: the place, the player and the score.
 * Wire order: rank, user, score. readFrom and writeTo must change together.
 */
public class RankEntry implements Streamable {
    public int rank;
    public ChatMessage user = new ChatMessage();
    public int score;

    public String toString() {
        return this.rank + ". " + this.user.getName() + ": " + this.score;
    }

    public void readFrom(DataInput in) throws IOException {
        this.rank = in.readInt();
        this.user = (ChatMessage) Serializer.readObject(in, ChatMessage.class);
        this.score = in.readInt();
    }

    public void writeTo(DataOutput out) throws IOException {
        out.writeInt(this.rank);
        this.user.writeTo(out);
        out.writeInt(this.score);
    }
}
