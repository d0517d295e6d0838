package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The player's own avatar and bag: the items the player has, what the avatar wears, and the progress
 * of the avatar's level. Items are asked for as the city's bag asks for them.
 */
public class AvatarScreen extends TextScreen {
    /** The tab of the bag it opened on. */
    private final int mode;
    private final ImageSlot images = new ImageSlot();
    private Item[] items = new Item[0];
    private SlotData detail;
    private String progress = "";

    public AvatarScreen(int mode) {
        super("Hành trang");
        this.mode = mode;
    }

    public void onShow() {
        this.reloadItems();
    }

    public void setImage(Image image, int id) {
        this.images.setImage(image, id);
    }

    public void reloadAvatar() {
    }

    public void onItems(Item[] items) {
        this.items = items;
        this.setLines(items);
    }

    public void setItemDetail(SlotData detail) {
        this.detail = detail;
    }

    /** Asks for the items with the two requests the city's bag sends when it opens. */
    public void reloadItems() {
        Auth.setMode(2, -1);
        Auth.openChatWith(GameSession.userId);
    }

    public void onProgress(int value, int total) {
        this.progress = value + "/" + total;
        this.title = "Hành trang " + this.progress;
    }

    public void refresh() {
    }
}
