package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import core.GameApp;

/**
 * A race: its runners, how each is doing, the images of the runners and the chat of the race.
 * The chat is the lines; the runners, each with its picture and its last figures, and the two
 * lists of numbers the race sends, are the column on the right.
 */
public class RaceScreen extends TextScreen {
    private RaceItem[] rows = new RaceItem[0];
    private String[] stats = new String[0];
    private final ImageSlot images = new ImageSlot();
    private int[] indexes = new int[0];
    private int[] raw = new int[0];

    public RaceScreen() {
        super("Đua");
    }

    public void onChatLine(ChatMessage user, String text) {
        this.addLine(user.getName() + ": " + text);
    }

    public void setRows(RaceItem[] items) {
        this.rows = items;
        this.stats = new String[items.length];
    }

    /** The frames of the runner with the id; the first one is its picture. */
    public void setImages(Image[] images, int id) {
        if (images.length > 0) {
            this.images.setImage(images[0], id);
        }
    }

    public void onStats(int index, int hits, int misses, int combo, float accuracy) {
        if (index >= 0 && index < this.rows.length) {
            this.stats[index] = hits + "/" + misses + " x" + combo + " " + accuracy + "%";
        }
    }

    /** The race starts again: the runners stay, their figures go. */
    public void onReset() {
        this.stats = new String[this.rows.length];
        this.indexes = new int[0];
        this.raw = new int[0];
    }

    public void onRefresh() {
        GameApp.instance.refresh();
    }

    public void setIndexes(int[] indexes) {
        this.indexes = indexes;
    }

    /** Everything the race showed goes: runners, figures and chat. */
    public void onClear() {
        this.setRows(new RaceItem[0]);
        this.onReset();
        this.lines.removeAllElements();
    }

    public void setRaw(int[] values) {
        this.raw = values;
    }

    private static String join(int[] values) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            text.append(i > 0 ? " " : "").append(values[i]);
        }
        return text.toString();
    }

    public void paint(Graphics g, boolean full) {
        super.paint(g, full);
        for (int i = 0; i < this.rows.length; i++) {
            String figures = this.stats[i] != null ? " " + this.stats[i] : "";
            this.paintRow(g, i, this.images.getImage(this.rows[i].id), this.rows[i].name + figures);
        }
        int row = this.rows.length;
        if (this.indexes.length > 0) {
            this.paintRow(g, row++, null, join(this.indexes));
        }
        if (this.raw.length > 0) {
            this.paintRow(g, row, null, join(this.raw));
        }
    }
}
