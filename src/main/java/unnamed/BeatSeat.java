package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A player's seat on the 4k BeatGameScreen: the player (user), the name shown (label), the avatar
 * once its image has arrived, and whether the seat is the one played on this phone (special).
 */
public class BeatSeat {
    public ChatMessage user;
    public String label;
    public Image image;
    public int imageId;
    public boolean special;

    public BeatSeat(ChatMessage user, int imageId, boolean special) {
        this.user = user;
        this.label = user.getName();
        this.imageId = imageId;
        this.special = special;
        // As ImageNode: a picture not among the resources is asked of the server; it arrives in the
        // screen's imageSlot.
        this.image = ImageLoader.loadImage(imageId);
        if (this.image == null) {
            Auth.requestImage(imageId, 100, 100);
        }
    }
}
