package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A person in a world screen's street: the player's own hero or another player. x and y place it
 * in the world; screenX and screenY are where it was last drawn. A line it says stays over its
 * head for a while.
 */
public class PlayerCharacter {
    /** Frames a said line stays up. */
    private static final int SPEECH_FRAMES = 60;

    public ChatMessage user;
    public int x;
    public int y;
    public int width = 24;
    public int height = 48;
    public int tileSize;
    public int screenX;
    public int screenY;
    public boolean visible = true;
    public int itemType;
    public Image image;

    private String speech;
    private int speechTimer;

    public PlayerCharacter(ChatMessage user, int tileSize) {
        this.user = user;
        this.tileSize = tileSize;
    }

    public int getId() {
        return this.user != null ? this.user.getId() : 0;
    }

    public String getName() {
        return this.user != null ? this.user.getName() : "";
    }

    public void say(String text) {
        this.speech = text;
        this.speechTimer = SPEECH_FRAMES;
    }

    public void playCheer() {
        this.say(":D");
    }

    public void playCry() {
        this.say(":((");
    }

    /** Counts down the said line; called once a frame. */
    public void update() {
        if (this.speechTimer > 0) {
            this.speechTimer--;
            if (this.speechTimer == 0) {
                this.speech = null;
            }
        }
    }

    /** Draws the figure at its screen place: its image, or the own avatar for the hero, and the name. */
    public void paint(Graphics g) {
        Image shown = this.image;
        if (shown == null && GameSession.currentUser != null && this.getId() == GameSession.currentUser.getId()) {
            shown = GameSession.avatarImage;
        }
        if (shown != null) {
            g.drawImage(shown, this.screenX + this.width / 2, this.screenY + this.height, Graphics.HCENTER | Graphics.BOTTOM);
        }
        FontUtil.mainFont.drawString(g, this.getName(), this.screenX + this.width / 2, this.screenY - 2, Graphics.HCENTER | Graphics.BOTTOM);
    }

    /** Draws the said line in a box over the name. */
    public void paintSpeech(Graphics g) {
        if (this.speech == null) {
            return;
        }
        BitmapFont font = FontUtil.mainFont;
        int boxWidth = font.stringWidth(this.speech) + 8;
        int boxHeight = font.lineHeight() + 4;
        int left = this.screenX + (this.width - boxWidth) / 2;
        int top = this.screenY - font.lineHeight() - 4 - boxHeight;
        g.setColor(0x10243A);
        g.fillRoundRect(left, top, boxWidth, boxHeight, 6, 6);
        g.setColor(0xFFFFFF);
        g.drawRoundRect(left, top, boxWidth, boxHeight, 6, 6);
        font.drawString(g, this.speech, left + 4, top + 2);
    }
}
