/*
 * Runs the login home screen: account and password fields, a remember-me row, an animated
 * background, a menu and a forum-ID panel for password recovery. The constructor builds the menu
 * and fills the fields from Storage, then from GameSession.username. onShow centres a
 * 240-pixel-tall layout and moves the fields into it. paint draws everything and also sets field
 * focus from selectedIndex and advances the slide-in, while update drives the heart's bobbing.
 * handleKey sends keys to the login fields or, when recoveryMode is set, to the forum field. Login
 * and recovery go through Auth when connected and through a connect thread otherwise, with loading
 * shown meanwhile.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Image;
import core.Storage;
import core.GameApp;
import core.GameCanvas;
import core.GameScreen;
import javax.microedition.lcdui.Graphics;
import core.InputListener;

public final class HomeScreen extends GameScreen {
    private InputField accountField;
    private InputField passwordField;
    private InputField forumIdField;
    /**
     * Set by menu item 15. While it is true, paint draws the forum panel over the screen and
     * handleKey sends keys only to forumIdField. Key -32 clears it, and so do the okrcp and
     * notokrcp commands.
     */
    public boolean recoveryMode = false;
    private Image turnedArrowImage;
    private Image bgImage;
    private Image bigHeartImage;
    private Image boke1Image;
    private Image boke2Image;
    private Image boke3Image;
    private Image boyImage;
    private Image girlImage;
    private Image logoImage;
    private Image hotlineImage;
    private Image versionImage;
    private Image heart1Image;
    private Image heart2Image;
    private Image blackArrowImage;
    private Image musicCityImage;
    private Image rememberImage;
    /**
     * 0 is the account field, 1 the password field and 2 the remember row; handleKey keeps the
     * value between 0 and 2.
     */
    private int selectedIndex = 0;
    private boolean rememberMe = false;
    private Image selectedInputImage;
    private Image inputImage;
    private Image tickImage;
    /**
     * Top of the 240-pixel-tall layout, set in onShow; it is still 0 while the constructor places
     * the fields.
     */
    private int offsetY = 0;
    /**
     * Vertical offset from 0 to 8 pixels, added to the big heart and the two small hearts; update
     * moves it one step at a time.
     */
    private int bobLevel = 0;
    /**
     * Grows by 3 on each paint, up to 12. Labels are drawn shifted right by this amount and input
     * boxes shifted left by it.
     */
    private int introOffset = 0;
    private int bobTimer = 0;
    private int idleTimer = 0;
    /**
     * Starts true and is only ever cleared, so the 2-second pause before the bobbing happens once.
     */
    private boolean waitingIdle = true;
    private boolean bobDown = false;
    /**
     * toName and fromName are filled by showSendConfirm and passed to GameSession.sendSms on the
     * okrcp command.
     */
    private String toName = "";
    private String fromName = "";

    public HomeScreen() {
        try {
            Menu menu = new Menu();
            menu.addItem(new MenuItem(200, "Đăng ký mới"));
            menu.addItem(new MenuItem(1, "Đăng nhập"));
            menu.addItem(new MenuItem(15, "Lấy lại mật khẩu"));
            menu.addItem(new MenuItem(14, "Diễn đàn"));
            menu.addItem(new MenuItem(1212, "Hotline"));
            menu.addItem(new MenuItem(0, "Thoát"));
            super.setMenu(menu);

            // Both fields sit at width/2 - 40 and are 120 pixels wide. Their y depends on offsetY,
            // so onShow sets it again.
            this.accountField = new InputField(GameCanvas.width / 2 - 40, this.offsetY + 160 + 1, 120, Fonts.regular);
            this.passwordField = new InputField(GameCanvas.width / 2 - 40, this.offsetY + 184, 120, Fonts.regular);
            this.passwordField.masked = true;
            Storage storage = Storage.getInstance();

            // A stored, non-empty username fills both fields from Storage; otherwise both fields
            // are cleared.
            if (storage.getUsername() != null && storage.getUsername().length() > 0) {
                this.accountField.setText(Storage.getInstance().getUsername());
                this.passwordField.setText(Storage.getInstance().getPassword());
            } else {
                this.accountField.setText("");
                this.passwordField.setText("");
            }
            // The ID handed over in the session (the registration form's "toLogin") is the one shown.
            if (GameSession.username != null) {
                this.accountField.setText(GameSession.username);
            }

            String prefix = "Forum ID: ";
            // The field starts 5 pixels after the prefix text and ends 5 pixels before the right
            // edge. With a 60-pixel prefix on a 240-pixel screen, it spans x 65 to 235.
            this.forumIdField = new InputField(Fonts.regular.stringWidth(prefix) + 5, GameCanvas.height - 50, GameCanvas.width - Fonts.regular.stringWidth(prefix) - 10, Fonts.regular);
            
            // Only the exact stored string "yes" turns the tick on; anything else, including null,
            // leaves it off.
            if ("yes".equals(Storage.getInstance().getRememberFlag())) {
                this.rememberMe = true;
            } else {
                this.rememberMe = false;
            }

            // A lost connection is reported in a dialog as soon as the screen is built.
            if (GameSession.disconnected) {
                super.dialog = GameCanvas.createDialog("Đứt kết nối với máy chủ", this, "", "", "Đóng", "close");
            }

            try {
                this.bgImage = Image.createImage("/new_login/bg_login.png");
                this.bigHeartImage = Image.createImage("/new_login/big_heart.png");
                this.musicCityImage = Image.createImage("/musiccity.png");
                this.blackArrowImage = Image.createImage("/new_login/black_arrow.png");
                // Derived from the black arrow, so it must be created after that image loads. An
                // image failure is printed, and the images after it stay null.
                this.turnedArrowImage = ImageLoader.transformImage(this.blackArrowImage, 5);
                this.boke1Image = Image.createImage("/new_login/boke_1.png");
                this.boke2Image = Image.createImage("/new_login/boke_2.png");
                this.boke3Image = Image.createImage("/new_login/boke_3.png");
                this.boyImage = Image.createImage("/new_login/boy.png");
                this.girlImage = Image.createImage("/new_login/girl.png");
                this.rememberImage = Image.createImage("/new_login/remember.png");
                this.logoImage = Image.createImage("/new_login/logo.png");
                this.versionImage = Image.createImage("/new_login/version.png");
                this.heart1Image = Image.createImage("/new_login/heart.png");
                this.heart2Image = Image.createImage("/new_login/heart_2.png");
                this.hotlineImage = Image.createImage("/new_login/hot_line.png");
                this.selectedInputImage = Image.createImage("/game/input_sl.png");
                this.inputImage = Image.createImage("/game/input.png");
                this.tickImage = Image.createImage("/game/login_tick.png");
            } catch (Exception imgEx) {
                imgEx.printStackTrace();
            }

            super.setMenuListener(this);
        } catch (Exception e) {
        }
    }

    @Override
    public final void onShow() {
        // Centres the layout: a height of 320 gives offsetY 40, and a height of 240 gives 0.
        this.offsetY = (GameCanvas.height - 240) / 2;
        this.accountField.setY(this.offsetY + 160 + 1);
        this.passwordField.setY(this.offsetY + 184);
    }

    @Override
    public final void paint(Graphics g, boolean isActive) {
        g.setColor(12778493);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);

        // Draws whole tiles only. With width 240 and a 100-pixel tile, two tiles are drawn and the
        // last 40 pixels keep the fill colour.
        for (int i = 0; i < GameCanvas.width / this.bgImage.getWidth(); i++) {
            g.drawImage(this.bgImage, i * this.bgImage.getWidth(), 0, 0);
        }

        Fonts.small.drawString(g, "GP MXH: 122/GXN-TTĐT", 0, 1, 20);
        // bobLevel moves the big heart down by up to 8 pixels; the two small hearts below use the
        // same offset.
        g.drawImage(this.bigHeartImage, GameCanvas.width / 2 - this.bigHeartImage.getWidth() / 2, this.offsetY + this.bobLevel, 0);
        g.drawImage(this.boke1Image, GameCanvas.width / 2 + 100, this.offsetY + 3, 0);
        g.drawImage(this.boke2Image, GameCanvas.width / 2 + 106, this.offsetY + 40, 0);
        g.drawImage(this.boke3Image, GameCanvas.width / 2 + 112, this.offsetY + 66, 0);
        g.drawImage(this.boke3Image, GameCanvas.width / 2 - 120, this.offsetY + 40, 0);
        g.drawImage(this.boke2Image, GameCanvas.width / 2 - 120, this.offsetY + 48, 0);
        g.drawImage(this.boke3Image, GameCanvas.width / 2 - 108 + 16, this.offsetY + 137, 0);
        g.drawImage(this.boke2Image, GameCanvas.width / 2 - 125 + 16, this.offsetY + 147, 0);
        g.drawImage(this.boke1Image, GameCanvas.width / 2 - 156 + 16, this.offsetY + 143, 0);
        g.drawImage(this.boke2Image, GameCanvas.width / 2 + 103, this.offsetY + 148, 0);
        g.drawImage(this.blackArrowImage, GameCanvas.width / 2 + 67 + 5, this.offsetY + 82, 0);
        g.drawImage(this.turnedArrowImage, GameCanvas.width / 2 - 93, this.offsetY + 61, 0);
        g.drawImage(this.heart1Image, GameCanvas.width / 2 + this.bigHeartImage.getWidth() / 2 - 25 - 8, this.bobLevel + this.offsetY + 8, 0);
        g.drawImage(this.heart2Image, GameCanvas.width / 2 + this.bigHeartImage.getWidth() / 2 - 20, this.bobLevel + this.offsetY + 22, 0);
        g.drawImage(this.logoImage, GameCanvas.width / 2, this.offsetY + 38 + this.logoImage.getHeight() / 2, 3);
        g.drawImage(this.girlImage, GameCanvas.width / 2 - this.girlImage.getWidth() - 30 - 3 + 5, this.offsetY + this.bigHeartImage.getHeight() / 2 + 5, 0);
        g.drawImage(this.boyImage, GameCanvas.width / 2 + this.boyImage.getWidth() - 8 + 5, this.offsetY + this.bigHeartImage.getHeight() / 2, 0);
        // The labels start 12 pixels further left and slide right as introOffset grows, while the
        // input boxes below move left by the same amount.
        Fonts.label.drawString(g, "Tài khoản", GameCanvas.width / 2 - 101 - 12 + this.introOffset, this.offsetY + 160 + 3, 0);
        Fonts.label.drawString(g, "Mật khẩu ", GameCanvas.width / 2 - 100 - 12 + this.introOffset, this.offsetY + 184 + 2, 0);
        g.drawImage(this.hotlineImage, 5, GameCanvas.height - 32, 0);
        
        // Focus follows selectedIndex here in paint, not in handleKey; in recovery mode it is
        // left for the forum field set further down.
        if (this.selectedIndex == 0) {
            if (!this.recoveryMode) {
                this.accountField.focused = true;
                this.passwordField.focused = false;
            }
            
            // The focused box is drawn with the selected image, one pixel further left than an
            // unfocused box.
            g.drawImage(this.selectedInputImage, GameCanvas.width / 2 - 40 - 1 + 12 - this.introOffset, this.offsetY + 160, 0);
            g.drawImage(this.inputImage, GameCanvas.width / 2 - 40 + 12 - this.introOffset, this.offsetY + 184, 0);
        } else if (this.selectedIndex == 1) {
            if (!this.recoveryMode) {
                this.accountField.focused = false;
                this.passwordField.focused = true;
            }
            
            g.drawImage(this.inputImage, GameCanvas.width / 2 - 40 + 12 - this.introOffset, this.offsetY + 160 + 1, 0);
            g.drawImage(this.selectedInputImage, GameCanvas.width / 2 - 40 - 1 + 12 - this.introOffset, this.offsetY + 184 - 1, 0);
        } else if (this.selectedIndex == 2) {
            if (!this.recoveryMode) {
                this.accountField.focused = false;
                this.passwordField.focused = false;
            }
            
            g.drawImage(this.inputImage, GameCanvas.width / 2 - 40 + 12 - this.introOffset, this.offsetY + 160 + 1, 0);
            g.drawImage(this.inputImage, GameCanvas.width / 2 - 40 + 12 - this.introOffset, this.offsetY + 184, 0);
            g.setColor(0);
            // On the remember row, a rounded square drawn around the checkbox marks the focus.
            g.drawRoundRect(GameCanvas.width / 2 - 33 + 1, this.offsetY + 184 + 29 + 1 - 8, 10, 10, 2, 2);
        }

        g.drawImage(this.rememberImage, GameCanvas.width / 2 - 31, this.offsetY + 184 + 28 - 8, 0);
        
        // The tick is drawn whether or not the row is focused.
        if (this.rememberMe) {
            g.drawImage(this.tickImage, GameCanvas.width / 2 - 33 + 2 + 1, this.offsetY + 184 + 27 - 3, 0);
        }

        // the input fields slide in; they are drawn once the slide has finished
        if (this.introOffset < 12) {
            // Paints one to four raise the value from 0 through 3, 6 and 9 to 12, so the fields
            // first appear on the fifth paint.
            this.introOffset += 3;
        } else {
            this.accountField.paint(g);
            this.passwordField.paint(g);
            this.introOffset = 12;
        }

        g.drawImage(this.musicCityImage, GameCanvas.width - 3, GameCanvas.height - 15, 40);
        g.drawImage(this.versionImage, GameCanvas.width / 2, this.offsetY + 38 + 110, 3);
        Fonts.small.drawString(g, "", GameCanvas.width - 2, 2, 24);

        if (super.loading) {
            Banner.draw(g, GameCanvas.width / 2, GameCanvas.height - 60, true);
        }

        // On either input field the same three soft keys show; on the remember row the third label
        // depends on rememberMe.
        if (this.selectedIndex != 2) {
            GameCanvas.drawSoftKeys(g, "Menu", "Xóa", "Đăng nhập");
        } else if (this.rememberMe) {
            GameCanvas.drawSoftKeys(g, "Menu", "Đăng ký", "Bỏ");
        } else {
            GameCanvas.drawSoftKeys(g, "Menu", "Đăng ký", "Chọn");
        }

        // Drawn last so the panel covers the login area. It also takes focus from both login
        // fields and replaces the soft keys drawn above.
        if (this.recoveryMode) {
            g.setColor(0);
            g.fillRoundRect(0, GameCanvas.height - 55, GameCanvas.width - 1, 30, 7, 7);
            g.setColor(16036635);
            g.drawRoundRect(0, GameCanvas.height - 55, GameCanvas.width - 1, 30, 7, 7);
            Fonts.regular.drawText(g, "Forum ID: ", 5, GameCanvas.height - 55 + 7);
            this.forumIdField.focused = true;
            this.accountField.focused = false;
            this.passwordField.focused = false;
            this.forumIdField.paint(g);
            GameCanvas.drawSoftKeys(g, "Quay về", "Xóa", "Lấy lại mật khẩu");
            this.recoveryMode = true;
        }
    }

    @Override
    public final boolean handleKey(int keyCode) {
        // Key -32 closes the recovery panel and clears its field before the superclass sees the
        // key.
        if (keyCode == -32 && this.recoveryMode) {
            this.forumIdField.setText("");
            this.recoveryMode = false;
            return true;
        } else if (super.handleKey(keyCode)) {
            return true;
        } else {
            // While loading, keys are ignored but still reported as handled, since the method
            // returns true.
            if (!super.loading) {
                if (!this.recoveryMode) {
                    if (keyCode == -16) {
                        if (this.selectedIndex != 2) {
                            // Login copies the account text and the password's rawText into
                            // GameSession before connecting.
                            GameSession.username = this.accountField.getText();
                            GameSession.password = this.passwordField.rawText;

                            // With no connection yet, a background thread connects and sets
                            // pendingLogin instead of logging in here. The spinner goes on first,
                            // as a failing thread clears it.
                            super.loading = true;
                            if (GameSession.connectionState != 0) {
                                Auth.login();
                            } else {
                                new LoginConnectThread(this).start();
                            }
                        } else {
                            // On the remember row the same key flips the tick. Turning it on
                            // writes the flag and also saves the current password; turning it off
                            // only writes "no".
                            this.rememberMe = !this.rememberMe;
                            
                            if (this.rememberMe) {
                                Storage.getInstance().setRememberFlag("yes");
                                // The account typed so far is what the toggle remembers.
                                Storage.getInstance().saveNickname(this.accountField.getText());
                                Storage.getInstance().savePassword(this.passwordField.getText());
                            } else {
                                Storage.getInstance().setRememberFlag("no");
                            }
                        }
                    } else if (keyCode != -1 && keyCode != -4) {
                        if (keyCode == -64) {
                            if (this.selectedIndex == 0) {
                                // Key -64 passes -128 to the focused field. On the remember row it
                                // opens LoginScreen, the same screen that menu item 200 opens.
                                this.accountField.handleKey(-128);
                            } else if (this.selectedIndex == 1) {
                                this.passwordField.handleKey(-128);
                            } else if (this.selectedIndex == 2) {
                                GameApp.instance.getNavigator().show(new LoginScreen());
                            }
                        } else if (keyCode != -2 && keyCode != -8) {
                            // Other keys go to the focused field; the remember row ignores them.
                            if (this.selectedIndex == 0) {
                                this.accountField.handleKey(keyCode);
                            }

                            if (this.selectedIndex == 1) {
                                this.passwordField.handleKey(keyCode);
                                
                                // A password field that has been emptied is masked again.
                                if (this.passwordField.getText().length() == 0) {
                                    this.passwordField.masked = true;
                                }
                            }
                        } else if (this.selectedIndex == 2) {
                            this.selectedIndex = 2;
                        } else {
                            this.selectedIndex++;
                        }
                    } else if (this.selectedIndex == 0) {
                        this.selectedIndex = 0;
                    } else {
                        this.selectedIndex--;
                    }
                } else {
                    // Every key reaches the forum field first, -64 and -16 included; -64 then also
                    // sends it -128.
                    this.forumIdField.handleKey(keyCode);
                    
                    if (keyCode == -64) {
                        this.forumIdField.handleKey(-128);
                    }

                    if (keyCode == -16) {
                        // An empty ID only shows a dialog. Otherwise loading is set and the
                        // request goes out through Auth when connected; when not connected, the ID
                        // is kept in GameSession.recoveryId for RegisterConnectThread. The field
                        // is cleared either way, and recoveryMode stays set.
                        if (this.forumIdField.getText().equals("")) {
                            super.dialog = GameCanvas.createDialog("Điền tên người sử dụng", this, "", "", "Đóng", "close");
                        } else {
                            super.loading = true;
                            if (GameSession.connectionState != 0) {
                                Auth.recoverPassword(this.forumIdField.getText());
                            } else {
                                GameSession.recoveryId = this.forumIdField.getText();
                                new RegisterConnectThread(this).start();
                            }

                            this.forumIdField.setText("");
                        }
                    }
                }
            }

            return true;
        }
    }

    @Override
    public final void update(int delta) {
        super.update(delta);
        
        // While bobLevel is 0, idle time builds up, and after 2000 ms the pause ends for good.
        // From then on, each 200 ms in bobTimer moves bobLevel one step, up from 0 and down from
        // 8, so a full swing from 0 to 8 and back takes 3200 ms. An update longer than 200 ms
        // still moves only one step and keeps the rest in bobTimer.
        if (this.bobLevel == 0) {
            this.idleTimer += delta;
            if (this.idleTimer > 2000) {
                this.idleTimer = 0;
                this.waitingIdle = false;
            }
        }
        
        if (!this.waitingIdle) {
            this.bobTimer += delta;
        }

        if (!this.waitingIdle && this.bobLevel == 0) {
            this.bobDown = false;
        } else if (!this.waitingIdle && this.bobLevel == 8) {
            this.bobDown = true;
        }

        if (this.bobTimer >= 200 && !this.bobDown) {
            this.bobTimer -= 200;
            this.bobLevel++;
        } else if (this.bobTimer >= 200 && this.bobDown) {
            this.bobTimer -= 200;
            this.bobLevel--;
        }

        if (this.accountField != null) {
            this.accountField.update();
        }

        if (this.passwordField != null) {
            this.passwordField.update();
        }

        // The forum field is only updated while its panel is open.
        if (this.recoveryMode && this.forumIdField != null) {
            this.forumIdField.update();
        }
    }

    @Override
    public final void onCommand(String command, Object[] data) {
        // close and cancel both just drop the dialog.
        if ("close".equals(command)) {
            super.dialog = null;
        }

        // active asks Auth to activate and turns the spinner on.
        if ("active".equals(command)) {
            Auth.activate();
            super.loading = true;
        }

        // toForum opens the forum page through the platform and exits. If the platform has no
        // handler, the exception is printed and the app keeps running.
        if ("toForum".equals(command)) {
            try {
                GameApp.instance.getMidlet().platformRequest("http://forum.example");
                GameApp.instance.exit();
            } catch (ConnectionNotFoundException e) {
                e.printStackTrace();
            }
        }

        // okrcp sends the message prepared by showSendConfirm, then clears and closes the recovery
        // panel.
        if ("okrcp".equals(command)) {
            super.dialog = null;
            GameSession.sendSms(this.fromName, this.toName, this, "Gửi tin nhắn thành công");
            this.forumIdField.setText("");
            this.recoveryMode = false;
        }

        // update opens GameSession.updateUrl and exits, in the same way as toForum.
        if ("update".equals(command)) {
            super.dialog = null;

            try {
                GameApp.instance.getMidlet().platformRequest(GameSession.updateUrl);
                GameApp.instance.exit();
            } catch (ConnectionNotFoundException e) {
                e.printStackTrace();
            }
        }

        // notokrcp closes the panel without sending anything.
        if ("notokrcp".equals(command)) {
            super.dialog = null;
            this.forumIdField.setText("");
            this.recoveryMode = false;
        }

        if ("cancel".equals(command) || "close".equals(command)) {
            super.dialog = null;
        }

        if ("exit".equals(command)) {
            GameApp.instance.exit();
        }
    }

    @Override
    public final void onMenuSelect(InputListener menuInput) {
        MenuItem menuItem = (MenuItem)menuInput.getItem();
        
        // Each of the six menu ids has its own case; the default dialog is reached only by other
        // ids.
        switch (menuItem.getId()) {
            case 0 -> super.dialog = GameCanvas.createDialog("Bạn có chắc chắn muốn thoát không?", this, "Có", "exit", "Không", "close", 0);
            // Menu login takes the select key's path: with no connection yet, the connect thread
            // sends the login once the key exchange is done.
            case 1 -> {
                GameSession.username = this.accountField.getText();
                GameSession.password = this.passwordField.getText();
                super.loading = true;
                if (GameSession.connectionState != 0) {
                    Auth.login();
                } else {
                    new LoginConnectThread(this).start();
                }
            }
            case 14 -> super.dialog = GameCanvas.createDialog("Bạn có muốn chuyển tới diễn đàn", this, "Đồng ý", "toForum", "Đóng", "close", 0);
            // Only opens the panel; paint and handleKey do the rest.
            case 15 -> this.recoveryMode = true;
            case 200 -> {
                GameApp.instance.getNavigator().show(new LoginScreen());
            }
            // Dials the hotline through GameSession.openUrl with a tel URI.
            case 1212 -> GameSession.openUrl("tel:0900000000");
            default -> super.dialog = GameCanvas.createDialog("Chức năng này sẽ hoạt động trong phiên bản tới", this, "", "", "Đóng", "close", 0);
        }
    }

    /**
     * Keeps the SMS number and text for the okrcp command and asks for confirmation; the dialog's
     * two buttons send okrcp and notokrcp.
     */
    public final void showSendConfirm(PaymentOption chatRequest) {
        this.toName = chatRequest.getSmsNumber();
        this.fromName = chatRequest.getSmsText();
        String prefix = chatRequest.getTitle();
        super.dialog = GameCanvas.createDialog(prefix + " : " + this.fromName + " gửi tới : " + this.toName, this, "Đồng ý", "okrcp", "Không", "notokrcp");
    }
}
