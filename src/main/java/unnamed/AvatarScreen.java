package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import core.GameCanvas;

/**
 * The wardrobe: the player's bag on the outfit slot it opened on, as the city's bag and the upgrade
 * menu show it. The bag tries the items on the avatar, wears them, takes them off and sells them.
 * Items are asked for as the city's bag asks for them; the right soft key leaves.
 */
public class AvatarScreen extends TextScreen {
    /** The outfit slot of the bag it opened on (InventoryDialog.slotType). */
    private final int mode;

    public AvatarScreen(int mode) {
        super("Tủ đồ");
        this.mode = mode;
    }

    /** The bag is made once the screen is on show, since its lists belong to the screen on show. */
    public void onShow() {
        if (this.inventory == null) {
            this.inventory = new InventoryDialog();
            this.inventory.slotType = this.mode;
            this.reloadItems();
        }
    }

    public void setImage(Image image, int id) {
        this.inventory.setItemImage(id, image);
    }

    /** Something worn changed: the items again. */
    public void reloadAvatar() {
        this.reloadItems();
    }

    public void onItems(Item[] items) {
        this.inventory.loadItems(items);
    }

    /** The worn outfit: the bag shows it, and its shirt and pants become the default ones. */
    public void setItemDetail(SlotData detail) {
        GameSession.setDefaultOutfit(detail);
        this.inventory.applySlotData(detail);
    }

    /** Asks for the items with the two requests the city's bag sends when it opens. */
    public void reloadItems() {
        this.loading = true;
        Auth.setMode(2, -1);
        Auth.openChatWith(GameSession.userId);
    }

    public void refresh() {
        this.reloadItems();
    }

    public void update(int delta) {
        if (this.inventory != null) {
            this.inventory.update(delta);
        }
    }

    public boolean handleKey(int key) {
        if (key == -64 || this.inventory == null) {
            return super.handleKey(key);
        }
        return this.inventory.handleKey(key);
    }

    public void onCommand(String command, Object[] args) {
        super.onCommand(command, args);
        if (this.inventory != null) {
            this.inventory.onDialogAction(command);
        }
    }

    public void paint(Graphics g, boolean full) {
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        if (this.inventory != null) {
            this.inventory.paint(g);
        }
        Banner.draw(g, GameCanvas.width / 2, GameCanvas.height / 2, this.loading);
    }
}
