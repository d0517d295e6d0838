package unnamed;

/**
 * One worn piece of the player's outfit: the item's id, its offset from the avatar anchor, and the
 * uid of the owned copy (-1 for a default piece the player does not own).
 */
public final class ItemRef {
    public int itemId;
    public int x;
    public int y;
    public int uid;
}
