package unnamed;

import javax.microedition.lcdui.Graphics;

import core.ItemList;

/**
 * One tab of the chat panel: the friend, room or group talked with, its title, its type (0 private,
 * 1 group, 2 room), its position among the tabs, and its message lines in arrival order.
 */
public class Conversation {
    public int index;
    public int type;
    public String title;
    public ChatMessage friend;
    public ItemList lines;
    public boolean hasUnread;
    /** The tab after this one in the panel's list; kept by ConversationList. */
    Conversation following;
    private MessageLine lastLine;

    public Conversation(ChatMessage friend) {
        this.friend = friend;
        this.title = friend.getName();
        this.lines = new ItemList();
    }

    public void addLine(MessageLine line) {
        if (this.lastLine != null) {
            this.lastLine.following = line;
        }
        this.lastLine = line;
        this.lines.addItem(line);
    }

    public Conversation next() {
        return this.following;
    }

    /**
     * Draws the tab 22 px high at (x, y), clipped to its width: the selected tab in the colour of
     * the message area below it, an unread one highlighted.
     */
    public void draw(Graphics g, boolean selected, int x, int y, int width) {
        g.setClip(x, y, width, 22);
        if (selected) {
            g.setColor(563344);
        } else if (this.hasUnread) {
            g.setColor(16090368);
        } else {
            g.setColor(286652);
        }
        g.fillRect(x, y, width, 22);
        g.setColor(6343621);
        g.drawRect(x, y, width - 1, 21);
        FontUtil.mainFont.drawString(g, this.title, x + 3, y + 4);
    }
}
