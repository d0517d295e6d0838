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
    private static final Object[] NONE = new Object[0];

    /**
     * Sends request id from first about second. The payload is the fields in order: an Integer as
     * an int, a Boolean, a Float, a String as UTF, an int[] as its length and each int, a byte[]
     * as it is. With no fields it is two zero bytes.
     */
    private static void send(int id, ChatMessage first, ChatMessage second, Object[] fields) {
        try {
            byte[] data = new byte[2];
            if (fields.length > 0) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                for (int i = 0; i < fields.length; i++) {
                    Object field = fields[i];
                    if (field instanceof Integer) {
                        out.writeInt(((Integer) field).intValue());
                    } else if (field instanceof Boolean) {
                        out.writeBoolean(((Boolean) field).booleanValue());
                    } else if (field instanceof Float) {
                        out.writeFloat(((Float) field).floatValue());
                    } else if (field instanceof String) {
                        out.writeUTF((String) field);
                    } else if (field instanceof int[]) {
                        int[] values = (int[]) field;
                        out.writeInt(values.length);
                        for (int j = 0; j < values.length; j++) {
                            out.writeInt(values[j]);
                        }
                    } else {
                        out.write((byte[]) field);
                    }
                }
                data = bytes.toByteArray();
            }
            ServerConnection.connect(false).sendRequest(id, data, first, second);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Sends request id from the own user about the given one. */
    private static void send(int id, ChatMessage about, Object[] fields) {
        send(id, GameSession.currentUser, about, fields);
    }

    private static void sendText(String text, ChatMessage to) {
        try {
            ServerConnection.connect(false).sendTextRequest(2, text, GameSession.currentUser, to);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Account

    public static synchronized void login() {
        send(11, null, new Object[] {GameSession.username, GameSession.password});
    }

    public static synchronized void sendRegister(String id, String password, String email, String phone, int gender) {
        send(12, null, new Object[] {id, password, email, phone, gender});
    }

    public static synchronized void recoverPassword(String forumId) {
        send(13, null, new Object[] {forumId});
    }

    public static synchronized void activate() {
        send(14, null, NONE);
    }

    public static synchronized void logout() {
        send(15, null, NONE);
    }

    public static synchronized void clearSession() {
        send(16, null, NONE);
    }

    public static synchronized void saveProfile(UserProfile profile) {
        try {
            send(17, null, new Object[] {Serializer.toBytes(profile), profile.gender});
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void requestUserInfo(ChatMessage user) {
        send(20, user, NONE);
    }

    public static synchronized void submitCard(String provider, String code, String serial) {
        send(21, null, new Object[] {provider, code, serial});
    }

    // Rooms, tables and chat

    public static synchronized void enterRoom(String room) {
        send(30, null, new Object[] {room});
    }

    public static synchronized void resumeRoom(String room) {
        send(31, null, new Object[] {room});
    }

    public static synchronized void leaveRoom() {
        send(32, null, NONE);
    }

    public static synchronized void leaveScreen() {
        send(33, null, NONE);
    }

    public static synchronized void joinTable(ChatMessage table, ChatMessage user) {
        send(34, user, table, NONE);
    }

    public static synchronized void leaveTable(ChatMessage table, ChatMessage user) {
        send(35, user, table, NONE);
    }

    public static synchronized void startChat(ChatMessage user) {
        send(36, user, null, NONE);
    }

    public static synchronized void sendChat(ChatMessage room, String text) {
        sendText(text, room);
    }

    public static synchronized void sendEmote(ChatMessage to, String text) {
        sendText(text, to);
    }

    public static synchronized void setMode(int mode, int value) {
        send(37, null, new Object[] {mode, value});
    }

    public static synchronized void refreshMenu() {
        send(38, null, NONE);
    }

    public static synchronized void openChatWith(int userId) {
        send(39, null, new Object[] {userId});
    }

    public static synchronized void selectSong(int song, int room, String roomKey, ChatMessage table) {
        send(40, table, new Object[] {song, room, roomKey});
    }

    public static synchronized void sendReply(ChatMessage user, int value, int answer) {
        send(41, user, new Object[] {value, answer});
    }

    // Friends

    public static synchronized void acceptFriend(ChatMessage user) {
        send(50, user, NONE);
    }

    public static synchronized void rejectFriend(ChatMessage user) {
        send(51, user, NONE);
    }

    /** Asks user to be a friend. */
    public static synchronized void requestFriend(ChatMessage user) {
        send(52, user, NONE);
    }

    public static synchronized void requestFriendList() {
        send(53, null, NONE);
    }

    /** Throws a brick at user. */
    public static synchronized void throwBrick(ChatMessage user) {
        send(54, user, NONE);
    }

    public static synchronized void giveItem(ChatMessage user, int itemId, int choice) {
        send(55, user, new Object[] {itemId, choice});
    }

    public static synchronized void bindSession(ChatMessage user) {
        send(56, user, NONE);
    }

    public static synchronized void bindProfile(ChatMessage user) {
        send(57, user, NONE);
    }

    // Items and cards

    public static synchronized void buyItem(int itemId) {
        send(60, null, new Object[] {itemId});
    }

    public static synchronized void sellItem(int itemId) {
        send(61, null, new Object[] {itemId});
    }

    public static synchronized void useItem(int itemId) {
        send(62, null, new Object[] {itemId});
    }

    public static synchronized void unequip(int itemId) {
        send(63, null, new Object[] {itemId});
    }

    public static synchronized void upgradeItem(int itemId, boolean again) {
        send(64, null, new Object[] {itemId, again});
    }

    public static synchronized void requestUpgrade(int mode, int itemId) {
        send(65, null, new Object[] {mode, itemId});
    }

    public static synchronized void requestPending(int action) {
        send(66, null, new Object[] {action});
    }

    public static synchronized void prepareCard(ChatMessage user) {
        send(67, user, NONE);
    }

    public static synchronized void prepareSlots(ChatMessage user) {
        send(68, user, NONE);
    }

    public static synchronized void prepareDetail(ChatMessage user) {
        send(69, user, NONE);
    }

    public static synchronized void refreshSeat(ChatMessage user) {
        send(70, user, NONE);
    }

    public static synchronized void requestImage(int imageId, int width, int height) {
        send(72, null, new Object[] {imageId, width, height});
    }

    public static synchronized void submit(int stage, int[] slots, float rate, int score, int bonus) {
        send(73, null, new Object[] {stage, slots, rate, score, bonus});
    }

    public static synchronized void setItemLevel(int typeId, int level) {
        send(74, null, new Object[] {typeId, level});
    }

    /** Chooses the bet unit of a table. */
    public static synchronized void selectUnit(int unitId, ChatMessage table) {
        send(75, table, new Object[] {unitId});
    }

    // The lists of a table's screens, about the table

    /** The gifts that can be sent from the table (answered by the gift list, 100). */
    public static synchronized void requestGifts(ChatMessage table) {
        send(76, table, NONE);
    }

    /** The players who can be invited to the table (answered by 41). */
    public static synchronized void requestInvites(ChatMessage table) {
        send(77, table, NONE);
    }

    /** What the table's shop offers (answered by 26). */
    public static synchronized void requestShopItems(ChatMessage table) {
        send(78, table, NONE);
    }
}
