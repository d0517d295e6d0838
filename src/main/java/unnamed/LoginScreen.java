/*
 * Shows a decorated form with three text fields, an ID, a password and a password confirmation,
 * and uses them to register an account. Keys go through handleKey: arrow-like codes move
 * selectedIndex, key -16 validates the fields and either sends the registration or stores the
 * credentials and starts ConnectThread, and other keys go into the selected field. update steps
 * the heart's bob animation and the fields' own updates, paint draws from that state, and dialog
 * buttons come back as actions in onCommand.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import core.GameScreen;
import core.InputListener;
import core.GameApp;
import core.GameCanvas;
import javax.microedition.lcdui.Graphics;

/**
 * Login and registration screen. Paint also drives state: it sets each field's focused from
 * selectedIndex and advances the offsetX slide-in, so both change only as frames are drawn.
 */
public final class LoginScreen extends GameScreen {
    private InputField idField;
    private InputField passwordField;
    private InputField confirmField;
    /**
     * 0 is the ID field, 1 the password and 2 the confirmation; handleKey keeps it between 0 and
     * 2, and paint copies it into the fields' focused flags.
     */
    private int selectedIndex = 0;

    private Image selectedInputImage;
    private Image inputImage;
    private Image turnedArrowImage;
    private Image bgImage;

    private Image heartImage;

    private Image bokeh1Image;
    private Image bokeh2Image;
    private Image bokeh3Image;

    private Image boyImage;
    private Image girlImage;

    private Image logoImage;
    private Image versionImage;

    private Image heart1Image;
    private Image heart2Image;
    private Image blackArrowImage;

    /**
     * Slide-in offset: paint adds 3 per frame from 0, so it reads 0, 3, 6, 9, then 12, and the
     * fields are first drawn on the fifth frame.
     */
    private int offsetX = 0;
    /**
     * Vertical shift that centres a 240-pixel-high layout, set in onShow.
     */
    private int offsetY = 0;
    private int baseY = 0;

    /**
     * Heart offset from 0 to 8 pixels, added to the y of the big heart and the two small hearts.
     */
    private int bobLevel = 0;
    private int animTimer = 0;

    private int idleTimer = 0;
    /**
     * True until the first idle delay ends; while it holds, animTimer does not advance and the
     * heart stays still.
     */
    private boolean introPhase = true;

    private boolean bobDown = false;

