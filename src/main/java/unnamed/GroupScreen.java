package unnamed;

import java.util.Vector;

import core.GameApp;

/**
 * The player's group: its information and the requests to join it. Select opens the requests to
 * answer (AccountMenuScreen), which comes back here.
 */
public class GroupScreen extends TextScreen {
    private GroupInfo info;
    private Streamable[] requests = new Streamable[0];
    private final Vector answers = new Vector();

    public GroupScreen() {
        super("Nhóm");
        this.selectLabel = "Chọn";
    }

    /**
     * The lines: the group's leader, size and notice, one line per request to join, then the
     * answers to requests.
     */
    private void showLines() {
        this.setLines(this.requests);
        if (this.info != null) {
            this.lines.insertElementAt("Trưởng nhóm: " + this.info.leader.getName(), 0);
            this.lines.insertElementAt("Thành viên: " + this.info.memberCount, 1);
            this.lines.insertElementAt(this.info.notice, 2);
        }
        for (int i = 0; i < this.answers.size(); i++) {
            this.addLine((String) this.answers.elementAt(i));
        }
    }

    public void clearRequests() {
        this.requests = new Streamable[0];
        this.showLines();
    }

    public void setRequests(Streamable[] entries) {
        this.requests = entries;
        this.showLines();
    }

    /** Shows the list again from what the screen holds. */
    public void refreshList() {
        this.showLines();
        GameApp.instance.refresh();
    }

    public void setInfo(Streamable info) {
        this.info = (GroupInfo) info;
        this.title = this.info.name;
        this.showLines();
    }

    /** The player has left the group: the screen goes back. */
    public void onQuit() {
        this.back();
    }

    /** The answer to a request to join: it is shown under the list. */
    public void onBindResult(Streamable request) {
        this.answers.addElement(String.valueOf(request));
        this.showLines();
    }

    public void onPrizeSent() {
        this.loading = false;
    }

    public void onRefreshMembers() {
        this.refreshList();
    }

    public void onGroupUpdate() {
        this.refreshList();
    }

    public boolean handleKey(int key) {
        if (key == -16) {
            AccountMenuScreen requestScreen = new AccountMenuScreen();
            requestScreen.setPreviousScreen(this);
            GameApp.instance.getNavigator().show(requestScreen);
            return true;
        }
        return super.handleKey(key);
    }
}
