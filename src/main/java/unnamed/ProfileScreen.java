/*
 * Shows a player's profile as text lines under the player's name. setPlayer sets the title, and
 * each later call that brings a description, profiles or details appends lines in the order the
 * calls arrive. paint draws the screen's text first and then adds the icon in the corner.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import core.GameCanvas;

/**
 * A player's profile: the player's name and details with the icon of the player's kind, a
 * description, and the profiles and details the server sends.
 */
public class ProfileScreen extends TextScreen {
    public Image iconImage;
    private PlayerInfo player;
    private int type;
    private UserProfile profile;
    private final ImageSlot images = new ImageSlot();

    public ProfileScreen() {
        super("");
    }

    /**
     * player must not be null, because its name is read at once to become the screen's title.
     */
    public void setPlayer(PlayerInfo player, int type) {
        this.player = player;
        this.type = type;
        this.title = player.name;
    }

    public void setDescription(String text) {
        this.addLine(text);
    }

    public void updateProfile(UserProfile profile) {
        this.profile = profile;
    }

    /**
     * Every entry must be a UserProfile, or the cast throws ClassCastException partway through and
     * leaves the earlier nicknames added; an empty array adds nothing.
     */
    public void setProfiles(Streamable[] entries) {
        for (int i = 0; i < entries.length; i++) {
            this.addLine(((UserProfile) entries[i]).nickname);
        }
    }

    public void setImage(Image image, int id) {
        this.images.setImage(image, id);
    }

    public void setDetails(String top, String bottom) {
        this.addLine(top);
        this.addLine(bottom);
    }

    /**
     * The icon is drawn after the text so it sits on top of it, 4 pixels in from the top-left
     * corner.
     */
    public void paint(Graphics g, boolean full) {
        super.paint(g, full);
        if (this.iconImage != null) {
            g.drawImage(this.iconImage, 4, 4, Graphics.TOP | Graphics.LEFT);
        }
    }
}
