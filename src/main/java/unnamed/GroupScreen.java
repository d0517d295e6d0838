package unnamed;

/**
 * The player's group: its information and the requests to join it.
 */
public class GroupScreen extends TextScreen {
    private GroupInfo info;
    private Streamable[] requests = new Streamable[0];

    public GroupScreen() {
        super("Nhóm");
    }

    public void clearRequests() {
        this.requests = new Streamable[0];
        this.lines.removeAllElements();
    }

    public void setRequests(Streamable[] entries) {
        this.requests = entries;
        this.setLines(entries);
    }

    public void refreshList() {
    }

    public void setInfo(Streamable info) {
        this.info = (GroupInfo) info;
        this.title = this.info.name;
    }

    public void onQuit() {
    }

    public void onBindResult(Streamable request) {
    }

    public void onPrizeSent() {
    }

    public void onRefreshMembers() {
    }

    public void onGroupUpdate() {
    }
}
