/*
 * Keeps two pieces of shared state, selected and firstRow. handleKey and setVisibleCount move
 * them, and paint reads them. Each change of the selection goes through scrollToSelection, which
 * shifts firstRow just enough to keep the selected row inside the window. paint then draws only
 * the items of the rows from firstRow through firstRow + visibleCount - 1.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A list of fixed-size rows laid out in columns, showing a window of visibleCount rows that
 * scrolls with the selection. Up/down (and left/right across columns) move the selection; the
 * selected row is filled with selectionColor. MenuEntry items draw themselves; others show their
 * toString.
 */
public class ScrollList {
    public int selectionColor = 0xF4B41B;

    private final Vector items = new Vector();
    private int x;
    private int y;
    private int columns;
    private int itemWidth;
    private int itemHeight;
    private int gapX;
    private int gapY;
    private int visibleCount;
    private int selected;
    private int firstRow;

    public ScrollList(int x, int y, int columns, int itemWidth, int itemHeight) {
        this.x = x;
        this.y = y;
        // Columns is clamped to at least 1 because it divides the selected and painted indexes
        // into rows and columns.
        this.columns = Math.max(1, columns);
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.visibleCount = 1;
    }

    /** Columns, visible rows, and the horizontal and vertical gaps between rows. */
    public void setLayout(int columns, int rows, int gapX, int gapY) {
        this.columns = Math.max(1, columns);
        this.visibleCount = Math.max(1, rows);
        this.gapX = gapX;
        this.gapY = gapY;
    }

    public void setVisibleCount(int rows) {
        this.visibleCount = Math.max(1, rows);
        this.scrollToSelection();
    }

    public void setX(int x) {
        this.x = x;
    }

    public void addItem(Object item) {
        this.items.addElement(item);
    }

    public Object getSelected() {
        return this.selected < this.items.size() ? this.items.elementAt(this.selected) : null;
    }

    public boolean handleKey(int key) {
        int count = this.items.size();
        int next = this.selected;
        // Up and down move by a whole row of columns. Left and right only count in a multi-column
        // list; otherwise the key falls through and is reported as unhandled.
        if (key == -1) {
            next -= this.columns;
        } else if (key == -2) {
            next += this.columns;
        } else if (key == -4 && this.columns > 1) {
            next--;
        } else if (key == -8 && this.columns > 1) {
            next++;
        } else {
            return false;
        }
        // A move past either end is ignored but still returns true. For example, with 3 columns
        // and selected 1, up gives -2, so the selection stays on 1.
        if (next >= 0 && next < count) {
            this.selected = next;
            this.scrollToSelection();
        }
        return true;
    }

    public void update() {
    }

    private void scrollToSelection() {
        // With 2 columns, visibleCount 3, firstRow 0 and selected 7, the row is 3. Since 3 is not
        // below 0 + 3, firstRow becomes 3 - 3 + 1 = 1, showing rows 1 to 3.
        int row = this.selected / this.columns;
        if (row < this.firstRow) {
            this.firstRow = row;
        } else if (row >= this.firstRow + this.visibleCount) {
            this.firstRow = row - this.visibleCount + 1;
        }
    }

    public void paint(Graphics g) {
        // With firstRow 1, 2 columns and 3 visible rows, the window is items 2 to 7, cut short at
        // the item count.
        int first = this.firstRow * this.columns;
        int end = Math.min(this.items.size(), first + this.visibleCount * this.columns);
        for (int i = first; i < end; i++) {
            int rowX = this.x + (i % this.columns) * (this.itemWidth + this.gapX);
            // The row is measured from firstRow so the window's top row lands at y.
            int rowY = this.y + (i / this.columns - this.firstRow) * (this.itemHeight + this.gapY);
            if (i == this.selected) {
                g.setColor(this.selectionColor);
                g.fillRoundRect(rowX, rowY, this.itemWidth, this.itemHeight, 5, 5);
            }
            Object item = this.items.elementAt(i);
            if (item instanceof MenuEntry) {
                ((MenuEntry) item).paint(g, rowX, rowY);
            } else {
                FontUtil.mainFont.drawString(g, String.valueOf(item), rowX + 6, rowY + 2);
            }
        }
    }
}
