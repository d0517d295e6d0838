package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A race: its runners, how each is doing, the images of the runners and the chat of the race.
 */
public class RaceScreen extends TextScreen {
    private RaceItem[] rows = new RaceItem[0];
    private final ImageSlot images = new ImageSlot();
    private Image[][] frames = new Image[0][];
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
        this.setLines(items);
    }

    /** The frames of the runner with the id; the first one is its picture. */
    public void setImages(Image[] images, int id) {
        if (images.length > 0) {
            this.images.setImage(images[0], id);
        }
    }

    public void onStats(int index, int hits, int misses, int combo, float accuracy) {
        if (index >= 0 && index < this.rows.length) {
            this.addLine(this.rows[index].name + ": " + hits + "/" + misses + " x" + combo + " " + accuracy + "%");
        }
    }

    public void onReset() {
    }

    public void onRefresh() {
    }

    public void setIndexes(int[] indexes) {
        this.indexes = indexes;
    }

    public void onClear() {
        this.lines.removeAllElements();
    }

    public void setRaw(int[] values) {
        this.raw = values;
    }
}
