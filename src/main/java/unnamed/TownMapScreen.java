/*
 * Draws a stage's town map with up to eight fight slots and drives a three-step flow: pick a slot
 * on the map (screenState 2), confirm on a versus panel (3), then pick one of eight support skills
 * (4). The constructor loads fixed images and starts in a loading state. onShow either reuses a
 * background cached in Storage, through setBackground, or asks the server for it with request
 * 1092; setBackground sends request 1091. loadMap builds the slots from a server packet and is the
 * only place loading is cleared, so until it succeeds paint shows just the message.
 */
package unnamed;

import core.GameApp;
import core.GameCanvas;
import core.GameScreen;
import core.Serializer;
import core.Storage;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TownMapScreen extends GameScreen {
    /**
     * Fixed once, when the class initializes, from GameCanvas.width and height; the state-4 panel
     * boxes and icons are placed from these.
     */
    private static final int halfScreenWidth = GameCanvas.width / 2;
    private static final int halfScreenHeight = GameCanvas.height / 2;

    private Image background;
    private Image normalSlotImage;
    private Image bossSlotImage;
    private Image versusIcon;
    private Image barImage;
    private Image helpIcon;
    private Image damageSkillIcon;
    private Image loveSkillIcon;
    private Image heartSkillIcon;
    private Image reattackSkillIcon;
    private int pendingCount = 0;
    private String hpText;
    /**
     * 2 is the map, 3 the versus panel, 4 the skill picker; handleKey moves between them and paint
     * draws by this value.
     */
    private int screenState;
    private String message;
    /**
     * Eight fixed slot anchors, one per index; their length caps how many units loadMap accepts,
     * and update derives each slot's x from them minus scrollOffset.
     */
    private int[] slotXPositions;
    private int[] slotYPositions;
    /**
     * Horizontal map shift in pixels, moved by update in steps of 5 between 0 and 80 on 240-wide
     * screens.
     */
    private int scrollOffset;
    private int selectedIndex;
    private TownSlot[] slots;
    /**
     * Index of the boss slot, the last one loadMap creates.
     */
    private int lastIndex;
    private int level;
    private String levelText;
    /**
     * Cell in the 4-by-2 skill grid of state 4: column skillIndex % 4, row skillIndex / 4, kept in
     * 0..7 by handleKey.
     */
    private int skillIndex;

    public TownMapScreen() {
        this.hpText = "Máu : 0";
        this.screenState = 2;
        this.message = "";
        this.slotXPositions = new int[]{28, 85, 126, 155, 195, 235, 275, 300};
        this.slotYPositions = new int[]{152, 95, 186, 130, 70, 130, 185, 85};
        this.scrollOffset = 0;
        this.selectedIndex = 0;
        this.skillIndex = 0;
        this.message = ShopData.initialMessage;
        this.loading = true;
        try {
            if (ShopData.playerFighter != null) {
                this.hpText = "Máu : " + ShopData.playerFighter.hp;
            }
            this.versusIcon = Image.createImage("/map/vs.png");
            this.barImage = Image.createImage("/map/bar.png");
            Image.createImage("/cities/hatmit.png");
            Image.createImage("/shadow.png");
            this.damageSkillIcon = Image.createImage("/kc/skill/dame.png");
            this.loveSkillIcon = Image.createImage("/kc/skill/amor.png");
            this.heartSkillIcon = Image.createImage("/kc/skill/heart.png");
            this.reattackSkillIcon = Image.createImage("/kc/skill/reatt.png");
            this.helpIcon = ImageLoader.loadImage(221);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void onShow() {
        Auth.requestUserInfo(GameSession.currentUser);
        // The cache key is "bjbg" followed by the stage, e.g. "bjbg2" for stage 2; a hit skips
        // request 1092 and goes straight to setBackground.
        if (Storage.getInstance().get("bjbg" + ShopData.stage) != null) {
            setBackground(Storage.getInstance().get("bjbg" + ShopData.stage));
        } else {
            int stage = ShopData.stage;
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(buffer);
                // The request body is just the stage as a 4-byte big-endian int; a send failure is
                // only printed.
                out.writeInt(stage);
                ServerConnection.connect(false).sendRequestAsync(1092, buffer.toByteArray(), GameSession.currentUser, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override // core.GameScreen
    public final boolean handleKey(int key) {
        // An open dialog takes every key until onCommand("close") clears it.
        if (this.dialog != null) {
            this.dialog.handleKey(key);
            return true;
        }
        if (this.screenState == 4) {
            // In state 4 both confirming keys pass the chosen slot's typeId to Auth.setItemLevel,
            // -64 with level 0 and -16 with skillIndex + 1 (1 to 8), and hand the slot's hp to
            // ShopData.opponentHp; screenState stays 4 here.
            if (key == -64) {
                Auth.setItemLevel(this.slots[this.selectedIndex].typeId, 0);
                // Only the last slot, the boss, sets BattleHud.useAltOpponentImage.
                if (this.selectedIndex == this.lastIndex) {
                    BattleHud.useAltOpponentImage = true;
                }
                ShopData.opponentHp = this.slots[this.selectedIndex].hp;
                return true;
            } else if (key == -16) {
                Auth.setItemLevel(this.slots[this.selectedIndex].typeId, this.skillIndex + 1);
                if (this.selectedIndex == this.lastIndex) {
                    BattleHud.useAltOpponentImage = true;
                }
                ShopData.opponentHp = this.slots[this.selectedIndex].hp;
                return true;
            } else if (key == -32) {
                this.screenState = 2;
                return true;
            } else {
                // -8 and -4 step by one within 0..7, and -1 and -2 jump a row by 4; e.g.
                // skillIndex 2 with -2 becomes 6, 6 with -1 becomes 2, and 2 with -1 stays 2.
                if (key == -8) {
                    if (this.skillIndex < 7) {
                        this.skillIndex++;
                    }
                }
                if (key == -4) {
                    if (this.skillIndex > 0) {
                        this.skillIndex--;
                    }
                }
                if (key == -1) {
                    if (this.skillIndex >= 4) {
                        this.skillIndex -= 4;
                    }
                }
                if (key == -2) {
                    if (this.skillIndex < 4) {
                        this.skillIndex += 4;
                    }
                }
            }
        }
        // A state-4 key that matched nothing above falls through to here, but screenState is still
        // 4, so neither block below acts on it.
        if (this.screenState == 2) {
            // Selection walks the loaded slots and stops at 0 and the last one.
            if (key == -8) {
                if (this.slots == null || this.selectedIndex >= this.slots.length - 1) {
                    // on the last slot, or none loaded yet: stay
                } else {
                    this.selectedIndex++;
                }
            }
            if (key == -4) {
                if (this.selectedIndex == 0) {
                    this.selectedIndex = 0;
                } else {
                    this.selectedIndex--;
                }
            }
            // Only an unlocked slot can be opened; the null and length checks keep this key from
            // touching slots before loadMap has filled them.
            if (key == -16 && this.slots != null && this.slots.length != 0 && this.slots[this.selectedIndex].unlocked) {
                this.screenState = 3;
                // Returning here stops the state-3 block below from seeing the same -16 and
                // jumping straight to state 4 in one key press.
                return true;
            } else if (key == -64) {
                GameApp.instance.getScreens().push(new MapScreen());
                return true;
            } else if (key == -32) {
                GameApp.instance.getScreens().push(new RulesScreen());
                return true;
            }
        }
        if (this.screenState == 3) {
            if (key == -16) {
                if (this.slots[this.selectedIndex].unlocked) {
                    this.screenState = 4;
                    return true;
                }
            } else if (key == -64) {
                this.screenState = 2;
                return true;
            }
        }
        return true;
    }

    @Override // core.GameScreen
    public final void onCommand(String command, Object[] args) {
        if (command.equals("close")) {
            this.dialog = null;
        }
    }

    @Override // core.GameScreen
    public final void paint(Graphics g, boolean transition) {
        // Until loadMap succeeds only the message and banner are drawn, so the rest of paint never
        // reads slots before they exist.
        if (this.loading) {
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
            Fonts.primary.drawText(g, this.message, GameCanvas.width / 2, GameCanvas.height / 2, 3);
            Banner.draw(g, GameCanvas.width / 2, (GameCanvas.height / 2) + 20, false);
            return;
        }
        g.setColor(177644);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        if (this.background != null) {
            // Shifted left by scrollOffset, the same amount update subtracts from each
            // slot's x, so slots stay aligned with the map.
            g.drawImage(this.background, -this.scrollOffset, 0, 0);
        }
        for (int idx = 0; idx < this.slots.length; idx++) {
            TownSlot slot = this.slots[idx];
            boolean isSelected = false;
            if (this.selectedIndex == idx) {
                isSelected = true;
            }
            // The highlight is drawn before the slot image, so the slot image covers it; for the
            // boss it is shifted by 5 and 15 pixels.
            if (isSelected) {
                if (slot.boss) {
                    g.drawImage(slot.highlightImage, slot.x + 5, slot.y + 15, 3);
                } else {
                    g.drawImage(slot.highlightImage, slot.x, slot.y, 3);
                }
            }
            // Anchor 3 is Graphics.HCENTER | VCENTER, so images are centered on the point; slot
            // images sit 20 pixels above the slot's y.
            g.drawImage(slot.slotImage, slot.x, slot.y - 20, 3);
            // Check and lock marks share the spot (x - 9, y + 9), so a lock is drawn over a check;
            // the boss gets neither mark.
            if (!slot.boss) {
                if (slot.checked) {
                    g.drawImage(slot.checkImage, slot.x - 9, slot.y + 9, 3);
                }
                if (!slot.unlocked) {
                    g.drawImage(slot.lockImage, slot.x - 9, slot.y + 9, 3);
                }
            }
        }
        Fonts.primary.drawText(g, ShopData.townName, 5, 5);
        g.setColor(16711680);
        g.fillRect(GameCanvas.width - 40, 6, 40, 13);
        Fonts.primary.drawText(g, levelText, GameCanvas.width - 15, 6);
        g.drawImage(this.helpIcon, GameCanvas.width - 30, 15, 3);
        // The third soft-key label appears only on an unlocked slot, the same test handleKey uses
        // before leaving state 2.
        if (this.screenState == 2) {
            if (!this.slots[this.selectedIndex].unlocked) {
                GameCanvas.drawSoftKeys(g, "Hướng dẫn", "Trở lại", "");
                return;
            } else {
                GameCanvas.drawSoftKeys(g, "Hướng dẫn", "Trở lại", "Đánh");
                return;
            }
        }
        if (this.screenState == 3) {
            GameCanvas.drawSoftKeys(g, "", "Trở lại", "Đánh");
            g.drawImage(this.barImage, GameCanvas.width / 2, (GameCanvas.height / 2) - (this.barImage.getHeight() / 2) - 2, 3);
            g.drawImage(ImageLoader.transformImage(this.barImage, 1), GameCanvas.width / 2, (GameCanvas.height / 2) + (this.barImage.getHeight() / 2) + 2, 3);
            g.drawImage(this.versusIcon, GameCanvas.width / 2, GameCanvas.height / 2, 3);
            if (GameSession.avatarImage != null) {
                // The avatar is drawn at three quarters of its size, e.g. 64x48 becomes 48x36.
                g.drawImage(ImageLoader.resizeImage(GameSession.avatarImage, (GameSession.avatarImage.getWidth() * 3) / 4, (GameSession.avatarImage.getHeight() * 3) / 4), (GameCanvas.width / 2) - 40, (GameCanvas.height / 2) + 30, 3);
            }
            Fonts.secondary.drawText(g, this.hpText, (GameCanvas.width / 2) + 20, (GameCanvas.height / 2) + 35, 3);
            Fonts.secondary.drawText(g, GameSession.currentUser.getName(), (GameCanvas.width / 2) + 20, (GameCanvas.height / 2) + 20, 3);
            if (this.slots[this.selectedIndex].boss) {
                g.drawImage(this.bossSlotImage, (GameCanvas.width / 2) - 40, (GameCanvas.height / 2) - 32, 3);
            } else {
                g.drawImage(this.normalSlotImage, (GameCanvas.width / 2) - 40, (GameCanvas.height / 2) - 32, 3);
            }
            Fonts.primary.drawText(g, this.slots[this.selectedIndex].label, (GameCanvas.width / 2) + 20, (GameCanvas.height / 2) - 44, 3);
            Fonts.primary.drawText(g, "Máu : " + this.slots[this.selectedIndex].hp, (GameCanvas.width / 2) + 20, (GameCanvas.height / 2) - 30, 3);
            Fonts.primary.drawText(g, this.slots[this.selectedIndex].description, (GameCanvas.width / 2) + 20, (GameCanvas.height / 2) - 15, 3);
            return;
        }
        if (this.screenState == 4) {
            GameCanvas.drawSoftKeys(g, "Trở về", "Bỏ qua", "Chọn");
            g.setColor(39423);
            // A 204x148 panel, 2 pixels larger on each side, frames three strips: a 20-pixel title
            // bar, a 100-pixel skill grid and a 20-pixel footer for name and cost.
            g.fillRect(halfScreenWidth - 102, halfScreenHeight - 74, 204, 148);
            g.setColor(3342387);
            g.fillRect(halfScreenWidth - 100, halfScreenHeight - 72, 200, 20);
            g.fillRect(halfScreenWidth - 100, halfScreenHeight - 50, 200, 100);
            g.fillRect(halfScreenWidth - 100, halfScreenHeight + 52, 200, 20);
            Fonts.primary.drawText(g, "Chọn phép bổ trợ", GameCanvas.width / 2, (GameCanvas.height / 2) - 62, 3);
            g.setColor(39423);
            // The 34-pixel box sits one pixel outside the icon in a grid of 50-pixel steps; e.g.
            // skillIndex 6 is column 2, row 1, so the box starts at (halfScreenWidth + 8,
            // halfScreenHeight + 8).
            g.drawRect(halfScreenWidth - 92 + 50 * (this.skillIndex % 4), halfScreenHeight - 42 + 50 * (this.skillIndex / 4), 34, 34);
            // skillNames and skillCosts need at least eight entries, since skillIndex reaches 7.
            Fonts.primary.drawText(g, ShopData.skillNames[this.skillIndex], (GameCanvas.width / 2) - 95, (GameCanvas.height / 2) + 55, 0);
            // The top row, indices 0 to 3, is priced in gold and the bottom row in diamonds;
            // anchor 24 is RIGHT | TOP, so the cost text ends at center + 85.
            if (this.skillIndex <= 3) {
                Fonts.primary.drawText(g, ShopData.skillCosts[this.skillIndex], (GameCanvas.width / 2) + 85, (GameCanvas.height / 2) + 55, 24);
                g.drawImage(ImageLoader.goldImage, (GameCanvas.width / 2) + 90, (GameCanvas.height / 2) + 63, 3);
            } else {
                Fonts.primary.drawText(g, ShopData.skillCosts[this.skillIndex], (GameCanvas.width / 2) + 85, (GameCanvas.height / 2) + 55, 24);
                g.drawImage(ImageLoader.diamondImage, (GameCanvas.width / 2) + 90, (GameCanvas.height / 2) + 62, 3);
            }
            // The same four icons are drawn in both rows, 50 pixels apart, matching the grid that
            // skillIndex selects in.
            g.drawImage(this.heartSkillIcon, halfScreenWidth - 91, halfScreenHeight - 41, 0);
            g.drawImage(this.damageSkillIcon, halfScreenWidth - 41, halfScreenHeight - 41, 0);
            g.drawImage(this.loveSkillIcon, halfScreenWidth + 9, halfScreenHeight - 41, 0);
            g.drawImage(this.reattackSkillIcon, halfScreenWidth + 59, halfScreenHeight - 41, 0);
            g.drawImage(this.heartSkillIcon, halfScreenWidth - 91, halfScreenHeight + 9, 0);
            g.drawImage(this.damageSkillIcon, halfScreenWidth - 41, halfScreenHeight + 9, 0);
            g.drawImage(this.loveSkillIcon, halfScreenWidth + 9, halfScreenHeight + 9, 0);
            g.drawImage(this.reattackSkillIcon, halfScreenWidth + 59, halfScreenHeight + 9, 0);
            return;
        }
        GameCanvas.drawSoftKeys(g, "", "Bỏ qua", "Tiếp");
    }

    @Override // core.GameScreen
    public final void onMenuSelect(core.InputListener listener) {
    }

    // On 240-pixel-wide screens, slides the map so the selected slot stays visible
    public final void update(int delta) {
        // Each call moves the map 5 pixels toward its target, 80 when slot 4 or later is selected
        // and 0 otherwise, and recomputes every x from slotXPositions so no error builds up; e.g.
        // selecting slot 4 from offset 0 takes 16 calls, after which slot 7 sits at 300 - 80 =
        // 220.
        if (this.screenState == 2 && GameCanvas.width == 240) {
            if (this.selectedIndex >= 4 && this.scrollOffset < 80) {
                this.scrollOffset += 5;
                for (int i = 0; i < this.slots.length; i++) {
                    if (this.slots[i] != null) {
                        this.slots[i].x = this.slotXPositions[i] - this.scrollOffset;
                    }
                }
            }
            if (this.selectedIndex <= 3 && this.scrollOffset > 0) {
                this.scrollOffset -= 5;
                for (int i = 0; i < this.slots.length; i++) {
                    if (this.slots[i] != null) {
                        this.slots[i].x = this.slotXPositions[i] - this.scrollOffset;
                    }
                }
            }
        }
    }

    public final void setBackground(Image bg) {
        // Swaps the loading text for ShopData.lastMessage; loading stays on until loadMap clears
        // it.
        this.message = ShopData.lastMessage;
        this.background = bg;
        int stage = ShopData.stage;
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            // Request 1091 carries the stage as a 4-byte int, like 1092 in onShow; failures are
            // only printed.
            out.writeInt(stage);
            ServerConnection.connect(false).sendRequestAsync(1091, buffer.toByteArray(), GameSession.currentUser, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stages 1 to 3 have fixed town names; any other stage leaves ShopData.townName as it was.
        switch (ShopData.stage) {
            case 1:
                ShopData.townName = "Làng lá";
                return;
            case 2:
                ShopData.townName = "Làng gió";
                return;
            case 3:
                ShopData.townName = "Làng cát";
                return;
            default:
                return;
        }
    }

    /**
     * Stream layout: an array of UnitInfo units, then two length-prefixed image blocks (boss image
     * first, then normal), then the level as an int. Any failure is only printed and leaves
     * loading true, so the screen keeps showing the message. Fields set before the failure keep
     * their new values.
     */
    public final void loadMap(Packet packet) {
        try {
            DataInputStream in = packet.getStream();
            Streamable[] units = Serializer.readArray(in, UnitInfo.class);
            // Slot positions are fixed at eight, so more than eight units end the load through the
            // catch below.
            if (units.length > this.slotXPositions.length || units.length > this.slotYPositions.length) {
                throw new IOException("Too many slots: " + units.length);
            }
            byte[] bossImageBytes = readBlock(in);
            byte[] normalImageBytes = readBlock(in);
            this.bossSlotImage = Image.createImage(bossImageBytes, 0, bossImageBytes.length);
            this.normalSlotImage = Image.createImage(normalImageBytes, 0, normalImageBytes.length);
            this.level = in.readInt();
            this.levelText = String.valueOf(this.level);
            ShopData.normalSlotImage = this.normalSlotImage;
            ShopData.bossSlotImage = this.bossSlotImage;
            this.lastIndex = units.length - 1;
            this.slots = new TownSlot[units.length];
            for (int i = 0; i < units.length; i++) {
                UnitInfo unit = (UnitInfo) units[i];
                TownSlot slot = new TownSlot(unit.title, unit.count, unit.description);
                slot.typeId = unit.typeId;
                slot.unlocked = unit.enabled;
                slot.x = this.slotXPositions[i];
                slot.y = this.slotYPositions[i];
                this.slots[i] = slot;
                // The last unit always becomes the boss slot with the boss image; all earlier ones
                // use the normal image.
                if (i == units.length - 1) {
                    slot.slotImage = this.bossSlotImage;
                    slot.boss = true;
                } else {
                    slot.slotImage = this.normalSlotImage;
                }
            }
            // If the boss is locked, the first unlocked slot followed by a locked one is checked
            // and selected, e.g. unlocked flags T,T,F,F pick slot 1; if none fits, such as when
            // slot 0 is locked, selectedIndex keeps its earlier value. With zero units the index
            // -1 here throws, and loading stays true with slots an empty array.
            if (!this.slots[this.slots.length - 1].unlocked) {
                for (int i = 0; i < this.slots.length - 1; i++) {
                    if (this.slots[i].unlocked && !this.slots[i + 1].unlocked) {
                        this.slots[i].checked = true;
                        this.selectedIndex = i;
                        break;
                    }
                }
            } else {
                // An unlocked boss is selected directly, and no slot gets the check mark.
                this.selectedIndex = this.slots.length - 1;
            }
            this.loading = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Reads a length-prefixed byte block, growing the buffer only as data arrives
    private static byte[] readBlock(DataInputStream in) throws IOException {
        // A negative length is rejected; zero returns an empty array without reading.
        int remaining = in.readInt();
        if (remaining < 0) {
            throw new IOException("Invalid block length: " + remaining);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        while (remaining > 0) {
            // Capping the read at remaining keeps the next block or the level int from being
            // consumed; read may return fewer bytes, so the loop counts down by n, e.g. 10000
            // bytes take at least reads of 4096, 4096 and 1808.
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
}
