package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import core.Serializer;

/**
 * A request waiting for an answer, such as a player asking to join a group: who sent it, its
 * label and a note. Wire order: owner, label, note.
 */
public class PendingRequest implements Streamable {
    public ChatMessage owner;
    public String label = "";
    public String note = "";

    /** The row a list shows: the label, then the note, as AccountMenuScreen's rows have them. */
    public String toString() {
        return this.label + " " + this.note;
    }

    @Override
    public void readFrom(DataInput in) throws IOException {
        this.owner = (ChatMessage) Serializer.readObject(in, ChatMessage.class);
        this.label = in.readUTF();
        this.note = in.readUTF();
    }

    @Override
    public void writeTo(DataOutput out) throws IOException {
        this.owner.writeTo(out);
        out.writeUTF(this.label);
        out.writeUTF(this.note);
    }
}
