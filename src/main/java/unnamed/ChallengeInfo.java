package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import core.Serializer;

/**
 * A message of a board challenge: a text to show and, when the challenge starts, its level.
 * Wire order: text, a boolean (level present), then the level when present. readFrom and writeTo
 * must change together.
 */
public class ChallengeInfo implements Streamable {
    public String text = "";
    public LevelData level;

    public void readFrom(DataInput in) throws IOException {
        this.text = in.readUTF();
        if (in.readBoolean()) {
            this.level = (LevelData) Serializer.readObject(in, LevelData.class);
        } else {
            this.level = null;
        }
    }

    public void writeTo(DataOutput out) throws IOException {
        out.writeUTF(this.text);
        out.writeBoolean(this.level != null);
        if (this.level != null) {
            this.level.writeTo(out);
        }
    }
}
