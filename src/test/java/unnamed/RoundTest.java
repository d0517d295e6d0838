/*
 * Tests that drive the phone client through a round at a table against a local server peer. Each
 * test joins a table through RoomTest and sends five packets of id 21, which swap the table's chat
 * for a game screen. A packet 23 then starts the round. Checks read the current screen's fields by
 * name through Phone.get, poll them with Phone.waitFor, and read the client's own packets, such as
 * the 73 grades, from the peer. Each test gets a fresh phone and peer from start, and stop tears
 * them down.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A round at a table, from its data to the scoreboard and back, against a server peer. */
public class RoundTest {
    /**
     * A row of 300 bpm is 80 half-steps of 100 ms, its brightest moment 53 half-steps in: each
     * 50 ms frame of the game then passes at most one half-step, so the moment is stamped on time.
     */
    private static final int BPM = 300;

    /**
     * Replaced in every test; stopPhone closes it and waits for GameSession.connectionState to
     * reach 0 before stopping the phone.
     */
    private Server server;

    @Before
    public void start() throws Exception {
        this.server = Server.startPhone();
    }

    @After
    public void stop() throws Exception {
        this.server.stopPhone();
    }

    /** The five parts of the round's data, which open the game over the table. */
    private void sendRoundData() throws Exception {
        // Each part is the same packet: id 21 whose payload is the single int 0.
        for (int i = 0; i < 5; i++) {
            this.server.send(21, Server.payload(0));
        }
    }

    /** Starts a 4k round of the rows (7 cells each), none played yet, with an empty game state. */
    private void start4k(int... cells) throws Exception {
        // Four song fields, then the cells, then 23 trailing fields; two rows of 7 cells give 4 +
        // 14 + 23 = 41 fields.
        Object[] fields = new Object[4 + cells.length + 23];
        // The fourth field counts cells, not rows: 7 for one row, 14 for two.
        Object[] song = {7, "Mùa xuân", BPM, cells.length};
        System.arraycopy(song, 0, fields, 0, 4);
        for (int i = 0; i < cells.length; i++) {
            fields[4 + i] = cells[i];
        }
        // The arraycopy below copies exactly 23 values, so adding or removing a value here throws
        // unless both 23s and the array size change with it.
        Object[] rest = {-1, 0, "", 0, 0, 0, 0, 0, 0, 0, "", 0, 0, 0, "", 0, 0, 0, "", 0, 0, 0, 0};
        System.arraycopy(rest, 0, fields, 4 + cells.length, 23);
        this.server.send(23, Server.payload(fields));
    }

    /**
     * Reads from whatever screen is showing at call time, so callers first wait for the right
     * screen type.
     */
    private static Object field(String name) {
        return Phone.get(Phone.screen(), name);
    }

    /** The grade of the next row sent (73: row, cells, rate, grade, combo flag). */
    private int nextGrade() throws Exception {
        // Skips every other packet until a 73 comes.
        Server.Request row = this.server.next(73);
        row.payload.readInt();
        // Skips the cell count's n cells plus the rate; with 7 cells that is 4 * 8 = 32 bytes. The
        // grade is read next, and the combo flag stays unread.
        row.payload.skipBytes(4 * (1 + row.payload.readInt()));
        return row.payload.readInt();
    }

    /** Waits until the row, whose first cell is given, is loaded and taking keys. */
    private void awaitRow(int row, int firstCell) {
        // All three must hold in the same poll: a stale row still showing its old first cell, or a
        // row still loading, keeps waiting.
        Phone.waitFor(() -> (Integer) field("stage") == row && ((int[]) field("slotNumbers"))[0] == firstCell && !(Boolean) field("loaded"));
    }

