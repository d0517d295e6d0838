package unnamed;

/**
 * A rectangle on screen with a scroll position inside it, and the anchor it is laid out by.
 */
public class Bounds {
    public int x;
    public int y;
    public int anchor;
    public int width;
    public int height;
    public int scrollX;
    public int scrollY;

    public Bounds(int x, int y, int anchor) {
        this.x = x;
        this.y = y;
        this.anchor = anchor;
    }
}
