package unnamed;

import core.ItemList;

/**
 * The list a world screen opens over its street: one entry (a MenuEntry) per person there. It is a
 * single page, so its page is the list itself.
 */
public class PlayerList extends ItemList {

    public PlayerList(int top, int height, int width) {
        super(top, height, width);
    }

    public ItemList getPage() {
        return this;
    }

    /** Advances the list once a frame. */
    public void update() {
        this.update(0);
    }
}
