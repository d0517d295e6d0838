package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import core.Serializer;

/**
 * The requests the screens send, each under its own id. The own user goes first in a request's
 * user slots, the user or table it is about second; other arguments make up the payload, ints and
 * strings in argument order.
 */
public final class Auth {

    private static ByteArrayOutputStream bytes;
    private static DataOutputStream out;

    /** Starts a payload; write to out, then send. */
    private static DataOutputStream payload() {
        bytes = new ByteArrayOutputStream();
        out = new DataOutputStream(bytes);
        return out;
    }

    private static synchronized void send(int id, ChatMessage about) {
        try {
            byte[] data = bytes != null ? bytes.toByteArray() : new byte[2];
            bytes = null;
            ServerConnection.connect(false).sendRequest(id, data, GameSession.currentUser, about);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static synchronized void send(int id) {
        send(id, null);
    }

    private static synchronized void sendText(String text, ChatMessage to) {
        try {
            ServerConnection.connect(false).sendTextRequest(2, text, GameSession.currentUser, to);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Account

    public static synchronized void login() {
        try {
            payload().writeUTF(GameSession.username);
            out.writeUTF(GameSession.password);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(11);
    }

    public static synchronized void sendRegister(String id, String password, String email, String phone, int gender) {
        try {
            payload().writeUTF(id);
            out.writeUTF(password);
            out.writeUTF(email);
            out.writeUTF(phone);
            out.writeInt(gender);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(12);
    }

    public static synchronized void recoverPassword(String forumId) {
        try {
            payload().writeUTF(forumId);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(13);
    }

    public static synchronized void activate() {
        send(14);
    }

    public static synchronized void logout() {
        send(15);
    }

    public static synchronized void clearSession() {
        send(16);
    }

    public static synchronized void saveProfile(ew profile) {
        try {
            payload().write(Serializer.toBytes(profile));
            out.writeInt(profile.gender);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(17);
    }

    public static synchronized void requestUserInfo(ChatMessage user) {
        send(20, user);
    }

    public static synchronized void submitCard(String provider, String code, String serial) {
        try {
            payload().writeUTF(provider);
            out.writeUTF(code);
            out.writeUTF(serial);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(21);
    }

    // Rooms, tables and chat

    public static synchronized void enterRoom(String room) {
        try {
            payload().writeUTF(room);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(30);
    }

    public static synchronized void resumeRoom(String room) {
        try {
            payload().writeUTF(room);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(31);
    }

    public static synchronized void leaveRoom() {
        send(32);
    }

    public static synchronized void leaveScreen() {
        send(33);
    }

    public static synchronized void joinTable(ChatMessage table, ChatMessage user) {
        try {
            ServerConnection.connect(false).sendRequest(34, new byte[2], user, table);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void leaveTable(ChatMessage table, ChatMessage user) {
        try {
            ServerConnection.connect(false).sendRequest(35, new byte[2], user, table);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void startChat(ChatMessage user) {
        try {
            ServerConnection.connect(false).sendRequest(36, new byte[2], user, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void sendChat(ChatMessage room, String text) {
        sendText(text, room);
    }

    public static synchronized void sendEmote(ChatMessage to, String text) {
        sendText(text, to);
    }

    public static synchronized void setMode(int mode, int value) {
        try {
            payload().writeInt(mode);
            out.writeInt(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(37);
    }

    public static synchronized void refreshMenu() {
        send(38);
    }

    public static synchronized void openChatWith(int userId) {
        try {
            payload().writeInt(userId);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(39);
    }

    public static synchronized void selectSong(int song, int room, String roomKey, ChatMessage table) {
        try {
            payload().writeInt(song);
            out.writeInt(room);
            out.writeUTF(roomKey);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(40, table);
    }

    public static synchronized void sendReply(ChatMessage user, int value, int answer) {
        try {
            payload().writeInt(value);
            out.writeInt(answer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(41, user);
    }

    // Friends

    public static synchronized void acceptFriend(ChatMessage user) {
        send(50, user);
    }

    public static synchronized void rejectFriend(ChatMessage user) {
        send(51, user);
    }

    /** Asks user to be a friend. */
    public static synchronized void removeFriend(ChatMessage user) {
        send(52, user);
    }

    public static synchronized void requestFriendList() {
        send(53);
    }

    /** Throws a brick at user. */
    public static synchronized void gift(ChatMessage user) {
        send(54, user);
    }

    public static synchronized void giveItem(ChatMessage user, int itemId, int choice) {
        try {
            payload().writeInt(itemId);
            out.writeInt(choice);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(55, user);
    }

    public static synchronized void bindSession(ChatMessage user) {
        send(56, user);
    }

    public static synchronized void bindProfile(ChatMessage user) {
        send(57, user);
    }

    // Items and cards

    public static synchronized void buyItem(int itemId) {
        try {
            payload().writeInt(itemId);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(60);
    }

    public static synchronized void sellItem(int itemId) {
        try {
            payload().writeInt(itemId);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(61);
    }

    public static synchronized void useItem(int itemId) {
        try {
            payload().writeInt(itemId);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(62);
    }

    public static synchronized void unequip(int itemId) {
        try {
            payload().writeInt(itemId);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(63);
    }

    public static synchronized void upgradeItem(int itemId, boolean again) {
        try {
            payload().writeInt(itemId);
            out.writeBoolean(again);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(64);
    }

    public static synchronized void requestUpgrade(int mode, int itemId) {
        try {
            payload().writeInt(mode);
            out.writeInt(itemId);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(65);
    }

    public static synchronized void requestPending(int action) {
        try {
            payload().writeInt(action);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(66);
    }

    public static synchronized void prepareCard(ChatMessage user) {
        send(67, user);
    }

    public static synchronized void prepareSlots(ChatMessage user) {
        send(68, user);
    }

    public static synchronized void prepareDetail(ChatMessage user) {
        send(69, user);
    }

    public static synchronized void refreshSeat(ChatMessage user) {
        send(70, user);
    }

    public static synchronized void requestImage(int imageId, int width, int height) {
        try {
            payload().writeInt(imageId);
            out.writeInt(width);
            out.writeInt(height);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(72);
    }

    public static synchronized void submit(int stage, int[] slots, float rate, int score, int flag) {
        try {
            payload().writeInt(stage);
            out.writeInt(slots.length);
            for (int i = 0; i < slots.length; i++) {
                out.writeInt(slots[i]);
            }
            out.writeFloat(rate);
            out.writeInt(score);
            out.writeInt(flag);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(73);
    }

    public static synchronized void setItemLevel(int typeId, int level) {
        try {
            payload().writeInt(typeId);
            out.writeInt(level);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(74);
    }

    /** Chooses the bet unit of a table. */
    public static synchronized void selectUnit(int unitId, ChatMessage table) {
        try {
            payload().writeInt(unitId);
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(75, table);
    }
}
