/*
 * Shows the current room's tables as a scrolling list of seats, runs a chat line with a capped
 * message history, and turns keys and menu choices into server requests through Auth and
 * ServerConnection. Server data arrives through refreshTables, updateSeatPlayer and
 * addChatMessage. refreshTables builds the seat rows on its first call and afterwards rewrites
 * them in place by index. Keys are handled in three modes, checked in order: slide transition
 * active, typing a chat line, and browsing tables. The loading flag shows a spinner once a request
 * goes out.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import core.Dialog;
import core.GameApp;
import core.GameScreen;
import javax.microedition.lcdui.Graphics;
import core.InputListener;

public final class RoomScreen extends GameScreen {
   /**
    * Rewrites existing seats by position: entry i of every array goes to the i-th seat. The list
    * must therefore already hold at least ids.length seats in the server's order, and all six
    * arrays must have the same length.
    */
   private void updateSeats(int[] ids, int[] iconIndexes, String[] names, SeatInfo[] seatInfos, int[] scores, boolean[] readyFlags) {
      for(int i = 0; i < ids.length; ++i) {
         ((RoomSeat)this.tableList.list.get(i)).setSeatId(ids[i]);
         ((RoomSeat)this.tableList.list.get(i)).setSeatInfo(seatInfos[i]);
         ((RoomSeat)this.tableList.list.get(i)).setIconIndex(iconIndexes[i]);
         ((RoomSeat)this.tableList.list.get(i)).setName(names[i]);
         ((RoomSeat)this.tableList.list.get(i)).setScore(scores[i]);
         ((RoomSeat)this.tableList.list.get(i)).setReady(readyFlags[i]);
      }

   }

   /**
    * List of RoomSeat rows; created in the constructor and filled by refreshTables.
    */
   private RoomPanel tableList;
   /**
    * Set true in the constructor; when false, handleKey ignores every key that the base class does
    * not take.
    */
   private boolean inputEnabled;
   private Menu menu;
   /**
    * False until refreshTables has built the seat rows once; it decides between building the rows
    * and updating them in place.
    */
   private boolean initialized;
   /**
    * True while the player types a chat line; a character key turns it on and sending turns it
    * off.
    */
   private boolean chatting;
   /**
    * Recreated in onShow, so any unsent text is dropped each time the screen is shown.
    */
   private InputField chatInput;
   private ChatBubble lastMessage;
   /**
    * Holds at most 10 ChatBubble entries, oldest first.
    */
   private Vector chatMessages;
   private int counter;
   /**
    * Set to height - 66, so the input panel drawn 20 px below it lands at height - 46, the same
    * row the input field uses.
    */
   private int chatPanelY;
   private int sideWidth;
   private int imageWidth;
   private int totalWidth;
   /**
    * Counts elapsed time and wraps back to 0 once it has reached 10000.
    */
   private int ticks;
   private EffectLayer effects;
   /**
    * Seat images chosen by a seat's icon index 0 to 4; any other index leaves the seat without an
    * image.
    */
   private Image seatIcon0;
   private Image seatIcon1;
   private Image seatIcon2;
   private Image seatIcon3;
   private Image seatIcon4;
   /** Whether the full chat overlay is shown (menu 99 toggles it). */
   private boolean showingChat;
   /** The room's name, set by the opener (CityScreen: "main"). */
   public String room;
   /** The title drawn at the top. */
   private String roomTitle = "";

   public final void onShow() {
      // The field starts after the width of "1", the username and ": ", leaving room for the name
      // drawn in front of it. It is 150 px wide and 46 px above the bottom.
      this.chatInput = new InputField(FontUtil.mainFont.stringWidth("1" + GameSession.username + ": "), core.GameCanvas.height - 46, 150, FontUtil.mainFont);
      Auth.startChat(GameSession.currentUser);
   }

   protected final boolean allowBack(int key) {
      return false;
   }

   /**
    * Layers are drawn in this order: background, tables, base overlay, header line and title,
    * effects, spinner, then the chat layers, so later layers cover earlier ones.
    */
   public final void paint(Graphics graphics, boolean redraw) {
      graphics.setColor(47809);
      graphics.fillRect(0, 0, core.GameCanvas.width, core.GameCanvas.height);
      if(this.tableList.list.size() != 0) {
         this.tableList.paint(graphics);
      }

      GameScreen.paintOverlay(graphics);
      graphics.setColor(47809);
      graphics.setColor(16777215);
      graphics.drawLine(0, 68, core.GameCanvas.width, 68);
      FontUtil.npcFont.draw(graphics, this.roomTitle, (core.GameCanvas.width - FontUtil.npcFont.stringWidth(this.roomTitle)) / 2, 52);
      this.effects.paint(graphics);
      if(this.loading) {
         Banner.draw(graphics, core.GameCanvas.width / 2, core.GameCanvas.height / 2, true);
      }

      // The clip is reset to the full screen before the chat layers, so a clip left by earlier
      // drawing cannot cut them off.
      graphics.setClip(0, 0, core.GameCanvas.width, core.GameCanvas.height);
      if(this.showingChat && this.chatMessages.size() > 0) {
         // The shadow image is drawn at every x column three times over, stacking the darkening
         // behind the full chat history.
         for(int x = 0; x < core.GameCanvas.width; ++x) {
            graphics.drawImage(ImageLoader.shadowImage, x, 0, 0);
            graphics.drawImage(ImageLoader.shadowImage, x, 0, 0);
            graphics.drawImage(ImageLoader.shadowImage, x, 0, 0);
         }

         for(int i = 0; i < this.chatMessages.size(); ++i) {
            ((ChatBubble)this.chatMessages.elementAt(i)).paint(graphics);
         }
      }

      if(this.chatting) {
         for(int x = 0; x < core.GameCanvas.width; ++x) {
            graphics.drawImage(ImageLoader.shadowImage, x, 0, 0);
         }

         // The input panel is a black rounded bar 20 px tall at chatPanelY + 20, with the username
         // at its left and the text field after it.
         graphics.setColor(0);
         graphics.fillRoundRect(0, this.chatPanelY + 20, core.GameCanvas.width, 20, 5, 5);
         graphics.setColor(1481165);
         graphics.drawRoundRect(0, this.chatPanelY + 20, core.GameCanvas.width - 1, 20, 5, 5);
         FontUtil.npcFont.draw(graphics, GameSession.username, 3, core.GameCanvas.height - 44);
         this.chatInput.paint(graphics);
         // Focus is set again on every frame while chatting.
         this.chatInput.focused = true;
         core.GameCanvas.drawSoftKeys(graphics, "Đóng", "Xóa", "Gửi");
      }

      // While a slide transition is active, only its join softkeys are drawn. Otherwise the last
      // one or two messages appear in a strip above the softkeys, but only when the history
      // overlay is closed and nothing is being typed.
      if(SlideTransition.active) {
         core.GameCanvas.drawSoftKeys(graphics, "", "Hủy", "Vào bàn");
      } else {
         if(!this.showingChat && this.chatMessages.size() > 0 && this.chatInput.getText().length() <= 0) {
            // Bubble positions come from addChatMessage: the newest sits at height - 42 and the
            // one before it at height - 59. The strip therefore starts 42 or 59 px above the
            // bottom and is 34 px tall.
            if(this.chatMessages.size() == 1) {
               graphics.setColor(47809);
               graphics.fillRect(0, core.GameCanvas.height - 25 - 17, core.GameCanvas.width, 34);
               ((ChatBubble)this.chatMessages.elementAt(this.chatMessages.size() - 1)).paint(graphics);
               graphics.setColor(9408399);
               graphics.drawLine(0, core.GameCanvas.height - 25 - 17, core.GameCanvas.width, core.GameCanvas.height - 25 - 17);
            } else {
               graphics.setColor(47809);
               graphics.fillRect(0, core.GameCanvas.height - 25 - 34, core.GameCanvas.width, 34);
               ((ChatBubble)this.chatMessages.elementAt(this.chatMessages.size() - 1)).paint(graphics);
               ((ChatBubble)this.chatMessages.elementAt(this.chatMessages.size() - 2)).paint(graphics);
               graphics.drawLine(0, core.GameCanvas.height - 25 - 34, core.GameCanvas.width, core.GameCanvas.height - 25 - 34);
            }
         }

         core.GameCanvas.drawSoftKeys(graphics, "Menu", "Quay về", "");
      }
   }

   public final boolean handleKey(int key) {
      // The base class gets each key first; any key it consumes stops here.
      if(super.handleKey(key)) {
         return true;
      } else {
         if(this.inputEnabled) {
            // During a slide transition every key goes to the effect layer; -64 also ends the
            // transition and empties its input field.
            if(SlideTransition.active) {
               this.effects.handleKey(key);
               if(key == -64) {
                  SlideTransition.active = false;
                  this.effects.inputField.setText("");
               }
            } else {
               // a character key starts typing a chat message
               if(key < 122 && key > 49) {
                  // The bounds are exclusive, so codes 50 through 121 start chat; the key is then
                  // offered to the base class again and, if not consumed, passed on to the input
                  // field.
                  this.chatting = true;
               }

               if(super.handleKey(key)) {
                  return true;
               }

               if(this.chatting) {
                  // Keys reach the field only while it holds fewer than 25 characters, which caps
                  // typed text at 25. -16 sends the line to the table user, clears it and opens
                  // the full history.
                  if(this.chatInput.getText().length() < 25) {
                     this.chatInput.handleKey(key);
                  }

                  if(key == -16) {
                     Auth.sendChat(GameSession.tableUser, this.chatInput.getText());
                     this.chatInput.setText("");
                     this.chatting = false;
                     this.showingChat = true;
                  }

                  if(key == -64) {
                     this.chatInput.handleKey(-128);
                  }
               } else if(key == -16) {
                  // Joining closes the history overlay, requests garbage collection, asks to join
                  // with the selected seat's user and turns on the spinner.
                  this.showingChat = false;
                  RoomSeat seat = (RoomSeat)this.tableList.getSelected();
                  Runtime.getRuntime().gc();
                  Auth.joinTable(seat.getUser(), GameSession.currentUser);
                  this.loading = true;
               } else if(key == -64) {
                  Auth.leaveTable(GameSession.tableUser, GameSession.currentUser);
                  GameApp.app.getNavigator().push(new LobbyScreen());
               } else if(key == -8 || key == -4 || key == -1 || key == -2) {
                  // The four navigation keys move the list selection only when the list has rows,
                  // and they always close the history overlay.
                  if(this.tableList.list.size() != 0) {
                     this.tableList.handleKey(key);
                  }

                  this.showingChat = false;
               }
            }
         }

         // Returns true for every key, so this screen consumes all input.
         return true;
      }
   }

   public final void addChatMessage(ChatMessage sender, String text) {
      // A null sender is ignored.
      if(sender != null) {
         // ids up to 3 are shown with a GM tag
         if(sender.getId() > 3) {
            this.lastMessage = new ChatBubble(sender.getName(), text);
         } else {
            this.lastMessage = new ChatBubble(sender.getName() + "(GM)", text);
         }

         // The history keeps 10 bubbles; an 11th message drops the oldest before it is appended.
         if(this.chatMessages.size() < 10) {
            this.chatMessages.addElement(this.lastMessage);
         } else {
            this.chatMessages.removeElementAt(0);
            this.chatMessages.addElement(this.lastMessage);
         }

         // All bubbles are re-stacked 17 px apart, ending at height - 42. For example, with height
         // 320 and three messages they sit at 244, 261 and 278.
         for(int i = 0; i < this.chatMessages.size(); ++i) {
            ((ChatBubble)this.chatMessages.elementAt(i)).posY = core.GameCanvas.height - 25 - 17 * this.chatMessages.size() + i * 17;
         }

      }
   }

   public final void update(int elapsed) {
      if(this.ticks < 10000) {
         this.ticks += elapsed;
      } else {
         this.ticks = 0;
      }

      // The list and the effects advance on every update; the input field advances only while
      // typing.
      this.tableList.tick();
      this.effects.update(elapsed);
      if(this.chatting) {
         this.chatInput.update();
      }

   }

   public final void onMenuSelect(InputListener event) {
      // The cases match the MenuItem ids added in the constructor.
      switch(((MenuItem)event.getItem()).getId()) {
      case 1:
         // The shop and guide screens get this screen as their previous screen before being
         // pushed.
         ShopMenuScreen shopScreen = new ShopMenuScreen();
         shopScreen.setPreviousScreen(this);
         GameApp.app.getNavigator().push(shopScreen);
         return;
      case 2:
         // Leaving notifies the server first, then opens the lobby.
         Auth.leaveTable(GameSession.tableUser, GameSession.currentUser);
         GameApp.app.getNavigator().push(new LobbyScreen());
         return;
      case 3:
         // Request 124 with a 2-byte zero payload; the spinner is shown once it is out.
         try {
            ServerConnection.connect(false).sendRequest(124, new byte[2], GameSession.currentUser, GameSession.tableUser);
         } catch (IOException e) {
            // On failure a connection error dialog opens and the spinner is not turned on.
            e.printStackTrace();
            this.dialog = core.GameCanvas.createDialog("Kết nối với máy chủ thất bại", this, "", "", "Đóng", "close");
            return;
         }

         this.loading = true;
         return;
      case 99:
         if(this.showingChat) {
            this.showingChat = false;
            return;
         }

         this.showingChat = true;
         return;
      case 333:
         GuideScreen guideScreen = new GuideScreen();
         guideScreen.setPreviousScreen(this);
         GameApp.app.getNavigator().push(guideScreen);
         return;
      case 4:
         // Opening the race screen also calls Auth.startChat again.
         RaceScreen race = new RaceScreen();
         race.setPreviousScreen(this);
         GameApp.app.getNavigator().push(race);
         Auth.startChat(GameSession.currentUser);
         return;
      default:
         this.dialog = core.GameCanvas.createDialog("Chức năng này sẽ hoạt động trong phiên bản tới", this, "", "", "Đóng", "close", 0);
      }
   }

   /**
    * Every entry must be a RoomPlayer. Its fields are copied into parallel arrays; the qpname
    * attribute is read only when the game code is "tcan", and an empty string is stored otherwise.
    */
   public final void refreshTables(Streamable[] entries) {
      String[] names = new String[entries.length];
      ChatMessage[] users = new ChatMessage[entries.length];
      int[] ids = new int[entries.length];
      int[] iconIndexes = new int[entries.length];
      int[] scores = new int[entries.length];
      String[] qpNames = new String[entries.length];
      boolean[] readyFlags = new boolean[entries.length];
      SeatInfo[] seatInfos = new SeatInfo[entries.length];

      for(int i = 0; i < entries.length; ++i) {
         RoomPlayer player = (RoomPlayer)entries[i];
         names[i] = player.getName();
         users[i] = player.getUser();
         ids[i] = player.id;
         iconIndexes[i] = player.getIconIndex();
         seatInfos[i] = player.seat;
         scores[i] = player.getScore();
         readyFlags[i] = player.ready;
         if("tcan".equals(GameSession.gameCode)) {
            qpNames[i] = player.getAttribute("qpname").toString();
         } else {
            qpNames[i] = "";
         }
      }

      if(!this.initialized) {
         // Visible rows are as many 30 px rows as fit below the header, capped by the entry count.
         // For example, height 320 gives (320 - 60) / 30 = 8 rows, and 5 entries then give 5.
         int rows = (core.GameCanvas.height - 60) / 30;
         int visibleRows = iconIndexes.length < rows ? iconIndexes.length : rows;
         this.tableList.computeBounds(1, visibleRows, 0, 0);

         for(int i = 0; i < names.length; ++i) {
            RoomSeat seat = new RoomSeat(iconIndexes[i], core.GameCanvas.width, 30, 0, 0, names[i], ids[i], users[i], seatInfos[i], scores[i]);
            seat.setQpName(qpNames[i]);
            seat.setReady(readyFlags[i]);
            // Only icon indexes 0 to 4 have an image; any other index leaves seat.image unset.
            switch(iconIndexes[i]) {
            case 0:
               seat.image = this.seatIcon0;
               break;
            case 1:
               seat.image = this.seatIcon1;
               break;
            case 2:
               seat.image = this.seatIcon2;
               break;
            case 3:
               seat.image = this.seatIcon3;
               break;
            case 4:
               seat.image = this.seatIcon4;
               break;
            default:
               break;
            }

            this.tableList.addSeat(seat);
         }

         // This branch, the first build, clears the spinner and marks the list initialized; later
         // calls go to updateSeats.
         this.loading = false;
         this.initialized = true;
      } else {
         this.updateSeats(ids, iconIndexes, names, seatInfos, scores, readyFlags);
      }

      // One pending dialog is taken per call, the newest (last element). It is bound to this
      // screen as listener and removed from the shared queue.
      if(GameSession.dialogs.size() > 0) {
         this.dialog = (Dialog)GameSession.dialogs.elementAt(GameSession.dialogs.size() - 1);
         this.dialog.listener = this;
         GameSession.dialogs.removeElementAt(GameSession.dialogs.size() - 1);
      }

   }

   public final void onCommand(String command, Object[] args) {
      // Each command name is checked on its own; "close" hides the dialog and the spinner.
      if("close".equals(command)) {
         this.dialog = null;
         this.loading = false;
      }

      if("goTable".equals(command)) {
         this.dialog = null;

         // Request 138 goes to the host with a 2-byte zero payload; a failed send is only printed,
         // and the spinner still turns on.
         try {
            ServerConnection.connect(false).sendRequest(138, new byte[2], GameSession.currentUser, GameSession.host);
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.loading = true;
      }

      if("active".equals(command)) {
         Auth.activate();
         this.loading = true;
      }

      if("update".equals(command)) {
         this.dialog = null;

         try {
            ((MIDlet)GameApp.app.getMidlet()).platformRequest(GameSession.updateUrl);
            GameApp.app.exit();
         } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
         }
      }

      if("exit".equals(command)) {
         this.dialog = null;
         GameApp.app.getNavigator().push(new HomeScreen());
      }

   }

   public final void joinTableByNumber(String text) {
      // parseTableNumber maps any non-numeric text to -1, which skips the search. For example,
      // "12" looks for the seat whose user id is 12.
      int tableNumber = parseTableNumber(text);
      boolean found = false;
      if(tableNumber != -1) {
         for(int i = 0; i < this.tableList.list.size(); ++i) {
            if(((RoomSeat)this.tableList.list.get(i)).getUser().getId() == tableNumber) {
               RoomSeat seat = (RoomSeat)this.tableList.list.get(i);
               // The join is sent only when the table is not full; otherwise the refusal dialog
               // appears.
               if(!seat.isFull()) {
                  Auth.joinTable(seat.getUser(), GameSession.currentUser);
                  this.loading = true;
               } else {
                  this.dialog = core.GameCanvas.createDialog("Không thể vào phòng", this, "", "", "Đóng", "close");
               }

               found = true;
               break;
            }
         }
      }

      // Reached when the text did not parse or no seat's user id matched.
      if(!found) {
         this.dialog = core.GameCanvas.createDialog("Mã số bàn không hợp lệ", this, "", "", "Đóng", "close");
         this.loading = false;
      }

   }

   private static int parseTableNumber(String text) {
      try {
         return Integer.parseInt(text);
      } catch (Exception e) {
         return -1;
      }
   }

   public final void updateSeatPlayer(RoomPlayer player) {
      // Only the first seat whose user id matches is updated, and the method then returns; if none
      // matches, nothing is added.
      int userId = player.getUser().getId();

      for(int i = 0; i < this.tableList.list.size(); ++i) {
         if(((RoomSeat)this.tableList.list.get(i)).getUser().getId() == userId) {
            ((RoomSeat)this.tableList.list.get(i)).setSeatId(player.id);
            ((RoomSeat)this.tableList.list.get(i)).setSeatInfo(player.seat);
            ((RoomSeat)this.tableList.list.get(i)).setIconIndex(player.getIconIndex());
            // The image is picked from the icon index exactly as in refreshTables.
            switch(player.getIconIndex()) {
            case 0:
               ((RoomSeat)this.tableList.list.get(i)).image = this.seatIcon0;
               break;
            case 1:
               ((RoomSeat)this.tableList.list.get(i)).image = this.seatIcon1;
               break;
            case 2:
               ((RoomSeat)this.tableList.list.get(i)).image = this.seatIcon2;
               break;
            case 3:
               ((RoomSeat)this.tableList.list.get(i)).image = this.seatIcon3;
               break;
            case 4:
               ((RoomSeat)this.tableList.list.get(i)).image = this.seatIcon4;
               break;
            default:
               break;
            }

            ((RoomSeat)this.tableList.list.get(i)).setName(player.getName());
            ((RoomSeat)this.tableList.list.get(i)).setScore(player.getScore());
            if("tcan".equals(GameSession.gameCode)) {
               ((RoomSeat)this.tableList.list.get(i)).setQpName(player.getAttribute("qpname").toString());
               return;
            }

            ((RoomSeat)this.tableList.list.get(i)).setQpName("");
            return;
         }
      }

   }

   public RoomScreen() {
      this.inputEnabled = true;
      this.initialized = false;
      this.chatting = false;
      this.chatMessages = new Vector();
      this.counter = 0;
      this.chatPanelY = core.GameCanvas.height - 65 - 1;
      this.sideWidth = 40;
      this.totalWidth = (this.imageWidth << 1) + this.sideWidth + 6;
      this.ticks = 0;
      this.effects = new EffectLayer();

      // If an icon fails to load, the trace is printed and seats using that index get no image.
      try {
         this.seatIcon0 = Image.createImage("/room/san_choi_0.png");
         this.seatIcon1 = Image.createImage("/room/san_choi_1.png");
         this.seatIcon2 = Image.createImage("/room/san_choi_2.png");
         this.seatIcon3 = Image.createImage("/room/san_choi_3.png");
         this.seatIcon4 = Image.createImage("/room/san_choi_4.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

      // The list starts at y 58; the 30 matches the seat row height used in refreshTables.
      this.tableList = new RoomPanel(0, 58, 1, core.GameCanvas.width, 30);
      this.menu = new Menu();
      // Items appear in the order added, and their ids select the onMenuSelect cases.
      // setMenuListener makes this screen receive the selections.
      this.menu.addItem(new MenuItem(99, "Đóng/ Mở Chat"));
      this.menu.addItem(new MenuItem(3, "Tự tìm bàn"));
      this.menu.addItem(new MenuItem(333, "Trợ giúp"));
      this.menu.addItem(new MenuItem(4, "Đua"));
      this.menu.addItem(new MenuItem(1, "Nạp tiền"));
      this.menu.addItem(new MenuItem(2, "Quay về"));
      this.setMenu(this.menu);
      this.setMenuListener(this);
   }
}
