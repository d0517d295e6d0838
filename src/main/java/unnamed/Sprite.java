/*
 * Holds a positioned drawable that is either one image or a set of frames with their own offsets,
 * plus an optional text label. setImage or setFrames supplies the graphics and the size. paint
 * draws the frames when frameLayout differs from -10 and the single image otherwise, both shifted
 * by offsetX and offsetY, then draws the text. layoutFrame turns position, size and margins into a
 * bounding box.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import javax.microedition.lcdui.Graphics;

public final class Sprite {

    public int id;
    public int x;
    public int y;
    public int offsetX;
    public int offsetY;
	private int width;
	public int height;
    private Image[] images;
    private int currentImage;
    private int imageCount;
    public int left;
    public int right;
    public int top;
    public int bottom;
    public int leftMargin;
    public int rightMargin;
    public int topMargin;
    public int bottomMargin;
    /**
     * -10 makes paint draw the single image. Any other value draws the frames from setFrames.
     */
    public int frameLayout = -10;
    /** Frames between animation steps, as the city sets it; paint does not animate. */
    public int frameDelay;

	private String text;
	private int textX;
	private int textY;
	private BitmapFont textFont = Fonts.defaultFont;
	private BitmapFont styledFont;

    private int multiFrameCount;
    private int[] frameOffsetX;
    private int[] frameOffsetY;
    public Image[] frames;

    public Sprite() {
    }

    /**
     * textY is fixed at 222 whatever the third argument is. This font is used only while
     * styledFont is null.
     */
    public final void setText(String text, int textX, int unused, BitmapFont font) {
        this.text = text;
        this.textX = textX;
        this.textY = 222;
        this.textFont = font;
    }

    /**
     * Once set, the styled font wins in paint, even over a later setText.
     */
    public final void setStyledText(String text, int textX, int textY, BitmapFont font) {
        this.text = text;
        this.textX = textX;
        this.textY = textY;
        this.styledFont = font;
    }

    public Sprite(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Copies the first count entries of each array, so every array needs at least count entries.
     * Width and height are taken as given, not measured from the images.
     */
    public final void setFrames(int count, int[] offsetsX, int[] offsetsY, Image[] images, int width, int height) {
        this.multiFrameCount = count;
        this.frameOffsetX = new int[count];
        this.frameOffsetY = new int[count];
        this.frames = new Image[count];

        for(int index = 0; index < count; ++index) {
            this.frameOffsetX[index] = offsetsX[index];
            this.frameOffsetY[index] = offsetsY[index];
            this.frames[index] = images[index];
        }

        this.width = width;
        this.height = height;
    }

    /**
     * Replaces any earlier image and takes the width and height from it.
     */
    public final void setImage(Image image) {
		this.imageCount = 1;
		this.currentImage = 0;
		this.images = new Image[this.imageCount];
		this.images[0] = image;
		this.width = this.images[0].getWidth();
		this.height = this.images[0].getHeight();
	}

    public final void moveLeft(int distance) {
        this.x -= 4;
    }

	public final void paint(Graphics g) {
        if (this.frameLayout != -10) {
            for(int index = 0; index < this.multiFrameCount; ++index) {
                // Null frames are skipped, so a partly filled frame set still draws.
                if(this.frames[index] != null)
                    g.drawImage(this.frames[index], this.x + this.offsetX + this.frameOffsetX[index], this.y + this.offsetY + this.frameOffsetY[index], 0);
            }
        } else if (this.images[0] != null) {
            g.drawImage(this.images[0], this.x + this.offsetX, this.y + this.offsetY, 0);
        }
		if (this.text != null && styledFont == null) {
			this.textFont.drawString(g, this.text, this.textX + this.offsetX, this.textY + this.offsetY);
		} else if (this.text != null) {
			this.styledFont.drawString(g, this.text, this.textX + this.offsetX, this.textY + this.offsetY);
		}
	}

    /**
     * The cases fall through, so 0 to 3 all give the same box. For example, x 10, width 40,
     * leftMargin 2 and rightMargin 3 give left 12 and right 47. Any other value leaves the box
     * unchanged.
     */
    public final void layoutFrame(int layout) {
        switch(layout) {
            case 0:
                this.left = this.x + this.leftMargin;
                this.right = this.x + this.width - this.rightMargin;
                this.top = this.y + this.topMargin;
                this.bottom = this.y + this.height - this.bottomMargin;
            case 1:
                this.left = this.x + this.leftMargin;
                this.right = this.x + this.width - this.rightMargin;
                this.top = this.y + this.topMargin;
                this.bottom = this.y + this.height - this.bottomMargin;
            case 2:
                this.left = this.x + this.leftMargin;
                this.right = this.x + this.width - this.rightMargin;
                this.top = this.y + this.topMargin;
                this.bottom = this.y + this.height - this.bottomMargin;
            case 3:
                this.left = this.x + this.leftMargin;
                this.right = this.x + this.width - this.rightMargin;
                this.top = this.y + this.topMargin;
                this.bottom = this.y + this.height - this.bottomMargin;
            default:
        }
    }
}
