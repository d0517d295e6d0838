package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The city's jobs against a server peer on loopback: the street, its people and what they do. */
public class CityTest {
    static final ChatMessage MINH = new ChatMessage(1001, "minh", "");
    static final ChatMessage LAN = new ChatMessage(2002, "lan", "");
    static final ChatMessage HOA = new ChatMessage(2003, "hoa", "");
    static final byte[] NONE = new byte[0];

    Server server;

    @Before
    public void start() throws Exception {
        this.server = Server.startPhone();
    }

    @After
    public void stop() throws Exception {
        this.server.stopPhone();
    }

    /** Logs in as minh and answers the street's request: the place, then lan and hoa in it. */
    CityScreen enterStreet() throws Exception {
        this.server.logIn();
        assertEquals("main", this.server.next(30).payload.readUTF());
        this.server.send(77, Server.payload(1, "Phố chính"));
        this.server.send(45, LAN, null, NONE);
        this.server.send(45, HOA, null, NONE);
        Phone.waitFor(() -> Phone.screen() instanceof CityScreen && ((CityScreen) Phone.screen()).world.findCharacter(2003) != null);
        return (CityScreen) Phone.screen();
    }

    /** Opens the list of people, picks the first (lan) and runs the action bar's entry. */
    static void onLan(int entry) {
        Phone.press(Phone.FIRE, Phone.FIRE);
        for (int i = 0; i < entry; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
    }

    /** Two items of the bag: 7 "Mũ len" and 8 "Kính râm". */
    static byte[] items() throws Exception {
        return Server.payload(2, 7, 71, 1, 0, "Mũ len", 1, 100, 0, 1, 0, 0, 0, 0, 0, 0, "",
                8, 81, 1, 0, "Kính râm", 2, 0, 5, 1, 0, 0, 0, 0, 0, 0, "");
    }

    static Object field(Object owner, String name) {
        return Phone.get(owner, name);
    }

    static Image square(int color) {
        Image image = Image.createImage(8, 8);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 8, 8);
        return image;
    }

