package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * One opponent on the town map: its label, HP ("Máu") and description from the server unit, its
 * type id, whether it is unlocked, checked (the furthest one beaten) or the boss, its anchor on
 * the map, and the images drawn for it.
 */
public class TownSlot {
    private static Image sharedHighlight;

    public int typeId;
    public boolean unlocked;
    public boolean boss;
    public boolean checked;
    public int x;
    public int y;
    public Image slotImage;
    public Image highlightImage;
    public Image checkImage;
    public Image lockImage;
    public String label;
    public int hp;
    public String description;

    public TownSlot(String label, int hp, String description) {
        this.label = label;
        this.hp = hp;
        this.description = description;
        if (sharedHighlight == null) {
            try {
                sharedHighlight = Image.createImage("/room/light.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.highlightImage = sharedHighlight;
        this.checkImage = ImageLoader.correctIconImage;
        this.lockImage = ImageLoader.keyIconImage;
    }
}
