/*
 * Runs the room and table screens against a Server peer on loopback. Each test waits for a request
 * by its command number with next, checks its secondUser, which reads as id:name:key, and its
 * payload, then answers with send or sendFrom and waits for the screen to change. The helpers
 * build on each other: logIn, then walkToRoom, then joinTable, so a table test first passes
 * through the city and the room. The table ids 101 and 102 and the keys r1 and r2 come from
 * walkToRoom's data and reappear in the later secondUser checks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The room, reached by the city's travel sign, and the table it joins, against a server peer. */
public class RoomTest {
    private Server server;

    @Before
    public void start() throws Exception {
        this.server = Server.startPhone();
    }

    @After
    public void stop() throws Exception {
        this.server.stopPhone();
    }

    static void logIn(Server server) throws Exception {
        server.logIn();
        // Waiting for laidOut as well as the screen class means the later DOWN press lands on a
        // city that has finished laying itself out.
        Phone.waitFor(() -> Phone.screen() instanceof CityScreen && ((CityScreen) Phone.screen()).laidOut);
    }

    /** Walks the hero down onto the travel sign; the room's data names its game, each table has a qpname. */
    static void walkToRoom(Server server, String game) throws Exception {
        Phone.press(Phone.DOWN);
        Phone.waitFor(() -> Phone.screen() instanceof RoomScreen);
        // Entering the room makes it send request 36, which is consumed here before the answer
        // goes out.
        server.next(36);
        // The answer comes from the room's own identity (500, "main" and the game) as command 8.
        // Its payload is a count of 2, then the two table records: ids 101 and 102, keys r1 and
        // r2.
        server.sendFrom(500, "main", game, 8, Server.payload(2,
                1, "Bàn 1", 101, "Bàn 1", "r1", 0, 0, "", 0, 100, false, 1, "qpname", "Đấu 1",
                2, "Bàn 2", 102, "Bàn 2", "r2", 1, 0, "", 0, 300, false, 1, "qpname", "Đấu 2"));
        // Row 1 exists only once both tables are listed.
        Phone.waitFor(() -> seat(1) != null);
    }

    /**
     * Returns null while the list is shorter than the row asked for, so waitFor can poll it; row 1
     * is the second table.
     */
    private static RoomSeat seat(int row) {
        Vector rows = ((RoomPanel) Phone.get(Phone.screen(), "tableList")).list.items;
        return rows.size() > row ? (RoomSeat) rows.elementAt(row) : null;
    }

    /** Joins the second table of a room of the game: its players are minh (1001), then the others from 1002 on. */
    static ChatScreen joinTable(Server server, String game, String... others) throws Exception {
        logIn(server);
        walkToRoom(server, game);
        // DOWN moves the selection to the second table and FIRE joins it, so request 34 names 102,
        // "Bàn 2" and r2.
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals("102:Bàn 2:r2", server.next(34).secondUser);
        // The join answer holds the table number "2", the key "k2", the title, and the player
        // count followed by the player records. With others {"lan"}, the count is 2 and lan gets
        // id 1002.
        List<Object> table = new ArrayList<>(Arrays.asList("2", "k2", 1, "Bàn 100G", "", 1 + others.length, 1001, "minh", ""));
        for (int i = 0; i < others.length; i++) {
            table.addAll(Arrays.asList(1002 + i, others[i], ""));
        }
        server.sendFrom(102, "Bàn 2", "r2", 9, Server.payload(table.toArray()));
        Phone.waitFor(() -> Phone.screen() instanceof ChatScreen);
        return (ChatScreen) Phone.screen();
    }

    private static Object lastLine(TextScreen screen) {
        Vector lines = (Vector) Phone.get(screen, "lines");
        return lines.isEmpty() ? null : lines.lastElement();
    }

    @Test
    public void theRoomListsItsTablesJoinsTheSelectedOneAndComesBackWithoutItsSpinner() throws Exception {
        ChatScreen table = joinTable(this.server, "4k", "lan");
        assertEquals("Bàn 100G", Phone.get(table, "title"));
        // RIGHT_SOFT leaves the table with request 35 and goes back to the room screen.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("102:Bàn 2:r2", this.server.next(35).secondUser);
        assertTrue(Phone.screen() instanceof RoomScreen);
        assertFalse("the spinner of the join is off", Phone.screen().loading);
    }

    @Test
    public void leavingTheRoomConnectsAnewAndLogsInAgainToTheCity() throws Exception {
        logIn(this.server);
        walkToRoom(this.server, "4k");
        // Leaving the room sends 35 and shows the lobby. The game then opens a new connection,
        // which accept and keyExchange serve before the login request 11 carries "minh".
        Phone.press(Phone.RIGHT_SOFT);
        this.server.next(35);
        assertTrue(Phone.screen() instanceof LobbyScreen);
        this.server.accept();
        this.server.keyExchange();
        assertEquals("minh", this.server.next(11).payload.readUTF());
        this.server.send(2, Server.gameInfo(1001, "minh", 1));
        Phone.waitFor(() -> Phone.screen() instanceof CityScreen);
    }

