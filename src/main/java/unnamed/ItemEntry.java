package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A row of a choice list (songs, bet levels): its icon, the id of what it stands for, its place in
 * the list, the text shown, a number kept with it, and an optional subtitle shown after the text.
 */
public class ItemEntry {
    public Image icon;
    public int id;
    public int index;
    public String text;
    public int value;
    public String title;
    public String subtitle;

    public ItemEntry(Image icon, int id, int index, String text, int value) {
        this.icon = icon;
        this.id = id;
        this.index = index;
        this.text = text;
        this.value = value;
    }

    public String toString() {
        if (this.subtitle == null) {
            return this.text;
        }
        return this.text + "  " + this.subtitle;
    }
}
