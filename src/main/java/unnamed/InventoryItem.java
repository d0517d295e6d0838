package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import core.GameCanvas;

/**
 * One tile of the inventory or shop pager: an item with its image, the offset that places the
 * image on the avatar, and the texts shown beside the preview while it is the current item. The
 * inventory names the id and offset itemId, x, y; the shop names them id, offsetX, offsetY. The
 * constructor sets both, and neither caller changes the offset afterwards.
 */
public final class InventoryItem {
    public int itemId;
    public int id;
    public int uid;
    public int x;
    public int y;
    public int offsetX;
    public int offsetY;
    /** Left edge of the tile in its page row. */
    public int columnX;
    public Item data;
    public String name = "";
    public String info;
    public Image image;
    public Image icon;
    /** Price: the diamond or gold icon and the amount. */
    public Image subIcon;
    public String subText;
    public String durationText;
    public int status;
    public int quality;
    /** Copies left of a usable item; each use takes one. */
    public int count = 1;
    public String countText = "";
    public boolean equippable;
    public boolean hidden;
    /** The "in use" mark drawn on the tile. */
    private Image badge;

    /**
     * The image is taken from the resources, or else asked from the server; it then arrives
     * through setImage.
     */
    public InventoryItem(int itemId, int x, int y, int columnX, int slotType, Item data, int uid) {
        this.itemId = itemId;
        this.id = itemId;
        this.x = x;
        this.y = y;
        this.offsetX = x;
        this.offsetY = y;
        this.columnX = columnX;
        this.data = data;
        this.uid = uid;
        Image loaded = ImageLoader.loadImage(itemId);
        if (loaded != null) {
            this.setImage(loaded);
        } else {
            Auth.requestImage(itemId, 100, 100);
        }
    }

    /** Item images are shown at most 35 px wide, on the tile and on the avatar preview. */
    public void setImage(Image image) {
        this.image = ImageLoader.fitWidthImage(image, 35);
        this.icon = this.image;
    }

    /** Marks the tile as an item in use. */
    public void markEquipped() {
        this.badge = ImageLoader.shopEquipImage;
    }

    /** Paints the tile in its 39x34 cell at row y; the selected one on the highlighted block. */
    public void paintTile(Graphics g, int rowY, boolean selected) {
        if (this.hidden) {
            return;
        }
        g.drawImage(selected ? ImageLoader.blockSlImage : ImageLoader.blockImage, this.columnX, rowY, 0);
        if (this.icon != null) {
            g.drawImage(this.icon, this.columnX + (39 - this.icon.getWidth()) / 2, rowY + (34 - this.icon.getHeight()) / 2, 0);
        }
        if (this.badge != null) {
            g.drawImage(this.badge, this.columnX + 39, rowY, Graphics.RIGHT | Graphics.TOP);
        }
    }

    /**
     * Paints the details right of the avatar preview, below the pager: name, price, time or
     * copies left, and the description.
     */
    public void paint(Graphics g) {
        BitmapFont font = Fonts.normal;
        int right = GameCanvas.width / 2 + 105;
        int rowY = GameCanvas.height - 95;
        int lineHeight = font.lineHeight() + 2;
        font.drawString(g, this.name, right, rowY, Graphics.RIGHT | Graphics.TOP);
        rowY += lineHeight;
        if (this.subText != null) {
            font.drawString(g, this.subText, right, rowY, Graphics.RIGHT | Graphics.TOP);
            if (this.subIcon != null) {
                g.drawImage(this.subIcon, right - font.stringWidth(this.subText) - 2, rowY, Graphics.RIGHT | Graphics.TOP);
            }
            rowY += lineHeight;
        }
        if (this.durationText != null) {
            font.drawString(g, this.durationText, right, rowY, Graphics.RIGHT | Graphics.TOP);
            rowY += lineHeight;
        }
        if (this.countText.length() > 0) {
            font.drawString(g, this.countText, right, rowY, Graphics.RIGHT | Graphics.TOP);
            rowY += lineHeight;
        }
        if (this.info != null && this.info.length() > 0) {
            Vector lines = Fonts.small.wrapText(this.info, 100);
            for (int i = 0; i < lines.size(); i++) {
                Fonts.small.drawString(g, (String) lines.elementAt(i), right, rowY + i * lineHeight, Graphics.RIGHT | Graphics.TOP);
            }
        }
    }

    /** The shop's name for paint. */
    public void drawDetails(Graphics g) {
        this.paint(g);
    }
}
