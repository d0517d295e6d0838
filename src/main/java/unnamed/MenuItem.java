package unnamed;

/**
 * One entry of a soft-key menu: the id the screen switches on and the label shown.
 */
public class MenuItem {
    private final int id;
    public final String label;

    public MenuItem(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getId() {
        return this.id;
    }
}
