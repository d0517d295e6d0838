package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A selectable cell of a player card's part menu: the part's icon at its place on the card, and
 * the id of the part's image.
 */
public class CardSlot {
    public Image icon;
    public int x;
    public int y;
    public int width;
    public int height;
    public int id;

    public CardSlot(Image icon, int x, int y, int width, int height, int id) {
        this.icon = icon;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.id = id;
    }

    /** Draws the icon centred in the cell, with a frame round the cell when it is selected. */
    public void paint(Graphics g, boolean selected) {
        if (this.icon != null) {
            g.drawImage(this.icon, this.x + this.width / 2, this.y + this.height / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (selected) {
            g.setColor(0xF4B41B);
            g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
        }
    }

    public String toString() {
        return "";
    }
}
