package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A game room of the world: the list of its entries, the players in it and the cards they show.
 * The world's messages reach it through the GameCallback callbacks. The lines are the entries,
 * then what happened in the room; the players and their cards are the column on the right.
 */
public class GameRoomScreen extends TextScreen {
    private final ImageSlot images = new ImageSlot();
    private final Vector users = new Vector();
    private final Vector cards = new Vector();
    private final Vector events = new Vector();

    public GameRoomScreen() {
        super("Phòng chơi");
    }

    public void setEntries(Streamable[] entries) {
        this.setLines(entries);
        for (int i = 0; i < this.events.size(); i++) {
            this.addLine((String) this.events.elementAt(i));
        }
    }

    private void addEvent(String line) {
        this.events.addElement(line);
        this.addLine(line);
    }

    private String nameOf(int userId) {
        int index = this.indexOf(userId);
        return index == -1 ? String.valueOf(userId) : ((ChatMessage) this.users.elementAt(index)).getName();
    }

    public void onMessage(int userId, String text) {
        this.addEvent(this.nameOf(userId) + ": " + text);
    }

    /** A brick thrown by one player at another. */
    public void onWhisper(ChatMessage from, ChatMessage to) {
        this.addEvent(from.getName() + " ném gạch " + this.nameOf(to.getId()));
    }

    public void setImage(Image image, int id) {
        this.images.setImage(image, id);
    }

    public void onImage(Image image, int id) {
        this.images.setImage(image, id);
    }

    private int indexOf(int userId) {
        for (int i = 0; i < this.users.size(); i++) {
            if (((ChatMessage) this.users.elementAt(i)).getId() == userId) {
                return i;
            }
        }
        return -1;
    }

    public void refreshUser(ChatMessage user) {
        int index = this.indexOf(user.getId());
        if (index == -1) {
            this.users.addElement(user);
        } else {
            this.users.setElementAt(user, index);
        }
    }

    /** The user has left the room. */
    public void onMoveUser(ChatMessage user) {
        int index = this.indexOf(user.getId());
        if (index != -1) {
            this.users.removeElementAt(index);
        }
    }

    /** all: the cards replace the ones held; otherwise each card replaces the one with its id. */
    public void setCards(CardInfo[] cards, boolean all) {
        if (all) {
            this.cards.removeAllElements();
        }
        for (int i = 0; i < cards.length; i++) {
            int found = -1;
            for (int j = 0; j < this.cards.size(); j++) {
                if (((CardInfo) this.cards.elementAt(j)).id == cards[i].id) {
                    found = j;
                }
            }
            if (found == -1) {
                this.cards.addElement(cards[i]);
            } else {
                this.cards.setElementAt(cards[i], found);
            }
        }
    }

    public void onBid(int userId, int first, int second, int third) {
        this.addEvent(this.nameOf(userId) + ": " + first + " " + second + " " + third);
    }

    public void paint(Graphics g, boolean full) {
        super.paint(g, full);
        int row = 0;
        for (int i = 0; i < this.users.size(); i++) {
            ChatMessage user = (ChatMessage) this.users.elementAt(i);
            this.paintRow(g, row++, this.images.getImage(user.getId()), user.getName());
        }
        for (int i = 0; i < this.cards.size(); i++) {
            CardInfo card = (CardInfo) this.cards.elementAt(i);
            this.paintRow(g, row++, this.images.getImage(card.imageId), card.name + " " + card.level);
        }
    }
}
