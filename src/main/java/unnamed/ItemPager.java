package unnamed;

import javax.microedition.lcdui.Graphics;

import core.GameScreen;
import core.ItemList;

/**
 * The pager of the inventory and shop panels: a list whose rows are ItemPages, each painted as
 * its row of item tiles; up and down change the row.
 */
public final class ItemPager extends ItemList {
    private final int top;
    private final int height;
    private int rowHeight = 38;
    private int firstVisible;

    public ItemPager(int top, int height, GameScreen owner) {
        super(top, height, owner);
        this.top = top;
        this.height = height;
    }

    public void setRowHeight(int rowHeight) {
        super.setRowHeight(rowHeight);
        this.rowHeight = rowHeight;
    }

    /** Shows as many rows as fit, scrolled so that the selected one is among them. */
    public void paint(Graphics g) {
        int rows = Math.max(1, this.height / this.rowHeight);
        int selected = this.selectedIndex();
        if (selected < this.firstVisible || this.firstVisible >= this.size()) {
            this.firstVisible = Math.max(selected, 0);
        } else if (selected >= this.firstVisible + rows) {
            this.firstVisible = selected - rows + 1;
        }
        int end = Math.min(this.size(), this.firstVisible + rows);
        for (int i = this.firstVisible; i < end; i++) {
            ((ItemPage) this.get(i)).paintRow(g, this.top + (i - this.firstVisible) * this.rowHeight, i == selected);
        }
    }
}
