package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import core.GameScreen;
import core.ItemList;

/** The group, the game room, the list and the race, opened from the city and the room. */
public class ScreensTest {
    private static final String LAN = "1002:lan:";
    private Server server;

    @Before
    public void start() throws Exception {
        this.server = Server.startPhone();
        this.server.logIn();
        Phone.waitFor(() -> Phone.screen() instanceof CityScreen);
    }

    @After
    public void stop() throws Exception {
        this.server.stopPhone();
    }

    /** Picks the entry of the city's menu that lies up from the first one; it sends 33. */
    private void openFromTheCityMenu(int up) throws Exception {
        Phone.press(Phone.LEFT_SOFT);
        for (int i = 0; i < up; i++) {
            Phone.press(Phone.UP);
        }
        Phone.press(Phone.FIRE);
        this.server.next(33);
    }

    private static Vector<?> lines() {
        return (Vector<?>) Phone.get(Phone.screen(), "lines");
    }

    private static void waitForLines(String... expected) {
        // Vector.equals holds the list's lock, so the game thread cannot change it mid-comparison.
        Phone.waitFor(() -> lines().equals(Arrays.asList(expected)));
    }

    private static byte[] withImage(byte[] head) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(head);
        bytes.write(Files.readAllBytes(Paths.get("stubs/face.png")));
        return bytes.toByteArray();
    }

    private static Image image(String slot, int id) {
        return ((ImageSlot) Phone.get(Phone.screen(), slot)).getImage(id);
    }

    @Test
    public void theGroupShowsItsRequestsAndTheyAreAnsweredFromTheMenuOfRequests() throws Exception {
        openFromTheCityMenu(3);
        GameScreen group = Phone.screen();
        assertTrue(group instanceof GroupScreen);
        this.server.send(81, Server.payload(7, "Sao Mai", 1002, "lan", "", 12, "Tối nay"));
        this.server.send(79, Server.payload(1, 1003, "hoa", "", "hoa", "cấp 5"));
        waitForLines("Trưởng nhóm: lan", "Thành viên: 12", "Tối nay", "hoa cấp 5");
        assertEquals("Sao Mai", Phone.get(group, "title"));

        Phone.press(Phone.FIRE);
        assertTrue(Phone.screen() instanceof AccountMenuScreen);
        assertEquals(0, this.server.next(200).payload.readInt());
        this.server.send(83, Server.payload(1, 1003, "hoa", "", "hoa", "cấp 5"));
        Phone.waitFor(() -> ((ItemList) Phone.get(Phone.screen(), "requestList")).items.size() == 1);
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals("Duyệt is about the request's player", "1003:hoa:", this.server.next(195).secondUser);
        this.server.send(89, new byte[0]);
        this.server.next(200);
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(group, Phone.screen());

        this.server.send(82, new byte[0]);
        Phone.waitFor(() -> Phone.screen() instanceof CityScreen);
    }

    @Test
    public void theGroupKeepsItsInformationWhenTheRequestsGoOrAnAnswerComes() throws Exception {
        openFromTheCityMenu(3);
        this.server.send(81, Server.payload(7, "Sao Mai", 1002, "lan", "", 12, "Tối nay"));
        this.server.send(79, Server.payload(1, 1003, "hoa", "", "hoa", "cấp 5"));
        this.server.send(13, Server.payload(100, ""));
        waitForLines("Trưởng nhóm: lan", "Thành viên: 12", "Tối nay");
        this.server.send(84, Server.payload(1004, "tuan", "", "tuan", "đã vào nhóm"));
        this.server.send(86, new byte[0]);
        waitForLines("Trưởng nhóm: lan", "Thành viên: 12", "Tối nay", "tuan đã vào nhóm");

        Phone.press(Phone.FIRE);
        this.server.next(200);
        this.server.send(13, Server.payload(100, ""));
        Phone.waitFor(() -> "Không có đơn xin gia nhập nào".equals(Phone.dialog()));
    }

    @Test
    public void theGameRoomShowsItsEntriesPlayersCardsAndWhatHappensInIt() throws Exception {
        openFromTheCityMenu(2);
        assertTrue(Phone.screen() instanceof GameRoomScreen);
        this.server.send(7, Server.payload(1, 1, "Bàn 1", 2, 4));
        this.server.send(6, Server.payload(1, 1002, "lan", "", 1));
        assertEquals("117 is about the first player at the table", LAN, this.server.next(117).secondUser);
        this.server.send(45, LAN, null, new byte[0]);
        this.server.send(61, LAN, null, Server.payload(1, 1, "Rồng lửa", 501, 3));
        this.server.send(64, withImage(Server.payload(501, 0, 0, 0, 0)));
        this.server.send(10, LAN, null, Server.payload(0, "Chào"));
        this.server.send(104, "1003:hoa:", LAN, new byte[0]);
        this.server.send(72, LAN, null, Server.payload(1, 2, 3));
        waitForLines("Bàn 1 (2/4)", "lan: Chào", "hoa ném gạch lan", "lan: 1 2 3");
        assertEquals("lan", ((ChatMessage) ((Vector<?>) Phone.get(Phone.screen(), "users")).get(0)).getName());
        assertEquals("[Rồng lửa]", Phone.get(Phone.screen(), "cards").toString());
        assertNotNull(image("images", 501));

        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.screen() instanceof CityScreen);
    }

    @Test
    public void theGameRoomKeepsItsEventsUnderNewEntriesAndNamesABrickTargetByItsPlayers() throws Exception {
        openFromTheCityMenu(2);
        this.server.send(45, LAN, null, new byte[0]);
        this.server.send(10, "1003:hoa:", null, Server.payload(0, "\u0007gach?1002"));
        this.server.send(7, Server.payload(1, 2, "Bàn 2", 4, 4));
        waitForLines("Bàn 2 (4/4)", "hoa ném gạch lan");
        this.server.send(19, LAN, null, Server.payload(3));
        Phone.waitFor(() -> ((Vector<?>) Phone.get(Phone.screen(), "users")).isEmpty());
    }

    @Test
    public void theListShowsTheEntriesItIsSent() throws Exception {
        openFromTheCityMenu(1);
        assertTrue(Phone.screen() instanceof ListScreen);
        this.server.send(87, Server.payload(2, 1, "Máy chủ 1", 120, 500, 2, "Máy chủ 2", 480, 500));
        waitForLines("Máy chủ 1 (120/500)", "Máy chủ 2 (480/500)");
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.screen() instanceof CityScreen);
    }

    /** Walks onto the travel sign, then picks "Đua" in the room's menu and joins the race's room. */
    private void openTheRace() throws Exception {
        Phone.press(Phone.DOWN);
        Phone.waitFor(() -> Phone.screen() instanceof RoomScreen);
        this.server.next(36);
        Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertTrue(Phone.screen() instanceof RaceScreen);
        this.server.next(36);
        this.server.send(8, "9:Phòng đua:r9#race", null, Server.payload(0));
        assertEquals("9:Phòng đua:r9#race", this.server.next(1071).secondUser);
        this.server.send(65, Server.payload(2, 1001, "minh", 1002, "lan"));
    }

    @Test
    public void theRaceShowsItsRunnersWithTheirPicturesAndFiguresAndItsChat() throws Exception {
        openTheRace();
        assertEquals(1001, this.server.next(1077).payload.readInt());
        assertEquals(1002, this.server.next(1077).payload.readInt());
        this.server.send(66, withImage(Server.payload(1001, 0, 1, 76)));
        this.server.send(67, Server.payload(0, 12, 1, 5, Float.floatToIntBits(92.5f)));
        this.server.send(70, Server.payload(2, 1, 0));
        this.server.send(73, Server.payload(3, 4, 5, 6));
        this.server.send(10, LAN, null, Server.payload(0, "Chạy nào!"));
        waitForLines("lan: Chạy nào!");
        assertArrayEquals(new String[] {"12/1 x5 92.5%", null}, (String[]) Phone.get(Phone.screen(), "stats"));
        assertArrayEquals(new int[] {4, 5, 6}, (int[]) Phone.get(Phone.screen(), "raw"));
        assertNotNull(image("images", 1001));
        int[] pixel = new int[1];
        Phone.paint().getRGB(pixel, 0, 1, 121, 8 + FontUtil.mainFont.lineHeight() + 1, 1, 1);
        assertEquals("the picture is drawn beside its runner", 0xE6781E, pixel[0] & 0xFFFFFF);

        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.screen() instanceof RoomScreen);
    }

    @Test
    public void theRaceIgnoresFiguresOfNoRunnerAndResetKeepsTheRunnersButClearDoesNot() throws Exception {
        openTheRace();
        this.server.send(67, Server.payload(2, 1, 1, 1, 0));
        this.server.send(67, Server.payload(1, 9, 3, 2, Float.floatToIntBits(75f)));
        this.server.send(70, Server.payload(1, 1));
        this.server.send(10, LAN, null, Server.payload(0, "Chạy nào!"));
        waitForLines("lan: Chạy nào!");
        assertArrayEquals(new String[] {null, "9/3 x2 75.0%"}, (String[]) Phone.get(Phone.screen(), "stats"));
        this.server.send(68, new byte[0]);
        Phone.waitFor(() -> ((int[]) Phone.get(Phone.screen(), "indexes")).length == 0);
        assertArrayEquals(new String[2], (String[]) Phone.get(Phone.screen(), "stats"));
        assertEquals(2, ((RaceItem[]) Phone.get(Phone.screen(), "rows")).length);
        this.server.send(71, new byte[0]);
        waitForLines();
        assertEquals(0, ((RaceItem[]) Phone.get(Phone.screen(), "rows")).length);
    }

    @Test
    public void aForwardedPacketGivesTheOpenOverlayItsNewSizeAndPointsKeepingTheImageOfAPointThatStays() throws Exception {
        this.server.send(105, Server.payload(100, 80, 1, 5, 5, 501));
        Phone.waitFor(() -> Phone.screen().overlay != null);
        OverlayPanel overlay = Phone.screen().overlay;
        this.server.send(14, withImage(Server.payload(501, 12, 12)));
        Phone.waitFor(() -> ((Image[]) Phone.get(overlay, "images"))[0] != null);
        this.server.send(106, Server.payload(60, 40, 2, 1, 2, 7, 5, 5, 501));
        Phone.waitFor(() -> ((Integer) Phone.get(overlay, "panelWidth")) == 60);
        assertEquals(40, Phone.get(overlay, "panelHeight"));
        Image[] images = (Image[]) Phone.get(overlay, "images");
        assertNull(images[0]);
        assertNotNull("the image of the point that stays", images[1]);
        Phone.press(Phone.RIGHT_SOFT);
        assertNull(Phone.screen().overlay);
    }
}
