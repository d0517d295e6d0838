package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import core.GameCanvas;

/**
 * The shop: the shop panel with its pages of items, and the player's outfit with the items being
 * tried on. The outfit fields hold the items the panel has put on over the worn ones (null: the
 * worn one shows); resetOutfit takes them all off again. The right soft key leaves the shop.
 */
public class MainScreen extends TextScreen {
    public SpriteFrame faceData;
    public SpriteFrame hairData;
    public SpriteFrame shirtData;
    public SpriteFrame pantsData;
    public SpriteFrame pantsAltData;
    public SpriteFrame setUpperData;
    public SpriteFrame setLowerData;
    public SpriteFrame handData;
    public SpriteFrame wingData;

    /** The shop's category the screen opened on (see ShopMenu). */
    private final int mode;
    private ShopMenu shop;
    private Streamable[] rankEntries = new Streamable[0];
    private SeatInfo[] seats = new SeatInfo[0];
    private SlotData detail;

    public MainScreen(int mode) {
        super("Cửa hàng");
        this.mode = mode;
    }

    /**
     * The panel is made once the screen is on show, since its lists belong to the screen on show.
     * It asks for the category's items, in mode 1 (the shop; the bag asks in mode 2), and for the
     * player's worn outfit, as the bag does.
     */
    public void onShow() {
        if (this.shop == null) {
            this.shop = new ShopMenu(this);
            this.shop.setCategory(this.mode, GameSession.characterType != 0);
            this.loading = true;
            Auth.setMode(1, this.mode);
            Auth.openChatWith(GameSession.userId);
        }
    }

    public void resetOutfit() {
        this.faceData = null;
        this.hairData = null;
        this.shirtData = null;
        this.pantsData = null;
        this.pantsAltData = null;
        this.setUpperData = null;
        this.setLowerData = null;
        this.handData = null;
        this.wingData = null;
    }

    /** The image of an item tried on, for the outfit frames that show the item. */
    public void setPreview(Image image, int id) {
        SpriteFrame[] frames = new SpriteFrame[]{this.faceData, this.hairData, this.shirtData, this.pantsData, this.pantsAltData, this.setUpperData, this.setLowerData, this.handData, this.wingData};
        for (int i = 0; i < frames.length; i++) {
            if (frames[i] != null && frames[i].itemId == id) {
                frames[i].image = image;
            }
        }
    }

    public void setImage(Image image, int id) {
        if (this.shop != null) {
            this.shop.setItemImage(id, image);
        }
    }

    public void onImage(Image image, int id) {
        this.setImage(image, id);
    }

    /** The items of the shop's category. */
    public void onItems(Item[] items) {
        if (this.shop != null) {
            this.shop.setItems(items);
        }
        this.loading = false;
    }

    /** The friend list, for the gift box's friend picker. */
    public void setFriends(Streamable[] friends) {
        if (this.shop != null) {
            this.shop.setFriends(friends);
        }
    }

    /** The purchase went through: an item priced in gold (it has no diamond price) takes its price off the gold. */
    public void onItemBought(Item item) {
        if (item.diamonds == 0) {
            GameSession.gold -= item.gold;
        }
    }

    public void setRankEntries(Streamable[] entries) {
        this.rankEntries = entries;
    }

    public void setSeats(SeatInfo[] seats) {
        this.seats = seats;
    }

    public void setItemDetail(SlotData detail) {
        this.detail = detail;
        GameSession.setDefaultOutfit(detail);
    }

    public void update(int delta) {
        if (this.shop != null) {
            this.shop.update(delta);
        }
    }

    public boolean handleKey(int key) {
        if (this.shop == null) {
            return super.handleKey(key);
        }
        boolean leave = key == -64 && !this.shop.isSendingGift();
        this.shop.onKeyPressed(key);
        if (leave) {
            this.back();
        }
        return true;
    }

    public void onCommand(String command, Object[] args) {
        super.onCommand(command, args);
        if (this.shop != null) {
            this.shop.onDialogResult(command);
        }
    }

    public void paint(Graphics g, boolean full) {
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        if (this.shop != null) {
            this.shop.paint(g);
        }
        Banner.draw(g, GameCanvas.width / 2, GameCanvas.height / 2, this.loading);
    }
}
