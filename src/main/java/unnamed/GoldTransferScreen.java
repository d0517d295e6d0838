/*
 * Runs the payment menu shown inside the shop screen: a scrolling list of server-supplied SMS and
 * card options, then two fixed entries for exchanging gems and transferring gold, plus a one-line
 * input dialog drawn over the list. handleKey is a small state machine on step and stage. step is
 * re-read from the highlighted entry's type on every SELECT, and stage counts how far into a form
 * the player is. Finished forms go out as server requests or through GameSession.sendSms and
 * Auth.submitCard. ShopMenuScreen must be the current screen, since its soft-key labels and dialog
 * are written here, and it reads exitRequested on BACK to leave.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GoldTransferScreen extends SlideTransition {
    // Form status - 1 - SMS, 2 - card form, 7 - gem exchange form, 8 - gold transfer form
    public int step = -1;
    // Dialog status
    public boolean showingDialog = false;
    // Dialog consumed - second value of the card form
    public String cardCode;
    // Dialog consumed - first value of the card form
    public String serial;
    // Tag of the selected menu entry
    public String recipient;

    private ScrollList menuList;
    private InputField inputField;
    /**
     * The dialog box is 220 wide and centred horizontally, so a 240-wide canvas gives x 10. Both
     * positions are computed once, at construction.
     */
    private int dialogX = (core.GameCanvas.width - 220) / 2;
    private int dialogY = core.GameCanvas.height / 2;

    /**
     * Progress within the open form: 0 before it opens, 1 for the first prompt, 2 for the second
     * (gold recipient or card code).
     */
    private int stage = 0;
    /**
     * Set when BACK is pressed with no form open; ShopMenuScreen leaves the screen when it sees
     * this on a BACK key.
     */
    public boolean exitRequested = false;
    private String dialogMessage;
    /**
     * Gold amount parsed at stage 1 of the transfer form and kept for the stage 2 request, because
     * the input field is cleared between the two prompts.
     */
    private int amount;

    public GoldTransferScreen() {
        super();
        int itemWidth = 209;
        int itemHeight = 27;
        int visibleRows = 5;
        int margin = 3;
        // Entries are 209 by 27 and centred like the dialog, so a 240 canvas gives x 15; tick
        // recomputes this x as the slide offset changes.
        int menuX = (core.GameCanvas.width - itemWidth) / 2;
        this.menuList = new ScrollList(menuX, offsetY + margin, 1, itemWidth, itemHeight);
        this.menuList.setLayout(1, visibleRows, 0, 2);
        this.menuList.setVisibleCount(visibleRows);
        this.menuList.selectionColor = 8760841;
        // The field sits 20 below the dialog top, inside the 40-high box that paintOverlay draws.
        this.inputField = new InputField(dialogX, dialogY + 20, 120, FontUtil.mainFont);
    }

    /**
     * Draws the list, then, while a form is open, the dialog box, its prompt and the input field
     * on top. The field is marked focused on each paint so it shows as active.
     */
    public final void paintOverlay(Graphics g) {
        this.menuList.paint(g);
        if (showingDialog) {
            g.setColor(0);
            g.fillRoundRect(this.dialogX, this.dialogY, 220, 40, 5, 5);
            g.setColor(14984967);
            g.drawRoundRect(this.dialogX, this.dialogY, 220, 40, 5, 5);
            FontUtil.npcFont.drawString(g, dialogMessage, this.dialogX + 10, this.dialogY + 5);
            this.inputField.paint(g);
            this.inputField.focused = true;
        }
    }

    public final boolean handleKey(int keyCode) {
        // The cast assumes the shop screen is current; the labels and dialogs set below are
        // written on it.
        ShopMenuScreen parent = (ShopMenuScreen) core.GameApp.instance.getScreenManager().getCurrentScreen();

        // If SELECT pressed
        if (keyCode == -16) {
            // Every SELECT re-reads the highlighted entry, so step becomes its type (1 SMS, 2
            // card, 7 gems, 8 gold), not what reset() or earlier branches stored. This works
            // because the list ignores keys while a dialog is open, so the entry cannot change
            // mid-form.
            MenuEntry selectedItem = (MenuEntry) this.menuList.getSelected();
            this.recipient = selectedItem.tag;
            step = selectedItem.getType();

            // Exchanging gems for gold
            if (this.step == 7 && this.stage == 0) {
                reset();
                parent.centerLabel = "Đổi Gold";
                parent.rightLabel = "Hủy";
                parent.leftLabel = "Xóa";
                step = 7;
                stage = 1;
                dialogMessage = "Số Ngọc muốn đổi (1 Ngọc = 100G)";
                showingDialog = true;
            } else if (this.step == 7 && this.stage == 1) {
                // The typed text is sent as-is with writeUTF; no number check is made here.
                String exchange = inputField.getText();
                try {
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(buf);
                    dos.writeUTF(exchange);
                    ServerConnection.connect(false).sendRequest(22, buf.toByteArray(), GameSession.currentUser, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    parent.dialog = core.GameCanvas.createDialog("Kết nối với máy chủ thất bại", parent, "", "", "Đóng", "close");
                    return true;
                }
                // Set once the request is out, so the spinner stays until the server replies.
                core.GameApp.instance.getScreenManager().getCurrentScreen().loading = true;
            } 
            // Transferring gold
            else if (this.step == 8 && this.stage == 0) {
                reset();
                parent.centerLabel = "Tiếp";
                parent.rightLabel = "Hủy";
                parent.leftLabel = "Xóa";
                step = 8;
                stage = 1;
                dialogMessage = "Số Gold muốn chuyển";
                showingDialog = true;
            } else if (this.step == 8 && this.stage == 1) {
                // parseAmount returns 0 after showing an error for text that is empty, non-numeric
                // or beyond int range. A negative number such as -5 also fails the check below,
                // but without a dialog. Either way stage stays 1 for another try.
                this.amount = parseAmount();
                if (this.amount > 0) {
                    parent.centerLabel = "Chuyển";
                    parent.rightLabel = "Hủy";
                    parent.leftLabel = "Xóa";
                    step = 8;
                    stage = 2;
                    // The fee is amount / 4000 + 1 with integer division: 10000 gives 2 + 1 = 3,
                    // and 3999 gives 0 + 1 = 1.
                    dialogMessage = "Tên người nhận (phí " + (this.amount / 4000 + 1) + " Ngọc)";
                    showingDialog = true;
                }
                // Clears the amount so the name can be typed; the amount itself stays in
                // this.amount. reset() also clears step, so it is set back to 8.
                reset();
                step = 8;
            } else if (this.step == 8 && this.stage == 2) {
                // The recipient name and the amount stored at stage 1 go out as a UTF string
                // followed by a 4-byte int.
                String recipientName = inputField.getText();
                int amountToSend = this.amount;
                try {
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(buf);
                    dos.writeUTF(recipientName);
                    dos.writeInt(amountToSend);
                    ServerConnection.connect(false).sendRequest(23, buf.toByteArray(), GameSession.currentUser, null);
                } catch (IOException e) {
                    e.printStackTrace();
                    parent.dialog = core.GameCanvas.createDialog("Kết nối với máy chủ thất bại", parent, "", "", "Đóng", "close");
                }
            } 
            // Card form
            else if (this.step == 2 && this.stage == 0) {
                reset();
                parent.centerLabel = "Nhập";
                parent.rightLabel = "Hủy";
                parent.leftLabel = "Xóa";
                this.step = 2;
                this.stage = 1;
                dialogMessage = "Hãy nhập mã số thẻ cào (1/2)";
                showingDialog = true;
            } else if (this.step == 2 && this.stage == 1 && this.hasInput()) {
                this.stage = 2;
                this.serial = this.inputField.getText();
                this.inputField.setText("");
                dialogMessage = "Hãy nhập mã seri (2/2)";
            } else if (this.step == 2 && this.stage == 1 && !this.hasInput()) {
                core.GameApp.instance.getScreenManager().getCurrentScreen().dialog = core.GameCanvas.createDialog("Dữ liệu nhập vào không hợp lệ", 
                    core.GameApp.instance.getScreenManager().getCurrentScreen(), "", "", "Đóng", "close");
            } else if (this.step == 2 && this.stage == 2 && this.hasInput()) {
                this.stage = 0;
                this.cardCode = this.inputField.getText();
                this.inputField.setText("");
                showingDialog = false;
                // recipient holds the card entry's tag, which loadMenu sets to the provider name.
                // ShopMenuScreen's cardok command submits the same three fields again.
                Auth.submitCard(this.recipient, this.cardCode, this.serial);
                
                parent.centerLabel = "Nhập";
                parent.rightLabel = "Quay về";
                parent.leftLabel = "";
                core.GameApp.instance.getScreenManager().getCurrentScreen().loading = true;
                // With step back at -1, the next BACK exits.
                this.step = -1;
            } else if (this.step == 2 && this.stage == 2 && !this.hasInput()) {
                core.GameApp.instance.getScreenManager().getCurrentScreen().dialog = core.GameCanvas.createDialog("Dữ liệu nhập vào không hợp lệ", 
                    core.GameApp.instance.getScreenManager().getCurrentScreen(), "", "", "Đóng", "close");
            } 
            // If in menu - and item is SMS
            else if (this.step == 1) {
                parent.leftLabel = "";
                selectedItem.activate();
                String phoneNumber = selectedItem.smsText;
                // Append the referral code unless the message already carries one
                if (phoneNumber.indexOf("ref-") == -1) {
                    phoneNumber = new StringBuffer(String.valueOf(phoneNumber)).append(" ").append(core.AppConfig.get("refcode")).toString();
                }
                GameSession.sendSms(phoneNumber, selectedItem.smsNumber, core.GameApp.instance.getScreenManager().getCurrentScreen(), "Gửi tin nhắn thành công");
                // loading stays on until ShopMenuScreen's onCommand clears it for smsok or
                // smsnotok.
                core.GameApp.instance.getScreenManager().getCurrentScreen().loading = true;
                parent.leftLabel = "Bảng giá";
            }
            
            // SELECT is always consumed, even when no branch matches.
            return true;
        }

        // If BACK pressed
        if (keyCode == -64) {
            // Exit happens only when no form is open and step is already -1. Otherwise this press
            // closes the form and resets step, so a second BACK exits.
            if (step == -1 && !this.showingDialog) {
                if (this.stage == 0) {
                    this.exitRequested = true;
                    return true;
                }
            }
            // Read before the form is closed below.
            boolean cardFormOpen = this.step == 2 && this.stage != 0;
            parent.leftLabel = "Bảng giá";
            parent.centerLabel = "Chọn";
            parent.rightLabel = "Quay về";
            step = -1;
            this.showingDialog = false;
            this.stage = 0;
            // An open card form swallows BACK. Other cases fall through, so the key also reaches
            // the menu list below.
            if (cardFormOpen) {
                this.exitRequested = false;
                return true;
            }
        }

        // Delete key
        if (keyCode == -32 && (this.step == 2 || this.step == 7 || this.step == 8)) {
            this.inputField.handleKey(-128);
            return true;
        }

        // Input character (up to 32 chars)
        if (this.showingDialog && this.inputField.getText().length() < 32) {
            this.inputField.handleKey(keyCode);
            return true;
        }

        // Menu navigation
        if (!this.showingDialog) {
            this.menuList.handleKey(keyCode);
        }

        return true;
    }

    /**
     * Any parse failure shows the invalid-input dialog on the current screen and yields 0, which
     * callers treat as no amount.
     */
    private int parseAmount() {
        try {
            return Integer.parseInt(inputField.getText());
        } catch (Exception e) {
            core.GameApp.instance.getScreenManager().getCurrentScreen().dialog = core.GameCanvas.createDialog("Dữ liệu nhập vào không hợp lệ", 
                core.GameApp.instance.getScreenManager().getCurrentScreen(), "", "", "Đóng", "close");
            return 0;
        }
    }

    /**
     * Advances the slide, then keeps the list x tied to offsetX so the menu moves with it. The
     * input field is only updated while a form is open.
     */
    public final void tick(int deltaTime) {
        super.tick(deltaTime);
        this.menuList.update();
        menuList.setX(offsetX + (core.GameCanvas.width - 209) / 2);
        if (showingDialog) {
            this.inputField.update();
        }
    }

    /**
     * Appends one entry per option and then the two fixed entries, adding to any existing list.
     * The sixth constructor argument is the type that handleKey reads as step.
     */
    public final void loadMenu(Vector items) {
        for (int i = 0; i < items.size(); i++) {
            PaymentOption item = (PaymentOption) items.elementAt(i);
            
            if (item.getType() == PaymentOption.TYPE_SMS) {
                // The argument after the type is 3 for SMS titles ending in 10000 and 4 for other
                // SMS. Card entries use 6 for one provider name and 5 otherwise, and carry the
                // provider as their tag.
                if (item.getTitle().endsWith("10000")) {
                    MenuEntry menuItem = new MenuEntry(item.getTitle(), 0, 2, 209, 27, 1, 3, item.getSmsText(), item.getSmsNumber(), "");
                    this.menuList.addItem(menuItem);
                } else {
                    MenuEntry menuItem = new MenuEntry(item.getTitle(), 0, 2, 209, 27, 1, 4, item.getSmsText(), item.getSmsNumber(), "");
                    this.menuList.addItem(menuItem);
                }
            } else {
                if (item.getProvider().equals("viettel")) {
                    MenuEntry menuItem = new MenuEntry(item.getTitle(), 0, 2, 209, 27, 2, 6, "", "", item.getProvider());
                    this.menuList.addItem(menuItem);
                } else {
                    MenuEntry menuItem = new MenuEntry(item.getTitle(), 0, 2, 209, 27, 2, 5, "", "", item.getProvider());
                    this.menuList.addItem(menuItem);
                }
            }
        }
        
        // The gem entry has an empty title and is flagged special; both fixed entries always
        // follow the server options.
        MenuEntry gemEntry = new MenuEntry("", 0, 2, 209, 27, 7, 5, "", "", "");
        gemEntry.special = true;
        this.menuList.addItem(gemEntry);
        
        MenuEntry goldEntry = new MenuEntry("Chuyển Gold", 0, 2, 209, 27, 8, 5, "", "", "");
        this.menuList.addItem(goldEntry);
    }

    /**
     * Only the empty string counts as no input; spaces count as input.
     */
    private boolean hasInput() {
        if (this.inputField.getText().equals("")) {
            return false;
        }
        return true;
    }

    /**
     * This sets step to -1, so callers that keep a form open set step again afterwards.
     */
    private void reset() {
        inputField.setText("");
        step = -1;
        serial = "";
        cardCode = "";
    }
}
