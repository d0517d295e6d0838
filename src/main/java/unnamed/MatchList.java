package unnamed;

/**
 * The cells cleared by a move, linked through Cell.next in the order they were added, with a
 * read cursor.
 */
public class MatchList {
    private Cell head;
    private Cell tail;
    private Cell cursor;
    private int count;

    public void add(Cell cell) {
        cell.next = null;
        if (this.head == null) {
            this.head = cell;
        } else {
            this.tail.next = cell;
        }
        this.tail = cell;
        this.count++;
    }

    /** Adds the cells at {rows, columns} (see Row.findRuns) that are not marked yet, and marks them. */
    public void addRuns(Board board, int[][] run) {
        for (int i = 0; i < run[0].length; i++) {
            Cell cell = board.getCell(run[0][i], run[1][i]);
            if (!cell.marked) {
                this.add(cell);
                cell.marked = true;
            }
        }
    }

    public int size() {
        return this.count;
    }

    public void clear() {
        this.head = null;
        this.tail = null;
        this.cursor = null;
        this.count = 0;
    }

    /** Unmarks the listed cells, then empties the list. */
    public void flush() {
        for (Cell cell = this.head; cell != null; cell = cell.next) {
            cell.marked = false;
        }
        this.clear();
    }

    /**
     * Empties the listed cells (value 0) and orders them by column, and within a column from the
     * lowest row up, so the fall handles each column once, from its lowest cleared cell.
     */
    public void prepare() {
        Cell sorted = null;
        Cell cell = this.head;
        while (cell != null) {
            Cell next = cell.next;
            cell.value = 0;
            if (sorted == null || before(cell, sorted)) {
                cell.next = sorted;
                sorted = cell;
            } else {
                Cell at = sorted;
                while (at.next != null && !before(cell, at.next)) {
                    at = at.next;
                }
                cell.next = at.next;
                at.next = cell;
            }
            cell = next;
        }
        this.head = sorted;
        this.tail = sorted;
        while (this.tail != null && this.tail.next != null) {
            this.tail = this.tail.next;
        }
        this.cursor = null;
    }

    private static boolean before(Cell a, Cell b) {
        return a.col < b.col || a.col == b.col && a.row > b.row;
    }

    /** Puts the read cursor on the cell at index. */
    public void setCursor(int index) {
        this.cursor = this.head;
        for (int i = 0; i < index && this.cursor != null; i++) {
            this.cursor = this.cursor.next;
        }
    }

    /** The cell under the read cursor, the first one still to read; null past the end. */
    public Object first() {
        return this.cursor;
    }
}
