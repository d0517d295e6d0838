package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A labelled button of a list: its background images (normal, selected, disabled), its label, its
 * position and size, and the font of the label. A list row shows its label.
 */
public class TextButton {
    public Image normalImage;
    public Image selectedImage;
    public Image disabledImage;
    public String label;
    public int x;
    public int y;
    public int width;
    public int height;
    public BitmapFont font;
    public boolean visible = true;

    public TextButton(Image normalImage, Image selectedImage, Image disabledImage, String label, int x, int y, int width, int height, BitmapFont font) {
        this.normalImage = normalImage;
        this.selectedImage = selectedImage;
        this.disabledImage = disabledImage;
        this.label = label;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.font = font;
    }

    public String toString() {
        return this.label;
    }
}
