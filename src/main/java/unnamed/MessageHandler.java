package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import core.AppConfig;
import core.GameApp;
import core.GameCallback;
import core.GameCanvas;
import core.GameScreen;
import core.GameUtil;
import core.Storage;

public class MessageHandler {

   public void handleKeyExchange(Packet packet) {
      try {
         DataInputStream stream = packet.getStream();
         GameUtil.readIntArray(stream);
         GameSession.keyBytes = new byte[32];
         GameSession.ivBytes = new byte[8];
         // the key arrives in two halves with the IV between them
         stream.readFully(GameSession.keyBytes, 0, 16);
         stream.readFully(GameSession.ivBytes, 0, 8);
         stream.readFully(GameSession.keyBytes, 16, 16);
         GameSession.keyIndex = 0;
         GameSession.encrypted = stream.readInt() == 1;
         CipherHolder.cipher = new StreamCipher(GameSession.keyBytes, GameSession.ivBytes);
         GameScreen screen = GameApp.screens.getStack().top();
         if(screen instanceof LobbyScreen) {
            ((LobbyScreen)screen).loggedIn = true;
         } else if(screen instanceof HomeScreen) {
            if(((HomeScreen)screen).recoveryMode) {
               if(GameSession.pendingLogin) {
                  Auth.recoverPassword(GameSession.recoveryId);
                  GameSession.pendingLogin = false;
               }
            } else if(GameSession.pendingLogin) {
               Auth.login();
               GameSession.pendingLogin = false;
            }
         } else if(screen instanceof LoginScreen && GameSession.pendingLogin) {
            Auth.sendRegister(GameSession.username, GameSession.password, "", "", 0);
            GameSession.pendingLogin = false;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleOwnProfile(Packet packet) {
      try {
         byte[] data = packet.getBytes();
         UserProfile profile;
         GameSession.profile = profile = (UserProfile)GameUtil.decode(data, UserProfile.class);
         GameSession.username = profile.nickname;
         GameSession.userId = profile.userKey;
         GameSession.gems = profile.gems;
         GameSession.currentUser = profile.ticket;
         GameSession.status = profile.status;
         GameSession.profileLoaded = true;
         if(GameSession.status == UserProfile.INACTIVE) {
            GameSession.guest = true;
         } else {
            GameSession.guest = false;
         }

         GameSession.gold = profile.gold;
         GameSession.score = profile.score;
         if(GameSession.profile.password.indexOf(UserProfile.SEPARATOR) != -1) {
            GameSession.profile.password = GameSession.profile.password.substring(0, GameSession.profile.password.indexOf(UserProfile.SEPARATOR));
         }

         GameScreen screen = GameApp.screens.getStack().top();
         if(screen instanceof HomeScreen) {
            Storage.getInstance().saveNickname(profile.nickname);
            Storage.getInstance().savePassword(GameSession.password);
         } else {
            Storage.getInstance().saveNickname(profile.nickname);
         }

         if(GameSession.status == UserProfile.NONE) {
            GameApp.screens.getStack().push(new GenderSelectScreen());
         } else {
            GameApp.screens.getStack().push(new CityScreen(false, 0, 0));
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleDialogMessage(Packet packet) {
      EventPacket event = (EventPacket)packet;
      if(event.getType() == 51) {
         if(event.getCode() == 4) {
            GameScreen screen = GameApp.screens.getStack().top();
            if(screen instanceof ChatScreen) {
               ((ChatScreen)screen).handleCode(event.getArg());
            }
         }
      } else if(event.getType() == 21) {
         Auth.clearSession();
         GameScreen screen = GameApp.screens.getStack().top();
         screen.dialog = GameCanvas.createDialog(event.getMessage(), screen, "", "", "Đóng", "close");
      } else if(event.getType() == 41) {
         GameScreen screen = GameApp.screens.getStack().top();
         GameSession.dialogs.addElement(GameCanvas.createDialog(event.getMessage(), screen, "", "", "Đóng", "close"));
         Auth.requestUserInfo(GameSession.currentUser);
      } else if(event.getType() == 23) {
         GameScreen screen = GameApp.screens.getStack().top();
         GameSession.dialogs.addElement(GameCanvas.createDialog(event.getMessage(), screen, "", "", "Đóng", "close"));
         Auth.clearSession();
      } else if(event.getType() == 24) {
         GameScreen screen = GameApp.screens.getStack().top();
         screen.dialog = GameCanvas.createDialog(event.getMessage(), screen, "", "", "Đóng", "close");
         Auth.clearSession();
      } else if(event.getType() == 11) {
         GameScreen screen = GameApp.screens.getStack().top();
         if(screen instanceof RoomScreen) {
            GameSession.host = packet.getUser();
            screen.dialog = GameCanvas.createDialog(event.getMessage(), screen, "Vào bàn", "goTable", "Từ chối", "close");
         }
      } else if(event.getType() == 5) {
         GameScreen screen = GameApp.screens.getStack().top();
         screen.dialog = GameCanvas.createDialog(event.getMessage(), screen, "Tải bản mới", "update", "Đóng", "close");
         GameSession.dialogs.addElement(GameCanvas.createDialog(event.getMessage(), screen, "Tải bản mới", "update", "Đóng", "close"));
         if(event.getUrl().length() > 0) {
            GameSession.updateUrl = event.getUrl();
         } else if(GameSession.currentUser != null) {
            GameSession.updateUrl = "http://downloads.example/tai/" + GameSession.currentUser.getId();
         } else {
            GameSession.updateUrl = "http://downloads.example/up/" + AppConfig.get("channelID") + "/" + AppConfig.get("refcode");
         }
      } else if(event.getType() == 6) {
         GameScreen screen = GameApp.screens.getStack().top();
         screen.dialog = GameCanvas.createDialog(event.getMessage(), screen, "Tải bản mới", "update", "Thoát", "exit");
         GameSession.dialogs.addElement(GameCanvas.createDialog(event.getMessage(), screen, "Tải bản mới", "update", "Thoát", "exit"));
         if(event.getUrl().length() > 0) {
            GameSession.updateUrl = event.getUrl();
         } else if(GameSession.currentUser != null) {
            GameSession.updateUrl = "http://downloads.example/tai/" + GameSession.currentUser.getId();
         } else {
            GameSession.updateUrl = "http://downloads.example/up/" + AppConfig.get("channelID") + "/" + AppConfig.get("refcode");
         }
      } else {
         GameScreen screen = GameApp.screens.getStack().top();
         if(!(screen instanceof CityScreen) && !(screen instanceof HomeScreen) && !(screen instanceof LobbyScreen) && !(screen instanceof RoomScreen) && !(screen instanceof ChatScreen)) {
            if(screen instanceof DuelScreen || screen instanceof FightScreen || screen instanceof RaceScreen) {
               GameSession.dialogs.addElement(GameCanvas.createDialog(event.getMessage(), screen, "", "", "Đóng", "close"));
               return;
            }
         } else {
            GameSession.dialogs.addElement(GameCanvas.createDialog(event.getMessage(), screen, "", "", "Đóng", "close"));
         }

         screen.dialog = GameCanvas.createDialog(event.getMessage(), screen, "", "", "Đóng", "close");
         screen.loading = false;
      }

   }

   public void handleDisconnect() {
      GameSession.retries = 0;
      ServerConnection.getInstance().disconnect();
   }

   public void sendLoginPacket() {
      try {
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(buffer);
         out.writeInt(122);
         out.writeInt(122);
         out.writeUTF("Java");
         out.writeUTF(System.getProperty("microedition.platform") + "#" + GameCanvas.width + "x" + GameCanvas.height);
         out.writeInt(Integer.parseInt(AppConfig.get("gameID")));
         out.writeInt(Integer.parseInt(AppConfig.get("channelID")));
         out.writeUTF(AppConfig.get("refcode"));
         ServerConnection.connect(false).sendRequest(10, buffer.toByteArray(), null, null);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleTableInfo(Packet packet) {
      try {
         byte[] data = packet.getBytes();
         Streamable[] entries = GameUtil.decodeArray(data, PlayerRef.class);
         if(!(GameApp.screens.getStack().top() instanceof GameRoomScreen)) {
            return;
         }

         ChatMessage user = ((PlayerRef)entries[0]).getUser();

         try {
            ServerConnection.connect(false).sendRequest(117, new byte[2], null, user);
         } catch (IOException e) {
            e.printStackTrace();
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public void handleListUpdate(Packet packet) {
      try {
         byte[] data = packet.getBytes();
         Streamable[] entries = GameUtil.decodeArray(data, RoomEntry.class);
         GameScreen screen = GameApp.screens.getStack().top();
         if(!(screen instanceof GameRoomScreen)) {
            return;
         }

         ((GameRoomScreen)screen).setEntries(entries);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleTableJoin(Packet packet) {
      try {
         GameScreen screen;
         if((screen = GameApp.screens.getStack().top()) instanceof RoomScreen) {
            byte[] data = packet.getBytes();
            Streamable[] tables = GameUtil.decodeArray(data, RoomPlayer.class);
            GameSession.tableUser = packet.getUser();
            // The room's data names the game its tables play ("4k", "tcan", "pkc" or "beatup").
            GameSession.gameCode = GameSession.tableUser.getData();
            ((RoomScreen)GameApp.screens.getStack().top()).refreshTables(tables);
         }

         if(!(screen instanceof RaceScreen)) {
            return;
         }

         ChatMessage user = GameSession.tableUser = packet.getUser();

         try {
            ServerConnection.connect(false).sendRequest(1071, new byte[2], GameSession.currentUser, user);
         } catch (Exception e) {
            e.printStackTrace();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleRoomJoined(Packet packet) {
      GameSession.host = packet.getUser();
      ChatScreen screen = new ChatScreen();
      screen.load(packet);
      screen.setHost(packet.getUser());
      GameApp.screens.getStack().push(screen);
      if(GameSession.chatPanel != null) {
         GameSession.chatPanel.removeTemporaryConversations();
         GameSession.chatPanel.addMessage(GameSession.host, "Chào mừng bạn tham gia bàn chơi", "Phòng chơi", false);
      }

      GameSession.needRefresh = true;
   }

   public void handleChatMessage(Packet packet) {
      GameScreen screen = GameApp.screens.getStack().top();
      int mode = ((TextPacket)packet).getMode();
      ChatMessage user = packet.getUser();
      String text = ((TextPacket)packet).getText();
      if(mode == 2) {
         if(text.equals("\u0007gach")) {
            GameScreen current = GameApp.screens.getStack().top();
            if(current instanceof GameRoomScreen || current instanceof CityScreen) {
               ((GameCallback)current).onWhisper(packet.getUser(), packet.getSecondUser());
               return;
            }
         } else if(!user.isSystem()) {
            GameSession.chatPanel.addMessage(user, text, user.getName(), false);
            GameSession.needRefresh = true;
         }
      } else if(mode == 5) {
         GameScreen current = GameApp.screens.getStack().top();
         if(current instanceof GameCallback) {
            ((GameCallback)current).onBroadcast(text);
         }
      } else if(screen instanceof ChatScreen) {
         ((ChatScreen)screen).addChatLine(packet.getUser(), text, mode);
         String entry = packet.getUser().getName() + ": " + text;
         if(GameSession.chatPanel != null) {
            GameSession.chatPanel.addMessage(GameSession.host, entry, GameSession.host.getName(), false);
            GameSession.needRefresh = true;
         }
      } else if(screen instanceof BeatGameScreen) {
         ((BeatGameScreen)screen).onChat(packet.getUser(), ((TextPacket)packet).getText(), mode);
      } else if(screen instanceof ScoreScreen) {
         ((ScoreScreen)screen).onChat(packet.getUser(), ((TextPacket)packet).getText(), mode);
      } else if(screen instanceof FriendScreen) {
         ((FriendScreen)screen).onChatLine(packet.getUser(), ((TextPacket)packet).getText());
      } else if(screen instanceof RoomScreen) {
         ((RoomScreen)screen).addChatMessage(packet.getUser(), ((TextPacket)packet).getText());
      } else if(screen instanceof RaceScreen) {
         ((RaceScreen)screen).onChatLine(packet.getUser(), ((TextPacket)packet).getText());
      } else if(screen instanceof CityScreen || screen instanceof GameRoomScreen) {
         boolean isGach = false;
         ChatMessage target = null;
         if(text.length() >= 5 && text.substring(0, 5).equals("\u0007gach")) {
            isGach = true;
            // the target user id follows the prefix and one separator character
            int targetId = Integer.parseInt(text.substring(6, text.length()));
            target = new ChatMessage(targetId, "", "");
         }

         if(isGach) {
            if(screen instanceof GameRoomScreen || screen instanceof CityScreen) {
               ((GameCallback)screen).onWhisper(packet.getUser(), target);
            }
         } else if(packet.getUser() != null) {
            ((GameCallback)screen).onMessage(packet.getUser().getId(), ((TextPacket)packet).getText());
         }
      }

   }

   public void handleCounters(Packet packet) {
      try {
         DataInputStream stream = packet.getStream();
         GameSession.scoreText = String.valueOf(stream.readInt());
         GameSession.timeText = String.valueOf(stream.readInt());
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public void refreshLoginScreen() {
      GameScreen screen = GameApp.screens.getStack().top();
      if(screen instanceof LoginScreen) {
         ((LoginScreen)screen).onCommand("login", null);
      }

   }

   public void handleNotice(Packet packet) {
      ErrorPacket notice = (ErrorPacket)packet;
      if(notice.getCode() == 1) {
         GameApp.screens.getStack().push(new HomeScreen());
      } else if(notice.getCode() != 2 && notice.getCode() != 3) {
         if(notice.getCode() == 100) {
            GameScreen screen = GameApp.screens.getStack().top();
            if(screen instanceof GroupScreen) {
               ((GroupScreen)screen).clearRequests();
            } else if(screen instanceof AccountMenuScreen) {
               screen.dialog = GameCanvas.createDialog("Không có đơn xin gia nhập nào", screen, "", "", "Đóng", "close");
            }
         } else if(notice.getCode() == 15) {
            GameScreen screen = GameApp.screens.getStack().top();
            if(screen instanceof ChatScreen || screen instanceof RoomScreen || screen instanceof HomeScreen) {
               screen.dialog = GameCanvas.createDialog(notice.getMessage(), screen, "\u0110\u1ed3ng \u00fd", "active", "H\u1ee7y", "close");
               screen.loading = false;
            } else if(screen instanceof LoginScreen) {
               screen.dialog = GameCanvas.createDialog(notice.getMessage(), screen, "\u0110\u1ed3ng \u00fd", "active", "H\u1ee7y", "toLogin");
               screen.loading = false;
            }
         } else if(notice.getCode() == 59) {
            GameScreen screen = GameApp.screens.getStack().top();
            if(screen instanceof UpgradeMenuScreen) {
               InventoryDialog inventory = ((UpgradeMenuScreen)screen).inventory;
               if(inventory != null) {
                  UpgradeCard card = inventory.upgradeCard;
                  if(card != null) {
                     card.showText(notice.getMessage());
                  }
               }
            }
         } else {
            GameScreen screen;
            if(notice.getCode() != 62) {
               if(notice.getCode() == 51) {
                  screen = GameApp.screens.getStack().top();
                  screen.loading = false;
                  screen.dialog = GameCanvas.createDialog(notice.getMessage(), screen, "", "", "Đóng", "close");
                  return;
               }

               if(notice.getCode() == 90) {
                  screen = GameApp.screens.getStack().top();
                  if(!(screen instanceof CityScreen) && !(screen instanceof GameRoomScreen)) {
                     return;
                  }

                  screen.dialog = GameCanvas.createDialog(notice.getMessage(), screen, "", "", "Đóng", "rott");
                  return;
               }
            }

            screen = GameApp.screens.getStack().top();
            screen.dialog = GameCanvas.createDialog(notice.getMessage(), screen, "", "close", "Đóng", "close");
            screen.loading = false;
         }
      }

   }

   public void handleImage(Packet packet) {
      try {
         DataInputStream stream = packet.getStream();
         int id = stream.readInt();
         stream.readInt();
         stream.readInt();
         byte[] data = new byte[checkedSize(packet.getLength() - 12, packet.getLength())];
         stream.readFully(data);
         ByteArrayInputStream input = new ByteArrayInputStream(data);
         Image image = Image.createImage(new DataInputStream(input));
         GameScreen screen = GameApp.screens.getStack().top();
         if(screen.cardPanel != null) {
            screen.cardPanel.setSlotImage(id, image);
         }

         if(screen.overlay != null) {
            screen.overlay.setImage(image, id);
         }

         if(screen instanceof MainScreen) {
            ((MainScreen)screen).setPreview(image, id);
            ((MainScreen)screen).setImage(image, id);
         } else if(screen instanceof AvatarScreen) {
            ((AvatarScreen)screen).setImage(image, id);
         } else if(screen instanceof CityScreen) {
            ((CityScreen)screen).setImage(image, id);
         } else if(screen instanceof GameRoomScreen) {
            ((GameRoomScreen)screen).setImage(image, id);
         } else if(screen instanceof MainScreen) {
            ((MainScreen)screen).setImage(image, id);
         } else if(screen instanceof BeatGameScreen) {
            if(((BeatGameScreen)screen).imageSlot != null) {
               ((BeatGameScreen)screen).imageSlot.setImage(image, id);
            }
         } else if(screen instanceof ScoreScreen) {
            if(((ScoreScreen)screen).imageSlot != null) {
               ((ScoreScreen)screen).imageSlot.setImage(image, id);
            }
         } else if(screen instanceof DuelScreen) {
            if(((DuelScreen)screen).imageSlot != null) {
               ((DuelScreen)screen).imageSlot.setImage(image, id);
            }
         } else if(screen instanceof FightScreen) {
            if(((FightScreen)screen).imageSlot != null) {
               ((FightScreen)screen).imageSlot.setImage(image, id);
               ((FightScreen)screen).setImageSlot(((FightScreen)screen).imageSlot);
            }
         } else if(screen instanceof ChallengeScreen) {
            ChallengeScreen.setImage(id, image);
         }

         if(screen instanceof MapScreen) {
            ((MapScreen)screen).setImage(image, id);
            return;
         }

         if(!(screen instanceof UpgradeMenuScreen)) {
            return;
         }

         ((UpgradeMenuScreen)screen).setItemImage(image, id);
         InventoryDialog inventory;
         UpgradeCard card;
         if((inventory = ((UpgradeMenuScreen)screen).inventory) == null || (card = inventory.upgradeCard) == null || card.upgradedItemId != id) {
            return;
         }

         card.nextIcon = ImageLoader.fitWidthImage(image, 35);
         card.ready = true;
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public void sendHeartbeat() {
      try {
         ServerConnection.connect(false).sendRequest(1, new byte[2], null, null);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public void handleBuyResult(Packet packet) {
      GameScreen screen = GameApp.screens.getStack().top();

      try {
         byte[] data = packet.getBytes();
         Item item = (Item)GameUtil.decode(data, Item.class);
         if(screen instanceof MainScreen) {
            Auth.clearSession();
            screen.dialog = GameCanvas.createDialog((new StringBuffer()).append("Mua ").append(item.title).append(" th\u00e0nh c\u00f4ng").toString(), screen, "", "", "\u0110\u00f3ng", "buyok");
            screen.loading = false;
            ((MainScreen)screen).onItemBought(item);
         } else if(screen instanceof ItemShopScreen) {
            ((ItemShopScreen)screen).reloadItems();
            Auth.clearSession();
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public void refreshGame() {
      GameScreen screen = GameApp.screens.getStack().top();
      if(screen instanceof AvatarScreen) {
         ((AvatarScreen)screen).reloadAvatar();
      }

   }

   public void handleRankList(Packet packet) {
      GameScreen screen = GameApp.screens.getStack().top();
      if(screen instanceof FriendScreen) {
         try {
            byte[] data = packet.getBytes();
            Streamable[] entries = GameUtil.decodeArray(data, RankEntry.class);
            ((FriendScreen)screen).setRanks(entries);
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      if(screen instanceof MainScreen) {
         try {
            byte[] data = packet.getBytes();
            Streamable[] entries = GameUtil.decodeArray(data, RankEntry.class);
            ((MainScreen)screen).setRankEntries(entries);
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

   }

   public void handleUserAction(Packet packet) {
      StatusPacket status = (StatusPacket)packet;
      int action = status.getAction();
      GameScreen screen = GameApp.screens.getStack().top();
      if(action == 1) {
         if(screen instanceof ChatScreen) {
            ChatMessage user = packet.getUser();
            ((ChatScreen)screen).addPlayer(user);
         } else if(!(screen instanceof PlayerListScreen) && !(screen instanceof BetSelectScreen) && !(screen instanceof GiftScreen)) {
            if(!(screen instanceof InviteScreen) && !(screen instanceof FriendScreen) && !(screen instanceof AvatarScreen)) {
               if(screen instanceof ItemShopScreen && screen.getPreviousScreen() instanceof PlayerListScreen) {
                  ChatMessage user = packet.getUser();
                  ((ChatScreen)screen.getPreviousScreen().getPreviousScreen()).addPlayer(user);
               }
            } else if(screen.getPreviousScreen() instanceof ChatScreen) {
               ChatMessage user = packet.getUser();
               ((ChatScreen)screen.getPreviousScreen()).addPlayer(user);
            }
         } else {
            ChatMessage user = packet.getUser();
            ((ChatScreen)screen.getPreviousScreen()).addPlayer(user);
         }
      }

      if(action == 7 && screen instanceof ChatScreen && screen instanceof ChatScreen) {
         ++((ChatScreen)screen).finishedCount;
         ((ChatScreen)screen).setRank(packet.getUser().getId());
      }

      if(action == 4 || action == 5) {
         if(screen instanceof ChatScreen) {
            ChatMessage user = packet.getUser();
            ((ChatScreen)screen).setSlotState(user.getId(), action);
         } else if(!(screen instanceof PlayerListScreen) && !(screen instanceof InviteScreen) && !(screen instanceof FriendScreen) && !(screen instanceof AvatarScreen) && !(screen instanceof BetSelectScreen) && !(screen instanceof GiftScreen)) {
            if(screen instanceof ItemShopScreen && screen.getPreviousScreen() instanceof PlayerListScreen) {
               ChatMessage user = packet.getUser();
               ((ChatScreen)screen.getPreviousScreen().getPreviousScreen()).setSlotState(user.getId(), action);
            }
         } else {
            ChatMessage user = packet.getUser();
            ((ChatScreen)screen.getPreviousScreen()).setSlotState(user.getId(), action);
         }
      }

      if(action == 13 || action == 14) {
         if(screen instanceof ChatScreen) {
            ChatMessage user = packet.getUser();
            ((ChatScreen)screen).removePlayer(user.getId(), action);
         } else if(!(screen instanceof PlayerListScreen) && !(screen instanceof InviteScreen) && !(screen instanceof FriendScreen) && !(screen instanceof AvatarScreen) && !(screen instanceof BetSelectScreen) && !(screen instanceof GiftScreen)) {
            if(screen instanceof ItemShopScreen && screen.getPreviousScreen() instanceof PlayerListScreen) {
               ChatMessage user = packet.getUser();
               ((ChatScreen)screen.getPreviousScreen().getPreviousScreen()).removePlayer(user.getId(), action);
            }
         } else {
            ChatMessage user = packet.getUser();
            ((ChatScreen)screen.getPreviousScreen()).removePlayer(user.getId(), action);
         }
      }

      if(action == 3) {
         if(screen instanceof ChatScreen) {
            ChatMessage user = packet.getUser();
            ((ChatScreen)screen).kickPlayer(user.getId());
         } else if(!(screen instanceof PlayerListScreen) && !(screen instanceof InviteScreen) && !(screen instanceof FriendScreen) && !(screen instanceof AvatarScreen) && !(screen instanceof BetSelectScreen) && !(screen instanceof GiftScreen)) {
            if(screen instanceof ItemShopScreen && screen.getPreviousScreen() instanceof PlayerListScreen) {
               ChatMessage user = packet.getUser();
               ((ChatScreen)screen.getPreviousScreen().getPreviousScreen()).kickPlayer(user.getId());
            } else if(screen instanceof CityScreen) {
               ChatMessage user = packet.getUser();
               ((CityScreen)screen).onMoveUser(user);
            } else if(screen instanceof GameRoomScreen) {
               ChatMessage user = packet.getUser();
               ((GameRoomScreen)screen).onMoveUser(user);
            }
         } else {
            ChatMessage user = packet.getUser();
            ((ChatScreen)screen.getPreviousScreen()).kickPlayer(user.getId());
         }
      }

      if(action == 12) {
         if(screen instanceof ChatScreen) {
            ChatMessage user = packet.getUser();
            ((ChatScreen)screen).kickPlayer(user.getId());
            return;
         }

         if(screen instanceof PlayerListScreen || screen instanceof InviteScreen || screen instanceof FriendScreen || screen instanceof AvatarScreen || screen instanceof BetSelectScreen || screen instanceof GiftScreen) {
            ChatMessage user = packet.getUser();
            ((ChatScreen)screen.getPreviousScreen()).kickPlayer(user.getId());
            return;
         }

         if(screen instanceof ItemShopScreen && screen.getPreviousScreen() instanceof PlayerListScreen) {
            ChatMessage user = packet.getUser();
            ((ChatScreen)screen.getPreviousScreen().getPreviousScreen()).kickPlayer(user.getId());
         }
      }

   }

   public void handleRoundResult(Packet packet) {
      try {
         if("tcan".equals(GameSession.gameCode)) {
            byte[] data = packet.getBytes();
            TableStatus status = (TableStatus)GameUtil.decode(data, TableStatus.class);
            TableSlot[] slots = status.getSlots();
            GameScreen screen;
            if((screen = GameApp.screens.getStack().top()) instanceof ChatScreen) {
               ((ChatScreen)screen).showResult(slots);
               return;
            }

            if(!(screen instanceof PlayerListScreen) && !(screen instanceof InviteScreen) && !(screen instanceof FriendScreen) && !(screen instanceof AvatarScreen) && !(screen instanceof BetSelectScreen) && !(screen instanceof GiftScreen)) {
               if(screen instanceof ItemShopScreen && screen.getPreviousScreen() instanceof PlayerListScreen) {
                  GameApp.screens.getStack().push(screen.getPreviousScreen().getPreviousScreen());
                  ((ChatScreen)screen.getPreviousScreen().getPreviousScreen()).showResult(slots);
               }
               return;
            }

            GameApp.screens.getStack().push(screen.getPreviousScreen());
            ((ChatScreen)screen.getPreviousScreen()).showResult(slots);
            return;
         }

         if("pkc".equals(GameSession.gameCode)) {
            byte[] data = packet.getBytes();
            GameUtil.decode(data, PkcResult.class);
            GameScreen screen;
            if((screen = GameApp.screens.getStack().top()) instanceof ChatScreen) {
               ChatScreen.endRound();
               return;
            }

            if(!(screen instanceof PlayerListScreen) && !(screen instanceof BetSelectScreen) && !(screen instanceof GiftScreen) && !(screen instanceof InviteScreen) && !(screen instanceof FriendScreen) && !(screen instanceof AvatarScreen)) {
               if(screen instanceof ItemShopScreen && screen.getPreviousScreen() instanceof PlayerListScreen) {
                  GameApp.screens.getStack().push(screen.getPreviousScreen().getPreviousScreen());
                  ChatScreen.endRound();
               }
               return;
            }

            GameApp.screens.getStack().push(screen.getPreviousScreen());
            ChatScreen.endRound();
            return;
         }

         if("beatup".equals(GameSession.gameCode)) {
            byte[] data = packet.getBytes();
            BeatUpInfo info = (BeatUpInfo)GameUtil.decode(data, BeatUpInfo.class);
            GameScreen screen;
            if((screen = GameApp.screens.getStack().top()) instanceof ChatScreen) {
               ((ChatScreen)screen).showResult(info);
               return;
            }

            if(!(screen instanceof PlayerListScreen) && !(screen instanceof BetSelectScreen) && !(screen instanceof GiftScreen) && !(screen instanceof InviteScreen) && !(screen instanceof FriendScreen) && !(screen instanceof AvatarScreen)) {
               if(screen instanceof ItemShopScreen && screen.getPreviousScreen() instanceof PlayerListScreen) {
                  GameApp.screens.getStack().push(screen.getPreviousScreen().getPreviousScreen());
                  ((ChatScreen)screen.getPreviousScreen().getPreviousScreen()).showResult(info);
               }
               return;
            }

            GameApp.screens.getStack().push(screen.getPreviousScreen());
            ((ChatScreen)screen.getPreviousScreen()).showResult(info);
            return;
         }

         if(!"4k".equals(GameSession.gameCode)) {
            return;
         }

         byte[] data = packet.getBytes();
         FourKInfo info = (FourKInfo)GameUtil.decode(data, FourKInfo.class);
         GameScreen screen;
         if((screen = GameApp.screens.getStack().top()) instanceof ChatScreen) {
            ((ChatScreen)screen).showResult(info);
            return;
         }

         if(screen instanceof PlayerListScreen || screen instanceof BetSelectScreen || screen instanceof GiftScreen || screen instanceof InviteScreen || screen instanceof FriendScreen || screen instanceof AvatarScreen) {
            GameApp.screens.getStack().push(screen.getPreviousScreen());
            ((ChatScreen)screen.getPreviousScreen()).showResult(info);
            return;
         }

         if(!(screen instanceof ItemShopScreen) || !(screen.getPreviousScreen() instanceof PlayerListScreen)) {
            return;
         }

         GameApp.screens.getStack().push(screen.getPreviousScreen().getPreviousScreen());
         ((ChatScreen)screen.getPreviousScreen().getPreviousScreen()).showResult(info);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public void handleRoundData(Packet packet) {
      GameSession.dataParts[GameSession.partIndex] = packet.getBytes();
      GameScreen screen = GameApp.screens.getStack().top();
      ++GameSession.partIndex;
      if(screen instanceof ChatScreen) {
         if(GameSession.partIndex < 5) {
            ((ChatScreen)screen).setStep(((ChatScreen)screen).partProgress[GameSession.partIndex]);
            return;
         }

         ((ChatScreen)screen).finishSteps();
      }

   }

   public void handleEventFrame(Packet packet) {
      GameScreen screen = GameApp.screens.getStack().top();
      if(screen instanceof FightScreen) {
         ((FightScreen)screen).handlePacket(packet);
      }

   }

   public void handleStartRound(Packet packet) {
      try {
         GameScreen screen = GameApp.screens.getStack().top();
         if(screen instanceof FightScreen) {
            DataInput input = packet.getStream();
            TableStatus status = (TableStatus)GameUtil.read(input, TableStatus.class);
            int round = input.readInt();
            GameState state = (GameState)GameUtil.read(input, GameState.class);
            ((FightScreen)screen).start(status, round, state);
            return;
         }

         if(screen instanceof DuelScreen) {
            DataInput input = packet.getStream();
            BeatUpInfo info = (BeatUpInfo)GameUtil.read(input, BeatUpInfo.class);
            int round = input.readInt();
            GameState state = (GameState)GameUtil.read(input, GameState.class);
            ((DuelScreen)screen).start(info, round, state);
            return;
         }

         if(screen instanceof BeatGameScreen) {
            DataInput input = packet.getStream();
            FourKInfo info = (FourKInfo)GameUtil.read(input, FourKInfo.class);
            int round = input.readInt();
            GameState state = (GameState)GameUtil.read(input, GameState.class);
            ((BeatGameScreen)screen).start(info, round, state);
            return;
         }

         if(screen instanceof ScoreScreen) {
            DataInput input = packet.getStream();
            FourKInfo info = (FourKInfo)GameUtil.read(input, FourKInfo.class);
            int round = input.readInt();
            GameState state = (GameState)GameUtil.read(input, GameState.class);
            ((ScoreScreen)screen).start(info, round, state);
            return;
         }

         if(!(screen instanceof ChallengeScreen)) {
            return;
         }

         DataInputStream stream = packet.getStream();
         stream.readInt();
         GameState state = (GameState)GameUtil.read(stream, GameState.class);
         ((ChallengeScreen)screen).setState(state);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleTurnPoints(Packet packet) {
      GameScreen screen = GameApp.screens.getStack().top();
      if(screen instanceof ChatScreen) {
         ((ChatScreen)screen).markTurn(packet.getUser().getId());
      } else if(screen instanceof FriendScreen && screen.getPreviousScreen() != null) {
         ((ChatScreen)screen.getPreviousScreen()).markTurn(packet.getUser().getId());
      }

   }

   public void handleUserProfile(Packet packet) {
      GameScreen screen = GameApp.screens.getStack().top();

      try {
         byte[] data = packet.getBytes();
         UserProfile profile;
         profile = (UserProfile)GameUtil.decode(data, UserProfile.class);
         if(profile.ticket.getId() == GameSession.currentUser.getId()) {
            GameSession.profile = profile;
            GameSession.gems = profile.gems;
            GameSession.gold = profile.gold;
            GameSession.score = profile.score;
         }

         if(screen.cardPanel != null) {
            CardDetailPanel panel = screen.cardPanel;
            panel.card_name_str = profile.gems + "(" + profile.score + "%)";
            panel.startX = Fonts.normal.stringWidth(panel.card_name_str);
            panel.card_ability = profile.guildName;
            panel.puttingOfs = Fonts.normal.stringWidth(panel.card_ability);
            if(profile.rank > 0 && profile.rank < ImageLoader.iconImages.length) {
               panel.img_card_detail = ImageLoader.iconImages[profile.rank - 1];
            }

            if(profile.gems >= 0 && profile.gems <= 50) {
               panel.img_card_mini = ImageLoader.rangeImage(profile.gems);
            }

            panel.player_atr_str = profile.nickname;
            if(panel.player_atr_str.length() > 10) {
               panel.player_atr_str = panel.player_atr_str.substring(0, 10);
            }

            if(panel.card.getId() == GameSession.currentUser.getId()) {
               panel.stat_left = String.valueOf(GameSession.myStats.attackPower);
               panel.stat_mid = String.valueOf(GameSession.myStats.defensePower);
               panel.stat_right = String.valueOf(GameSession.myStats.speedPower);
            } else {
               Auth.refreshSeat(panel.card);
            }
         }

         if(screen instanceof ChatScreen) {
            ((ChatScreen)screen).updateProfile(profile);
            return;
         }

         if(screen instanceof PlayerListScreen || screen instanceof BetSelectScreen || screen instanceof GiftScreen || screen instanceof AvatarScreen) {
            ((ChatScreen)screen.getPreviousScreen()).updateProfile(profile);
            return;
         }

         if(screen instanceof InviteScreen) {
            ((ChatScreen)screen.getPreviousScreen()).updateProfile(profile);
            return;
         }

         if(screen instanceof AccountInfoScreen) {
            ((AccountInfoScreen)screen).onProfileUpdated();
            return;
         }

         if(screen instanceof FriendScreen) {
            if(screen.getPreviousScreen() instanceof ChatScreen) {
               ((ChatScreen)screen.getPreviousScreen()).updateProfile(profile);
            }

            ((FriendScreen)screen).updateProfile(profile);
            return;
         }

         if(screen instanceof ProfileScreen) {
            ((ProfileScreen)screen).updateProfile(profile);
            return;
         }

         if(screen instanceof AccountMenuScreen) {
            ((AccountMenuScreen)screen).showProfile(profile);
            return;
         }

         if(!(screen instanceof ItemShopScreen) || !(screen.getPreviousScreen() instanceof PlayerListScreen)) {
            return;
         }

         ((ChatScreen)screen.getPreviousScreen().getPreviousScreen()).updateProfile(profile);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public void handleSeatList(Packet packet) {
      GameScreen screen = GameApp.screens.getStack().top();

      try {
         byte[] data = packet.getBytes();
         SeatList list = (SeatList)GameUtil.decode(data, SeatList.class);
         SeatInfo[] seats = list.seats;
         if(screen instanceof MainScreen) {
            ((MainScreen)screen).setSeats(seats);
         }

         if(!(screen instanceof ItemShopScreen)) {
            return;
         }

         ((ItemShopScreen)screen).setSeats(seats);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public void handleActivation(Packet packet) {
      try {
         byte[] data = packet.getBytes();
         PaymentOption account = (PaymentOption)GameUtil.decode(data, PaymentOption.class);
         String syntax;
         if((syntax = account.getAccount()).indexOf("ref-") == -1) {
            syntax = (new StringBuffer()).append(syntax).append(" ").append(AppConfig.get("refcode")).toString();
         }

         GameSession.sendSms(syntax, account.getBankName(), GameApp.screens.getStack().top(), "K\u00edch ho\u1ea1t t\u00e0i kho\u1ea3n th\u00e0nh c\u00f4ng");
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public void handleRefreshSelf() {
      Auth.login();
   }

   public void handleShopList(Packet packet) {
      try {
         byte[] data = packet.getBytes();
         Streamable[] entries = GameUtil.decodeArray(data, PaymentOption.class);
         GameScreen screen = GameApp.screens.getStack().top();
         if(screen instanceof ShopMenuScreen) {
            ((ShopMenuScreen)screen).setData(entries);
         }

         screen.loading = false;
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public void handleCardResult(Packet packet) {
      try {
         byte[] data = packet.getBytes();
         RoomPlayer result = (RoomPlayer)GameUtil.decode(data, RoomPlayer.class);
         GameScreen screen = GameApp.screens.getStack().top();
         if(!(screen instanceof ChatScreen)) {
            return;
         }

         if("4k".equals(GameSession.gameCode)) {
            ((ChatScreen)screen).setQuest(result.getScore(), (String)result.getAttribute("qpid"), (String)result.getAttribute("qpname"), result.ready);
            if(result.getAttribute("boss_id") != null) {
               ((ChatScreen)screen).statusText = " Thắng " + (String)result.getAttribute("boss_win") + "G";
            }
         } else {
            ((ChatScreen)screen).setQuest(result.getScore(), (String)result.getAttribute("qpid"), (String)result.getAttribute("qpname"), result.ready);
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public void handlePlayerList(Packet packet) {
      try {
         GameScreen screen = GameApp.screens.getStack().top();
         if(!(screen instanceof AvatarScreen) && !(screen instanceof UpgradeMenuScreen) && !(screen instanceof CityScreen) && !(screen instanceof GameRoomScreen) && !(screen instanceof MapScreen) && !(screen instanceof MainScreen)) {
            byte[] data = packet.getBytes();
            Streamable[] entries = GameUtil.decodeArray(data, SeatInfo.class);
            SeatInfo[] seats = new SeatInfo[entries.length];

            for(int i = 0; i < seats.length; ++i) {
               seats[i] = (SeatInfo)entries[i];
            }

            if(screen.cardPanel != null) {
               screen.cardPanel.setList(seats);
            }

            if(screen instanceof PlayerListScreen) {
               ((PlayerListScreen)screen).setSeats(seats);
            }
            return;
         }

         byte[] data = packet.getBytes();
         Streamable[] entries = GameUtil.decodeArray(data, Item.class);
         Item[] items = new Item[entries.length];

         for(int i = 0; i < items.length; ++i) {
            items[i] = (Item)entries[i];
         }

         if(screen instanceof AvatarScreen) {
            ((AvatarScreen)screen).onItems(items);
            return;
         }

         if(screen instanceof UpgradeMenuScreen) {
            ((UpgradeMenuScreen)screen).loadItems(items);
            return;
         }

         // The city takes them with its bag closed too: they are the stakes of rock-paper-scissors.
         if(screen instanceof CityScreen) {
            ((CityScreen)screen).onItems(items);
            return;
         }

         if(!(screen instanceof CityScreen) && !(screen instanceof GameRoomScreen) && !(screen instanceof MainScreen) && !(screen instanceof MapScreen) || !(screen instanceof MainScreen) && ((GameCallback)screen).inventory == null) {
            return;
         }

         ((GameCallback)screen).onItems(items);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public void handleGiftResult(Packet packet) {
      try {
         DataInputStream stream = packet.getStream();
         stream.readUTF();
         int amount = stream.readInt();
         Auth.clearSession();
         GameApp.screens.getStack().top().dialog = GameCanvas.createDialog("Bạn vừa nhận được " + amount + " Ngọc", GameApp.screens.getStack().top(), "", "", "Đóng", "close");
         GameApp.screens.getStack().top().loading = false;
      } catch (Exception e) {
      }

   }

   public void refreshCurrentTable() {
      GameScreen screen = GameApp.screens.getStack().top();
      if(screen instanceof FightScreen) {
         ((FightScreen)screen).refresh();
      } else if(screen instanceof ChatScreen) {
         ((ChatScreen)screen).onRefresh();
      } else if(!(screen instanceof PlayerListScreen) && !(screen instanceof BetSelectScreen) && !(screen instanceof GiftScreen) && !(screen instanceof InviteScreen) && !(screen instanceof AvatarScreen)) {
         if(screen instanceof ItemShopScreen && screen.getPreviousScreen() instanceof PlayerListScreen) {
            ((ChatScreen)screen.getPreviousScreen().getPreviousScreen()).onRefresh();
         }
      } else {
         ((ChatScreen)screen.getPreviousScreen()).onRefresh();
      }

   }

   public void handleFriendList(Packet packet) {
      try {
         byte[] data = packet.getBytes();
         Streamable[] entries = GameUtil.decodeArray(data, FriendEntry.class);
         for(int i = 0; i < entries.length; ++i) {
            Auth.requestUserInfo(((FriendEntry)entries[i]).user);
         }

         // The friends screen lists them; the shop on show offers them to its gift box.
         GameScreen screen = GameApp.screens.getStack().top();
         if(screen instanceof FriendScreen) {
            ((FriendScreen)screen).setRanks(entries);
         } else if(screen instanceof MainScreen) {
            ((MainScreen)screen).setFriends(entries);
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public void handleProfileList(Packet packet) {
      GameScreen screen = GameApp.screens.getStack().top();
      if(screen instanceof ProfileScreen) {
         try {
            byte[] data = packet.getBytes();
            Streamable[] entries = GameUtil.decodeArray(data, UserProfile.class);
            ((ProfileScreen)screen).setProfiles(entries);
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

   }

   public void handleConnectFailed() {
      GameScreen screen = GameApp.screens.getStack().top();
      screen.dialog = GameCanvas.createDialog("Kết nối máy chủ thất bại", screen, "", "", "Đóng", "close");
      screen.loading = false;
   }

   public void handleAvatarImage(Packet packet) {
      try {
         DataInputStream stream = packet.getStream();
         int id = stream.readInt();
         stream.readInt();
         byte[] data = new byte[checkedSize(packet.getLength() - 8, packet.getLength())];
         stream.readFully(data);
         ByteArrayInputStream input = new ByteArrayInputStream(data);
         Image image = Image.createImage(new DataInputStream(input));
         if(id == GameSession.currentUser.getId()) {
            GameSession.avatarImage = image;
         }

         GameScreen screen = GameApp.screens.getStack().top();
         if(screen instanceof ChatScreen) {
            ((ChatScreen)screen).setImage(image, id);
            return;
         }

         if(screen instanceof MapScreen) {
            MapScreen.redraw();
            return;
         }

         if(screen instanceof PlayerListScreen || screen instanceof BetSelectScreen || screen instanceof GiftScreen || screen instanceof AvatarScreen) {
            ((ChatScreen)screen.getPreviousScreen()).setImage(image, id);
            return;
         }

         if(screen instanceof FriendScreen) {
            if(screen.getPreviousScreen() instanceof ChatScreen) {
               ((ChatScreen)screen.getPreviousScreen()).setImage(image, id);
            }

            ((FriendScreen)screen).setImage(image, id);
            return;
         }

         if(screen instanceof ProfileScreen) {
            ((ProfileScreen)screen).setImage(image, id);
            return;
         }

         if(screen instanceof AccountMenuScreen) {
            ((AccountMenuScreen)screen).setAvatar(image, id);
            return;
         }

         if(screen instanceof InviteScreen) {
            ((ChatScreen)screen.getPreviousScreen()).setImage(image, id);
            return;
         }

         if(!(screen instanceof ItemShopScreen) || !(screen.getPreviousScreen() instanceof PlayerListScreen)) {
            return;
         }

         ((ChatScreen)screen.getPreviousScreen().getPreviousScreen()).setImage(image, id);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleItemDetail(Packet packet) {
      try {
         byte[] data = packet.getBytes();
         Streamable entry = GameUtil.decode(data, SlotData.class);
         GameScreen screen;
         if((screen = GameApp.screens.getStack().top()).cardPanel != null) {
            screen.cardPanel.setCard((SlotData)entry);
         }

         if(screen instanceof MainScreen) {
            ((MainScreen)screen).setItemDetail((SlotData)entry);
            return;
         }

         if(!(screen instanceof AvatarScreen)) {
            return;
         }

         ((AvatarScreen)screen).setItemDetail((SlotData)entry);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void incrementNotifyCount() {
      GameScreen screen = GameApp.screens.getStack().top();
      if(screen instanceof ChatScreen) {
         ++((ChatScreen)screen).notifyCount;
      }

   }

   public void handleEmptyCheck() {
   }

   public void handleInvitePacket(Packet packet) {
      GameScreen screen = GameApp.screens.getStack().top();
      if(screen instanceof InviteScreen) {
         ((InviteScreen)screen).handlePacket(packet);
      }

   }

   public void handleTopUpInfo(Packet packet) {
      PaymentOption hintAccount = null;
      PaymentOption vipAccount = null;

      try {
         DataInputStream stream = packet.getStream();
         hintAccount = (PaymentOption)GameUtil.read(stream, PaymentOption.class);
         vipAccount = (PaymentOption)GameUtil.read(stream, PaymentOption.class);
      } catch (IOException e) {
         e.printStackTrace();
      }

      if(hintAccount != null && hintAccount.getAccount().length() > 0) {
         GameSession.topUpHint = (new StringBuffer()).append("B\u1ea1n c\u0169ng c\u00f3 th\u1ec3 g\u1eedi tin \n").append(hintAccount.getAccount()).append(" g\u1eedi \u0111\u1ebfn ").append(hintAccount.getBankName()).append(" \u0111\u1ec3 n\u1ea1p ti\u1ec1n. N\u1ebfu n\u1ea1p ti\u1ec1n khi t\u00e0i kho\u1ea3n ch\u01b0a k\u00edch ho\u1ea1t, t\u00e0i kho\u1ea3n t\u1ef1 \u0111\u1ed9ng \u0111\u01b0\u1ee3c k\u00edch ho\u1ea1t.").toString();
      }

      if(vipAccount != null) {
         GameSession.smsNumber = vipAccount.getBankName();
         GameSession.smsSyntax = vipAccount.getAccount();
         return;
      }

      GameSession.smsNumber = "5555";
      GameSession.smsSyntax = (new StringBuffer()).append("APP VIP ").append(GameSession.profile.ticket.getName()).toString();
   }

   public void handleInviteSent() {
      GameScreen screen = GameApp.screens.getStack().top();
      screen.dialog = GameCanvas.createDialog("Đã gửi lời mời", screen, "", "", "Đóng", "close");
   }

   public void handleInfoStrings(Packet packet) {
      try {
         DataInputStream stream = packet.getStream();
         String first = stream.readUTF();
         String second = stream.readUTF();
         GameScreen screen = GameApp.screens.getStack().top();
         if(screen.cardPanel != null) {
            CardDetailPanel panel = screen.cardPanel;
            panel.card_type_str = String.valueOf(first);
            panel.char_cost = String.valueOf(second);
         }

         if(screen instanceof ChatScreen) {
            ((ChatScreen)screen).setDetails(first, second);
         }

         if(screen instanceof FriendScreen) {
            ((FriendScreen)screen).setDetails(first, second);
         }

         if(screen instanceof ProfileScreen) {
            ((ProfileScreen)screen).setDetails(first, second);
         }

         if(screen instanceof AccountMenuScreen) {
            ((AccountMenuScreen)screen).setDetails(first, second);
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public void handleUserUpdate(Packet packet) {
      GameScreen screen = GameApp.screens.getStack().top();
      if(screen instanceof ChatScreen) {
         ChatMessage user = packet.getUser();
         ((ChatScreen)screen).updateUser(user);
      } else if(screen instanceof CityScreen) {
         ChatMessage user = packet.getUser();
         ((CityScreen)screen).refreshUser(user);
      } else {
         if(!(screen instanceof PlayerListScreen) && !(screen instanceof AvatarScreen)) {
            if(screen instanceof InviteScreen) {
               ChatMessage user = packet.getUser();
               ((ChatScreen)screen.getPreviousScreen()).updateUser(user);
            } else if(screen instanceof ItemShopScreen && screen.getPreviousScreen() instanceof PlayerListScreen) {
               ChatMessage user = packet.getUser();
               ((ChatScreen)screen.getPreviousScreen().getPreviousScreen()).updateUser(user);
            } else if(screen instanceof GameRoomScreen) {
               ChatMessage user = packet.getUser();
               ((GameRoomScreen)screen).refreshUser(user);
            }

            return;
         }

         ChatMessage user = packet.getUser();
         ((ChatScreen)screen.getPreviousScreen()).updateUser(user);
      }

   }

   public void handleFriendAccepted(Packet packet) {
      GameScreen screen = GameApp.screens.getStack().top();
      screen.dialog = GameCanvas.createDialog("Chúc mừng bạn và " + packet.getUser().getName() + " trở thành bạn của nhau ^^~", screen, "", "close", "Đóng", "close");
   }

   public void handleFriendRemoved(Packet packet) {
      if(packet.getUser().getId() != GameSession.currentUser.getId()) {
         GameScreen screen = GameApp.screens.getStack().top();
         screen.dialog = GameCanvas.createDialog(packet.getUser().getName() + " đã từ chối lời mời kết bạn của bạn T_T ", screen, "", "close", "Đóng", "close");
      }

   }

   public void handleBoardResult(Packet packet) {
      GameScreen screen = GameApp.screens.getStack().top();
      if(screen instanceof RoomScreen) {
         try {
            byte[] data = packet.getBytes();
            RoomPlayer result = (RoomPlayer)GameUtil.decode(data, RoomPlayer.class);
            ((RoomScreen)screen).updateSeatPlayer(result);
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

   }

   public void handleFriendBroken(Packet packet) {
      if(packet.getUser().getId() != GameSession.currentUser.getId()) {
         GameScreen screen = GameApp.screens.getStack().top();
         screen.dialog = GameCanvas.createDialog("Bạn và " + packet.getUser().getName() + " không còn là bạn của nhau nữa :( ", screen, "", "close", "Đóng", "close");
         Auth.leaveRoom();
      }

   }

   public void handlePasswordChanged() {
      try {
         GameScreen screen = GameApp.screens.getStack().top();
         screen.dialog = GameCanvas.createDialog("Thay đổi mật khẩu thành công", screen, "", "", "Đóng", "close");
         if(screen instanceof AccountInfoScreen) {
            ((AccountInfoScreen)screen).clearInputs();
         }

         screen.loading = false;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleUserInfo(Packet packet) {
      try {
         byte[] data = packet.getBytes();
         Stats stats = (Stats)GameUtil.decode(data, Stats.class);
         if(stats.getUserId() == GameSession.currentUser.getId()) {
            GameSession.myStats = stats;
            ShopData.playerFighter = new Fighter();
            ShopData.playerFighter.hp = stats.getHealthPoints();
         }

         if(GameApp.screens.getStack().top().cardPanel == null) {
            return;
         }

         CardDetailPanel panel = GameApp.screens.getStack().top().cardPanel;
         panel.stat_left = String.valueOf(stats.attackPower);
         panel.stat_mid = String.valueOf(stats.defensePower);
         panel.stat_right = String.valueOf(stats.speedPower);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public void handleAccountInfo(Packet packet) {
      try {
         byte[] data = packet.getBytes();
         PaymentOption account = (PaymentOption)GameUtil.decode(data, PaymentOption.class);
         GameScreen screen = GameApp.screens.getStack().top();
         if(!(screen instanceof HomeScreen)) {
            return;
         }

         ((HomeScreen)screen).showSendConfirm(account);
         ((HomeScreen)screen).recoveryMode = false;
         screen.loading = false;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleTableUpdate(Packet packet) {
      GameScreen screen = GameApp.screens.getStack().top();
      if(screen instanceof ChatScreen) {
         ((ChatScreen)screen).readUpdate(packet.getStream());
      }

   }

   public void handleTableState(Packet packet) {
      GameScreen screen = GameApp.screens.getStack().top();
      if(screen instanceof ChatScreen) {
         ((ChatScreen)screen).readState(packet.getStream());
      }

   }

   public void handleGiftPacket(Packet packet) {
      GameScreen screen = GameApp.screens.getStack().top();
      if(screen instanceof GiftScreen) {
         ((GiftScreen)screen).handlePacket(packet);
      }

   }

   public void handleRoomScore(Packet packet) {
      try {
         DataInputStream stream = packet.getStream();
         stream.readInt();
         int first = stream.readInt();
         int second = stream.readInt();
         GameScreen screen = GameApp.screens.getStack().top();
         if(!(screen instanceof DuelScreen)) {
            return;
         }

         ((DuelScreen)screen).onScore(first, packet.getUser().getId(), second);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleSmsText(Packet packet) {
      try {
         DataInputStream stream = packet.getStream();
         String text = stream.readUTF();
         GameScreen screen = GameApp.screens.getStack().top();
         if(!(screen instanceof ShopMenuScreen)) {
            return;
         }

         ((ShopMenuScreen)screen).setMessage(text);
      } catch (Exception e) {
      }
   }

   public void handleSellSuccess() {
      GameScreen screen = GameApp.screens.getStack().top();
      if(screen instanceof GameCallback && ((GameCallback)screen).inventory != null) {
         Auth.clearSession();
         screen.dialog = GameCanvas.createDialog("Bán vật phẩm thành công", screen, "", "", "Đóng", "close");
         screen.loading = false;
         ((GameCallback)screen).reloadItems();
      }

   }

   public void handleSellPrice(Packet packet) {
      try {
         GameScreen screen = GameApp.screens.getStack().top();
         if(!(screen instanceof GameCallback) || ((GameCallback)screen).inventory == null) {
            return;
         }

         DataInputStream stream = packet.getStream();
         int gold = stream.readInt();
         int coins = stream.readInt();
         ((GameCallback)screen).inventory.showSellConfirm(gold, coins);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void refreshAvatar() {
      GameScreen screen = GameApp.screens.getStack().top();
      if(screen instanceof AvatarScreen) {
         ((AvatarScreen)screen).refresh();
      }

   }

   public void handleCardList(Packet packet) {
      try {
         GameSession.cardOwner = packet.getUser();
         byte[] data = packet.getBytes();
         Streamable[] entries = GameUtil.decodeArray(data, CardInfo.class);
         GameScreen screen = GameApp.screens.getStack().top();
         CardInfo[] cards;
         if(screen instanceof CityScreen) {
            cards = new CardInfo[entries.length];

            for(int i = 0; i < cards.length; ++i) {
               cards[i] = (CardInfo)entries[i];
            }

            ((CityScreen)screen).setCards(cards, true);
         } else if(screen instanceof GameRoomScreen) {
            cards = new CardInfo[entries.length];

            for(int i = 0; i < cards.length; ++i) {
               cards[i] = (CardInfo)entries[i];
            }

            ((GameRoomScreen)screen).setCards(cards, true);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleVipExpire(Packet packet) {
      try {
         GameScreen screen = GameApp.screens.getStack().top();
         String date = packet.getStream().readUTF();
         screen.dialog = GameCanvas.createDialog((new StringBuffer()).append("T\u00e0i kho\u1ea3n VIP c\u1ee7a b\u1ea1n s\u1ebd h\u1ebft h\u1ea1n v\u00e0o ").append(date).toString(), screen, "", "", "\u0110\u00f3ng", "close");
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleCardUpdate(Packet packet) {
      try {
         byte[] data = packet.getBytes();
         Streamable entry = GameUtil.decode(data, CardInfo.class);
         GameScreen screen = GameApp.screens.getStack().top();
         CardInfo[] cards;
         if(screen instanceof CityScreen) {
            cards = new CardInfo[]{(CardInfo)entry};
            ((CityScreen)screen).setCards(cards, false);
         } else if(screen instanceof GameRoomScreen) {
            cards = new CardInfo[]{(CardInfo)entry};
            ((GameRoomScreen)screen).setCards(cards, false);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleItemImage(Packet packet) {
      try {
         DataInputStream stream = packet.getStream();
         int id = stream.readInt();
         stream.readInt();
         stream.readInt();
         stream.readInt();
         stream.readInt();
         byte[] data = new byte[checkedSize(packet.getLength() - 20, packet.getLength())];
         stream.readFully(data);
         ByteArrayInputStream input = new ByteArrayInputStream(data);
         Image image = Image.createImage(new DataInputStream(input));
         GameScreen screen = GameApp.screens.getStack().top();
         if(screen instanceof GameCallback) {
            ((GameCallback)screen).onImage(image, id);
            return;
         }

         if(screen instanceof GameRoomScreen) {
            ((GameRoomScreen)screen).onImage(image, id);
            return;
         }

         if(!(screen instanceof MainScreen)) {
            return;
         }

         ((MainScreen)screen).onImage(image, id);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public void handleRaceItems(Packet packet) {
      try {
         GameScreen screen = GameApp.screens.getStack().top();
         if(screen instanceof RaceScreen) {
            byte[] data = packet.getBytes();
            Streamable[] entries = GameUtil.decodeArray(data, RaceItem.class);
            RaceItem[] items = new RaceItem[entries.length];

            for(int i = 0; i < items.length; ++i) {
               items[i] = (RaceItem)entries[i];
               int itemId = items[i].id;

               try {
                  ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                  DataOutputStream out = new DataOutputStream(buffer);
                  out.writeInt(itemId);
                  out.writeInt(0);
                  ServerConnection.connect(false).sendRequest(1077, buffer.toByteArray(), GameSession.currentUser, null);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }

            ((RaceScreen)screen).setRows(items);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleRaceImages(Packet packet) {
      try {
         GameScreen screen = GameApp.screens.getStack().top();
         if(screen instanceof RaceScreen) {
            DataInputStream stream = packet.getStream();
            int id = stream.readInt();
            stream.readInt();
            int count = checkedSize(stream.readInt(), packet.getLength() / 4);
            Image[] images = new Image[count];

            for(int i = 0; i < count; ++i) {
               byte[] data = new byte[checkedSize(stream.readInt(), packet.getLength())];
               stream.readFully(data);
               images[i] = Image.createImage(new ByteArrayInputStream(data));
            }

            ((RaceScreen)screen).setImages(images, id);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleRaceStats(Packet packet) {
      try {
         GameScreen screen = GameApp.screens.getStack().top();
         if(!(screen instanceof RaceScreen)) {
            return;
         }

         byte[] data = packet.getBytes();
         RaceStats stats = (RaceStats)GameUtil.decode(data, RaceStats.class);
         ((RaceScreen)screen).onStats(stats.index, stats.hits, stats.misses, stats.combo, stats.accuracy);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleRaceReset() {
      try {
         GameScreen screen = GameApp.screens.getStack().top();
         if(!(screen instanceof RaceScreen)) {
            return;
         }

         ((RaceScreen)screen).onReset();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleRaceRefresh() {
      try {
         GameScreen screen = GameApp.screens.getStack().top();
         if(!(screen instanceof RaceScreen)) {
            return;
         }

         ((RaceScreen)screen).onRefresh();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleRaceIndexes(Packet packet) {
      try {
         GameScreen screen = GameApp.screens.getStack().top();
         if(!(screen instanceof RaceScreen)) {
            return;
         }

         DataInputStream stream = packet.getStream();
         int[] indexes = GameUtil.readIntArray(stream);
         ((RaceScreen)screen).setIndexes(indexes);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleRaceClear() {
      GameScreen screen = GameApp.screens.getStack().top();
      if(screen instanceof RaceScreen) {
         ((RaceScreen)screen).onClear();
      }

   }

   public void handleBid(Packet packet) {
      try {
         DataInputStream stream = packet.getStream();
         int userId = packet.getUser().getId();
         int hand = stream.readInt();
         int stakeItemId = stream.readInt();
         int round = stream.readInt();
         GameScreen screen = GameApp.screens.getStack().top();
         if(screen instanceof CityScreen) {
            ((CityScreen)screen).onBid(userId, hand, stakeItemId, round);
         } else if(screen instanceof GameRoomScreen) {
            ((GameRoomScreen)screen).onBid(userId, hand, stakeItemId, round);
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public void handleRaceRaw(Packet packet) {
      try {
         GameScreen screen = GameApp.screens.getStack().top();
         if(!(screen instanceof RaceScreen)) {
            return;
         }

         RaceScreen race = (RaceScreen)screen;
         byte[] data = packet.getBytes();
         ByteArrayInputStream input = new ByteArrayInputStream(data);
         race.setRaw(GameUtil.readIntArray(new DataInputStream(input)));
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleAlbumList(Packet packet) {
      try {
         GameScreen screen = GameApp.screens.getStack().top();
         if(!(screen instanceof AlbumScreen)) {
            return;
         }

         byte[] data = packet.getBytes();
         Streamable[] entries = GameUtil.decodeArray(data, AlbumItem.class);
         ((AlbumScreen)screen).setItems(entries);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleAlbumImages(Packet packet) {
      try {
         GameScreen screen = GameApp.screens.getStack().top();
         if(screen instanceof AlbumScreen) {
            DataInputStream stream = packet.getStream();
            String name = stream.readUTF();
            int count = checkedSize(stream.readInt(), packet.getLength() / 4);
            Image[] images = new Image[count];

            for(int i = 0; i < count; ++i) {
               byte[] data = new byte[checkedSize(stream.readInt(), packet.getLength())];
               stream.readFully(data);
               images[i] = Image.createImage(new ByteArrayInputStream(data));
            }

            ((AlbumScreen)screen).setImages(name, images);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleNetChange(Packet packet) {
      try {
         DataInputStream stream = packet.getStream();
         int stakeItemId = stream.readInt();
         ChatMessage user = packet.getUser();
         GameScreen screen = GameApp.screens.getStack().top();
         if(screen instanceof GameRoomScreen || screen instanceof CityScreen) {
            if(!((GameCallback)screen).isPlaying && !((GameCallback)screen).isSpectating && !((GameCallback)screen).isBusy) {
               if(screen instanceof CityScreen && screen.overlay != null) {
                  Auth.sendReply(packet.getUser(), stakeItemId, -1);
               } else {
                  ((GameCallback)screen).onRequest(stakeItemId, user);
               }
            } else {
               Auth.sendReply(packet.getUser(), stakeItemId, -1);
            }
         } else {
            Auth.sendReply(packet.getUser(), stakeItemId, -1);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleHeaderInfo(Packet packet) {
      try {
         byte[] data = packet.getBytes();
         HeaderInfo info = (HeaderInfo)GameUtil.decode(data, HeaderInfo.class);
         GameScreen screen = GameApp.screens.getStack().top();
         if(!(screen instanceof CityScreen) && !(screen instanceof GameRoomScreen)) {
            return;
         }

         ((GameCallback)screen).onHeaderInfo(info);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleTopUpOptions(Packet packet) {
      try {
         byte[] data = packet.getBytes();
         Streamable[] entries = GameUtil.decodeArray(data, PlayerInfo.class);
         GameScreen screen = GameApp.screens.getStack().top();
         if(!(screen instanceof TopUpMenu)) {
            return;
         }

         ((TopUpMenu)screen).setData(entries);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleJoinRequests(Packet packet) {
      try {
         byte[] data = packet.getBytes();
         Streamable[] entries = GameUtil.decodeArray(data, PendingRequest.class);
         GameScreen screen = GameApp.screens.getStack().top();
         if(!(screen instanceof GroupScreen)) {
            return;
         }

         ((GroupScreen)screen).setRequests(entries);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void refreshList() {
      GameScreen screen = GameApp.screens.getStack().top();
      if(screen instanceof GroupScreen) {
         ((GroupScreen)screen).refreshList();
      }

   }

   public void handleGroupInfo(Packet packet) {
      try {
         byte[] data = packet.getBytes();
         Streamable info = GameUtil.decode(data, GroupInfo.class);
         GameScreen screen = GameApp.screens.getStack().top();
         if(!(screen instanceof GroupScreen)) {
            return;
         }

         ((GroupScreen)screen).setInfo(info);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleGroupQuit() {
      try {
         GameScreen screen = GameApp.screens.getStack().top();
         if(!(screen instanceof GroupScreen)) {
            return;
         }

         ((GroupScreen)screen).onQuit();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleMemberRequests(Packet packet) {
      GameScreen screen = GameApp.screens.getStack().top();
      if(screen instanceof AccountMenuScreen) {
         try {
            byte[] data = packet.getBytes();
            Streamable[] entries = GameUtil.decodeArray(data, PendingRequest.class);
            ((AccountMenuScreen)screen).setRequestEntries(entries);
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

   }

   public void handleBindResult(Packet packet) {
      try {
         byte[] data = packet.getBytes();
         Streamable request = GameUtil.decode(data, PendingRequest.class);
         GameScreen screen = GameApp.screens.getStack().top();
         if(!(screen instanceof GroupScreen)) {
            return;
         }

         screen.loading = false;
         ((GroupScreen)screen).onBindResult(request);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleGroupGiftSent() {
      GameScreen screen = GameApp.screens.getStack().top();
      screen.dialog = GameCanvas.createDialog("Phát quà cho toàn nhóm thành công!", screen, "", "", "Đóng", "close");
      if(screen instanceof GroupScreen) {
         ((GroupScreen)screen).onPrizeSent();
      }

   }

   public void handleMembersChanged() {
      GameScreen screen = GameApp.screens.getStack().top();
      if(screen instanceof GroupScreen) {
         ((GroupScreen)screen).onRefreshMembers();
      }

   }

   public void handleServerList(Packet packet) {
      try {
         byte[] data = packet.getBytes();
         Streamable[] entries = GameUtil.decodeArray(data, RoomEntry.class);
         GameScreen screen = GameApp.screens.getStack().top();
         if(!(screen instanceof ListScreen)) {
            return;
         }

         ((ListScreen)screen).setItems(entries);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void openAlbum() {
      GameApp.screens.getStack().push(new AlbumScreen());
   }

   public void reloadMembers() {
      GameScreen screen = GameApp.screens.getStack().top();
      if(screen instanceof AccountMenuScreen) {
         try {
            ((AccountMenuScreen)screen).requestPendingList();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   public void handleGroupUpdate() {
      try {
         GameScreen screen = GameApp.screens.getStack().top();
         if(!(screen instanceof GroupScreen)) {
            return;
         }

         ((GroupScreen)screen).onGroupUpdate();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleScoreUpdate(Packet packet) {
      try {
         GameScreen screen = GameApp.screens.getStack().top();
         if(screen instanceof BeatGameScreen) {
            DataInputStream stream = packet.getStream();
            stream.readInt();
            int first = stream.readInt();
            int second = stream.readInt();
            int third = stream.readInt();
            stream.readInt();
            ((BeatGameScreen)screen).onScore(packet.getUser().getId(), first, third, second);
            return;
         }

         if(!(screen instanceof ScoreScreen)) {
            return;
         }

         DataInputStream stream = packet.getStream();
         stream.readInt();
         int first = stream.readInt();
         int second = stream.readInt();
         int third = stream.readInt();
         stream.readInt();
         ((ScoreScreen)screen).addScore(packet.getUser().getId(), first, third, second);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleGiftSent() {
      GameScreen screen = GameApp.screens.getStack().top();
      screen.dialog = GameCanvas.createDialog("Tặng quà thành công", screen, "", "", "Đóng", "close");
   }

   public void handleScoreSingle(Packet packet) {
      try {
         GameScreen screen = GameApp.screens.getStack().top();
         if(screen instanceof BeatGameScreen) {
            DataInputStream stream = packet.getStream();
            int mark = stream.readInt();
            ((BeatGameScreen)screen).markSlot(packet.getUser().getId(), mark);
            return;
         }

         if(!(screen instanceof ScoreScreen)) {
            return;
         }

         DataInputStream stream = packet.getStream();
         int mark = stream.readInt();
         ((ScoreScreen)screen).setSlotFlag(packet.getUser().getId(), mark);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleChallengeStart(Packet packet) {
      try {
         if(!(GameApp.screens.getStack().top() instanceof TownMapScreen)) {
            return;
         }

         byte[] data = packet.getBytes();
         ChallengeInfo info = (ChallengeInfo)GameUtil.decode(data, ChallengeInfo.class);
         ChallengeScreen challenge = new ChallengeScreen();
         challenge.init(info);
         GameApp.screens.getStack().push(challenge);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public void handleChallengeMove(Packet packet) {
      try {
         GameScreen screen = GameApp.screens.getStack().top();
         if(!(screen instanceof ChallengeScreen)) {
            return;
         }

         ChatMessage user = packet.getUser();
         DataInputStream stream = packet.getStream();
         int first = stream.readInt();
         int second = stream.readInt();
         stream.readInt();
         int fourth = stream.readInt();
         ((ChallengeScreen)screen).board.receiveAction(user, first, second, fourth, stream);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleChallengeResult(Packet packet) {
      try {
         GameScreen screen = GameApp.screens.getStack().top();
         if(!(screen instanceof ChallengeScreen)) {
            return;
         }

         DataInputStream stream = packet.getStream();
         ChatMessage user = packet.getUser();
         int skill = stream.readInt();
         MoveInfo move = (MoveInfo)GameUtil.read(stream, MoveInfo.class);
         ((ChallengeScreen)screen).board.handleRoundStart(user, skill, move);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleChallengeText(Packet packet) {
      try {
         GameScreen screen = GameApp.screens.getStack().top();
         if(!(screen instanceof ChallengeScreen)) {
            return;
         }

         byte[] data = packet.getBytes();
         ChallengeInfo info = (ChallengeInfo)GameUtil.decode(data, ChallengeInfo.class);
         ((ChallengeScreen)screen).board.showText(info.text);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleTownBackground(Packet packet) {
      try {
         if(!(GameApp.screens.getStack().top() instanceof TownMapScreen)) {
            return;
         }

         Image image = Image.createImage(packet.getStream());
         ((TownMapScreen)GameApp.screens.getStack().top()).setBackground(image);
         Storage.getInstance().save(packet.getStream(), "bjbg" + ShopData.stage);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleTownMessage(Packet packet) {
      try {
         GameScreen screen = GameApp.screens.getStack().top();
         if(!(screen instanceof TownMapScreen)) {
            return;
         }

         ((TownMapScreen)screen).loadMap(packet);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleGiftList(Packet packet) {
      GameScreen screen;
      if((screen = GameApp.screens.getStack().top()) instanceof GiftScreen) {
         ((GiftScreen)screen).handlePacket(packet);
      }

   }

   public void handleUnitList(Packet packet) {
      try {
         byte[] data = packet.getBytes();
         Streamable[] entries = GameUtil.decodeArray(data, UnitInfo.class);
         UnitInfo[] units = new UnitInfo[entries.length];

         for(int i = 0; i < units.length; ++i) {
            units[i] = (UnitInfo)entries[i];
         }

         GameScreen screen;
         if(!((screen = GameApp.screens.getStack().top()) instanceof BetSelectScreen)) {
            return;
         }

         ((BetSelectScreen)screen).setData(units);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public void handleTableReset() {
      GameScreen screen = GameApp.screens.getStack().top();
      if(screen instanceof ChatScreen) {
         ((ChatScreen)screen).resetTable();
      }

   }

   public void handleCloseAll() {
      Auth.clearSession();
   }

   public void handleNetworkMessage(Packet packet) {
      GameScreen screen = GameApp.screens.getStack().top();
      if(screen instanceof GameRoomScreen || screen instanceof CityScreen) {
         ((GameCallback)screen).onWhisper(packet.getUser(), packet.getSecondUser());
      }

   }

   public void handleOverlayData(Packet packet) {
      try {
         GameScreen screen;
         (screen = GameApp.screens.getStack().top()).overlay = new OverlayPanel();
         screen.overlay.handlePacket(packet);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleOverlayForward(Packet packet) {
      GameScreen screen;
      if((screen = GameApp.screens.getStack().top()).overlay != null) {
         screen.overlay.handlePacket(packet);
      }

   }

   public void handleGameState(Packet packet) {
      try {
         byte[] data = packet.getBytes();
         GameUtil.decode(data, GameState.class);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleUpgradeItem(Packet packet) {
      try {
         DataInputStream stream = packet.getStream();
         int upgradedId = stream.readInt();
         Item item = (Item)GameUtil.read(stream, Item.class);
         GameScreen screen;
         InventoryDialog inventory;
         UpgradeCard card;
         if(!((screen = GameApp.screens.getStack().top()) instanceof UpgradeMenuScreen) || (inventory = ((UpgradeMenuScreen)screen).inventory) == null || (card = inventory.upgradeCard) == null || card.itemId != item.id) {
            return;
         }

         card.applyItem(item, upgradedId);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void handleMapOptions(Packet packet) {
      try {
         DataInputStream stream = packet.getStream();
         boolean enabled = stream.readInt() == 1;
         Streamable[] entries = GameUtil.readArray(stream, MapOption.class);
         MapOption[] options = new MapOption[entries.length];

         for(int i = 0; i < entries.length; ++i) {
            options[i] = (MapOption)entries[i];
         }

         GameScreen screen;
         if(!((screen = GameApp.screens.getStack().top()) instanceof MapScreen)) {
            return;
         }

         ((MapScreen)screen).showPlaces(enabled, options);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   private static int checkedSize(int size, int limit) throws IOException {
      if(size < 0 || size > limit) {
         throw new IOException("Invalid size: " + size);
      }

      return size;
   }

   public void handleTransferDone() {
      GameApp.screens.getStack().top().handleKey(-64);
      GameApp.screens.getStack().top().dialog = GameCanvas.createDialog("Chuyển thành công", GameApp.screens.getStack().top(), "", "", "Đóng", "close");
   }

   // Someone asks the player in the street to be friends; the one who asked gets it back with
   // the own user, as word that the request went out.
   public void handleFriendRequest(Packet packet) {
      GameScreen screen = GameApp.screens.getStack().top();
      if(screen instanceof CityScreen) {
         ((CityScreen)screen).showFriendRequest(packet.getUser());
      }

   }

   /** The songs a table can play, the reply to requests 1053 and 1084. */
   public void handleSongList(Packet packet) {
      GameScreen screen = GameApp.screens.getStack().top();
      if(screen instanceof SongSelectScreen) {
         ((SongSelectScreen)screen).onResponse(packet);
      }

   }
}
