package unnamed;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Image;

import core.GameApp;
import core.GameCanvas;
import core.GameScreen;

/**
 * The state of the session that every screen shares: the account, the connection, the own user
 * and profile, the table and chat, the avatar, and texts the server sends.
 */
public final class GameSession {
    public static final int FONT_SPACING = 1;
    public static final int CHAR_SPACING = 1;
    public static final int PLAYER_SIDE = 1;

    // Login
    public static String username;
    public static String password;
    public static String recoveryId;
    public static boolean pendingLogin;
    public static boolean guest;

    // Connection: 0 while not connected
    public static int connectionState;
    public static boolean disconnected;
    public static int token;
    public static int userId;
    public static int retries;
    public static byte[] keyBytes;
    public static byte[] ivBytes;
    public static int keyIndex;
    public static boolean encrypted;

    // Own user
    public static ChatMessage currentUser;
    public static UserProfile profile;
    public static boolean profileLoaded;
    public static Stats myStats;
    public static int status;
    public static int gold;
    public static int gems;
    public static int score;
    public static String scoreText;
    public static String timeText;
    public static Image avatarImage;

    // Chat, room and table
    public static ChatPanel chatPanel;
    public static ChatMessage host;
    public static ChatMessage tableUser;
    public static ChatMessage cardOwner;
    public static ChatMessage partner;
    public static ChatMessage pendingFriend;
    public static String lastRoom;
    public static String gameCode;
    public static final Vector dialogs = new Vector();
    public static boolean needRefresh;
    public static byte[][] dataParts = new byte[5][];
    public static int partIndex;
    public static boolean lightsOn;

    // Avatar and equipment
    public static Player player = new Player();
    public static int characterType;
    public static boolean equipmentChanged;
    public static SpriteFrame primaryDefaultShirt;
    public static SpriteFrame primaryDefaultPants;
    public static SpriteFrame secondaryDefaultShirt;
    public static SpriteFrame secondaryDefaultPants;
    public static Image playerImage;
    public static int opponentAvatar;
    public static int opponentAltAvatar;
    public static int opponentMaxHp;

    // Texts, URLs and SMS
    public static String updateUrl;
    public static String welcomeMessage;
    public static String smsNumber;
    public static String smsSyntax;
    public static String topUpHint;

    /**
     * The player's worn shirt and pants, from the worn outfit, are the default ones: a shirt or
     * pants tried on in place of a set comes with the default other half. A part not worn gives an
     * empty default (item 0).
     */
    public static void setDefaultOutfit(SlotData worn) {
        primaryDefaultShirt = secondaryDefaultShirt = toFrame(worn.legLeft);
        primaryDefaultPants = secondaryDefaultPants = toFrame(worn.legRight);
    }

    private static SpriteFrame toFrame(SlotPart part) {
        SpriteFrame frame = new SpriteFrame();
        if (part != null) {
            frame.itemId = part.id;
            frame.offsetX = part.x;
            frame.offsetY = part.y;
        }
        return frame;
    }

    /**
     * Sends text by SMS to number through the phone, then tells the owner screen okMessage, or that
     * the phone could not send it.
     */
    public static void sendSms(String text, String number, GameScreen owner, String okMessage) {
        String message = okMessage;
        try {
            GameApp.instance.getMidlet().platformRequest("sms:" + number + "?body=" + text);
        } catch (ConnectionNotFoundException e) {
            message = "Không gửi được tin nhắn";
        }
        owner.loading = false;
        owner.dialog = GameCanvas.createDialog(message, owner, "", "", "Đóng", "close");
    }

    /** Opens url (a web page, or "tel:" to call) through the phone. */
    public static void openUrl(String url) {
        try {
            GameApp.instance.getMidlet().platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
    }
}
