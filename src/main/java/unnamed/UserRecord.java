/*
 * Wraps one UserProfile behind three ints, sequence, weight and priority, which come first on the
 * wire, and rethrows any read error unchanged through sneakyThrow.
 */
package unnamed;

import core.Serializer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class UserRecord implements Streamable {
    private int sequence;
    public UserProfile user;
    private int weight;
    private int priority;

    @Override
    public final void readFrom(DataInput in) {
        try {
            this.sequence = in.readInt();
            this.weight = in.readInt();
            this.priority = in.readInt();
            this.user = (UserProfile) Serializer.readObject(in, UserProfile.class);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void writeTo(DataOutput out) throws IOException {
        // user must be non-null here; a missing ticket is filled with a ChatMessage built from the
        // user's key and nickname with empty text, so the nested profile always has a ticket to
        // serialize.
        if (this.user.ticket == null) {
            this.user.ticket = new ChatMessage(this.user.userKey, this.user.nickname, "");
        }
        out.writeInt(this.sequence);
        out.writeInt(this.weight);
        out.writeInt(this.priority);
        out.write(Serializer.toBytes(this.user));
    }

    // Rethrows any exception unchanged without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
