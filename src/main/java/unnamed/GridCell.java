package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One cell of a GridList: the id and name of its entry, the id of its icon image, and how it is
 * drawn (state, style) at its size.
 */
public class GridCell {
    public int id;
    public String name;
    public int icon;
    public int state;
    public int style;
    public int width;
    public int height;

    public GridCell(int id, String name, int icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    /** Draws the cell's box with its name, highlighted when selected. */
    public void paint(Graphics g, int x, int y, boolean selected) {
        g.setColor(selected ? 0xF4B41B : 0x404040);
        g.fillRoundRect(x, y, this.width - 2, this.height - 2, 6, 6);
        g.setColor(0xFFFFFF);
        g.drawRoundRect(x, y, this.width - 2, this.height - 2, 6, 6);
        FontUtil.mainFont.drawString(g, this.name, x + this.width / 2, y + this.height / 2, Graphics.HCENTER | Graphics.TOP);
    }
}
