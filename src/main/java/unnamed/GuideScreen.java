/*
 * Shows a menu of five game guides and swaps it for one guide's wrapped text when it is picked.
 * The showingList flag chooses between the two views in both paint and handleKey, and leftLabel
 * follows it. The VIP entry checks the player's flags: a VIP account gets the benefits text, and
 * any other account gets a dialog offering an SMS sign-up. The dialog's "close" and "vipactivate"
 * commands come back through onCommand.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import core.AppConfig;
import core.GameApp;
import core.GameCanvas;
import core.GameScreen;
import core.InputListener;
import core.ItemList;

/**
 * Lists five guides. Selecting one swaps the list for its wrapped text, and back returns to the
 * list, then to previousScreen.
 */
public final class GuideScreen
extends GameScreen {
    private ItemList menu;
    private TextButton beatGuide;
    private TextButton musicGuide;
    private TextButton pikachuGuide;
    private TextButton fourKGuide;
    private TextButton vipGuide;
    /**
     * True while the menu shows; false while a guide's text in textLines is up.
     */
    private boolean showingList = true;
    /**
     * Lines wrapped to the screen width minus 20, drawn from x 10, so there is a 10 px margin on
     * each side.
     */
    private Vector textLines = new Vector();
    private String leftLabel = "Chọn";
    private String statusText = "";
    private String rightLabel = "Đóng";
    /** The strip drawn across the screen under the title. */
    private Image statusBar;

    public GuideScreen() {
        try {
            this.menu = new ItemList(0, GameCanvas.height - 25, this);
            // The buttons are centred across the screen and sit 29 px apart, from y 70 to 186.
            this.beatGuide = new TextButton(ImageLoader.wrongBgImage, ImageLoader.normalBgImage, null, "Hướng dẫn chơi BeatUp", GameCanvas.width / 2, 70, GameCanvas.width / 2, 70, Fonts.text);
            this.musicGuide = new TextButton(ImageLoader.wrongBgImage, ImageLoader.normalBgImage, null, "Hướng dẫn chơi Âm nhạc", GameCanvas.width / 2, 99, GameCanvas.width / 2, 70, Fonts.text);
            this.pikachuGuide = new TextButton(ImageLoader.wrongBgImage, ImageLoader.normalBgImage, null, "Hướng dẫn chơi Pikachu", GameCanvas.width / 2, 128, GameCanvas.width / 2, 70, Fonts.text);
            this.fourKGuide = new TextButton(ImageLoader.wrongBgImage, ImageLoader.normalBgImage, null, "Hướng dẫn chơi 4K", GameCanvas.width / 2, 157, GameCanvas.width / 2, 70, Fonts.text);
            this.vipGuide = new TextButton(ImageLoader.wrongBgImage, ImageLoader.normalBgImage, null, "Hướng dẫn đăng ký VIP", GameCanvas.width / 2, 186, GameCanvas.width / 2, 70, Fonts.text);
            this.beatGuide.visible = false;
            this.musicGuide.visible = false;
            this.pikachuGuide.visible = false;
            this.fourKGuide.visible = false;
            this.vipGuide.visible = false;
            this.menu.addItem(this.beatGuide);
            this.menu.addItem(this.musicGuide);
            this.menu.addItem(this.pikachuGuide);
            this.menu.addItem(this.fourKGuide);
            this.menu.addItem(this.vipGuide);
            this.menu.layout();
            this.menu.resetSelection();
            super.setListener(this);
            // Loaded last; if an earlier step throws, this image is never loaded.
            this.statusBar = Image.createImage("/game/room_sttbar.png");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void onMenuSelect(InputListener keyEvent) {
    }

    public final void update(int delta) {
        this.menu.update(delta);
    }

    public final void paint(Graphics graphics, boolean active) {
        graphics.setColor(47809);
        graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        // Repeats statusBar at every x to draw a strip across the full width at y 51.
        for (int i = 0; i < GameCanvas.width; ++i) {
            graphics.drawImage(this.statusBar, i, 51, 0);
        }
        if (this.showingList) {
            this.menu.paint(graphics);
        } else {
            // Guide text starts at y 60, with 17 px between lines.
            Fonts.text.drawLines(graphics, this.textLines, 10, 60, 17);
        }
        GameScreen.paintOverlay(graphics);
        // The soft keys are drawn after the overlay, so they stay on top of it.
        GameCanvas.drawSoftKeys(graphics, this.leftLabel, this.rightLabel, this.statusText);
    }

    public final boolean handleKey(int keyCode) {
        // While a dialog is open it takes every key, and the menu and guide text don't react.
        if (this.dialog != null) {
            this.dialog.handleKey(keyCode);
            return true;
        }
        // The menu sees the key before the select check, so getSelected reflects any move it just
        // made.
        this.menu.handleKey(keyCode);
        if (keyCode == -32 || keyCode == -16) {
            if (this.menu.getSelected() == this.vipGuide) {
                // With no logged-in user the VIP entry does nothing apart from clearing the left
                // label.
                if (GameSession.currentUser != null) {
                    // bit 2 marks a VIP account
                    if ((GameSession.profile.permissionFlags & 2) == 2) {
                        this.textLines = Fonts.text.wrapText("Bạn đang là VIP cấp 1\n1. Được vào shop đồ VIP \n2. Được cộng 5% điểm kinh nghiệm khi chơi\n3. Bàn VIP, thảm VIP và item VIP\n4. Ưu đãi thêm +20% khi NẠP THẺ\nCùng nhiều ưu đãi khác, chi tiết tại http://www.gameportal.example", GameCanvas.width - 20);
                        this.showingList = false;
                    } else {
                        // The dialog shows the SMS syntax cut off before "ref-", so "ABC ref-1"
                        // displays as "ABC "; the text actually sent is chosen in onCommand.
                        String string = GameSession.smsSyntax;
                        if (string.indexOf("ref-") != -1) {
                            string = GameSession.smsSyntax.substring(0, string.indexOf("ref-"));
                        }
                        this.dialog = GameCanvas.createDialog(new StringBuffer().append("Đăng ký VIP để được hưởng nhiều quyền lợi:\n\n(Tăng 20% tiền khi NẠP THẺ, bàn ghế VIP, shop VIP, tăng % EXP khi chơi...)\n Soạn ").append(string).append(" gửi ").append(GameSession.smsNumber).append(" để trở thành VIP ?").toString(), this, "Đóng", "close", "Đăng ký", "vipactivate");
                    }
                }
            } else if (this.menu.getSelected() == this.beatGuide) {
                this.textLines = Fonts.text.wrapText("Lắng nghe beat nhạc và bấm theo hướng mũi tên khi các mũi tên đã xuất hiện đi đến đúng vị trí đích. Bấm càng chính xác, combo càng cao điểm càng cao. Đạt combo trên 45 sẽ xếp được dòng chữ. Lưu ý : Bạn có thể bấm 2-4-6-5 thay cho lên xuống trái phải.", GameCanvas.width - 20);
                this.showingList = false;
            } else if (this.menu.getSelected() == this.musicGuide) {
                this.textLines = Fonts.text.wrapText("Bạn có thể tập luyện một mình hoặc tham gia Trò chơi âm nhạc với 4 bạn chơi cùng lúc. Mỗi ván chơi có 5 câu hỏi, bạn có 7 giây để chọn ra đáp án đúng theo đoạn nhạc nghe được. Đặt cược càng cao, chiến thắng càng vang dội, điểm kinh nghiệm càng tăng. ", GameCanvas.width - 20);
                this.showingList = false;
            } else if (this.menu.getSelected() == this.pikachuGuide) {
                this.textLines = Fonts.text.wrapText("Song đấu Pikachu - xếp hình Bánh kẹo. Nơi bạn có thể hiện sự nhanh tay nhanh mắt trước đối thủ. Càng nhanh tay, combo càng lớn, sát thương càng cao. Hãy hạ gục đối phương trong 90 giây để nhận toàn bộ điểm kinh nghiệm. ", GameCanvas.width - 20);
                this.showingList = false;
            } else if (this.menu.getSelected() == this.fourKGuide) {
                this.textLines = Fonts.text.wrapText("Bấm phím theo hướng mũi tên, chờ đến khoảng giữa sáng nhất, bấm phím giữa để hoàn thành bước nhảy. Đạt Perfect càng cao, điểm càng cao. Nếu gặp nút Đỏ, hãy bấm hướng theo mũi tên ngược lại.", GameCanvas.width - 20);
                this.showingList = false;
            }
            // Runs for any select key, whatever entry was picked; back restores "Chọn".
            this.leftLabel = "";
        }
        // Back first returns from a guide's text to the menu; only from the menu does it leave the
        // screen.
        if (keyCode == -64) {
            if (this.showingList) {
                GameApp.instance.getNavigator().show(this.previousScreen);
            } else {
                this.leftLabel = "Chọn";
                this.showingList = true;
            }
        }
        return true;
    }

    public final void onCommand(String command, Object[] args) {
        if ("close".equals(command)) {
            this.dialog = null;
        }
        if ("vipactivate".equals(command)) {
            // The referral code from AppConfig is appended only when the syntax has no "ref-" part
            // yet; otherwise the syntax is sent unchanged.
            if (GameSession.smsSyntax.indexOf("ref-") == -1) {
                GameSession.sendSms(new StringBuffer().append(GameSession.smsSyntax).append(" ").append(AppConfig.get("refcode")).toString(), GameSession.smsNumber, this, "Gửi tin nhắn đăng ký thành công");
                return;
            }
            GameSession.sendSms(GameSession.smsSyntax, GameSession.smsNumber, this, "Gửi tin nhắn đăng ký thành công");
        }
    }
}
