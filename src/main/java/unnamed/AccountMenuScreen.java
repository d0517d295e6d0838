/*
 * Shows the player's pending requests in a list, with a three-action popup for a picked entry and
 * a player info card on top of it. Two flags drive the layers: popupOpen alone means the popup is
 * up, and both set means the card is up over it. onShow sends request 200, and setRequestEntries
 * later refills the list from the reply. The info action makes a fresh profile and clears
 * detailsReady. showProfile or setDetails fill it in and set the flag, and only then does paint
 * draw the card.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

import core.GameApp;
import core.GameCanvas;
import core.GameScreen;
import javax.microedition.lcdui.Graphics;
import core.InputListener;
import core.ItemList;

public final class AccountMenuScreen extends GameScreen {
    /**
     * Pending requests, one ListEntry per PendingRequest; rebuilt by setRequestEntries.
     */
    private ItemList requestList;
    /**
     * Made new by the popup's info action; showProfile, setDetails and setAvatar read it, so they
     * need that action to have run first.
     */
    private PlayerProfile profile;
    private boolean popupOpen;
    private boolean detailOpen;
    private ChatMessage selectedUser;
    /**
     * Popup row, kept in 0..2 by the up and down keys; 0 rejects, 1 approves, 2 opens the info
     * card.
     */
    private int selectedIndex = 0;
    /**
     * Order matches selectedIndex: the handler sends 196 for row 0, 195 for row 1 and opens the
     * card for row 2.
     */
    private String[] popupLabels = new String[]{"Từ chối", "Duyệt", "Thông tin"};
    private String levelText = "";
    private String groupText = "";
    private String coupleText = "";
    private String musicGoldText = "";
    private String accountText = "";
    /**
     * Cleared when the card opens and set by showProfile or setDetails; paint draws nothing inside
     * the card until then.
     */
    private boolean detailsReady;

    public AccountMenuScreen() {
        try {
            this.requestList = new ItemList(25, GameCanvas.height - 50, this);
            this.requestList.layout();
            this.requestList.resetSelection();
            Menu actionMenu = new Menu();
            actionMenu.addItem(new MenuItem(0, "Nạp tiền"));
            actionMenu.addItem(new MenuItem(1, "Quay về"));
            this.setMenu(actionMenu);
            // Registers this screen for dialog commands, so onCommand receives "close".
            super.setListener(this);
        } catch (Exception exception) {
        }
    }

    public final void paint(Graphics graphics, boolean active) {
        graphics.setColor(47809);
        graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        this.requestList.paint(graphics);
        GameCanvas.drawSoftKeys(graphics, "Menu", "Quay về", "Chọn");
        if (this.popupOpen) {
            graphics.setColor(0);
            graphics.fillRoundRect(GameCanvas.width / 2 - 50, GameCanvas.height / 2 - 70, 100, 70, 5, 5);
            graphics.setColor(14984967);
            graphics.drawRoundRect(GameCanvas.width / 2 - 50, GameCanvas.height / 2 - 70, 100, 70, 5, 5);
            graphics.setColor(5329233);
            // Highlight for the chosen row, 19 px per row, starting 6 px above each label: with
            // height 320 and row 0 the bar starts at y 160-60+2-6 = 96 and the label sits at 104.
            graphics.fillRect(GameCanvas.width / 2 - 49, GameCanvas.height / 2 - 60 + 2 + 19 * this.selectedIndex - 6, 99, 18);
            for (int i = 0; i < 3; ++i) {
                Fonts.text.drawString(graphics, this.popupLabels[i], GameCanvas.width / 2, GameCanvas.height / 2 - 60 + 2 + i * 19 + 2, 3);
            }
        }
        if (this.detailOpen) {
            // player info card
            if (this.detailsReady) {
                graphics.setColor(0);
                // A 160 px band centred vertically; the text lines sit 20 to 100 px below its top,
                // at profile.x + 50.
                graphics.fillRect(0, (GameCanvas.height - 160) / 2, GameCanvas.width, 160);
                this.profile.draw(graphics, true);
                Fonts.title.drawString(graphics, this.profile.displayName, this.profile.x + 50, (GameCanvas.height - 160) / 2 + 20);
                Fonts.text.drawString(graphics, this.accountText, this.profile.x + 50, (GameCanvas.height - 160) / 2 + 40);
                Fonts.text.drawString(graphics, this.levelText, this.profile.x + 50, (GameCanvas.height - 160) / 2 + 55);
                Fonts.text.drawString(graphics, this.musicGoldText, this.profile.x + 50, (GameCanvas.height - 160) / 2 + 70);
                Fonts.text.drawString(graphics, this.groupText, this.profile.x + 50, (GameCanvas.height - 160) / 2 + 85);
                Fonts.text.drawString(graphics, this.coupleText, this.profile.x + 50, (GameCanvas.height - 160) / 2 + 100);
            }
        }
        if (this.loading) {
            Banner.draw(graphics, GameCanvas.width / 2, GameCanvas.height / 2, true);
        }
    }

    /** Asks for the list each time the screen is shown. */
    public final void onShow() {
        this.requestPendingList();
    }

    /**
     * Closes every overlay first, then sends request 200 with a payload of one int 0 (4 bytes).
     * The selected entry's user is passed along.
     */
    public final void requestPendingList() {
        this.popupOpen = false;
        this.detailOpen = false;
        this.loading = false;
        // Null until an entry has been picked in handleKey.
        ChatMessage user = this.getSelectedUser();
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(0);
            // The payload is the four zero bytes of writeInt(0).
            ServerConnection.connect(false).sendRequest(200, byteArrayOutputStream.toByteArray(), GameSession.currentUser, user);
        } catch (Exception exception) {
            // A failed send is only printed; no retry, and the overlays stay closed.
            exception.printStackTrace();
        }
    }

    /** The user of the entry picked last; the popup's actions are about it. */
    private ChatMessage getSelectedUser() {
        return this.selectedUser;
    }

    public final void update(int delta) {
        this.requestList.update(delta);
    }

    public final void onCommand(String command, Object[] args) {
        if ("close".equals(command)) {
            this.dialog = null;
        }
    }

    public final boolean handleKey(int keyCode) {
        // The base screen gets the key first; if it handles it, none of the handling below runs.
        if (super.handleKey(keyCode)) {
            return true;
        }
        // The list only moves while no overlay is up, so up and down then drive the popup row
        // instead.
        if (!this.popupOpen && !this.detailOpen) {
            this.requestList.handleKey(keyCode);
        }
        if (keyCode == -16) {
            // select
            if (!this.popupOpen && !this.detailOpen) {
                if (this.requestList.getSelected() != null) {
                    // The chosen entry's target is kept in selectedUser. All three popup actions
                    // use it.
                    this.selectedUser = ((ListEntry) this.requestList.getSelected()).target;
                    this.popupOpen = true;
                }
            } else if (this.popupOpen == !this.detailOpen) {
                if (this.selectedIndex == 2) {
                    // Each info request builds a new profile for the chosen user, then asks Auth
                    // for its data, which arrives later through showProfile and setDetails.
                    this.profile = new PlayerProfile(this.selectedUser);
                    Auth.bindSession(this.selectedUser);
                    Auth.bindProfile(this.selectedUser);
                    this.detailOpen = true;
                    this.detailsReady = false;
                } else if (this.selectedIndex == 0) {
                    // reject
                    try {
                        // Sends two zero bytes; the popup stays open until a new list arrives or
                        // the overlays are reset.
                        ServerConnection.connect(false).sendRequest(196, new byte[2], GameSession.currentUser, this.selectedUser);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else if (this.selectedIndex == 1) {
                    // approve
                    try {
                        ServerConnection.connect(false).sendRequest(195, new byte[2], GameSession.currentUser, this.selectedUser);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        } else if (keyCode == -1) {
            // up
            if (this.popupOpen && !this.detailOpen) {
                // Clamps at the top row instead of wrapping.
                if (this.selectedIndex == 0) {
                    this.selectedIndex = 0;
                } else {
                    --this.selectedIndex;
                }
            }
        } else if (keyCode == -64) {
            // back
            if (this.popupOpen && !this.detailOpen) {
                this.popupOpen = false;
                this.selectedIndex = 0;
            } else if (!this.popupOpen && !this.detailOpen) {
                GameApp.instance.getNavigator().show(this.previousScreen);
            } else if (this.popupOpen && this.detailOpen) {
                this.detailOpen = false;
            }
        } else if (keyCode == -2 && this.popupOpen && !this.detailOpen) {
            // down
            if (this.selectedIndex == 2) {
                // Clamps at the last row, index 2.
                this.selectedIndex = 2;
            } else {
                ++this.selectedIndex;
            }
        }
        // Every key is reported as handled, even ones no branch uses.
        return true;
    }

    public final void onMenuSelect(InputListener event) {
        switch (((MenuItem) event.getItem()).getId()) {
            case 0: {
                ShopMenuScreen shopMenuScreen = new ShopMenuScreen();
                // The shop's back key returns to this screen.
                shopMenuScreen.setPreviousScreen(this);
                GameApp.instance.getNavigator().show(shopMenuScreen);
                return;
            }
            case 1: {
                GameApp.instance.getNavigator().show(this.previousScreen);
                break;
            }
            default:
                break;
        }
    }

    public final void setRequestEntries(Streamable[] entries) {
        // Keeps the old position so a refresh doesn't jump back to the top.
        int selected = 0;
        if (this.requestList.getSelected() != null) {
            selected = this.requestList.selectedIndex();
        }
        // Clears the list and closes the popup; detailOpen is left as it was.
        this.requestList.clear();
        this.popupOpen = false;
        try {
            for (int i = 0; i < entries.length; ++i) {
                // A bad cast or null array is caught below; entries added before the failure stay
                // in the list.
                PendingRequest request = (PendingRequest) entries[i];
                ListEntry entry = new ListEntry(request.owner, false, String.valueOf(request.label), 0);
                // Numbers entries from 1: the third request shows "No.3 ".
                entry.prefix = "No." + (i + 1) + " ";
                entry.note = request.note;
                entry.showStatus = true;
                entry.suffix = "";
                entry.index = i;
                entry.status = "Đang chờ";
                entry.build();
                this.requestList.addItem(entry);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        this.requestList.layout();
        this.requestList.resetSelection();
        // Restores the old position only if it still exists: with index 4 saved and 3 new entries,
        // the reset selection stays.
        if (selected < this.requestList.items.size()) {
            this.requestList.setSelected(this.requestList.get(selected));
        }
        this.loading = false;
    }

    public final void showProfile(UserProfile userProfile) {
        String levelString = String.valueOf(userProfile.level);
        this.profile.displayName = userProfile.nickname;
        // Keeps only the part before the separator: a nickname "abc" + SEPARATOR + "xyz" shows as
        // "abc".
        if (this.profile.displayName.indexOf(UserProfile.SEPARATOR) != -1) {
            this.profile.displayName = userProfile.nickname.substring(0, userProfile.nickname.indexOf(UserProfile.SEPARATOR));
        }
        this.profile.applyFlags(userProfile.permissionFlags);
        this.profile.infoLoaded = true;
        this.profile.accountName = this.profile.user.getName();
        this.profile.level = levelString;
        this.profile.levelWidth = Fonts.text.stringWidth(levelString);
        this.profile.icon = ImageLoader.getIcon(userProfile.rank);
        this.detailsReady = true;
    }

    public final void setDetails(String goldText, String goldLimitText) {
        // Places the avatar in a 240 px wide card centred on screen: with width 240 it sits at x
        // 40 and the text at x 90.
        this.profile.x = (GameCanvas.width - 240) / 2 + 40;
        this.profile.y = (GameCanvas.height - 160) / 2 + 60;
        this.profile.displayMode = 1;
        this.accountText = "Tài khoản : " + this.profile.accountName;
        this.levelText = "Level : " + this.profile.level;
        this.groupText = "Nhóm : ";
        this.coupleText = "Couple : ";
        this.musicGoldText = "Music Gold : " + goldText + " - " + goldLimitText;
        this.detailsReady = true;
    }

    public final void setAvatar(Image image, int id) {
        // Avatars for any other user are ignored, so a late image for an earlier pick doesn't land
        // on this card.
        if (id == this.profile.user.getId()) {
            this.profile.avatar = image;
        }
    }
}
