package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import core.GameApp;
import core.GameCanvas;
import core.InputListener;

/**
 * The map between the places of the game, with the player's avatar. The server sends the places
 * it offers; the images of the places arrive by id. The left soft key picks one: an open town
 * opens its town map, and the last entry opens the upgrade menu.
 */
public class MapScreen extends TextScreen {
    private final ImageSlot images = new ImageSlot();
    /** The places last offered, which a map opened again (back from a town) shows at once. */
    private static MapOption[] options = new MapOption[0];
    private static boolean enabled;

    public MapScreen() {
        super("Bản đồ");
        if (options.length > 0) {
            this.showPlaces(enabled, options);
        }
    }

    public void setImage(Image image, int id) {
        this.images.setImage(image, id);
    }

    /** paint draws GameSession.avatarImage each frame, so there is nothing to rebuild here. */
    public static void redraw() {
    }

    /** Lists the places offered; enabled says whether the player may go to them now. */
    public void showPlaces(boolean enabled, MapOption[] options) {
        MapScreen.enabled = enabled;
        MapScreen.options = options;
        Menu menu = new Menu();
        for (int i = 0; i < options.length; i++) {
            menu.addItem(new MenuItem(i, options[i].toString()));
        }
        menu.addItem(new MenuItem(options.length, "Nâng cấp"));
        this.setMenu(menu);
        menu.show();
        this.setLines(options);
    }

    /** The id of a picked entry is its index in options; options.length is the upgrade menu. */
    public void onMenuSelect(InputListener event) {
        int index = ((MenuItem) event.getItem()).getId();
        if (index == options.length) {
            GameApp.instance.getNavigator().show(new UpgradeMenuScreen(0));
        } else if (enabled && options[index].open) {
            ShopData.stage = options[index].id;
            GameApp.instance.getNavigator().show(new TownMapScreen());
        }
    }

    public void onItems(Item[] items) {
        if (this.inventory != null) {
            this.inventory.loadItems(items);
        }
    }

    public void paint(Graphics g, boolean full) {
        super.paint(g, full);
        GameCanvas.drawSoftKeys(g, "Chọn", "Quay về", "");
        if (GameSession.avatarImage != null) {
            g.drawImage(GameSession.avatarImage, GameCanvas.width - 4, 4, Graphics.TOP | Graphics.RIGHT);
        }
    }
}
