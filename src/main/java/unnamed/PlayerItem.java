package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A row of TopUpMenu's list: the entry's name, shown in the row, and its description, shown when
 * the entry is opened, with the entry itself and its icon.
 */
public class PlayerItem {
    public String name;
    public String description;
    public PlayerInfo info;
    public Image icon;

    public PlayerItem(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String toString() {
        return this.name;
    }
}