    @Test
    public void joiningAnotherTableSelectsAConversationThatIsStillListed() throws Exception {
        ChatScreen table = joinTable(this.server, "4k", "lan");
        // A private line (type 2) from lan adds a second conversation next to the table's.
        this.server.send(10, "1002:lan:", null, Server.payload(2, "chào minh"));
        core.ItemList conversations = (core.ItemList) Phone.get(GameSession.chatPanel, "conversations");
        Phone.waitFor(() -> conversations.size() == 2);
        // A join answer from table 1 replaces the open table with a new ChatScreen.
        this.server.sendFrom(101, "Bàn 1", "r1", 9, Server.payload("1", "k1", 1, "Bàn 100G", "", 2, 1001, "minh", "", 1002, "lan", ""));
        Phone.waitFor(() -> Phone.screen() instanceof ChatScreen && Phone.screen() != table);
        assertTrue("the selected tab is listed", conversations.items.contains(Phone.get(GameSession.chatPanel, "selectedConversation")));
    }

    @Test
    public void theRoomsGameShowsItsTablesQpnameAndItsChatAndInvitationReachTheRoom() throws Exception {
        logIn(this.server);
        walkToRoom(this.server, "tcan");
        // The qpName of the second row is the value of the second table's qpname pair.
        assertEquals("Đấu 2", Phone.get(seat(1), "qpName"));
        Phone.type("hi");
        Phone.press(Phone.FIRE);
        Server.Request chat = this.server.next(2);
        // Chat typed in the room goes to the room's identity.
        assertEquals("500:main:tcan", chat.secondUser);
        assertEquals(2, chat.payload.readInt());
        assertEquals("hi", chat.payload.readUTF());
        this.server.sendFrom(1002, "lan", "", 10, Server.payload(1, "xin chào"));
        Phone.waitFor(() -> ((Vector) Phone.get(Phone.screen(), "chatMessages")).size() == 1);
        // A command 3 from table 2 raises a dialog, and LEFT_SOFT answers it with request 138 to
        // that table.
        this.server.sendFrom(102, "Bàn 2", "r2", 3, Server.payload(11, 0, 0, "lan mời bạn vào bàn", ""));
        Phone.waitFor(() -> Phone.dialog() != null);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("102:Bàn 2:r2", this.server.next(138).secondUser);
    }

    @Test
    public void closingTheCityCardGivesTheRoomItsKeysBack() throws Exception {
        logIn(this.server);
        Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        // The fourth city menu entry opens a card that sets SlideTransition.active; RIGHT_SOFT
        // closes it before the walk.
        assertTrue("the card is open", SlideTransition.active);
        Phone.press(Phone.RIGHT_SOFT);
        walkToRoom(this.server, "4k");
        // FIRE with no DOWN joins the first table, 101, which proves the room takes keys after the
        // card closes.
        Phone.press(Phone.FIRE);
        assertEquals("select joins a table", "101:Bàn 1:r1", this.server.next(34).secondUser);
    }

    @Test
    public void aFourKTablesQuestShowsItsBossPrize() throws Exception {
        ChatScreen table = joinTable(this.server, "4k", "lan");
        assertEquals("4k", GameSession.gameCode);
        // Command 30 carries a table record with three key-value pairs. The boss_win value 50 ends
        // up in the status text " Thắng 50G", leading space included.
        this.server.send(30, Server.payload(2, "Bàn 2", 102, "Bàn 2", "r2", 0, 0, "", 0, 3, false,
                3, "qpname", "Thắng 3 ván", "boss_id", "7", "boss_win", "50"));
        Phone.waitFor(() -> " Thắng 50G".equals(table.statusText));
    }

    @Test
    public void tableChatIsTypedInTheChatPanelOverTheTable() throws Exception {
        ChatScreen table = joinTable(this.server, "4k", "lan");
        // LEFT_SOFT then FIRE opens the chat panel over the table. The typed line goes to the
        // table's identity and also appears as the last line of the table.
        Phone.press(Phone.LEFT_SOFT, Phone.FIRE);
        Phone.type("hi");
        Phone.press(Phone.FIRE);
        Server.Request chat = this.server.next(2);
        assertEquals("102:Bàn 2:r2", chat.secondUser);
        chat.payload.readInt();
        assertEquals("hi", chat.payload.readUTF());
        assertEquals("minh: hi", lastLine(table));
    }