    @Test
    public void theRoundOpensOverTheTableWithItsPlayersSeated() throws Exception {
        ChatScreen table = RoomTest.joinTable(this.server, "4k", "lan", "hoa");
        sendRoundData();
        Phone.waitFor(() -> Phone.screen() instanceof BeatGameScreen);
        BeatGameScreen game = (BeatGameScreen) Phone.screen();
        assertSame(table, game.previousScreen);
        assertEquals("the next round's parts start at 0", 0, GameSession.partIndex);
        assertEquals("lan", game.seats[1].label);
        assertTrue(game.seats[0].special);
        assertFalse(game.seats[2].special);
        start4k(2, 0, 0, 0, 0, 0, 0);
        // Lets the opening banner clear so the peers' packets reach a running round.
        Phone.waitFor(() -> !(Boolean) field("showBanner"));
        // lan's packet 91 carries the 100 later expected as seat 1's total.
        this.server.sendFrom(1002, "lan", "", 91, Server.payload(0, 4, 2, 100, 0));
        this.server.sendFrom(1003, "hoa", "", 93, Server.payload(1));
        Phone.waitFor(() -> ((int[]) field("slotMarked"))[2] == 1);
        assertEquals("lan's total", 100, ((int[]) field("slotTotals"))[1]);
    }

    @Test
    public void rowsAreGradedByTheMiddleKeyThenTheScoreboardLeadsBackToTheTable() throws Exception {
        ChatScreen table = RoomTest.joinTable(this.server, "4k", "lan");
        sendRoundData();
        Phone.waitFor(() -> Phone.screen() instanceof BeatGameScreen);
        start4k(10, 4, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0);

        awaitRow(0, 10);
        int[] pixel = new int[1];
        // Samples one pixel of a fresh paint at (108, 264); red above 200 and green below 100 mark
        // the red arrow.
        Phone.paint().getRGB(pixel, 0, 1, 108, 264, 1, 1);
        int red = pixel[0];
        assertTrue("the red up arrow points down", (red >> 16 & 0xFF) > 200 && (red >> 8 & 0xFF) < 100);
        // The row starts with cell 10, so '4' is the wrong arrow, and the row must be entered
        // again before the right keys.
        Phone.press('4', Phone.FIRE);
        Phone.waitFor(() -> !(Boolean) field("needReload"));
        assertEquals("a wrong arrow has the row entered again", 0, (int) (Integer) field("enteredCount"));
        Phone.press(Phone.UP, '4');
        Phone.waitFor(() -> !(Boolean) field("startNeeded"));
        Phone.press(Phone.FIRE);
        awaitRow(1, 2);
        Phone.press(Phone.UP, Phone.FIRE);
        int onTime = nextGrade();
        assertTrue("on time: Perfect or Great, not " + onTime, onTime >= 3);
        // The grade below belongs to the next row the client sends after lan's result arrives, not
        // to the row just played.
        this.server.sendFrom(1002, "lan", "", 91, Server.payload(0, 4, 1, 100, 0));
        assertEquals("far too early", 0, nextGrade());

        Phone.waitFor(() -> (Boolean) field("showingPlayers"));
        Vector rows = ((ScoreBoard) field("itemPanel")).items;
        // Row 1 of the scoreboard is lan's, ending with the 100 from the packet 91 above.
        assertArrayEquals(new String[] {"lan", "1", "0", "0", "0", "100"}, (String[]) rows.elementAt(1));
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(table, Phone.screen());
    }

    @Test
    public void aTableOfFiveIsSeatedOnTheScoreScreenAndPlaysItsRoundThere() throws Exception {
        // Five seats make sendRoundData open a ScoreScreen instead of a BeatGameScreen.
        ChatScreen table = RoomTest.joinTable(this.server, "4k", "lan", "hoa", "tuan", "mai");
        sendRoundData();
        Phone.waitFor(() -> Phone.screen() instanceof ScoreScreen);
        ScoreScreen game = (ScoreScreen) Phone.screen();
        assertEquals("mai", game.players[4].name);
        assertTrue(game.players[0].isLocal && game.players[0].isSpecial);
        start4k(8, 0, 0, 0, 0, 0, 0);
        Phone.waitFor(() -> ((int[]) field("roundSlots"))[0] == 8 && !(Boolean) field("roundReady"));
        Phone.press(Phone.DOWN);
        Phone.waitFor(() -> !(Boolean) field("needStartTime"));
        Phone.press(Phone.FIRE);
        assertTrue("on time: Perfect or Great", nextGrade() >= 3);
        Phone.waitFor(() -> (Boolean) field("inRound"));
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(table, Phone.screen());
    }

