package unnamed;

/**
 * A row of the shop's friend picker: the friend, shown by name.
 */
public final class FriendListItem {
    public ChatMessage friend;

    public FriendListItem(ChatMessage friend) {
        this.friend = friend;
    }

    public String toString() {
        return this.friend.getName();
    }
}