    /**
     * A failed load is printed and skipped, so every image after the failing one stays null. The
     * menu ids 200, 1212 and 0 are the cases handled in onMenuSelect.
     */
    public LoginScreen() {
        try {
            this.bgImage = Image.createImage("/new_login/bg_login.png");
            this.heartImage = Image.createImage("/new_login/big_heart.png");

            Image.createImage("/musiccity.png");
            this.blackArrowImage = Image.createImage("/new_login/black_arrow.png");
            // Rotates the black arrow by 90 degrees with Sprite constant 5.
            this.turnedArrowImage = ImageLoader.transformImage(this.blackArrowImage, 5);
            this.bokeh1Image = Image.createImage("/new_login/boke_1.png");
            this.bokeh2Image = Image.createImage("/new_login/boke_2.png");
            this.bokeh3Image = Image.createImage("/new_login/boke_3.png");
            this.boyImage = Image.createImage("/new_login/boy.png");
            this.girlImage = Image.createImage("/new_login/girl.png");

            Image.createImage("/new_login/remember.png");
            this.logoImage = Image.createImage("/new_login/logo.png");
            this.versionImage = Image.createImage("/new_login/version.png");
            this.heart1Image = Image.createImage("/new_login/heart.png");
            this.heart2Image = Image.createImage("/new_login/heart_2.png");

            Image.createImage("/new_login/hot_line.png");

            this.selectedInputImage = Image.createImage("/game/input_sl.png");
            this.inputImage = Image.createImage("/game/input.png");

            Image.createImage("/game/login_tick.png");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Menu menu = new Menu();
        menu.addItem(new MenuItem(200, "Đăng nhập"));
        menu.addItem(new MenuItem(1212, "Trợ giúp"));
        menu.addItem(new MenuItem(0, "Thoát"));
        this.setMenu(menu);
        // These y positions are replaced in onShow, which places the fields 25 pixels apart from
        // offsetY + 136.
        this.idField = new InputField(GameCanvas.width / 2 - 40, 112 + baseY / 3, 120, FontUtil.mainFont);
        this.passwordField = new InputField(GameCanvas.width / 2 - 40, 137 + baseY / 3, 120, FontUtil.mainFont);
        this.confirmField = new InputField(GameCanvas.width / 2 - 40, 162 + baseY / 3, 120, FontUtil.mainFont);
        this.idField.setText("");
        this.passwordField.setText("");
        this.confirmField.setText("");
        this.passwordField.masked = true;
        this.confirmField.masked = true;
        super.setListener(this);
    }

    /**
     * Exit only asks first; the dialog's "exit" and "close" buttons come back as actions in
     * onCommand.
     */
    public final void onMenuSelect(InputListener event) {
        switch (((MenuItem) event.getItem()).getId()) {
            case 0:
                // The dialog's "Có" (yes) button sends exit and "Không" (no) sends close.
                this.dialog = GameCanvas.createDialog("Bạn có chắc chắn muốn thoát không?", this, "Có", "exit", "Không", "close", 0);
                break;
            case 200:
                // Opens HomeScreen directly without sending anything to the server.
                GameApp.instance.getScreenManager().show(new HomeScreen());
                break;
            case 1212:
                GameSession.openUrl("tel:0123456789");
        }

    }

    /**
     * Actions are tested one after another without else, so close, which matches two checks, just
     * clears the dialog twice.
     */
    public final void onCommand(String action, Object[] args) {
        if ("close".equals(action)) {
            this.dialog = null;
        }

        // Once loading is set, handleKey swallows every key and paint shows the banner until
        // something clears the flag.
        if ("active".equals(action)) {
            Auth.activate();
            this.loading = true;
        }

        if ("login".equals(action)) {
            this.dialog = null;
            // The entered ID and password are stored in the session before the login request
            // goes out.
            GameSession.username = this.idField.getText();
            GameSession.password = this.passwordField.getText();
            Auth.login();
        }

        // Unlike login, only the ID is copied into the session before HomeScreen opens.
        if ("toLogin".equals(action)) {
            this.dialog = null;
            GameSession.username = this.idField.getText();
            GameApp.instance.getScreenManager().show(new HomeScreen());
        }

        if ("cancel".equals(action) || "close".equals(action)) {
            this.dialog = null;
        }

        if ("exit".equals(action)) {
            GameApp.instance.exit();
        }

    }

    public final void paint(Graphics g, boolean full) {
        g.setColor(12778493);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);

        // Tiles the background width / image-width times by integer division; a 240-pixel screen
        // with a 100-pixel image gets 2 tiles, and the last 40 pixels show the fill colour.
        for(int i = 0; i < GameCanvas.width / this.bgImage.getWidth(); ++i) {
            g.drawImage(this.bgImage, i * this.bgImage.getWidth(), 0, 0);
        }

        FontUtil.mainFont.drawString(g, "GP MXH: 122/GXN-TTĐT", 0, 1, 20);
        // The heart moves down by bobLevel, so it sinks up to 8 pixels and rises back; the bokeh
        // images do not move.
        g.drawImage(this.heartImage, GameCanvas.width / 2 - this.heartImage.getWidth() / 2, this.offsetY + this.bobLevel, 0);
        g.drawImage(this.bokeh1Image, GameCanvas.width / 2 + 100, this.offsetY + 3, 0);
        g.drawImage(this.bokeh2Image, GameCanvas.width / 2 + 106, this.offsetY + 40, 0);
        g.drawImage(this.bokeh3Image, GameCanvas.width / 2 + 112, this.offsetY + 66, 0);
        g.drawImage(this.bokeh3Image, GameCanvas.width / 2 - 120, this.offsetY + 40, 0);
        g.drawImage(this.bokeh2Image, GameCanvas.width / 2 - 120, this.offsetY + 48, 0);
        g.drawImage(this.bokeh3Image, GameCanvas.width / 2 - 108 + 16, this.offsetY + 137, 0);
        g.drawImage(this.bokeh2Image, GameCanvas.width / 2 - 125 + 16, this.offsetY + 147, 0);
        g.drawImage(this.bokeh1Image, GameCanvas.width / 2 - 156 + 16, this.offsetY + 143, 0);
        g.drawImage(this.bokeh2Image, GameCanvas.width / 2 + 103, this.offsetY + 148, 0);
        g.drawImage(this.blackArrowImage, GameCanvas.width / 2 + 67 + 5, this.offsetY + 82, 0);
        g.drawImage(this.turnedArrowImage, GameCanvas.width / 2 - 93, this.offsetY + 61, 0);
        g.drawImage(this.heart1Image, GameCanvas.width / 2 + this.heartImage.getWidth() / 2 - 25 - 8, this.bobLevel + this.offsetY + 8, 0);
        g.drawImage(this.heart2Image, GameCanvas.width / 2 + this.heartImage.getWidth() / 2 - 20, this.bobLevel + this.offsetY + 22, 0);
        // Anchor 3 is HCENTER | VCENTER, so the logo is centred on the given point.
        g.drawImage(this.logoImage, GameCanvas.width / 2, this.offsetY + 38 + this.logoImage.getHeight() / 2, 3);
        g.drawImage(this.girlImage, GameCanvas.width / 2 - this.girlImage.getWidth() - 30 - 3, this.offsetY + this.heartImage.getHeight() / 2 + 5, 0);
        g.drawImage(this.boyImage, GameCanvas.width / 2 + this.boyImage.getWidth() - 8, this.offsetY + this.heartImage.getHeight() / 2, 0);
        // Labels move right with offsetX while the input frames move left by it, so the two meet
        // when offsetX reaches 12.
        FontUtil.mainFont.drawString(g, "Funzone ID", GameCanvas.width / 2 - 101 - 12 + this.offsetX, this.offsetY + 160 - 24 + 2, 0);
        FontUtil.mainFont.drawString(g, "Mật khẩu ", GameCanvas.width / 2 - 100 - 12 + this.offsetX, this.offsetY + 160 + 2, 0);
        FontUtil.mainFont.drawString(g, "Xác nhận ", GameCanvas.width / 2 - 100 - 12 + this.offsetX, this.offsetY + 160 + 24 + 2, 0);
        // The selected field gets selectedInputImage, drawn one pixel further left than the plain
        // frames.
        if (this.selectedIndex == 0) {
            this.idField.focused = true;
            this.passwordField.focused = false;
            this.confirmField.focused = false;
            g.drawImage(this.selectedInputImage, GameCanvas.width / 2 - 40 - 1 + 12 - this.offsetX, this.offsetY + 160 - 24, 0);
            g.drawImage(this.inputImage, GameCanvas.width / 2 - 40 + 12 - this.offsetX, this.offsetY + 160, 0);
            g.drawImage(this.inputImage, GameCanvas.width / 2 - 40 + 12 - this.offsetX, this.offsetY + 160 + 24, 0);
        } else if (this.selectedIndex == 1) {
            this.idField.focused = false;
            this.passwordField.focused = true;
            this.confirmField.focused = false;
            g.drawImage(this.inputImage, GameCanvas.width / 2 - 40 + 12 - this.offsetX, this.offsetY + 160 - 24 + 1, 0);
            g.drawImage(this.selectedInputImage, GameCanvas.width / 2 - 40 - 1 + 12 - this.offsetX, this.offsetY + 160 - 1, 0);
            g.drawImage(this.inputImage, GameCanvas.width / 2 - 40 + 12 - this.offsetX, this.offsetY + 160 + 24, 0);
        } else if (this.selectedIndex == 2) {
            this.idField.focused = false;
            this.passwordField.focused = false;
            this.confirmField.focused = true;
            g.drawImage(this.inputImage, GameCanvas.width / 2 - 40 + 12 - this.offsetX, this.offsetY + 160 + 1 - 24, 0);
            g.drawImage(this.inputImage, GameCanvas.width / 2 - 40 + 12 - this.offsetX, this.offsetY + 160, 0);
            g.drawImage(this.selectedInputImage, GameCanvas.width / 2 - 40 - 1 + 12 - this.offsetX, this.offsetY + 160 - 1 + 24, 0);
        } else if (this.selectedIndex == 3) {
            g.drawImage(this.inputImage, GameCanvas.width / 2 - 40 + 12 - this.offsetX, this.offsetY + 160 - 24, 0);
            g.drawImage(this.inputImage, GameCanvas.width / 2 - 40 + 12 - this.offsetX, this.offsetY + 160, 0);
            g.drawImage(this.inputImage, GameCanvas.width / 2 - 40 + 12 - this.offsetX, this.offsetY + 160 + 24, 0);
            this.idField.focused = false;
            this.passwordField.focused = false;
            this.confirmField.focused = false;
            g.setColor(16777215);
            g.drawRect(GameCanvas.width / 2 - 20 + 8 - this.offsetX, this.offsetY + 160 + 24 + 30, 11, 11);
        } else if (this.selectedIndex == 4) {
            g.drawImage(this.inputImage, GameCanvas.width / 2 - 40 + 12 - this.offsetX, this.offsetY + 160 - 24, 0);
            g.drawImage(this.inputImage, GameCanvas.width / 2 - 40 + 12 - this.offsetX, this.offsetY + 160, 0);
            g.drawImage(this.inputImage, GameCanvas.width / 2 - 40 + 12 - this.offsetX, this.offsetY + 160 + 24, 0);
            this.idField.focused = false;
            this.passwordField.focused = false;
            this.confirmField.focused = false;
            g.drawRect(GameCanvas.width / 2 + 20 + 8 - this.offsetX, this.offsetY + 160 + 24 + 30, 11, 11);
        }

        // Fields are painted only once the slide is done, and offsetX is pinned at 12 from then
        // on.
        if (this.offsetX < 12) {
            this.offsetX += 3;
        } else {
            this.idField.paint(g);
            this.passwordField.paint(g);
            this.confirmField.paint(g);
            this.passwordField.paint(g);
            this.offsetX = 12;
        }

        g.drawImage(this.versionImage, GameCanvas.width / 2, this.offsetY + 38 + 110 - 27, 3);
        // With a field selected the soft keys read Menu, Xóa (delete) and Đăng ký (register).
        if (this.selectedIndex < 3) {
            GameCanvas.drawSoftKeys(g, "Menu", "Xóa", "Đăng ký");
        } else {
            GameCanvas.drawSoftKeys(g, "Menu", "Quay về", "Chọn");
        }

        // Drawn last so the loading banner sits above the form.
        if (this.loading) {
            Banner.draw(g, GameCanvas.width / 2, 200, true);
        }

    }

