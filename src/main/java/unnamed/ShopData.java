package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The town-map and town-duel state no other holder keeps: the stage being played, its name and
 * loading texts, the slot images, the opponent's HP picked on the map, the player's fighter and
 * portrait, and the names and prices of the eight support skills.
 */
public final class ShopData {
    // Town map (TownMapScreen)
    public static String initialMessage = "Đang tải bản đồ...";
    public static String lastMessage = "Đang tải dữ liệu...";
    public static String townName = "";
    public static int stage;
    public static Image normalSlotImage;
    public static Image bossSlotImage;

    // The duel picked on the map: the opponent slot's HP, the player's side
    public static int opponentHp;
    public static Fighter playerFighter;
    public static Image portrait;

    // The eight support skills: the first four are priced in gold, the last four in diamonds
    public static String[] skillNames = new String[]{"", "", "", "", "", "", "", ""};
    public static String[] skillCosts = new String[]{"", "", "", "", "", "", "", ""};
}
