package unnamed;

import javax.microedition.lcdui.Image;

import core.GameApp;
import core.GameCanvas;
import core.GameScreen;

/**
 * The upgrade card the inventory opens in select mode for one item: its icon and title, and rows
 * for the level, the item's stat (its quality), the success rate and the gold cost (hpPerLevel
 * per level). The inventory paints it, sends the upgrade and runs the animation; the server's
 * answer comes in through applyItem, a refusal through showText, and the upgraded item's image
 * through nextIcon and ready.
 */
public final class UpgradeCard {
    public int x;
    public int y;
    public int width = 170;
    public int height = 150;
    /** Horizontal shift of the icon in its cell. */
    public int[] offsets = new int[1];
    public Image icon;
    /** The upgraded item's image, swapped in at the end of the effect. */
    public Image nextIcon;
    public String title;
    public String name;
    public String desc;
    public boolean hasDetails;
    public Image bgImage;
    public String levelText;
    public int statIndex;
    public Image statImage0;
    public Image statImage1;
    public Image statImage2;
    public Image statImage3;
    public String targetText;
    public Image rateIcon;
    public String rateText;
    public String hpText;
    public Image bottomIcon;
    public boolean flashing;
    public boolean showEffect;
    public Image[] effectImages;
    public int effectFrame;
    /** Frame of effectSheet shown after the flash, counting down from 3; -1 once done. */
    public int effectStep = -1;
    public Image effectSheet;
    public int effectTimer;
    public int frameTimer;
    public int elapsed;
    /** Keys are taken while active and not busy. */
    public boolean active = true;
    /** An answer is being animated. */
    public boolean busy;
    /** The upgraded item's image has arrived: the upgrade is written back when the card closes. */
    public boolean ready;
    /** The rate bonus was taken for this card. */
    public boolean upgradedOnce;
    /** No upgrade has been shown yet: the first one changes the list entry's id and image. */
    public boolean firstUpgrade = true;
    public Item card;
    public Item nextCard;
    public InventoryDialog dialog;
    /** The item's id, by which the server's answer is matched. */
    public int itemId;
    /** The id the list entry has now. */
    public int iconId;
    /** uid of the copy being upgraded. */
    public int sourceId;
    public int upgradedItemId;
    public int itemX;
    public int itemY;
    /** Which value the animation moves: 0 the stat, 1 the rate, 2 the cost. */
    public int phase;
    public int curValue;
    public int targetValue;
    public int rateStep;
    public int rateSpeed;
    public int hp;
    public int hpSpeed;
    public int exp;

    public UpgradeCard(Image image, String name, int itemId, Item data, InventoryDialog dialog) {
        this.x = (GameCanvas.width - this.width) / 2;
        this.y = (GameCanvas.height - this.height) / 2;
        this.icon = image;
        this.name = name;
        this.itemId = itemId;
        this.iconId = itemId;
        this.card = data;
        this.dialog = dialog;
        this.bgImage = ImageLoader.levelImage;
        this.statImage0 = ImageLoader.iconImages[0];
        this.statImage1 = ImageLoader.iconImages[1];
        this.statImage2 = ImageLoader.iconImages[2];
        this.statImage3 = ImageLoader.iconImages[3];
        this.rateIcon = ImageLoader.arrowGoldUpImage;
        this.bottomIcon = ImageLoader.cardLoadImage;
        this.effectImages = new Image[]{ImageLoader.smoke1Image, ImageLoader.smoke2Image};
        this.title = name;
        this.hasDetails = data != null;
        if (data != null) {
            this.sourceId = data.instanceId;
            this.title = data.title + " Lv" + data.level;
            this.levelText = String.valueOf(data.level);
            this.desc = "Thẻ nâng cấp x " + data.level;
            this.curValue = data.quality;
            this.targetText = String.valueOf(this.curValue);
            this.rateText = data.rate + "%";
            this.hp = data.hpPerLevel * data.level;
            this.hpText = String.valueOf(this.hp);
        }
    }

    /**
     * The server's answer to the upgrade: the item as it is now, and the id of the upgraded item's
     * image. Starts the effect; the values then move toward the new ones.
     */
    public void applyItem(Item item, int upgradedId) {
        this.nextCard = item;
        this.upgradedItemId = upgradedId;
        this.iconId = upgradedId;
        this.itemX = item.offsetX;
        this.itemY = item.offsetY;
        this.targetValue = item.quality;
        this.rateStep = Math.max(1, Math.abs(this.targetValue - this.curValue) / 10);
        this.rateSpeed = Math.max(1, Math.abs(item.rate - this.card.rate) / 10);
        this.hpSpeed = Math.max(1, Math.abs(item.hpPerLevel * item.level - this.hp) / 10);
        this.phase = 0;
        this.elapsed = 0;
        this.effectStep = 3;
        this.effectTimer = 0;
        this.flashing = true;
        this.showEffect = true;
        this.busy = true;
        Image image = ImageLoader.loadImage(upgradedId);
        if (image != null) {
            this.nextIcon = ImageLoader.fitWidthImage(image, 35);
            this.ready = true;
        } else {
            Auth.requestImage(upgradedId, 100, 100);
        }
    }

    /** The server refused the upgrade: shows why, and gives the keys back to the card. */
    public void showText(String text) {
        this.flashing = false;
        this.active = true;
        GameScreen screen = GameApp.instance.getCurrentScreen();
        screen.dialog = GameCanvas.createDialog(text, screen, "", "", "Đóng", "close");
    }
}
