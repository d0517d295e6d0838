package unnamed;

/**
 * A line of board cells: a board row, which makes its own cells, or a column view filled with
 * the board's cells (Board.getColumn).
 */
public class Row {
    public Cell[] cells;

    public Row(int length) {
        this.cells = new Cell[length];
    }

    /** A board row: its cells are at row index, columns 0 to length - 1. */
    public Row(int length, int index) {
        this(length);
        for (int i = 0; i < length; i++) {
            this.cells[i] = new Cell(index, i);
        }
    }

    /**
     * Finds the cells next to pos, on both sides and without a gap, that hold the same tile as the
     * cell at pos. line is the index of this line on the board; dir 0 means it is a board row, 1
     * a column. Returns {rows, columns} of those cells, the cell at pos not included, so a run of
     * three or more gives arrays of length 2 or more. An empty cell has no run.
     */
    public int[][] findRuns(int line, int pos, int dir) {
        int value = this.cells[pos].value;
        int from = pos;
        int to = pos;
        if (value > 0) {
            while (from > 0 && this.cells[from - 1].value == value) {
                from--;
            }
            while (to < this.cells.length - 1 && this.cells[to + 1].value == value) {
                to++;
            }
        }
        int[][] run = new int[2][to - from];
        int n = 0;
        for (int i = from; i <= to; i++) {
            if (i != pos) {
                if (dir == 0) {
                    run[0][n] = line;
                    run[1][n] = i;
                } else {
                    run[0][n] = i;
                    run[1][n] = line;
                }
                n++;
            }
        }
        return run;
    }
}
