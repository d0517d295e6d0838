package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import core.GameCanvas;

/**
 * The albums of pictures: their list, then the pictures of the album opened, one at a time
 * (left and right step through them).
 */
public class AlbumScreen extends TextScreen {
    private Image[] images = new Image[0];
    private int index;

    public AlbumScreen() {
        super("Album");
    }

    public void setItems(Streamable[] entries) {
        this.setLines(entries);
    }

    public void setImages(String name, Image[] images) {
        this.title = name;
        this.images = images;
        this.index = 0;
    }

    public boolean handleKey(int key) {
        if (key == -8 && this.index < this.images.length - 1) {
            this.index++;
        } else if (key == -4 && this.index > 0) {
            this.index--;
        }
        return super.handleKey(key);
    }

    public void paint(Graphics g, boolean full) {
        super.paint(g, full);
        if (this.index < this.images.length && this.images[this.index] != null) {
            g.drawImage(this.images[this.index], GameCanvas.width / 2, GameCanvas.height / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
