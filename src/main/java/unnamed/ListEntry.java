package unnamed;

/**
 * A row of a list of users: the user it is about, a label with a prefix and a suffix, a note, and
 * a status shown after them when showStatus is set. build() makes the row's text from the parts.
 */
public class ListEntry {
    public ChatMessage target;
    public boolean marked;
    public String label;
    public int kind;
    public String prefix = "";
    public String suffix = "";
    public String note = "";
    public String status = "";
    public boolean showStatus;
    public int index;
    private String text;

    public ListEntry(ChatMessage target, boolean marked, String label, int kind) {
        this.target = target;
        this.marked = marked;
        this.label = label;
        this.kind = kind;
        this.build();
    }

    /** Makes the row's text: prefix, label, suffix, then the note and the status if any. */
    public void build() {
        StringBuffer row = new StringBuffer();
        row.append(this.prefix).append(this.label).append(this.suffix);
        if (this.note != null && this.note.length() > 0) {
            row.append(" ").append(this.note);
        }
        if (this.showStatus) {
            row.append(" - ").append(this.status);
        }
        this.text = row.toString();
    }

    public String toString() {
        return this.text;
    }
}
