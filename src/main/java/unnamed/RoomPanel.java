package unnamed;

import javax.microedition.lcdui.Graphics;

import core.GameCanvas;
import core.ItemList;

/**
 * The room's table list: RoomSeat rows laid out in a grid of columns, a window of visible rows
 * that follows the selection, and a selection moved with the arrow keys.
 */
public class RoomPanel {
    public ItemList list;
    private int x;
    private int y;
    private int columns;
    private int cellWidth;
    private int rowHeight;
    private int visibleRows = 1;
    private int marginX;
    private int marginY;
    private int selected;
    private int firstRow;
    /** The drawn scroll, in pixels; tick moves it toward firstRow * rowHeight. */
    private int scrollY;

    public RoomPanel(int x, int y, int columns, int width, int rowHeight) {
        this.x = x;
        this.y = y;
        this.columns = columns;
        this.cellWidth = width / columns;
        this.rowHeight = rowHeight;
        this.list = new ItemList();
    }

    /** Sets the grid: columns, the number of rows shown at once, and the gaps between cells. */
    public void computeBounds(int columns, int rows, int marginX, int marginY) {
        this.columns = columns;
        this.visibleRows = rows;
        this.marginX = marginX;
        this.marginY = marginY;
    }

    public void addSeat(RoomSeat seat) {
        this.list.addItem(seat);
    }

    public Object getSelected() {
        return this.selected < this.list.size() ? this.list.get(this.selected) : null;
    }

    /** -4/-8 move one cell, -1/-2 one row; the selection stops at both ends. */
    public boolean handleKey(int key) {
        int target = this.selected;
        if (key == -4) {
            --target;
        } else if (key == -8) {
            ++target;
        } else if (key == -1) {
            target -= this.columns;
        } else if (key == -2) {
            target += this.columns;
        } else {
            return false;
        }
        if (target >= 0 && target < this.list.size()) {
            this.selected = target;
        }
        int row = this.selected / this.columns;
        if (row < this.firstRow) {
            this.firstRow = row;
        } else if (row >= this.firstRow + this.visibleRows) {
            this.firstRow = row - this.visibleRows + 1;
        }
        return true;
    }

    /** Slides the list 10 px a frame toward the row window the selection needs. */
    public void tick() {
        int target = this.firstRow * (this.rowHeight + this.marginY);
        if (this.scrollY < target) {
            this.scrollY = Math.min(this.scrollY + 10, target);
        } else if (this.scrollY > target) {
            this.scrollY = Math.max(this.scrollY - 10, target);
        }
    }

    public void paint(Graphics g) {
        int step = this.rowHeight + this.marginY;
        g.setClip(this.x, this.y, GameCanvas.width - this.x, this.visibleRows * step);
        for (int i = 0; i < this.list.size(); ++i) {
            int rowY = this.y + (i / this.columns) * step - this.scrollY;
            if (rowY + step < this.y || rowY > this.y + this.visibleRows * step) {
                continue;
            }
            int cellX = this.x + (i % this.columns) * (this.cellWidth + this.marginX);
            ((RoomSeat) this.list.get(i)).paint(g, cellX, rowY, i == this.selected);
        }
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    }
}
