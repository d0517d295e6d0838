package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A plain image and rectangle holder with no behavior.
 */
public final class SpriteFrame {
	public Image image;
	public int x;
	public int y;
	public int width;
	public int height;
	public boolean visible;
	/** As an outfit piece: the item shown, and its offset from the avatar's anchor. */
	public int itemId;
	public int offsetX;
	public int offsetY;

    public SpriteFrame() {
	}

	/**
	 * The fourth argument is ignored; height stays 0 and visible stays false.
	 */
	public SpriteFrame(int x, int y, int width, int unused) {
		this.x = x;
		this.y = y;
		this.width = width;
	}
}
