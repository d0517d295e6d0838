package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * The images a game screen has received, by id. A screen asks for images and draws each one once
 * it has arrived.
 */
public class ImageSlot {
    private final Hashtable images = new Hashtable();

    public void setImage(Image image, int id) {
        this.images.put(new Integer(id), image);
    }

    /** The image with the id, or null while it has not arrived. */
    public Image getImage(int id) {
        return (Image) this.images.get(new Integer(id));
    }
}