    static boolean painted(Image image, int color) {
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        for (int pixel : pixels) {
            if ((pixel & 0xFFFFFF) == color) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theStreetShowsItsPeopleAndSignAndTheLinesSaidInIt() throws Exception {
        CityScreen city = enterStreet();
        assertEquals("Phố chính", city.locationName);
        assertEquals("lan", city.world.findCharacter(2002).getName());

        Phone.type("hi");
        Phone.press(Phone.FIRE);
        Server.Request line = this.server.next(2);
        assertEquals(2, line.payload.readInt());
        assertEquals("hi", line.payload.readUTF());
        assertEquals("hi", field(city.world.hero, "speech"));

        this.server.send(10, LAN, null, Server.payload(0, "chào"));
        Phone.waitFor(() -> "chào".equals(field(city.world.findCharacter(2002), "speech")));
    }

    @Test
    public void aPrivateChatKeepsTheConversationWithTheReply() throws Exception {
        enterStreet();
        onLan(1);
        Phone.type("hello");
        Phone.press(Phone.FIRE);
        Server.Request line = this.server.next(2);
        assertEquals("2002:lan:", line.secondUser);
        assertEquals(2, line.payload.readInt());
        assertEquals("hello", line.payload.readUTF());

        this.server.send(10, LAN, null, Server.payload(2, "chào minh"));
        Conversation lan = (Conversation) field(GameSession.chatPanel, "selectedConversation");
        assertEquals(2002, lan.friend.getId());
        Phone.waitFor(() -> lan.lines.items.toString().contains("lan: chào minh"));
    }

    @Test
    public void aPlayersCardShowsTheStatsTextsDetailsAndOutfit() throws Exception {
        CityScreen city = enterStreet();
        onLan(0);
        assertEquals("2002:lan:", this.server.next(67).secondUser);
        this.server.send(51, Server.payload(2002, 40, 15, 10, 30, 5, 5, 5, 100, 50, 50, 3, 2, 0));
        this.server.send(25, Server.gameInfo(2002, "lan", 1));
        this.server.send(44, Server.payload("12", "800"));
        this.server.send(38, Server.payload(true, -20, 0, 501, 0, 40, 40, 0, false, false, false, false, false, false));
        CardDetailPanel card = city.cardPanel;
        Phone.waitFor(() -> Boolean.TRUE.equals(field(card, "showCard")));
        assertEquals("40 15 30", card.stat_left + " " + card.stat_mid + " " + card.stat_right);
        assertEquals("lan", card.player_atr_str);
        assertEquals("the own profile stays", "minh", GameSession.profile.nickname);
        assertEquals("12 800", card.card_type_str + " " + card.char_cost);
        assertEquals(1, ((core.ItemList) field(card, "menu_a")).items.size());
    }

    @Test
    public void askingSomeoneToBeFriendsShowsTheAnswer() throws Exception {
        enterStreet();
        onLan(3);
        assertEquals("2002:lan:", this.server.next(52).secondUser);
        this.server.send(46, LAN, null, NONE);
        Phone.waitFor(() -> Phone.dialog() != null);
        assertEquals("Chúc mừng bạn và lan trở thành bạn của nhau ^^~", Phone.dialog());
    }

    @Test
    public void anIncomingFriendRequestIsAcceptedFromItsDialog() throws Exception {
        enterStreet();
        this.server.send(111, HOA, null, NONE);
        Phone.waitFor(() -> Phone.dialog() != null);
        assertEquals("minh ơi, hoa muốn kết bạn với bạn kìa :x", Phone.dialog());
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("2003:hoa:", this.server.next(50).secondUser);
    }

    @Test
    public void theFriendsMenuListsTheFriends() throws Exception {
        enterStreet();
        Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> Phone.screen() instanceof FriendScreen);
        this.server.next(53);
        this.server.send(34, Server.payload(2, 2002, "lan", "", true, 2003, "hoa", "", false));
        Vector lines = (Vector) field(Phone.screen(), "lines");
        Phone.waitFor(() -> lines.size() == 2);
        assertEquals("[lan, hoa]", lines.toString());
        assertEquals("a profile is asked for each", "2002:lan:", this.server.next(20).secondUser);
    }

    @Test
    public void aBrickFliesFromTheThrowerAndLandsOnTheTarget() throws Exception {
        CityScreen city = enterStreet();
        onLan(5);
        assertEquals("2002:lan:", this.server.next(54).secondUser);
        for (int i = 0; i < 3; i++) {
            ImageLoader.rotatingImages[i] = square(0xFF0000);
        }
        ImageLoader.bricksImage = square(0x00FF00);
        this.server.send(104, MINH, LAN, NONE);
        Phone.waitFor(() -> (Integer) field(city, "brickStep") < 20);
        assertSame(city.world.hero, field(city, "brickFrom"));
        assertTrue("spinning in the air", painted(Phone.paint(), 0xFF0000));
        Phone.waitFor(() -> (Integer) field(city, "brickStep") >= 20);
        PlayerCharacter lan = city.world.findCharacter(2002);
        int[] pixel = new int[1];
        Phone.paint().getRGB(pixel, 0, 1, lan.screenX + lan.width / 2, lan.screenY + lan.height / 2, 1, 1);
        assertEquals("landed on lan", 0x00FF00, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void challengingSomeonePicksAStakeAndAHandAndCheersAWin() throws Exception {
        CityScreen city = enterStreet();
        onLan(4);
        assertEquals("the bag's items are asked for", 2, this.server.next(37).payload.readInt());
        assertEquals(1001, this.server.next(39).payload.readInt());
        this.server.send(31, items());
        Phone.waitFor(() -> ((Item[]) field(city, "pickableItems")).length == 2);
        assertTrue("the stake picker is drawn", painted(Phone.paint(), 0xFFFF00));
        Phone.press(Phone.RIGHT, Phone.FIRE, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        Server.Request hand = this.server.next(55);
        assertEquals("2002:lan:", hand.secondUser);
        assertEquals(8, hand.payload.readInt());
        assertEquals(2, hand.payload.readInt());

        this.server.send(72, LAN, null, Server.payload(1, 8, 13));
        Phone.waitFor(() -> city.isPlaying);
        assertEquals("Bao - Búa: Thắng", field(city, "resultText"));
        Phone.press(Phone.RIGHT_SOFT);
        Server.Request cheer = this.server.next(2);
        cheer.payload.readInt();
        assertEquals("\u0007cuoi", cheer.payload.readUTF());
        assertEquals(":D", field(city.world.hero, "speech"));
    }

    @Test
    public void aChallengeIsAnsweredWithAHandAndALossCries() throws Exception {
        CityScreen city = enterStreet();
        this.server.send(76, HOA, null, Server.payload(7));
        Phone.waitFor(() -> "Oẳn tù tì".equals(city.centerLabel));
        Phone.press(Phone.RIGHT, Phone.FIRE);
        Server.Request hand = this.server.next(55);
        assertEquals("2003:hoa:", hand.secondUser);
        assertEquals(7, hand.payload.readInt());
        assertEquals(1, hand.payload.readInt());

        this.server.send(72, HOA, null, Server.payload(2, 7, 13));
        Phone.waitFor(() -> city.isPlaying);
        assertEquals("Búa - Bao: Thua", field(city, "resultText"));
        Phone.press(Phone.RIGHT_SOFT);
        Server.Request cry = this.server.next(2);
        cry.payload.readInt();
        assertEquals("\u0007khoc", cry.payload.readUTF());
    }

    @Test
    public void theGuidesVipEntryOffersTheSmsFromTheLoginAnswer() throws Exception {
        CityScreen city = enterStreet();
        this.server.send(42, Server.payload(1, "Nạp", "NAP minh", "8300", "", 1, "VIP", "VIP minh", "8500", ""));
        this.server.send(45, new ChatMessage(13, "Hướng dẫn", ""), null, NONE);
        Phone.waitFor(() -> city.world.findCharacter(13) != null);
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertTrue(Phone.screen() instanceof GuideScreen);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertTrue(Phone.dialog().contains("Soạn VIP minh gửi 8500"));
    }

    @Test
    public void thePasswordChangesAndTheMenuLogsOut() throws Exception {
        enterStreet();
        Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> Phone.screen() instanceof AccountInfoScreen);
        Phone.fill("pw", "new", "new");
        Phone.press(Phone.FIRE);
        Server.Request change = this.server.next(43);
        assertEquals("pw new", change.payload.readUTF() + " " + change.payload.readUTF());
        this.server.send(50, NONE);
        Phone.waitFor(() -> "Thay đổi mật khẩu thành công".equals(Phone.dialog()));

        Phone.press(Phone.RIGHT_SOFT, Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> Phone.screen() instanceof CityScreen);
        Phone.press(Phone.LEFT_SOFT, Phone.UP, Phone.UP, Phone.UP, Phone.UP, Phone.FIRE);
        this.server.next(15);
        assertTrue(Phone.screen() instanceof HomeScreen);
    }

    @Test
    public void onlyTheLastRoundEndsAMatchAndChallengesMeanwhileAreDeclined() throws Exception {
        CityScreen city = enterStreet();
        this.server.send(76, HOA, null, Server.payload(7));
        Phone.waitFor(() -> "Oẳn tù tì".equals(city.centerLabel));
        Phone.press(Phone.FIRE);
        this.server.next(55);
        this.server.send(72, HOA, null, Server.payload(0, 7, 1));
        Phone.waitFor(() -> city.isPlaying);
        assertEquals("Kéo - Kéo: Hòa", field(city, "resultText"));

        this.server.send(76, HOA, null, Server.payload(9));
        Server.Request declined = this.server.next(41);
        assertEquals("9 -1", declined.payload.readInt() + " " + declined.payload.readInt());

        this.server.send(72, HOA, null, Server.payload(2, 7, 13));
        Phone.waitFor(() -> "Kéo - Bao: Thắng".equals(field(city, "resultText")));
        assertEquals(1, field(city, "scoreMine"));
        assertEquals(0, field(city, "scoreTheirs"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(":D", field(city.world.hero, "speech"));
        assertEquals(false, city.isPlaying);
    }

    @Test
    public void aBrickAlsoComesAsAChatLineEitherPrivateOrWithTheTargetsId() throws Exception {
        CityScreen city = enterStreet();
        this.server.send(10, HOA, LAN, Server.payload(2, "\u0007gach"));
        Phone.waitFor(() -> field(city, "brickFrom") == city.world.findCharacter(2003));
        assertSame(city.world.findCharacter(2002), field(city, "brickTo"));

        this.server.send(10, LAN, null, Server.payload(0, "\u0007gach?2003"));
        Phone.waitFor(() -> field(city, "brickFrom") == city.world.findCharacter(2002));
        assertSame(city.world.findCharacter(2003), field(city, "brickTo"));
    }

    @Test
    public void aFriendRequestIsRefusedWith51AndTheOwnRequestComesBackAsSent() throws Exception {
        enterStreet();
        this.server.send(111, LAN, null, NONE);
        Phone.waitFor(() -> Phone.dialog() != null);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("2002:lan:", this.server.next(51).secondUser);

        this.server.send(111, MINH, null, NONE);
        Phone.waitFor(() -> "Gửi lời mời kết bạn thành công".equals(Phone.dialog()));
    }
}
