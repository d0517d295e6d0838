package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One reward slot of the battle result panel: the item's name, its id (an arriving image with
 * this id becomes the icon) and its icon, null until that image arrives.
 */
public class RewardItem {
    public String name;
    public int id;
    public Image icon;

    public RewardItem(String name, int id, Image icon) {
        this.name = name;
        this.id = id;
        this.icon = icon;
    }
}
