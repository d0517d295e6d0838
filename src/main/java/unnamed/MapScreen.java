package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import core.GameCanvas;

/**
 * The map between the places of the game, with the player's avatar. The server sends the places
 * it offers; the images of the places arrive by id.
 */
public class MapScreen extends TextScreen {
    private final ImageSlot images = new ImageSlot();
    private MapOption[] options = new MapOption[0];
    private boolean enabled;

    public MapScreen() {
        super("Bản đồ");
    }

    public void setImage(Image image, int id) {
        this.images.setImage(image, id);
    }

    /** paint draws GameSession.avatarImage each frame, so there is nothing to rebuild here. */
    public static void redraw() {
    }

    /** Lists the places offered; enabled says whether the player may go to them now. */
    public void openDialog(boolean enabled, MapOption[] options) {
        this.enabled = enabled;
        this.options = options;
        this.setLines(options);
    }

    public void onItems(Item[] items) {
        if (this.inventory != null) {
            this.inventory.loadItems(items);
        }
    }

    public void paint(Graphics g, boolean full) {
        super.paint(g, full);
        if (GameSession.avatarImage != null) {
            g.drawImage(GameSession.avatarImage, GameCanvas.width - 4, 4, Graphics.TOP | Graphics.RIGHT);
        }
    }
}
