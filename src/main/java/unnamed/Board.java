/*
 * Holds a 7 by 7 grid of Row objects whose Cell entries carry int values; values are loaded in
 * bulk, read per cell or per column, and swapped between two cells.
 */
package unnamed;

public class Board {
    public Row[] cells;
    private int rows;
    private int cols;

    /**
     * The size argument is ignored; the grid is always 7 rows of 7 cells.
     */
    public Board(int size) {
        this.cells = new Row[7];

        for(int i = 0; i < 7; ++i) {
            this.cells[i] = new Row(7, i);
        }

        this.rows = this.cols = 7;
    }

    public final void setValues(int[][] values) {
        for(int row = 0; row < this.rows; ++row) {
            for(int col = 0; col < this.cols; ++col) {
                this.getCell(row, col).value = values[row][col];
            }
        }

    }

    /**
     * The returned Row holds the same Cell objects as the board, so a value written through it
     * changes the board.
     */
    public final Row getColumn(int index) {
        Row column = new Row(this.cols);

        for(int i = 0; i < this.cols; ++i) {
            column.cells[i] = this.cells[i].cells[index];
        }

        return column;
    }

    public final Cell getCell(int row, int col) {
        return this.cells[row].cells[col];
    }

    public static void swapValues(Cell first, Cell second) {
        int value = first.value;
        first.value = second.value;
        second.value = value;
    }

    public Board() {
    }
}
