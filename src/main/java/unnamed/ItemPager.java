package unnamed;

import javax.microedition.lcdui.Graphics;

import core.GameScreen;
import core.ItemList;

/**
 * The pager of the inventory and shop panels: a list whose rows are ItemPages, each painted as
 * its row of item tiles; up and down change the row.
 */
public final class ItemPager extends ItemList {

    public ItemPager(int top, int height, GameScreen owner) {
        super(top, height, owner);
        this.setRowHeight(38);
    }

    protected void paintRow(Graphics g, Object item, int x, int y, boolean selected) {
        ((ItemPage) item).paintRow(g, y, selected);
    }
}
