package unnamed;

/**
 * One square of the 7x7 battle board: its tile value (0 = empty), its place on the board, a mark
 * for a cell being cleared or covered by a moving tile, and the link to the next cell of a
 * MatchList.
 */
public class Cell {
    public int value;
    public int row;
    public int col;
    public boolean marked;
    public Cell next;

    public Cell(int row, int col) {
        this.row = row;
        this.col = col;
    }
}
