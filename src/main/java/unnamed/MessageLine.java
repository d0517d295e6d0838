package unnamed;

/**
 * One wrapped line of a chat conversation, linked to the line after it.
 */
public class MessageLine {
    public String text;
    /** The line after this one; set by Conversation.addLine. */
    MessageLine following;

    public MessageLine(String text) {
        this.text = text;
    }

    public MessageLine next() {
        return this.following;
    }

    public String toString() {
        return this.text;
    }
}
