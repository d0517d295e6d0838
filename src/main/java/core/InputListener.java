package core;

/**
 * The event a menu pick hands to the screen: the item that was picked.
 */
public class InputListener {
    private final Object item;

    public InputListener(Object item) {
        this.item = item;
    }

    public Object getItem() {
        return this.item;
    }
}
