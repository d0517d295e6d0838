package unnamed;

/**
 * A tile moving over the board: the cell it shows, its screen position, and the direction it
 * moves in (kind: 1 up, 2 right, 3 left, 4 down) toward its target, which it reaches in seven
 * steps.
 */
public class TileSprite {
    private static final int STEPS = 7;
    public Cell cell;
    public int screenX;
    public int screenY;
    public int kind;
    private int targetX;
    private int targetY;
    private int speed;

    public void setTarget(int x, int y) {
        this.targetX = x;
        this.targetY = y;
        int distance = Math.max(Math.abs(x - this.screenX), Math.abs(y - this.screenY));
        this.speed = (distance + STEPS - 1) / STEPS;
    }

    /** Moves one step in the direction of kind, stopping at the target. */
    public void step() {
        switch (this.kind) {
            case 1:
                this.screenY = Math.max(this.screenY - this.speed, this.targetY);
                break;
            case 2:
                this.screenX = Math.min(this.screenX + this.speed, this.targetX);
                break;
            case 3:
                this.screenX = Math.max(this.screenX - this.speed, this.targetX);
                break;
            case 4:
                this.screenY = Math.min(this.screenY + this.speed, this.targetY);
                break;
            default:
                break;
        }
    }
}
