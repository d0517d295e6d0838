package unnamed;

/**
 * A list the server sends, such as the servers or rooms to choose from.
 */
public class ListScreen extends TextScreen {

    public ListScreen() {
        super("Danh sách");
    }

    public void setItems(Streamable[] entries) {
        this.setLines(entries);
    }
}