    public final void onShow() {
        // A 320-pixel-high screen gives offsetY 40 and field rows at 176, 201 and 226; a screen
        // under 240 pixels makes offsetY negative and shifts the layout up.
        this.offsetY = (GameCanvas.height - 240) / 2;
        this.idField.setY(this.offsetY + 161 - 25);
        this.passwordField.setY(this.offsetY + 161);
        this.confirmField.setY(this.offsetY + 161 + 25);
    }

    /**
     * Every key is reported as handled. While loading is set, keys are dropped before they reach
     * the base class or the fields. Otherwise the base class gets the first chance.
     */
    public final boolean handleKey(int key) {
        if (!this.loading) {
            // A key the base class handles never reaches the fields.
            if (super.handleKey(key)) {
                return true;
            }

            if (key == -16) {
                // Checks run in order: "Mật khẩu không khớp" (passwords do not match) comes first,
                // so password abc with confirmation abd shows it whatever the ID; with both
                // passwords abc and an empty ID, the next check shows the invalid-registration
                // dialog.
                boolean passwordsMatch = this.passwordField.getText().equals(this.confirmField.getText());
                if (!passwordsMatch) {
                    this.dialog = GameCanvas.createDialog("Mật khẩu không khớp", GameApp.instance.getScreenManager().getCurrent(), "", "", "Đóng", "close");
                    this.loading = false;
                } else if (this.idField.getText().equals("") || this.passwordField.getText().equals("") || this.confirmField.getText().equals("")) {
                    this.dialog = GameCanvas.createDialog("Thông tin đăng ký không hợp lệ", GameApp.instance.getScreenManager().getCurrent(), "", "", "Đóng", "close");
                    this.loading = false;
                } else if (GameSession.connectionState != 0) {
                    Auth.sendRegister(this.idField.getText(), this.passwordField.getText(), "", "", 0);
                } else {
                    GameSession.username = this.idField.getText();
                    GameSession.password = this.passwordField.getText();
                    (new ConnectThread(this)).start();
                }
            } else {
                if (key == -64) {
                    // Key -64 is forwarded to the selected field as -128.
                    if (this.selectedIndex == 0) {
                        this.idField.handleKey(-128);
                    }

                    if (this.selectedIndex == 1) {
                        this.passwordField.handleKey(-128);
                    }

                    if (this.selectedIndex == 2) {
                        this.confirmField.handleKey(-128);
                    }

                    if (this.selectedIndex > 2) {
                        GameApp.instance.getScreenManager().show(new HomeScreen());
                    }
                    return true;
                }

                // Keys -1 and -4 move the selection back and -2 and -8 move it forward, clamped to
                // 0..2, so pressing -2 on the confirmation field leaves it selected.
                if (key != -1 && key != -4) {
                    if (key != -2 && key != -8) {
                        // The ID takes typed keys only while shorter than 15 characters; key -64
                        // is handled above without this check, so a full ID can still be
                        // shortened.
                        if (this.selectedIndex == 0 && this.idField.getText().length() < 15) {
                            this.idField.handleKey(key);
                        }

                        if (this.selectedIndex == 1) {
                            this.passwordField.handleKey(key);
                        }

                        if (this.selectedIndex == 2) {
                            this.confirmField.handleKey(key);
                        }
                    } else if (this.selectedIndex == 2) {
                        this.selectedIndex = 2;
                    } else {
                        ++this.selectedIndex;
                    }
                } else if (this.selectedIndex == 0) {
                    this.selectedIndex = 0;
                } else {
                    --this.selectedIndex;
                }
            }

            return true;
        } else {
            return true;
        }
    }