    @Test
    public void theBetIsChosenFromTheTablesListAndTheNoticeEndsTheWait() throws Exception {
        ChatScreen table = joinTable(this.server, "4k", "lan");
        Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals("102:Bàn 2:r2", this.server.next(230).secondUser);
        // The bet list answer holds two bets, ids 1 and 2, with titles "Bàn 100G" and "Bàn 500G";
        // showLoading clears once it arrives.
        this.server.send(101, Server.payload(2, 1, 100, 180, 0, 0, "Bàn 100G", 0, true, "", 2, 500, 900, 0, 0, "Bàn 500G", 0, true, ""));
        Phone.waitFor(() -> !(Boolean) Phone.get(Phone.screen(), "showLoading"));
        // DOWN picks the second bet, so request 75 carries id 2 and the table takes that bet's
        // title.
        Phone.press(Phone.DOWN, Phone.FIRE);
        Server.Request bet = this.server.next(75);
        assertEquals("102:Bàn 2:r2", bet.secondUser);
        assertEquals(2, bet.payload.readInt());
        assertSame(table, Phone.screen());
        assertEquals("Bàn 500G", Phone.get(table, "title"));
        // The notice of command 3 ends the table's loading spinner.
        this.server.send(3, Server.payload(0, 0, 0, "Đã chọn mức cược", ""));
        Phone.waitFor(() -> !table.loading);
    }

    @Test
    public void theSongIsChosenFromTheReplyToTheTablesSongRequest() throws Exception {
        ChatScreen table = joinTable(this.server, "4k", "lan");
        Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.FIRE);
        assertEquals("a 4k table asks with 1084", "102:Bàn 2:r2", this.server.next(1084).secondUser);
        // Two songs with ids 7 and 8; their float values travel as int bits.
        this.server.send(112, Server.payload(2, 7, 0, "Mùa xuân", Float.floatToIntBits(120f), 185, 8, 1, "Biển nhớ", Float.floatToIntBits(95.5f), 214));
        Phone.waitFor(() -> !(Boolean) Phone.get(Phone.screen(), "showLoading"));
        Phone.press(Phone.DOWN, Phone.FIRE);
        Server.Request song = this.server.next(40);
        assertEquals(8, song.payload.readInt());
        // The table number and key come from "2" and "k2" in joinTable's join answer.
        assertEquals("the table's number", 2, song.payload.readInt());
        assertEquals("k2", song.payload.readUTF());
        assertSame(table, Phone.screen());
    }

    @Test
    public void theTablesOtherScreensOpenOverItAskForTheirListsAndShowThem() throws Exception {
        ChatScreen table = joinTable(this.server, "4k", "lan");
        // The fourth table menu entry shows the players the join answer gave; reply 31 then adds
        // hoa to that list.
        Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals("the players the table holds", Arrays.asList("minh", "lan"), Phone.get(Phone.screen(), "lines"));
        this.server.send(31, Server.payload(2, 1002, "lan", 0, 1003, "hoa", 0));
        Phone.waitFor(() -> "hoa".equals(lastLine((TextScreen) Phone.screen())));
        Phone.press(Phone.FIRE);
        assertTrue(Phone.screen() instanceof ItemShopScreen);
        assertEquals("102:Bàn 2:r2", this.server.next(78).secondUser);
        this.server.send(26, Server.payload(1, 11, "Nước ngọt", 0));
        Phone.waitFor(() -> "Nước ngọt".equals(lastLine((TextScreen) Phone.screen())) && !Phone.screen().loading);
        // A command 19 from player 1004 grows the table's players to three even while another
        // screen is on top.
        this.server.sendFrom(1004, "tuan", "", 19, Server.payload(1));
        Phone.waitFor(() -> ((Vector) Phone.get(table, "players")).size() == 3);
        Phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
        assertSame(table, Phone.screen());

        Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals("102:Bàn 2:r2", this.server.next(76).secondUser);
        // The gift reply's name and price appear together as one line, "Hoa hồng 10G".
        this.server.send(100, Server.payload(1, 3, "Hoa hồng", 10));
        Phone.waitFor(() -> "Hoa hồng 10G".equals(lastLine((GiftScreen) Phone.screen())));
        Phone.press(Phone.RIGHT_SOFT, Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals("102:Bàn 2:r2", this.server.next(77).secondUser);
        this.server.send(41, Server.payload(1, 1003, "hoa", 0));
        Phone.waitFor(() -> "hoa".equals(lastLine((InviteScreen) Phone.screen())));
        // After the invite screen closes, this path opens FriendScreen, whose previousScreen is
        // the table, so going back lands there.
        Phone.press(Phone.RIGHT_SOFT, Phone.LEFT_SOFT, Phone.UP, Phone.FIRE);
        assertTrue(Phone.screen() instanceof FriendScreen);
        assertSame(table, Phone.screen().previousScreen);
    }
}
