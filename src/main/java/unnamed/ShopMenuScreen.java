/*
 * Hosts the payment form as the shop screen. It starts loading, requests the payment options when
 * shown, and hands them to the form through setData, which also starts the form's slide. Keys go
 * first to an open dialog, then to the price-list key, then to the form unless the price list
 * covers it. BACK either hides the price list or, once the form has set exitRequested, returns to
 * the previous screen. setMessage fills the price-list lines and onCommand handles dialog and
 * result commands; the soft-key labels are public so the form can rewrite them.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ShopMenuScreen extends core.GameScreen {
    private GoldTransferScreen form;
    /**
     * The screen to return to on exit; when null, exit opens a new CityScreen.
     */
    private core.GameScreen previousScreen;
    public String centerLabel;
    public String rightLabel;
    public String leftLabel;
    /**
     * Set true in the constructor and only read in handleKey.
     */
    private boolean active;
    /**
     * True while the price list covers the form; the form gets no keys then.
     */
    private boolean showingLines;
    /**
     * Price-list text, one entry per line; paint shows the entries two per row.
     */
    private Vector lines;
    /**
     * Once true, the price-list key shows the stored lines instead of requesting them again.
     */
    private boolean linesLoaded;

    public ShopMenuScreen() {
        this.form = new GoldTransferScreen();
        this.centerLabel = "Chọn";
        this.rightLabel = "Quay về";
        this.leftLabel = "Bảng giá";
        this.active = true;
        this.lines = new Vector();
        this.linesLoaded = false;

        try {
            // Starting in loading makes onShow request the payment options; setData clears it.
            this.loading = true;
            this.loading = true;
        } catch (Exception e) {
        }
    }

    public final void onMenuSelect(core.InputListener event) {
    }

    public final void update(int deltaTime) {
        if (this.form != null) {
            this.form.tick(deltaTime);
        }
    }

    public final void paint(Graphics g, boolean isPaused) {
        g.setColor(301055);
        g.fillRect(0, 0, core.GameCanvas.width, core.GameCanvas.height);

        this.form.paint(g);
        // The clip is reset after the form paints so the overlays below cover the whole screen.
        g.setClip(0, 0, core.GameCanvas.width, core.GameCanvas.height);

        if (this.showingLines) {
            g.setColor(12717589);
            g.fillRect(0, 0, core.GameCanvas.width, core.GameCanvas.height);

            // Draws the image once at every x from 0 to width - 1 along y 57.
            for (int i = 0; i < core.GameCanvas.width; i++) {
                g.drawImage(ImageLoader.gameLayerBgImage, i, 57, 0);
            }

            if (this.lines.size() != 0) {
                // Even entries start 15 in from a 240-wide area centred on the canvas, and each
                // odd entry follows its left partner after a 15 gap. On a 240 canvas, entry 0 is
                // at 15 and entry 1 at 30 plus entry 0's width. Row y is 75 + (i / 2) * 18, so
                // entries 2 and 3 sit at 93.
                for (int i = 0; i < this.lines.size(); i++) {
                    g.setColor(14301240);
                    if (i % 2 == 0) {
                        FontUtil.mainFont.drawString(g, (String) this.lines.elementAt(i), 
                            (core.GameCanvas.width - 240) / 2 + 15, 75 + i / 2 * 18);
                    } else {
                        FontUtil.mainFont.drawString(g, (String) this.lines.elementAt(i), 
                            (core.GameCanvas.width - 240) / 2 + 30 + FontUtil.mainFont.stringWidth((String) this.lines.elementAt(i - 1)), 
                            75 + i / 2 * 18);
                    }
                }
            }
        }

        core.GameScreen.paintOverlay(g);
        core.GameCanvas.drawSoftKeys(g, this.leftLabel, this.rightLabel, this.centerLabel);

        if (this.loading) {
            Banner.draw(g, core.GameCanvas.width / 2, 190, true);
        }
    }

    /**
     * Every item must be a PaymentOption or the cast throws. After loading the menu, this puts the
     * form at offset 0 in state 1, sets the shared SlideTransition.active flag, and drops loading.
     */
    public final void setData(Streamable[] items) {
        Vector forms = new Vector();
        for (int i = 0; i < items.length; i++) {
            forms.addElement((PaymentOption) items[i]);
        }

        this.form.loadMenu(forms);
        this.form.offsetX = 0;
        this.form.state = 1;
        SlideTransition.active = true;
        this.loading = false;
    }

    public final boolean handleKey(int keyCode) {
        // An open dialog gets the key first, and handling stops here if the dialog consumes it.
        if (this.dialog != null && super.handleKey(keyCode)) {
            return true;
        }

        // Price list key pressed
        if (keyCode == -32 && !this.form.showingDialog) {
            if (!this.linesLoaded) {
                // Request price list from server
                try {
                    // Sends two zero bytes. setMessage fills the lines and sets linesLoaded, after
                    // which this key shows them instead.
                    byte[] emptyData = new byte[2];
                    ServerConnection.connect(false)
                        .sendRequest(82, emptyData, GameSession.currentUser, null);
                } catch (IOException e) {
                    // Silently ignore connection errors
                }
            } else {
                this.showingLines = true;
            }
        }

        if (!this.active) {
            return true;
        }

        // The form sees BACK before the checks below, so a BACK that sets exitRequested leaves the
        // screen on the same press.
        if (!this.showingLines) {
            this.form.handleKey(keyCode);
        }

        // BACK key pressed
        if (keyCode == -64 && this.showingLines) {
            this.showingLines = false;
        } else if (keyCode == -64 && this.form.exitRequested) {
            // Clears the shared slide flag that setData set before switching screens.
            SlideTransition.active = false;
            if (this.previousScreen != null) {
                core.GameApp.instance.getScreenManager().show(this.previousScreen);
            } else {
                core.GameApp.instance.getScreenManager().show(new CityScreen(true, 210, 120));
            }
        }

        return true;
    }

    public final void onCommand(String cmd, Object[] args) {
        if ("close".equals(cmd)) {
            // Closing a dialog while the form's input is open keeps the form. Otherwise exit is
            // flagged, which only takes effect on the next BACK because handleKey checks it then.
            if (!this.form.showingDialog) {
                this.form.exitRequested = true;
            }
            this.dialog = null;
            this.loading = false;
        }

        if ("smsok".equals(cmd)) {
            this.form.step = -1;
            this.form.exitRequested = true;
            this.dialog = null;
            this.loading = false;
        }

        if ("smsnotok".equals(cmd)) {
            this.form.step = -1;
            this.form.exitRequested = true;
            this.dialog = null;
            this.loading = false;
        }

        if ("cardok".equals(cmd)) {
            // Resubmits with the fields the form's card branch left behind.
            String code = this.form.cardCode;
            String serial = this.form.serial;
            String recipient = this.form.recipient;

            Auth.submitCard(recipient, code, serial);

            this.form.step = -1;
            this.form.exitRequested = true;
            this.dialog = null;
        }

        if ("cardclose".equals(cmd)) {
            this.form.step = -1;
            this.form.exitRequested = true;
            this.dialog = null;
        }
    }

    public final core.GameScreen getPreviousScreen() {
        return this.previousScreen;
    }

    public final void setPreviousScreen(core.GameScreen screen) {
        this.previousScreen = screen;
    }

    /**
     * Splits on '\n' and appends to lines, so repeated calls accumulate: "a\nb\nc" gives "a",
     * "b" and "c".
     */
    public final void setMessage(String message) {
        // 'a\n\nb' gives a, an empty string and b; a trailing '\n' adds no empty last entry.
        int startIndex = 0;
        for (int i = 0; i < message.length(); i++) {
            if (message.charAt(i) == '\n') {
                this.lines.addElement(message.substring(startIndex, i));
                startIndex = i + 1;
            }
        }

        if (startIndex < message.length()) {
            this.lines.addElement(message.substring(startIndex));
        }

        this.showingLines = true;
        this.linesLoaded = true;
    }

    /** Asks for the payment options while none have arrived. */
    public final void onShow() {
        if (this.loading) {
            this.sendRequest();
        }
    }

    /**
     * loading is set only after the request goes out. On failure, the error dialog carries the
     * close command, which flags the form to exit.
     */
    public final void sendRequest() {
        try {
            byte[] emptyData = new byte[2];
            ServerConnection.connect(false)
                .sendRequest(71, emptyData, GameSession.currentUser, null);
        } catch (IOException e) {
            e.printStackTrace();
            this.dialog = core.GameCanvas.createDialog("Kết nối với máy chủ thất bại", this, "", "", "Đóng", "close");
            this.loading = false;
            return;
        }

        this.loading = true;
    }
}