    public final void update(int delta) {
        // After an idle delay the heart bobs between levels 0 and 8, one step per 200 ms.
        if (this.bobLevel == 0) {
            // idleTimer counts only while bobLevel is 0; once it passes 2000 ms introPhase turns
            // false, and nothing in this class sets it back.
            this.idleTimer += delta;
            if (this.idleTimer > 2000) {
                this.idleTimer = 0;
                this.introPhase = false;
            }
        }

        if (!this.introPhase) {
            this.animTimer += delta;
        }

        // Direction flips only at the ends: the heart climbs from 0 and descends from 8, so one
        // full up-and-down cycle takes 16 steps, 3200 ms.
        if (!this.introPhase && this.bobLevel == 0) {
            this.bobDown = false;
        } else if (!this.introPhase && this.bobLevel == 8) {
            this.bobDown = true;
        }

        // Subtracting 200 keeps the leftover time: a delta of 250 steps once and carries 50 into
        // the next call, and each call takes at most one step.
        if (this.animTimer >= 200 && !this.bobDown) {
            this.animTimer -= 200;
            ++this.bobLevel;
        } else if (this.animTimer >= 200 && this.bobDown) {
            this.animTimer -= 200;
            --this.bobLevel;
        }

        // Fields keep updating even while loading blocks key input.
        if (this.idField != null) {
            this.idField.update();
        }

        if (this.passwordField != null) {
            this.passwordField.update();
        }

        if (this.confirmField != null) {
            this.confirmField.update();
        }

    }
}
