package unnamed;

import core.ItemList;

/**
 * The chat panel's tabs: an ItemList that also links each Conversation to the one after it, so
 * the panel can walk them with first() and next(). A removed tab keeps its link, so a walk that
 * removes the tab it stands on goes on with the next one.
 */
public class ConversationList extends ItemList {

    public void addItem(Object item) {
        Conversation last = this.size() == 0 ? null : (Conversation) this.get(this.size() - 1);
        super.addItem(item);
        ((Conversation) item).following = null;
        if (last != null) {
            last.following = (Conversation) item;
        }
    }

    public void remove(Object item) {
        int position = this.items.indexOf(item);
        super.remove(item);
        if (position > 0) {
            ((Conversation) this.get(position - 1)).following = ((Conversation) item).following;
        }
    }
}
