package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An entry of a list menu: an id and a label. The payment form's entries also carry their type (1
 * SMS, 2 card, 7 gem exchange, 8 gold transfer), the SMS text and number to send, and a tag (the
 * card provider); a special entry shows the gem image before its label.
 */
public class MenuEntry {
    public int id;
    public String label;
    public int type;
    public String smsText = "";
    public String smsNumber = "";
    public String tag = "";
    public boolean special;
    /** Set once the entry's SMS has been sent: its frame is drawn white. */
    private boolean sent;
    private int textX;
    private int textY;
    private int width;
    private int height;

    public MenuEntry(int id, String label) {
        this.id = id;
        this.label = label;
    }

    /**
     * A payment entry: its label is drawn at (textX, textY) inside a width by height row. style is
     * the caller's pick for the row (3 or 4 for SMS, 5 or 6 for the rest); no look is known for it.
     */
    public MenuEntry(String label, int textX, int textY, int width, int height, int type, int style, String smsText, String smsNumber, String tag) {
        this.label = label;
        this.textX = textX;
        this.textY = textY;
        this.width = width;
        this.height = height;
        this.type = type;
        this.smsText = smsText;
        this.smsNumber = smsNumber;
        this.tag = tag;
    }

    public int getType() {
        return this.type;
    }

    /** Called as the entry's SMS is sent. */
    public void activate() {
        this.sent = true;
    }

    /** Draws the entry in its row at (x, y): a frame, then the label. */
    public void paint(Graphics g, int x, int y) {
        g.setColor(this.sent ? 0xFFFFFF : 14984967);
        g.drawRoundRect(x, y, this.width - 1, this.height - 1, 5, 5);
        int labelX = x + 6 + this.textX;
        if (this.special && ImageLoader.ngocImage != null) {
            g.drawImage(ImageLoader.ngocImage, labelX, y + this.height / 2, Graphics.LEFT | Graphics.VCENTER);
            labelX += ImageLoader.ngocImage.getWidth() + 4;
        }
        FontUtil.mainFont.drawString(g, this.label, labelX, y + (this.height - FontUtil.mainFont.lineHeight()) / 2 + this.textY);
    }

    public String toString() {
        return this.label;
    }
}
