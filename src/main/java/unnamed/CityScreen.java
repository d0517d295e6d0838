package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import core.GameApp;
import core.GameCanvas;
import javax.microedition.lcdui.Graphics;
import core.InputListener;
import core.AppConfig;

public final class CityScreen extends core.BaseScreen {
   private Image wallImageB;
   private Image brickTile;
   private Image lightOnImage;
   private Image door;
   private Image arrowImage;
   private Image catImage;
   private Image gymImage;
   private Image gymNightImage;
   private Image travelImage;
   private Image wallImageA;
   private Image lightOffImage;
   private Image shopImage;
   private Image shopNightImage;
   private Image bankImage;
   private Image mailboxImage;
   private Image hatImage;
   private Image wallImage;
   private Image lightImage;
   private Image barImage;
   private Image barTableImage;
   private Image treeImage;
   private int offsetX;
   private int offsetY;
   private int floorY;
   private Sprite travelSprite;
   private int[] arrowX = new int[4];
   private int arrowY = 127;
   private boolean arrowDown = false;
   private Sprite[] arrowSprites = new Sprite[4];
   private int[] lightX = new int[3];
   private boolean nightMode = false;
   private Sprite[] lightSprites = new Sprite[3];
   private Menu chatMenu;
   private String[] labels = new String[]{"Thông tin", "Chat mật", "Tặng quà ", "Kết bạn", "Oẳn tù tì", "Ném gạch"};
   private Image[] icons;
   private boolean online;
   private int roomId;
   private int userId;
   private boolean paused;
   private boolean keyHeld = false;
   private int redraw;
   private boolean inputLocked;
   private boolean sideMenuOpen;
   private boolean chatPanelOpen;
   private boolean messageMode;
   // The action bar for the person picked from the list: labels[optionIndex].
   private boolean optionsOpen;
   private int optionIndex;
   private ChatMessage selectedChat;
   private ChatMessage pendingFriend;
   // Rock-paper-scissors: the stake is picked from the bag's items, then the hand 0..2.
   private boolean itemPickMode;
   private int itemPickIndex;
   private Item[] pickableItems = new Item[0];
   private int[] pickableIds = new int[0];
   private int pickedItemId;
   private boolean handPickMode;
   private int handIndex;
   private int sentHand;
   private boolean pickingUnused;
   // A challenge from giveTarget: the hand to answer it with.
   private boolean giveMode;
   private ChatMessage giveTarget;
   private boolean giveConfirm;
   private int giveIndex;
   private int round;
   private int scoreMine;
   private int scoreTheirs;
   private int ownHand;
   private int theirHand;
   private int lastResult;
   private String resultText = "";
   private boolean resultShown;
   private BattleResult battleResult = new BattleResult();
   private CardInfo[] cards = new CardInfo[0];
   // The hands of rock-paper-scissors: 0 scissors, 1 rock, 2 paper.
   private static final String[] HANDS = new String[]{"Kéo", "Búa", "Bao"};
   // A thrown brick: from whom, at whom, and the frames since the throw.
   private static final int BRICK_FLIGHT = 20;
   private PlayerCharacter brickFrom;
   private PlayerCharacter brickTo;
   private int brickStep = 2 * BRICK_FLIGHT;

