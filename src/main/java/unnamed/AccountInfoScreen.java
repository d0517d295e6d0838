/*
 * Shows the player's account screen: a summary built from GameSession values and a three-field
 * change-password form, with passwordMode choosing which one paint draws and which keys handleKey
 * acts on. The constructor loads the field frames, builds the menu, fills the texts, asks Auth for
 * fresh user info and sets passwordMode, so paint draws the form from the start. Keys move focus
 * among the three InputFields or edit the focused one. On submit, the old and new passwords go to
 * ServerConnection as request 43, and loading then blocks further form keys. Every dialog opened
 * here is dismissed through onCommand("close"), and onProfileUpdated rebuilds the summary texts
 * once the session changes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;

import core.GameApp;
import javax.microedition.lcdui.Graphics;
import core.GameScreen;
import core.InputListener;
import core.GameCanvas;

public final class AccountInfoScreen extends GameScreen {
	/**
	 * Summary lines, built in the constructor and again in updateInfoTexts, and read only by the
	 * summary branch of paint.
	 */
	private String levelText;
	private String accountText;
	private String experienceText;
	private String coupleText;
	private String groupText;
	/**
	 * Taken from GameSession.avatarImage at construction and may be null, which changes infoX and
	 * skips the avatar in paint.
	 */
	private Image avatar;
	/**
	 * Left edge of the summary text, set once in the constructor from the avatar width.
	 */
	private int infoX = 0;
	/**
	 * Twenty color values, index-matched with colorOffsets; the constructor fills both.
	 */
	private int[] colors = new int[20];
	/**
	 * One random value from 0 to 6 per color slot.
	 */
	private int[] colorOffsets = new int[20];
	/**
	 * Soft-key labels, passed to drawSoftKeys in the order menu, delete, change password.
	 */
	private String changePasswordLabel = "Đổi mật khẩu";
	private String menuLabel = "Menu";
	private String deleteLabel = "Xóa";
	private Menu menu;
	/**
	 * Chooses between the summary and the form in paint, and gates form keys in handleKey and
	 * field ticks in update.
	 */
	private boolean passwordMode = false;
	/**
	 * Focused field: 0 old, 1 new, 2 confirm. handleKey keeps it within 0 to 2, and paint sets the
	 * fields' focused flags from it.
	 */
	private int selectedIndex = 0;
	/**
	 * Rows of the form, each 120 pixels wide and 25 pixels below the one before.
	 */
	private InputField oldPasswordField;
	private InputField newPasswordField;
	private InputField confirmField;
	/**
	 * Frame drawn behind the focused field, while inputImage frames the other two; either one is
	 * null if loading failed.
	 */
	private Image selectedInputImage;
	private Image inputImage;
	/** The form rows are offset by a third of this; 0 keeps them at their plain place. */
	private int inputBaseY = 0;

	/**
	 * If an image fails to load, the empty catch leaves that field null. The menu item ids 1 to 3
	 * are the ones onMenuSelect switches on.
	 */
	public AccountInfoScreen() {
		try {
			this.selectedInputImage = Image.createImage("/game/input_sl.png");
			this.inputImage = Image.createImage("/game/input.png");
		} catch (IOException e) {
		}

		// The item ids, not the order in which they are added, decide what onMenuSelect does.
		this.menu = new Menu();
		this.menu.addItem(new MenuItem(2, "Nạp tiền"));
		this.menu.addItem(new MenuItem(3, "Reset"));
		this.menu.addItem(new MenuItem(1, "Quay về"));
		this.setMenu(this.menu);
		super.setMenuListener(this);
		this.colors[0] = 16724736;
		this.colors[1] = 16724736;
		this.colors[2] = 16750848;
		this.colors[3] = 16763904;
		this.colors[4] = 16763904;
		this.colors[5] = 16776960;
		this.colors[6] = 16777062;
		this.colors[7] = 10092288;
		this.colors[8] = 10092288;
		this.colors[9] = 65535;
		this.colors[10] = 65535;
		this.colors[11] = 39423;
		this.colors[12] = 4664826;
		this.colors[13] = 4664826;
		this.colors[14] = 4664826;
		this.colors[15] = 6684896;
		this.colors[16] = 10040217;
		this.colors[17] = 13762686;
		this.colors[18] = 14095284;
		this.colors[19] = 16724736;
		Random random = new Random();

		for(int i = 0; i < 20; ++i) {
			this.colorOffsets[i] = random.nextInt(7);
		}

		// Same strings that updateInfoTexts builds; the group and couple lines carry only their
		// labels.
		this.levelText = "Level : " + GameSession.gems;
		this.accountText = "Tài khoản : " + GameSession.gold;
		this.experienceText = "Kinh nghiệm : " + GameSession.score;
		this.groupText = "Nhóm : ";
		this.coupleText = "Kết đôi : ";
		// The avatar is read right after the request, so it is whatever GameSession holds at this
		// moment.
		Auth.requestUserInfo(GameSession.currentUser);
		this.avatar = GameSession.avatarImage;
		if (this.avatar != null) {
			// Centres a 220-pixel block and starts the text past the avatar. A width of 240 and a
			// 40-pixel avatar give 10 + 40 + 40 = 90; with no avatar the result is 10 + 20 = 30.
			this.infoX = (GameCanvas.width - 220) / 2 + 40 + this.avatar.getWidth();
		} else {
			this.infoX = (GameCanvas.width - 220) / 2 + 20;
		}

		// The x position is width / 2 - 30, which is 90 on a 240-wide screen. With inputBaseY at
		// 0, the rows sit at 112, 137 and 162, matching the frames and labels that paint draws.
		this.oldPasswordField = new InputField(GameCanvas.width / 2 - 45 + 15, 112 + this.inputBaseY / 3, 120, FontUtil.mainFont);
		this.newPasswordField = new InputField(GameCanvas.width / 2 - 45 + 15, 137 + this.inputBaseY / 3, 120, FontUtil.mainFont);
		this.confirmField = new InputField(GameCanvas.width / 2 - 45 + 15, 162 + this.inputBaseY / 3, 120, FontUtil.mainFont);
		// Opens the screen on the form rather than on the summary.
		this.passwordMode = true;
	}

	public final void paint(Graphics graphics, boolean visible) {
		// The whole screen is cleared every frame before either view is drawn.
		graphics.setColor(47809);
		graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
		if (!this.passwordMode) {
			if (this.avatar != null) {
				// The avatar sits 20 pixels inside the 220 by 160 block in which the summary texts
				// are centred.
				graphics.drawImage(this.avatar, (GameCanvas.width - 220) / 2 + 20, (GameCanvas.height - 160) / 2 + 50, 0);
			}

			String title = "Thông Tin Tài Khoản";
			FontUtil.npcFont.drawString(graphics, title, (GameCanvas.width - FontUtil.npcFont.stringWidth(title)) / 2, (GameCanvas.height - 160) / 2 + 10);
			FontUtil.mainFont.drawString(graphics, this.accountText, this.infoX, (GameCanvas.height - 160) / 2 + 30);
			// The G mark follows the balance text, 3 pixels past its measured width.
			FontUtil.npcFont.drawString(graphics, "G", this.infoX + FontUtil.mainFont.stringWidth(this.accountText) + 3, (GameCanvas.height - 160) / 2 + 30);
			FontUtil.mainFont.drawString(graphics, this.levelText, this.infoX, (GameCanvas.height - 160) / 2 + 45);
			FontUtil.mainFont.drawString(graphics, this.experienceText, this.infoX, (GameCanvas.height - 160) / 2 + 60);
			FontUtil.mainFont.drawString(graphics, this.groupText, this.infoX, (GameCanvas.height - 160) / 2 + 75);
			FontUtil.mainFont.drawString(graphics, this.coupleText, this.infoX, (GameCanvas.height - 160) / 2 + 90);
		}

		if (this.passwordMode) {
			String heading = "THAY ĐỔI MẬT KHẨU";
			FontUtil.npcFont.drawString(graphics, heading, (GameCanvas.width - FontUtil.npcFont.stringWidth(heading)) / 2, 80 + this.inputBaseY / 3);
			// Labels sit 2 pixels below their field rows and to the left of the frames.
			FontUtil.mainFont.drawString(graphics, "Mật khẩu cũ", GameCanvas.width / 2 - 101 - 12, 114 + this.inputBaseY / 3, 0);
			FontUtil.mainFont.drawString(graphics, "Mật khẩu mới", GameCanvas.width / 2 - 100 - 12, 139 + this.inputBaseY / 3, 0);
			FontUtil.mainFont.drawString(graphics, "Xác nhận ", GameCanvas.width / 2 - 100 - 12, 164 + this.inputBaseY / 3, 0);
			// Focus flags are set here, during paint, so the field that shows the selected frame
			// is also the one that takes focus.
			if (this.selectedIndex == 0) {
				this.oldPasswordField.focused = true;
				this.newPasswordField.focused = false;
				this.confirmField.focused = false;
				// The selected frame is drawn one pixel higher on its row than the plain frames.
				graphics.drawImage(this.selectedInputImage, GameCanvas.width / 2 - 40 - 1 + 12, 111 + this.inputBaseY / 3, 0);
				graphics.drawImage(this.inputImage, GameCanvas.width / 2 - 40 + 12, 137 + this.inputBaseY / 3, 0);
				graphics.drawImage(this.inputImage, GameCanvas.width / 2 - 40 + 12, 162 + this.inputBaseY / 3, 0);
			} else if (this.selectedIndex == 1) {
				this.oldPasswordField.focused = false;
				this.newPasswordField.focused = true;
				this.confirmField.focused = false;
				graphics.drawImage(this.inputImage, GameCanvas.width / 2 - 40 + 12, 112 + this.inputBaseY / 3, 0);
				graphics.drawImage(this.selectedInputImage, GameCanvas.width / 2 - 40 - 1 + 12, 136 + this.inputBaseY / 3, 0);
				graphics.drawImage(this.inputImage, GameCanvas.width / 2 - 40 + 12, 162 + this.inputBaseY / 3, 0);
			} else if (this.selectedIndex == 2) {
				this.oldPasswordField.focused = false;
				this.newPasswordField.focused = false;
				this.confirmField.focused = true;
				graphics.drawImage(this.inputImage, GameCanvas.width / 2 - 40 + 12, 112 + this.inputBaseY / 3, 0);
				graphics.drawImage(this.inputImage, GameCanvas.width / 2 - 40 + 12, 137 + this.inputBaseY / 3, 0);
				graphics.drawImage(this.selectedInputImage, GameCanvas.width / 2 - 40 + 12, 161 + this.inputBaseY / 3, 0);
			}

			// Fields paint after their frames, so their text lies over them.
			this.oldPasswordField.paint(graphics);
			this.newPasswordField.paint(graphics);
			this.confirmField.paint(graphics);
		}

		graphics.setColor(16777215);
		// Divider 25 pixels above the bottom edge, over the soft-key bar.
		graphics.drawLine(0, GameCanvas.height - 25, GameCanvas.width, GameCanvas.height - 25);
		GameCanvas.drawSoftKeys(graphics, this.menuLabel, this.deleteLabel, this.changePasswordLabel);
	}

	/**
	 * Ticks the fields only while the form is shown; delta is not used.
	 */
	public final void update(int delta) {
		if (this.passwordMode) {
			if (this.oldPasswordField != null) {
				this.oldPasswordField.update();
			}

			if (this.newPasswordField != null) {
				this.newPasswordField.update();
			}

			if (this.confirmField != null) {
				this.confirmField.update();
			}
		}

	}

	/**
	 * Always returns true, so every key is consumed. Form keys act only in password mode while
	 * loading is false.
	 */
	public final boolean handleKey(int key) {
		// The base class gets each key first, and only keys it leaves unconsumed reach the form.
		if (super.handleKey(key)) {
			return true;
		} else {
			if (this.passwordMode && !this.loading) {
				// -1 and -4 lower selectedIndex and -2 and -8 raise it, each clamped to the range
				// 0 to 2 with no wrap.
				if (key != -1 && key != -4) {
					if (key != -2 && key != -8) {
						// -64 reaches the focused field as -128.
						if (key == -64) {
							if (this.selectedIndex == 0) {
								this.oldPasswordField.handleKey(-128);
							}

							if (this.selectedIndex == 1) {
								this.newPasswordField.handleKey(-128);
							}

							if (this.selectedIndex == 2) {
								this.confirmField.handleKey(-128);
							}
						} else if (key == -16) {
							if (!this.oldPasswordField.getText().equals("") && !this.newPasswordField.getText().equals("") && !this.confirmField.getText().equals("")) {
								if (!this.newPasswordField.getText().equals(this.confirmField.getText())) {
									// The mismatch dialog takes the screen manager's current
									// screen as its owner, while the other dialogs pass this.
									this.dialog = GameCanvas.createDialog("Mật khẩu không khớp", GameApp.instance.getScreenManager().getCurrentScreen(), "", "", "Đóng", "close");
									this.loading = false;
								} else {
									String oldPassword = this.oldPasswordField.getText();
									String newPassword = this.newPasswordField.getText();

									try {
										ByteArrayOutputStream bytes = new ByteArrayOutputStream();
										// writeUTF prefixes each string with a two-byte length, so
										// "abc" and "xyz" make a 10-byte payload.
										DataOutputStream out = new DataOutputStream(bytes);
										out.writeUTF(oldPassword);
										out.writeUTF(newPassword);
										ServerConnection.connect(false).sendRequest(43, bytes.toByteArray(), GameSession.currentUser, null);
									} catch (IOException e) {
										// Returns before loading is set, so the form stays
										// editable after a failed send.
										this.dialog = GameCanvas.createDialog("Kết nối với máy chủ thất bại", this, "", "", "Đóng", "close");
										return true;
									}

									// Set once the request is out. While it stays true, form keys
									// are ignored.
									this.loading = true;
								}
							} else {
								this.dialog = GameCanvas.createDialog("Hãy điền đầy đủ thông tin", this, "", "", "Đóng", "close");
								this.loading = false;
							}
						} else {
							// Any other key is passed to the focused field.
							if (this.selectedIndex == 0) {
								this.oldPasswordField.handleKey(key);
							}

							if (this.selectedIndex == 1) {
								this.newPasswordField.handleKey(key);
							}

							if (this.selectedIndex == 2) {
								this.confirmField.handleKey(key);
							}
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
		}
	}

	/**
	 * Every dialog this class opens uses close as its dismiss action. Clearing dialog removes the
	 * dialog, and any other action is ignored.
	 */
	public final void onCommand(String action, Object[] args) {
		if ("close".equals(action)) {
			this.dialog = null;
		}

	}

	/**
	 * Id 1 returns to a new CityScreen, id 2 opens the shop with this screen as its previous one,
	 * and id 3 empties the form.
	 */
	public final void onMenuSelect(InputListener event) {
		switch(((MenuItem)event.getItem()).getId()) {
		case 1:
			GameApp.instance.getScreenManager().show(new CityScreen(false, 0, 0));
			return;
		case 2:
			ShopMenuScreen shop = new ShopMenuScreen();
			shop.setPreviousScreen(this);
			GameApp.instance.getScreenManager().show(shop);
			return;
		case 3:
			// Same effect as clearInputs; selectedIndex and loading are left as they are.
			this.oldPasswordField.setText("");
			this.newPasswordField.setText("");
			this.confirmField.setText("");
		default:
		}
	}

	/**
	 * Rebuilds the summary strings from GameSession the same way the constructor does. Call it after
	 * GameSession changes, or the texts stay stale.
	 */
	public final void updateInfoTexts() {
		this.levelText = "Level : " + GameSession.gems;
		this.accountText = "Tài khoản : " + GameSession.gold;
		this.experienceText = "Kinh nghiệm : " + GameSession.score;
		this.groupText = "Nhóm : ";
		this.coupleText = "Kết đôi : ";
	}

	/** The reply to requestUserInfo: the session's values have changed. */
	public final void onProfileUpdated() {
		this.updateInfoTexts();
	}

	/**
	 * Leaves focus and loading unchanged.
	 */
	public final void clearInputs() {
		this.oldPasswordField.setText("");
		this.newPasswordField.setText("");
		this.confirmField.setText("");
	}
}
