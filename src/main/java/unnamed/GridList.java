/*
 * Keeps its cells in order with a selected index and a first shown row, and lays them out row by
 * row, `columns` to a row. `handleKey` moves the selection and scrolls `firstRow` so the selected
 * row stays among the `rows` shown. `paint` draws only those rows. `setLayout` puts the scroll
 * back at the top.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A grid of GridCells at (x, y), moved through with the arrow keys. setLayout gives the number of
 * columns and rows shown, the gap between cells and the cell selected first.
 */
public class GridList {
    private final int x;
    private final int y;
    private final int cellWidth;
    private final int cellHeight;
    private final Vector cells;
    private int columns = 1;
    private int rows = 1;
    private int gap;
    private int selected;
    private int firstRow;

    public GridList(int x, int y, int count, int cellWidth, int cellHeight) {
        this.x = x;
        this.y = y;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.cells = new Vector(count);
    }

    public void addItem(GridCell cell) {
        this.cells.addElement(cell);
    }

    public void setLayout(int columns, int rows, int gap, int selected) {
        // Keeping `columns` and `rows` at least 1 stops the divisions and modulo in `handleKey`
        // and `paint` from dividing by zero.
        this.columns = Math.max(1, columns);
        this.rows = Math.max(1, rows);
        this.gap = gap;
        // `selected` is not checked against the cell count; out of range, `getSelected` gives
        // null.
        this.selected = selected;
        this.firstRow = 0;
    }

    public GridCell getSelected() {
        if (this.selected < 0 || this.selected >= this.cells.size()) {
            return null;
        }
        return (GridCell) this.cells.elementAt(this.selected);
    }

    /** Arrow keys move the selection; true when the key was one of them. */
    public boolean handleKey(int key) {
        int next = this.selected;
        // -4 and -8 step one cell, -1 and -2 a whole row: with 3 columns, `selected` 4 and key -1
        // give 1.
        if (key == -4) {
            next--;
        } else if (key == -8) {
            next++;
        } else if (key == -1) {
            next -= this.columns;
        } else if (key == -2) {
            next += this.columns;
        } else {
            return false;
        }
        // A move past either end keeps the selection, yet the key still counts as handled.
        if (next >= 0 && next < this.cells.size()) {
            this.selected = next;
            int row = this.selected / this.columns;
            if (row < this.firstRow) {
                this.firstRow = row;
            } else if (row >= this.firstRow + this.rows) {
                // With 2 rows shown and `firstRow` 0, selecting a cell in row 2 sets `firstRow` to
                // 1.
                this.firstRow = row - this.rows + 1;
            }
        }
        return true;
    }

    public void paint(Graphics g) {
        int first = this.firstRow * this.columns;
        // The last page may be partial, so the end stops at the cell count.
        int end = Math.min(this.cells.size(), first + this.columns * this.rows);
        for (int i = first; i < end; i++) {
            int column = (i - first) % this.columns;
            int row = (i - first) / this.columns;
            ((GridCell) this.cells.elementAt(i)).paint(g, this.x + column * (this.cellWidth + this.gap),
                    this.y + row * (this.cellHeight + this.gap), i == this.selected);
        }
    }
}