   public CityScreen(boolean online, int roomId, int userId) {
      super(640, 320, 30);
      this.online = online;
      this.roomId = roomId;
      this.userId = userId;

      try {
         this.wallImageA = Image.createImage("/cities/nui1.png");
         this.wallImageB = Image.createImage("/cities/nui2.png");
         this.brickTile = Image.createImage("/cities/gach1.png");
         this.lightOnImage = Image.createImage("/cities/light_on.png");
         this.lightOffImage = Image.createImage("/cities/light_off.png");
         this.shopImage = Image.createImage("/cities/shop.png");
         this.catImage = Image.createImage("/cities/meo.png");
         this.gymImage = Image.createImage("/cities/sanvandong.png");
         this.barImage = Image.createImage("/cities/bar.png");
         this.shopNightImage = Image.createImage("/cities/shopn.png");
         this.bankImage = Image.createImage("/cities/bank.png");
         this.gymNightImage = Image.createImage("/cities/svdt.png");
         this.barTableImage = Image.createImage("/cities/bt.png");
         this.travelImage = Image.createImage("/cities/chuyen_vung.png");
         this.arrowImage = Image.createImage("/cities/muiten.png");
         this.mailboxImage = Image.createImage("/cities/mailbox.png");
         this.door = Image.createImage("/cities/door.png");
         Image chatIcon = Image.createImage("/icon/chatrieng.png");
         Image giftIcon = Image.createImage("/icon/gift.png");
         Image friendIcon = Image.createImage("/icon/ketban.png");
         Image profileIcon = Image.createImage("/icon/profile_icon.png");
         Image rpsIcon = Image.createImage("/icon/oantuti.png");
         Image spinIcon = Image.createImage("/cities/xoay/icon.png");
         this.icons = new Image[6];
         this.icons[1] = chatIcon;
         this.icons[2] = giftIcon;
         this.icons[3] = friendIcon;
         this.icons[0] = profileIcon;
         this.icons[4] = rpsIcon;
         this.icons[5] = spinIcon;
         Image.createImage("/cities/exit.png");
         Image.createImage("/cities/exit_text.png");
         this.hatImage = Image.createImage("/cities/hatmit.png");
         this.treeImage = Image.createImage("/map/cay.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.nightMode = true;
      this.wallImage = this.wallImageA;
      this.lightImage = this.lightOffImage;
      this.floorY = this.wallImage.getHeight();
      this.setScrollRange(this.floorY - 10, 320);
      Sprite building = new Sprite(40, this.floorY - this.shopImage.getHeight());
      building.id = 300;
      building.frameDelay = 6;
      building.frameLayout = -11;
      building.setFrames(
         3,
         new int[]{0, this.shopImage.getWidth(), this.shopImage.getWidth() - this.shopNightImage.getWidth() / 2},
         new int[]{0, 0, 50},
         new Image[]{ImageLoader.mirrorImage(this.shopImage), this.shopImage, this.shopNightImage},
         this.shopImage.getWidth() << 1,
         this.shopImage.getHeight()
      );
      this.world.addSprite(building);
      building = new Sprite(214, this.floorY - this.catImage.getHeight());
      building.id = 301;
      building.frameDelay = 6;
      building.frameLayout = -11;
      building.setFrames(
         2, new int[]{0, 6}, new int[]{0, 18}, new Image[]{this.catImage, this.bankImage}, this.catImage.getWidth(), this.catImage.getHeight()
      );
      this.world.addSprite(building);
      building = new Sprite(320, this.floorY - this.gymImage.getHeight());
      building.id = 302;
      building.frameDelay = 6;
      building.frameLayout = -11;
      building.setFrames(
         3,
         new int[]{0, this.gymImage.getWidth(), this.gymImage.getWidth() - this.gymNightImage.getWidth() / 2},
         new int[]{0, 0, 58},
         new Image[]{this.gymImage, ImageLoader.mirrorImage(this.gymImage), this.gymNightImage},
         this.gymImage.getWidth() << 1,
         this.gymImage.getHeight()
      );
      this.world.addSprite(building);
      building = new Sprite(510, this.floorY - this.barImage.getHeight());
      building.id = 303;
      building.frameDelay = 6;
      building.frameLayout = -11;
      building.setFrames(
         2,
         new int[]{0, (this.barImage.getWidth() - this.barTableImage.getWidth()) / 2},
         new int[]{0, 60},
         new Image[]{this.barImage, this.barTableImage},
         this.barImage.getWidth(),
         this.barImage.getHeight()
      );
      this.world.addSprite(building);
      this.travelSprite = new Sprite(30, 220);
      this.travelSprite.frameLayout = -11;
      this.travelSprite.id = 115;
      this.travelSprite.setFrames(1, new int[1], new int[1], new Image[]{this.travelImage}, this.travelImage.getWidth(), this.travelImage.getHeight());
      this.travelSprite.topMargin = 35;
      this.world.addSprite(this.travelSprite);
      this.arrowX[0] = 40 + this.shopImage.getWidth() - this.arrowImage.getWidth() / 2;
      this.arrowX[1] = 214 + this.catImage.getWidth() / 2 - this.arrowImage.getWidth() / 2 + 6;
      this.arrowX[2] = 320 + this.gymImage.getWidth() - this.arrowImage.getWidth() / 2;
      this.arrowX[3] = 510 + this.barImage.getWidth() / 2 - this.arrowImage.getWidth() / 2;

      for (int i = 0; i < this.arrowSprites.length; i++) {
         this.arrowSprites[i] = new Sprite(this.arrowX[i], 127);
         this.arrowSprites[i].id = -12;
         this.arrowSprites[i].frameLayout = -11;
         this.arrowSprites[i].setFrames(1, new int[1], new int[1], new Image[]{this.arrowImage}, 0, 27);
         this.world.addSprite(this.arrowSprites[i]);
      }

      Sprite doorSprite = new Sprite(40 + this.shopImage.getWidth() - this.door.getWidth(), this.floorY);
      doorSprite.id = 110;
      doorSprite.topMargin = -4;
      doorSprite.frameLayout = -11;
      doorSprite.setFrames(
         2,
         new int[]{0, this.door.getWidth()},
         new int[]{0, 0},
         new Image[]{ImageLoader.mirrorImage(this.door), this.door},
         this.door.getWidth() << 1,
         this.door.getHeight()
      );
      this.world.addSprite(doorSprite);
      doorSprite = new Sprite(214 + (this.catImage.getWidth() - this.door.getWidth()) / 2, this.floorY);
      doorSprite.id = 112;
      doorSprite.topMargin = -4;
      doorSprite.frameLayout = -11;
      doorSprite.setFrames(
         2,
         new int[]{0, this.door.getWidth()},
         new int[]{0, 0},
         new Image[]{ImageLoader.mirrorImage(this.door), this.door},
         this.door.getWidth() << 1,
         this.door.getHeight()
      );
      this.world.addSprite(doorSprite);
      doorSprite = new Sprite(320 + this.gymImage.getWidth() - this.door.getWidth(), this.floorY);
      doorSprite.id = 111;
      doorSprite.topMargin = -4;
      doorSprite.frameLayout = -11;
      doorSprite.setFrames(
         2,
         new int[]{0, this.door.getWidth()},
         new int[]{0, 0},
         new Image[]{ImageLoader.mirrorImage(this.door), this.door},
         this.door.getWidth() << 1,
         this.door.getHeight()
      );
      this.world.addSprite(doorSprite);
      doorSprite = new Sprite(510 + this.barImage.getWidth() / 2 - this.door.getWidth(), this.floorY);
      doorSprite.id = 113;
      doorSprite.topMargin = -4;
      doorSprite.frameLayout = -11;
      doorSprite.setFrames(
         2,
         new int[]{0, this.door.getWidth()},
         new int[]{0, 0},
         new Image[]{ImageLoader.mirrorImage(this.door), this.door},
         this.door.getWidth() << 1,
         this.door.getHeight()
      );
      this.world.addSprite(doorSprite);
      this.lightX[0] = 20;
      this.lightX[1] = 300;
      this.lightX[2] = 90;

      for (int i = 0; i < this.lightX.length; i++) {
         this.lightSprites[i] = new Sprite(this.lightX[i], this.floorY - this.lightOnImage.getHeight() - 8);
         this.lightSprites[i].frameDelay = 6;
         this.lightSprites[i].id = 304;
         this.lightSprites[i].frameLayout = -11;
         this.lightSprites[i].setFrames(1, new int[1], new int[1], new Image[]{this.lightImage}, 0, 0);
         this.world.addSprite(this.lightSprites[i]);
      }

      Sprite sprite = new Sprite(180, 230);
      sprite.frameLayout = -11;
      sprite.id = 116;
      sprite.setFrames(1, new int[1], new int[1], new Image[]{this.mailboxImage}, this.mailboxImage.getWidth(), this.mailboxImage.getHeight());
      sprite.leftMargin = 4;
      sprite.rightMargin = 4;
      sprite.topMargin = 40;
      this.world.addSprite(sprite);
      sprite = new Sprite(320, 220);
      sprite.frameLayout = -11;
      sprite.id = 117;
      sprite.setFrames(1, new int[1], new int[1], new Image[]{this.hatImage}, this.hatImage.getWidth(), this.hatImage.getHeight());
      sprite.leftMargin = 18;
      sprite.rightMargin = 18;
      sprite.topMargin = 44;
      sprite.frameDelay = 4;
      this.world.addSprite(sprite);
      this.chatMenu = new Menu();
      this.chatMenu.addItem(new MenuItem(0, "Tán gẫu"));
      this.chatMenu.addItem(new MenuItem(1, "Bạn bè"));
      this.chatMenu.addItem(new MenuItem(4, "Tủ đồ"));
      this.chatMenu.addItem(new MenuItem(6, "Thông tin"));
      this.chatMenu.addItem(new MenuItem(5, "Đổi mật khẩu"));
      this.chatMenu.addItem(new MenuItem(2, "Diễn đàn"));
      this.chatMenu.addItem(new MenuItem(3, "Đăng xuất"));
      this.chatMenu.addItem(new MenuItem(7, "Nhóm"));
      this.chatMenu.addItem(new MenuItem(8, "Phòng chơi"));
      this.chatMenu.addItem(new MenuItem(9, "Danh sách"));
      this.setMenu(this.chatMenu);
      this.setMenuListener(this);
      this.rightLabel = "Hành trang";
      this.leftLabel = "Menu";
      if (GameSession.lightsOn) {
         this.toggleLights();
      }

      if (GameSession.chatPanel != null) {
         GameSession.chatPanel.removeTemporaryConversations();
      }
   }

   // Swaps the background and street light images between the two lighting states.
   private void toggleLights() {
      if (this.nightMode) {
         this.nightMode = false;
         this.wallImage = this.wallImageB;
         this.lightImage = this.lightOnImage;
      } else {
         this.nightMode = true;
         this.wallImage = this.wallImageA;
         this.lightImage = this.lightOffImage;
      }

      for (int i = 0; i < this.lightSprites.length; i++) {
         this.lightSprites[i].frames[0] = this.lightImage;
      }
   }

   public final void onShow() {
      if (!this.paused) {
         if (this.online && this.roomId != 0 && this.userId != 0) {
            int user = this.userId;
            int room = this.roomId;
            String roomName = "main";

            try {
               ByteArrayOutputStream stream = new ByteArrayOutputStream();
               DataOutputStream data;
               (data = new DataOutputStream(stream)).writeInt(room);
               data.writeInt(user);
               ChatMessage request = new ChatMessage(0, "T$F$", "z1#" + roomName);
               ServerConnection.connect(false).sendRequest(180, stream.toByteArray(), GameSession.currentUser, request);
            } catch (IOException e) {
               e.printStackTrace();
            } catch (Exception e) {
               e.printStackTrace();
            }
         } else if (GameSession.lastRoom == null) {
            Auth.enterRoom("main");
         } else {
            Auth.resumeRoom(GameSession.lastRoom);
         }

         this.paused = true;
      } else {
         this.world.paused = false;
      }
   }

   public final void paint(Graphics graphics, boolean repaintAll) {
      this.offsetX = this.world.scrollX;
      this.offsetY = this.world.scrollY;
      if (this.wallImage != null) {
         for (int i = this.offsetX / this.wallImage.getWidth(); i <= (GameCanvas.width - this.offsetX) / this.wallImage.getWidth(); i++) {
            graphics.drawImage(this.wallImage, this.offsetX + i * this.wallImage.getWidth(), this.offsetY, 0);
         }
      }

      for (int i = -this.offsetX / this.brickTile.getWidth(); i <= (GameCanvas.width - this.offsetX) / this.brickTile.getWidth();
         i++
      ) {
         for (int row = 0; row <= 5; row++) {
            graphics.drawImage(this.brickTile, i * this.brickTile.getWidth() + this.offsetX, 145 + row * this.brickTile.getHeight() + this.offsetY, 0);
         }
      }

      this.world.draw(graphics);
      if (this.cardPanel == null) {
         GameCanvas.drawSoftKeys(graphics, this.leftLabel, this.rightLabel, this.centerLabel);
      }

      if (!this.laidOut) {
         this.drawRoomBar(graphics);
      }

      if (this.messageMode) {
         this.drawMessageBox(graphics);
      }

      if (this.chatPanelOpen) {
         GameSession.chatPanel.draw(graphics);
      }

      if (this.listOpen) {
         if (this.panel.getPage().size() > 3) {
            graphics.setColor(0);
            graphics.fillRoundRect((GameCanvas.width - 70) / 2, (GameCanvas.height - 55) / 2, 70, 55, 6, 6);
            graphics.setColor(3889560);
            graphics.drawRoundRect((GameCanvas.width - 70) / 2, (GameCanvas.height - 55) / 2, 70, 55, 6, 6);
         } else {
            graphics.setColor(0);
            graphics.fillRoundRect((GameCanvas.width - 70) / 2, (GameCanvas.height - 55) / 2, 70, 10 + this.panel.getPage().size() * 15, 6, 6);
            graphics.setColor(3889560);
            graphics.drawRoundRect((GameCanvas.width - 70) / 2, (GameCanvas.height - 55) / 2, 70, 10 + this.panel.getPage().size() * 15, 6, 6);
         }

         this.panel.paint(graphics);
      }

      if (this.optionsOpen) {
         graphics.setColor(0);
         graphics.fillRoundRect(GameCanvas.width / 2 - 80, GameCanvas.height - 60, 154, 40, 5, 5);
         graphics.setColor(16776960);
         graphics.drawRoundRect(GameCanvas.width / 2 - 80, GameCanvas.height - 60, 154, 40, 5, 5);

         for (int i = 0; i < this.icons.length; i++) {
            graphics.drawImage(this.icons[i], GameCanvas.width / 2 - 72 + i * 24, GameCanvas.height - 50, 0);
         }

         graphics.setColor(16777215);
         graphics.drawRoundRect(GameCanvas.width / 2 - 72 + this.optionIndex * 24, GameCanvas.height - 50, 19, 19, 6, 6);
      }

      if (this.inventory != null) {
         this.inventory.paint(graphics);
      }

      if (this.cardPanel != null) {
         if (this.cardPanel.card == GameSession.currentUser) {
            GameCanvas.drawSoftKeys(graphics, "Hành trang", "Đóng", "");
         } else {
            GameCanvas.drawSoftKeys(graphics, "Kết bạn", "Đóng", "");
         }
      }

      this.drawHud(graphics);
      this.updateMessagesDraw(graphics);
      this.drawOverlay(graphics);
      this.drawChatBubbles(graphics);
   }

   public final void update(int delta) {
      if (this.panel != null) {
         this.panel.update();
      }

      if (!this.laidOut) {
         this.layOutStreet();
      }

      // Bob the entrance arrows up and down by a few pixels.
      if (this.arrowDown) {
         if (this.arrowY + 1 >= this.floorY - this.arrowImage.getHeight()) {
            this.arrowY = this.floorY - this.arrowImage.getHeight();
            this.arrowDown = false;
         } else {
            this.arrowY++;
         }
      } else if (this.arrowY - 1 <= this.floorY - 5 - this.arrowImage.getHeight()) {
         this.arrowY = this.floorY - 5 - this.arrowImage.getHeight();
         this.arrowDown = true;
      } else {
         this.arrowY--;
      }

      for (int i = 0; i < this.arrowSprites.length; i++) {
         this.arrowSprites[i].y = this.arrowY;
      }

      if (this.laidOut) {
         this.world.update(delta);
      }

      if (this.messageMode) {
         this.messageInput.update();
      }

      if (this.chatPanelOpen) {
         GameSession.chatPanel.animateScroll();
      }

      this.updateChat();
      this.updatePopups();
      this.updateEntities();
      if (this.overlay != null) {
         this.overlay.update(delta);
      }

      if (this.inventory != null) {
         this.inventory.update(delta);
      }

      if (this.brickStep < 2 * BRICK_FLIGHT) {
         this.brickStep++;
      }
   }

   public final boolean handleKey(int key) {
      if (this.overlay != null) {
         if (this.dialog != null) {
            this.dialog.handleKey(key);
         } else {
            this.overlay.handleKey(key);
         }

         return true;
      } else if (this.inputLocked && super.handleKey(key)) {
         return true;
      } else if (this.cardPanel != null && key == -32) {
         if (this.cardPanel.card.getId() != GameSession.currentUser.getId()) {
            Auth.requestFriend(this.cardPanel.card);
            return true;
         } else {
            this.cardPanel = null;
            SlideTransition.active = false;
            this.openMenu();
            return true;
         }
      } else if (this.cardPanel != null) {
         if (key == -64) {
            this.cardPanel = null;
            SlideTransition.active = false;
         } else {
            this.cardPanel.handleKey(key);
         }

         return true;
      } else if (this.inventory != null) {
         if (key == -64) {
            this.inventory = null;
         } else {
            this.inventory.handleKey(key);
         }

         return true;
      } else if (this.sideMenuOpen && !this.chatPanelOpen) {
         this.sideMenu.handleKey(key);
         if (key == -64 || key == -16) {
            this.sideMenuOpen = false;
         }
      } else if (this.chatPanelOpen && !this.sideMenuOpen) {
         GameSession.chatPanel.handleKey(key);
         if (key == -32) {
            this.chatPanelOpen = false;
            if (this.optionsOpen) {
               this.optionsOpen = false;
               this.optionIndex = 0;
            }

            if (this.listOpen) {
               this.listOpen = false;
            }
         }
      } else if (!this.sideMenuOpen && !this.chatPanelOpen && !this.inputLocked && this.inventory == null && this.cardPanel == null) {
         // Any other key starts typing a chat message.
         if (key != -16
            && key != -4
            && key != -8
            && key != -1
            && key != -2
            && key != -32
            && key != -64
            && !this.messageMode
            && !this.listOpen
            && !this.optionsOpen
            && this.inventory == null) {
            this.messageMode = true;
            this.leftLabel = "Hủy";
            this.centerLabel = "Gửi";
            this.rightLabel = "Xóa";
         } else if (key == -32) {
            if (!this.optionsOpen && !this.listOpen && !this.itemPickMode && !this.handPickMode && !this.giveMode) {
               if (this.messageMode) {
                  this.messageMode = false;
                  this.messageInput.setText("");
                  this.leftLabel = "Menu";
                  this.rightLabel = "Hành trang";
                  this.centerLabel = "";
               } else {
                  this.sideMenuOpen = true;
                  this.sideMenu.handleKey(key);
               }
            }
         } else if (key == -64 && !this.sideMenuOpen) {
            if (this.messageMode) {
               this.handleKey(-128);
            } else if (this.inventory != null && this.dialog == null) {
               this.inventory = null;
               this.leftLabel = "Menu";
               this.rightLabel = "Hành trang";
               this.centerLabel = "";
            } else if (this.listOpen) {
               this.listOpen = false;
               this.leftLabel = "Menu";
               this.rightLabel = "Hành trang";
               this.centerLabel = "";
            } else if (this.optionsOpen) {
               this.optionIndex = 0;
               this.optionsOpen = false;
               this.toggleList();
            } else if (this.itemPickMode) {
               this.itemPickIndex = 0;
               this.itemPickMode = false;
               this.toggleList();
            } else if (this.handPickMode) {
               this.handIndex = 0;
               this.handPickMode = false;
               this.toggleList();
            } else if (this.isPlaying && this.round == 13) {
               if (!this.listOpen && !this.optionsOpen) {
                  this.rightLabel = "";
               } else {
                  this.rightLabel = "Bỏ";
               }

               this.isPlaying = false;
               this.scoreMine = 0;
               this.scoreTheirs = 0;
               this.theirHand = 0;
               this.round = 0;
               this.ownHand = 0;
               this.lastResult = 0;
               this.resultText = "";
               this.resultShown = false;
               this.isBusy = false;
               if (this.battleResult.winner >= 0) {
                  if (this.battleResult.winner == GameSession.userId) {
                     this.world.hero.playCheer();
                     Auth.sendEmote(GameSession.partner, "\u0007cuoi");
                  } else {
                     this.world.hero.playCry();
                     Auth.sendEmote(GameSession.partner, "\u0007khoc");
                  }
               }
            } else {
               this.openMenu();
            }
         } else if (key == -16) {
            if (this.sideMenuOpen) {
               this.sideMenu.handleKey(key);
               this.sideMenuOpen = false;
            } else if (this.messageMode) {
               if (!this.messageInput.getText().equals("")) {
                  Auth.sendEmote(GameSession.partner, this.messageInput.getText());
                  if (this.world.hero != null && this.world.hero instanceof PlayerCharacter) {
                     this.world.hero.say(this.messageInput.getText());
                  }

                  this.messageInput.setText("");
                  this.messageMode = false;
                  this.leftLabel = "Menu";
                  this.rightLabel = "Hành trang";
                  this.centerLabel = "";
               }
            } else if (this.optionsOpen || this.listOpen || this.itemPickMode || this.handPickMode || this.pickingUnused || this.giveMode) {
               if (this.listOpen) {
                  MenuEntry entry;
                  if ((entry = (MenuEntry)this.panel.getSelected()).id >= 13 && entry.id <= 15) {
                     if (entry.id == 13) {
                        GuideScreen guide;
                        (guide = new GuideScreen()).setPreviousScreen(this);
                        GameApp.app.getNavigator().show(guide);
                     } else if (entry.id == 14) {
                        Auth.leaveScreen();
                        GameApp.app.getNavigator().show(new TopUpMenu());
                     } else if (entry.id == 15) {
                        Auth.leaveScreen();
                        GameApp.app.getNavigator().show(new ShopScreen());
                     }

                     this.listOpen = false;
                     this.centerLabel = "";
                  } else {
                     this.selectedChat = new ChatMessage(entry.id, entry.label, "");
                     this.optionsOpen = true;
                     this.optionIndex = 0;
                     this.centerLabel = this.labels[this.optionIndex];
                     this.leftLabel = "Menu";
                     this.rightLabel = "Bỏ";
                     this.listOpen = false;
                  }
               } else if (this.optionsOpen) {
                  if (this.optionIndex == 2) {
                     GameSession.pendingFriend = this.selectedChat;
                     Auth.leaveScreen();
                     GameApp.app.getNavigator().show(new MainScreen(0));
                  } else if (this.optionIndex == 3) {
                     this.optionsOpen = false;
                     this.listOpen = false;
                     Auth.requestFriend(this.selectedChat);
                  } else if (this.optionIndex == 1) {
                     new Conversation(this.selectedChat);
                     GameSession.chatPanel.addMessage(this.selectedChat, "", "", true);
                     this.chatPanelOpen = true;
                     this.rightLabel = "";
                     this.centerLabel = "";
                  } else if (this.optionIndex == 0) {
                     this.cardPanel = new CardDetailPanel(this.selectedChat);
                     SlideTransition.active = true;
                     Auth.openChatWith(this.selectedChat.getId());
                  } else if (this.optionIndex == 4) {
                     this.itemPickMode = true;
                     // The stakes are the bag's items: ask for them as opening the bag does.
                     Auth.setMode(2, -1);
                     Auth.openChatWith(GameSession.userId);
                     this.messageMode = false;
                  } else if (this.optionIndex == 5) {
                     Auth.throwBrick(this.selectedChat);
                     this.centerLabel = "";
                  }

                  this.centerLabel = "";
                  this.rightLabel = "Hành trang";
                  this.optionIndex = 0;
                  this.optionsOpen = false;
                  this.listOpen = false;
               } else if (this.itemPickMode) {
                  this.pickedItemId = this.pickableIds[this.itemPickIndex];
                  this.itemPickMode = false;
                  this.handPickMode = true;
                  this.itemPickIndex = 0;
               } else if (this.handPickMode) {
                  this.sentHand = this.handIndex;
                  Auth.giveItem(this.selectedChat, this.pickedItemId, this.sentHand);
                  this.handIndex = 0;
                  this.handPickMode = false;
                  this.leftLabel = "Menu";
                  this.rightLabel = "";
                  this.centerLabel = "";
               } else if (this.giveMode) {
                  this.sentHand = this.handIndex;
                  Auth.giveItem(this.giveTarget, this.pickedItemId, this.sentHand);
                  this.handIndex = 0;
                  this.handPickMode = false;
                  this.giveMode = false;
                  this.giveConfirm = false;
                  this.giveIndex = 0;
                  this.leftLabel = "Menu";
                  this.rightLabel = "";
                  this.centerLabel = "";
               }
            } else {
               this.toggleList();
            }

            return true;
         }

         if (this.optionsOpen) {
            if (key == -8) {
               if (this.optionIndex < this.labels.length - 1) {
                  this.optionIndex++;
               } else {
                  this.optionIndex = 0;
               }
            }

            if (key == -4) {
               if (this.optionIndex > 0) {
                  this.optionIndex--;
               } else {
                  this.optionIndex = this.labels.length - 1;
               }
            }

            this.centerLabel = this.labels[this.optionIndex];
         }

         if (this.messageMode && this.messageInput.getText().length() < 45) {
            this.messageInput.handleKey(key);
         }

         if (this.itemPickMode) {
            if (key == -4) {
               if (this.itemPickIndex > 0) {
                  this.itemPickIndex--;
               } else {
                  this.itemPickIndex = this.pickableItems.length - 1;
               }
            }

            if (key == -8) {
               if (this.itemPickIndex < this.pickableItems.length - 1) {
                  this.itemPickIndex++;
               } else {
                  this.itemPickIndex = 0;
               }
            }
         }

         if (this.handPickMode || this.giveMode) {
            if (key == -4) {
               if (this.handIndex > 0) {
                  this.handIndex--;
               } else {
                  this.handIndex = 2;
               }
            }

            if (key == -8) {
               if (this.handIndex < 2) {
                  this.handIndex++;
               } else {
                  this.handIndex = 0;
               }
            }
         }

         if (this.listOpen) {
            this.panel.handleKey(key);
         }

         if (!this.optionsOpen && !this.messageMode && !this.listOpen && this.inventory == null && !this.itemPickMode && !this.handPickMode && !this.giveMode) {
            this.world.handleKey(key);
         }
      }

      this.keyHeld = true;
      return true;
   }

   private void openMenu() {
      this.inventory = new InventoryDialog();
      this.inventory.slotType = InventoryDialog.emptySlotIndex;
      Auth.setMode(2, -1);
      Auth.openChatWith(GameSession.userId);
   }

   public final boolean onKeyReleased(int key) {
      this.world.release();
      this.keyHeld = false;
      return true;
   }

   public final void drawHeader() {
      super.drawHeader();
      this.travelSprite
         .setStyledText(
            this.locationName, 32 + (this.travelImage.getWidth() - Fonts.regular.stringWidth(this.locationName)) / 2, 222, Fonts.regular
         );
   }

   public final void updateViewport() {
      this.world.minCameraX = (GameCanvas.width - this.world.hero.width) / 2 / this.world.hero.tileSize * this.world.hero.tileSize;
      this.world.maxCameraX = this.world.mapWidth - this.world.minCameraX - this.world.hero.width;
      this.world.minCameraY = (GameCanvas.height - this.world.hero.height) / 2 / this.world.hero.tileSize * this.world.hero.tileSize;
      this.world.maxCameraY = this.world.mapHeight - this.world.minCameraY - this.world.hero.height;
      if (this.world.hero.x >= this.world.minCameraX && this.world.hero.x <= this.world.maxCameraX) {
         this.world.hero.screenX = this.world.minCameraX;
         this.world.cameraX = -(this.world.hero.x - this.world.minCameraX);
      } else if (this.world.hero.x <= this.world.minCameraX) {
         this.world.hero.screenX = this.world.hero.x;
      } else if (this.world.hero.x >= this.world.maxCameraX) {
         this.world.hero.screenX = this.world.hero.x - this.world.maxCameraX + this.world.minCameraX;
         this.world.cameraX = -(this.world.maxCameraX - this.world.minCameraX);
      }

      if (this.world.hero.y <= this.world.minCameraY) {
         this.world.hero.screenY = this.world.hero.y;
      } else if (this.world.hero.y >= this.world.minCameraY && this.world.hero.y <= this.world.maxCameraY) {
         this.world.hero.screenY = this.world.minCameraY;
         this.world.cameraY = -(this.world.hero.y - this.world.minCameraY);
      } else if (this.world.hero.y >= this.world.maxCameraY) {
         this.world.hero.screenY = this.world.hero.y - this.world.maxCameraY + this.world.minCameraY;
         this.world.cameraY = -(this.world.maxCameraY - this.world.minCameraY);
      }

      this.world.scrollX = this.world.cameraX;
      this.world.scrollY = this.world.cameraY;
      if (this.world.followHero) {
         this.world.update(30);
      }

      this.redraw = 1;
   }

   public final void onMenuSelect(InputListener event) {
      switch (((MenuItem)event.getItem()).getId()) {
         case 0:
            this.chatPanelOpen = true;
            this.sideMenuOpen = false;
            this.openChatRoom();
            break;
         case 1:
            Auth.leaveScreen();
            GameApp.app.getNavigator().show(new FriendScreen());
            break;
         case 2:
            this.dialog = GameCanvas.createDialog("Bạn có muốn chuyển tới diễn đàn", this, "Đồng ý", "toForum", "Đóng", "close");
            break;
         case 3:
            if (!this.optionsOpen && !this.messageMode && !this.listOpen) {
               Auth.leaveScreen();
               Auth.logout();
               GameApp.app.getNavigator().show(new HomeScreen());
            }
            break;
         case 4:
            Auth.leaveScreen();
            GameApp.app.getNavigator().show(new AvatarScreen(0));
            break;
         case 5:
            Auth.leaveScreen();
            GameApp.app.getNavigator().show(new AccountInfoScreen());
            break;
         case 6:
            this.cardPanel = new CardDetailPanel(GameSession.currentUser);
            Auth.requestUserInfo(GameSession.currentUser);
            SlideTransition.active = true;
            Auth.openChatWith(GameSession.userId);
            break;
         case 7:
            Auth.leaveScreen();
            GameApp.app.getNavigator().show(new GroupScreen());
            break;
         case 8:
            Auth.leaveScreen();
            GameApp.app.getNavigator().show(new GameRoomScreen());
            break;
         case 9:
            Auth.leaveScreen();
            GameApp.app.getNavigator().show(new ListScreen());
      }

      this.sideMenuOpen = false;
   }

   public final void onCommand(String command, Object[] args) {
      super.onCommand(command, args);
      // The open bag's dialogs (selling an item) answer through the bag.
      if (this.inventory != null) {
         this.inventory.onDialogAction(command);
      }

      if ("ntimeott".equals(command)) {
         this.inputLocked = false;
         this.dialog = null;
         this.toggleList();
      }

      if ("close".equals(command)) {
         this.inputLocked = false;
         this.dialog = null;
      } else if ("vipactivate".equals(command)) {
         if (command.indexOf("ref-") == -1) {
            GameSession.sendSms(
               GameSession.smsSyntax + " " + AppConfig.get("refcode"), GameSession.smsNumber, this, "Gửi tin nhắn đăng ký thành công"
            );
         } else {
            GameSession.sendSms(GameSession.smsSyntax, GameSession.smsNumber, this, "Gửi tin nhắn đăng ký thành công");
         }
      }

      if ("friend_confirm".equals(command)) {
         this.dialog = null;
         this.inputLocked = false;
         if (this.pendingFriend != null) {
            Auth.acceptFriend(this.pendingFriend);
         }
      }

      if ("friend_reject".equals(command)) {
         this.dialog = null;
         this.inputLocked = false;
         if (this.pendingFriend != null) {
            Auth.rejectFriend(this.pendingFriend);
         }
      }

      if ("dchat".equals(command)) {
         GameSession.chatPanel.removeSelected();
         this.dialog = null;
         this.inputLocked = false;
      }

      if ("toForum".equals(command)) {
         try {
            ((MIDlet)GameApp.app.getMidlet()).platformRequest("http://forum.example");
            GameApp.app.exit();
         } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
         }

         this.dialog = null;
         this.inputLocked = false;
      }
   }

   public final void onTextInput(int type, String text) {
      // Hidden text command that switches the lighting.
      if (type == 37 && text.equals("nightswitchcode")) {
         this.toggleLights();
      }

      if (type == 37) {
         this.enterCityText(text.substring(0, text.length()));
      }

      super.onTextInput(type, text);
   }

   public final int[] computeBounds(int x, int y, int width, int height) {
      return new int[]{width > 40 ? (width - 40) / 2 : 0, width > 40 ? (width - 40) / 2 : 0, height - 6, 0};
   }

   public final void onSpriteReached(int spriteId) {
      if (this.world.paused) {
         if (spriteId == 110) {
            this.leftLabel = "";
            this.rightLabel = "Quay về";
            this.centerLabel = "Chọn";
            Auth.leaveScreen();
            GameApp.app.getNavigator().show(new MainScreen(0));
         }

         if (spriteId == 112) {
            this.world.handleKey(-2);
            Auth.leaveScreen();
            GameApp.app.getNavigator().show(new ShopMenuScreen());
         }

         if (spriteId == 111) {
            Auth.leaveScreen();
            GameApp.app.getNavigator().show(new BackpackScreen());
         }

         if (spriteId == 113) {
            MapScreen map = new MapScreen();
            Auth.leaveScreen();
            GameApp.app.getNavigator().show(map);
         }

         if (spriteId == 114) {
            Auth.leaveScreen();
            GameApp.app.getNavigator().show(new HomeScreen());
            Auth.logout();
         }

         if (spriteId == 115) {
            RoomScreen roomScreen;
            (roomScreen = new RoomScreen()).room = "main";
            roomScreen.setPreviousScreen(this);
            GameApp.app.getNavigator().show(roomScreen);
         }

         if (spriteId == 116) {
            Auth.leaveScreen();
            CityListScreen cityList;
            (cityList = new CityListScreen()).mode = "city";
            GameApp.app.getNavigator().show(cityList);
         }

         if (spriteId == 123) {
            GuideScreen guide;
            (guide = new GuideScreen()).setPreviousScreen(this);
            GameApp.app.getNavigator().show(guide);
         }

         if (spriteId == 124) {
            Auth.leaveScreen();
            GameApp.app.getNavigator().show(new TopUpMenu());
         }

         if (spriteId == 125) {
            Auth.leaveScreen();
            GameApp.app.getNavigator().show(new ShopScreen());
         }

         if (spriteId == 117 && this.keyHeld) {
            Auth.refreshMenu();
            this.keyHeld = false;
         }

         if (spriteId == 128) {
            MainScreen quest = new MainScreen(3);
            Auth.leaveScreen();
            GameApp.app.getNavigator().show(quest);
         }
      }
   }

   public final void showFriendRequest(ChatMessage friend) {
      if (friend.getId() != GameSession.currentUser.getId()) {
         this.pendingFriend = friend;
         this.dialog = GameCanvas.createDialog(
            GameSession.currentUser.getName()
               + " ơi, "
               + friend.getName()
               + " muốn kết bạn với bạn kìa :x",
            this,
            "Okei",
            "friend_confirm",
            "Từ chối",
            "friend_reject"
         );
      } else {
         this.dialog = GameCanvas.createDialog("Gửi lời mời kết bạn thành công", this, "", "", "Đóng", "close");
      }
   }

   public final void addPlayerSprites() {
      for (int i = 0; i < this.world.characters.length; i++) {
         PlayerCharacter character;
         if ((character = this.world.characters[i]) != null && character.visible) {
            Sprite sprite;
            (sprite = new Sprite(character.screenX, character.screenY)).frameLayout = -11;
            sprite.id = 110 + character.itemType;
            sprite.setFrames(1, new int[1], new int[1], new Image[1], this.treeImage.getWidth(), this.treeImage.getHeight());
            sprite.leftMargin = 12;
            sprite.rightMargin = 12;
            sprite.topMargin = 35;
            this.world.addSprite(sprite);
         }
      }
   }

   // An image arrived by id: the open bag shows it if it is one of its items.
   public final void setImage(Image image, int id) {
      if (this.inventory != null) {
         this.inventory.setItemImage(id, image);
      }
   }

   // The bag's items again, asked for as when the bag opens.
   public final void reloadItems() {
      Auth.setMode(2, -1);
      Auth.openChatWith(GameSession.userId);
   }

   // The bag's items: the open bag lists them, and they are the stakes rock-paper-scissors offers.
   public final void onItems(Item[] items) {
      this.pickableItems = items;
      this.pickableIds = new int[items.length];

      for (int i = 0; i < items.length; i++) {
         this.pickableIds[i] = items[i].id;
      }

      if (this.inventory != null) {
         this.inventory.loadItems(items);
      }
   }

   // Someone is in the street: added, or their entry replaced if they are there already.
   public final void refreshUser(ChatMessage user) {
      if (GameSession.currentUser != null && user.getId() == GameSession.currentUser.getId()) {
         return;
      }

      PlayerCharacter character = this.world.findCharacter(user.getId());
      if (character != null) {
         character.user = user;
         return;
      }

      int count = 0;
      for (int i = 0; i < this.world.characters.length; i++) {
         if (this.world.characters[i] != null) {
            count++;
         }
      }

      character = new PlayerCharacter(user, this.world.hero.tileSize);
      character.x = (40 + count * 60) % (this.world.mapWidth - character.width);
      character.y = this.world.walkBottom - character.height - count % 3 * 20;
      this.world.putCharacter(character);
   }

   // Someone left the street.
   public final void onMoveUser(ChatMessage user) {
      this.world.removeCharacter(user.getId());
   }

   // A player's cards: all = true replaces the list, false updates or adds the given ones.
   public final void setCards(CardInfo[] cards, boolean all) {
      if (all) {
         this.cards = cards;
         return;
      }

      for (int i = 0; i < cards.length; i++) {
         int index = -1;
         for (int j = 0; j < this.cards.length; j++) {
            if (this.cards[j].id == cards[i].id) {
               index = j;
            }
         }

         if (index >= 0) {
            this.cards[index] = cards[i];
         } else {
            CardInfo[] grown = new CardInfo[this.cards.length + 1];
            System.arraycopy(this.cards, 0, grown, 0, this.cards.length);
            grown[this.cards.length] = cards[i];
            this.cards = grown;
         }
      }
   }

   // A round of rock-paper-scissors (packet 72): userId is the opponent, hand their hand,
   // stakeItemId the stake's item id, round the round's number, 13 when it ended the match. The own
   // hand is the one sent (sentHand); a hand beats the one before it (HANDS), so (own - theirs) % 3
   // is 1 for a won round and 2 for a lost one.
   public final void onBid(int userId, int hand, int stakeItemId, int round) {
      this.ownHand = this.sentHand;
      this.theirHand = hand;
      this.lastResult = (this.ownHand - this.theirHand + 3) % 3;
      if (this.lastResult == 1) {
         this.scoreMine++;
      } else if (this.lastResult == 2) {
         this.scoreTheirs++;
      }

      this.resultText = HANDS[this.ownHand] + " - " + HANDS[this.theirHand] + ": " + (this.lastResult == 0 ? "Hòa" : this.lastResult == 1 ? "Thắng" : "Thua");
      this.round = round;
      this.isPlaying = true;
      if (round == 13) {
         this.battleResult.winner = this.scoreMine == this.scoreTheirs ? -1 : this.scoreMine > this.scoreTheirs ? GameSession.userId : userId;
         this.rightLabel = "Đóng";
      }
   }

   // A brick thrown from one person at another (packets 10 and 104).
   public final void onWhisper(ChatMessage from, ChatMessage to) {
      this.brickFrom = this.world.findCharacter(from.getId());
      this.brickTo = this.world.findCharacter(to.getId());
      this.brickStep = 0;
   }

   // Rock-paper-scissors: the stake being picked, the hand being picked (and whose challenge it
   // answers), or the result, in a box over the soft keys. Then the brick in flight: it spins from
   // the thrower to the target for BRICK_FLIGHT frames, and lies there for as many.
   public final void drawHud(Graphics g) {
      String top = null;
      String bottom = null;
      if (this.itemPickMode) {
         top = "Chọn món cược";
         bottom = "< " + (this.pickableItems.length > 0 ? this.pickableItems[this.itemPickIndex].title : "") + " >";
      } else if (this.handPickMode || this.giveMode) {
         top = this.giveMode ? this.giveTarget.getName() + " thách bạn, cược " + this.pickedItemId : "Ra tay";
         bottom = "< " + HANDS[this.handIndex] + " >";
      } else if (this.isPlaying) {
         top = this.resultText;
         bottom = this.scoreMine + " - " + this.scoreTheirs;
      }

      if (top != null) {
         int lineHeight = FontUtil.mainFont.lineHeight();
         g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
         g.setColor(0);
         g.fillRoundRect(GameCanvas.width / 2 - 80, GameCanvas.height - 60, 160, 2 * lineHeight + 8, 5, 5);
         g.setColor(16776960);
         g.drawRoundRect(GameCanvas.width / 2 - 80, GameCanvas.height - 60, 160, 2 * lineHeight + 8, 5, 5);
         FontUtil.mainFont.drawString(g, top, GameCanvas.width / 2, GameCanvas.height - 56, Graphics.HCENTER | Graphics.TOP);
         FontUtil.mainFont.drawString(g, bottom, GameCanvas.width / 2, GameCanvas.height - 56 + lineHeight, Graphics.HCENTER | Graphics.TOP);
      }

      if (this.brickFrom != null && this.brickTo != null && this.brickStep < 2 * BRICK_FLIGHT) {
         int step = Math.min(this.brickStep, BRICK_FLIGHT);
         int x = this.brickFrom.screenX + (this.brickTo.screenX - this.brickFrom.screenX) * step / BRICK_FLIGHT + this.brickTo.width / 2;
         int y = this.brickFrom.screenY + (this.brickTo.screenY - this.brickFrom.screenY) * step / BRICK_FLIGHT - step * (BRICK_FLIGHT - step) / 4;
         Image brick = step < BRICK_FLIGHT ? ImageLoader.rotatingImages[step % 3] : ImageLoader.bricksImage;
         g.drawImage(brick, x, y + this.brickTo.height / 2, Graphics.HCENTER | Graphics.VCENTER);
      }
   }

   // A rock-paper-scissors challenge from user with stake value: the hand is picked with left and
   // right and sent with select (giveMode).
   public final void onRequest(int value, ChatMessage user) {
      this.giveMode = true;
      this.giveTarget = user;
      this.pickedItemId = value;
      this.handIndex = 0;
      this.giveConfirm = false;
      this.giveIndex = 0;
      this.centerLabel = this.labels[4];
   }
}