    @Test
    public void theFiveSeatScreenCountsTheSongDownAndKeepsALongNameClearOfTheScores() throws Exception {
        RoomTest.joinTable(this.server, "4k", "lan", "nguyenvana", "hoa", "mai");
        sendRoundData();
        Phone.waitFor(() -> Phone.screen() instanceof ScoreScreen);
        start4k(8, 0, 0, 0, 0, 0, 0, 8, 0, 0, 0, 0, 0, 0);
        Phone.waitFor(() -> String.valueOf(field("infoText")).startsWith("Mùa xuân 300bpms(0:") && !(Boolean) field("inBanner"));
        // The band runs from the right edge minus a seven-digit score's width minus 6 to the width
        // of one digit plus 5 from the edge; with 6-pixel digits it is 42 + 1 - 6 = 37 pixels
        // wide.
        int gapStart = core.GameCanvas.width - FontUtil.mainFont.stringWidth("9999999") - 6;
        int gapWidth = core.GameCanvas.width - FontUtil.mainFont.stringWidth("0") - 5 - gapStart;
        int[] band = new int[gapWidth * FontUtil.mainFont.lineHeight()];
        // Reads one text line at y = 2 * lineHeight + 33, the row of the long name, and no pixel
        // there may be white.
        Phone.paint().getRGB(band, 0, gapWidth, gapStart, 2 * FontUtil.mainFont.lineHeight() + 33, gapWidth, FontUtil.mainFont.lineHeight());
        for (int pixel : band) {
            assertTrue("nguyenvana ends before the scores", (pixel & 0xFFFFFF) != 0xFFFFFF);
        }
    }

    @Test
    public void theOtherGamesShowTheirRoundAndGoBackToTheTable() throws Exception {
        ChatScreen table = RoomTest.joinTable(this.server, "tcan", "lan");
        sendRoundData();
        Phone.waitFor(() -> Phone.screen() instanceof FightScreen);
        this.server.send(23, Server.payload(1, 2, 1001, 0, 1002, 0, 1, 0, "", 0, 0, 0, 0, 0, 0, 0, "", 0, 0, 0, "", 0, 0, 0, ""));
        // Packet 22 gives each player's figure; 1002's 20 turns up as a line "1002: 20".
        this.server.send(22, Server.payload(1, 2, 1001, 30, 1002, 20));
        Phone.waitFor(() -> ((Vector) field("lines")).contains("1002: 20"));
        assertEquals("Ván 1", field("title"));
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(table, Phone.screen());

        // From the first table, right soft leads back out so a second table is joined, answered
        // with the table packet 9 from Bàn 1 listing minh and lan.
        Phone.press(Phone.RIGHT_SOFT);
        this.server.next(36);
        this.server.sendFrom(600, "main", "beatup", 8, Server.payload(0));
        Phone.press(Phone.FIRE);
        this.server.sendFrom(101, "Bàn 1", "r1", 9, Server.payload("1", "k1", 1, "Bàn 100G", "", 2, 1001, "minh", "", 1002, "lan", ""));
        Phone.waitFor(() -> Phone.screen() instanceof ChatScreen && Phone.screen() != table);
        ChatScreen second = (ChatScreen) Phone.screen();
        sendRoundData();
        Phone.waitFor(() -> Phone.screen() instanceof DuelScreen);
        this.server.send(23, Server.payload(1001, 1002, 100, 1, 0, "", 0, 0, 0, 0, 0, 0, 0, "", 0, 0, 0, "", 0, 0, 0, ""));
        Phone.waitFor(() -> "Ván 1: 100G".equals(field("title")));
        Phone.press(Phone.RIGHT_SOFT);
        // Returns to the second table, not the first, so the back target is the table that opened
        // this round.
        assertSame(second, Phone.screen());
    }
}
