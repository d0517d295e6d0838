package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The friends of the player, ranked, with the profile and details of the one looked at.
 */
public class FriendScreen extends TextScreen {
    private final ImageSlot images = new ImageSlot();
    private UserProfile profile;
    private String detailTop = "";
    private String detailBottom = "";

    public FriendScreen() {
        super("Bạn bè");
    }

    /** Asks for the friend list: a line per friend comes with it (34), and the ranking (18). */
    public void onShow() {
        Auth.requestFriendList();
    }

    public void onChatLine(ChatMessage user, String text) {
        this.addLine(user.getName() + ": " + text);
    }

    public void setRanks(Streamable[] entries) {
        this.setLines(entries);
    }

    public void updateProfile(UserProfile profile) {
        this.profile = profile;
    }

    public void setImage(Image image, int id) {
        this.images.setImage(image, id);
    }

    public void setDetails(String top, String bottom) {
        this.detailTop = top;
        this.detailBottom = bottom;
    }
}
