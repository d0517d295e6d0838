package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One line of the room chat: the sender's name, then the text after it, drawn at posY.
 */
public class ChatBubble {
    public int posY;
    private String name;
    private String text;

    public ChatBubble(String name, String text) {
        this.name = name;
        this.text = text;
    }

    public void paint(Graphics g) {
        String prefix = this.name + ": ";
        FontUtil.npcFont.drawString(g, prefix, 3, this.posY);
        FontUtil.mainFont.drawString(g, this.text, 3 + FontUtil.npcFont.stringWidth(prefix), this.posY);
    }
}
