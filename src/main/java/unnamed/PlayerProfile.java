package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The player card of a user: avatar, level icon and level, filled in as the replies about the user
 * arrive. The screen draws the card's text lines itself, beside the avatar at (x, y).
 */
public class PlayerProfile {
    public ChatMessage user;
    public String displayName = "";
    public String accountName = "";
    public String level = "";
    public int levelWidth;
    public Image icon;
    public Image avatar;
    public boolean infoLoaded;
    public boolean vip;
    public int displayMode;
    public int x;
    public int y;

    public PlayerProfile(ChatMessage user) {
        this.user = user;
    }

    /** Takes the user's permission flags; bit 2 marks a VIP account. */
    public void applyFlags(int flags) {
        this.vip = (flags & 2) == 2;
    }

    /** Draws the avatar left of (x, y) centred on y, with the level icon and the level below it. */
    public void draw(Graphics g, boolean withLevel) {
        if (this.avatar != null) {
            g.drawImage(this.avatar, this.x, this.y, Graphics.LEFT | Graphics.VCENTER);
        }
        int belowY = this.y + 25;
        if (this.vip && ImageLoader.vipImage != null) {
            g.drawImage(ImageLoader.vipImage, this.x, this.y - 25, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (withLevel && this.infoLoaded) {
            int textX = this.x;
            if (this.icon != null) {
                g.drawImage(this.icon, this.x, belowY, Graphics.LEFT | Graphics.TOP);
                textX += this.icon.getWidth() + 2;
            }
            Fonts.text.drawString(g, this.level, textX, belowY);
        }
    }
}
