package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A player's seat on the 4k ScoreScreen: the player (user), the name shown, the avatar once its
 * image has arrived, whether its grade comes from this phone (isSpecial) and whether it is this
 * phone's player (isLocal).
 */
public class ScoreSeat {
    public ChatMessage user;
    public String name;
    public Image avatar;
    public int imageId;
    public boolean isSpecial;
    public boolean isLocal;

    public ScoreSeat(ChatMessage user, int imageId, boolean isSpecial, boolean isLocal) {
        this.user = user;
        this.name = user.getName();
        this.imageId = imageId;
        this.isSpecial = isSpecial;
        this.isLocal = isLocal;
        // As ImageNode: a picture not among the resources is asked of the server; it arrives in the
        // screen's imageSlot.
        this.avatar = ImageLoader.loadImage(imageId);
        if (this.avatar == null) {
            Auth.requestImage(imageId, 100, 100);
        }
    }
}
