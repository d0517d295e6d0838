/*
 * Covers the map of places opened from the bar door, a town's map of stage slots, and the board
 * challenge, with the test as the server over loopback. openMap, openTown and openChallenge build
 * on one another, each answering the client's requests in the order it sends them, so a test
 * starts from whichever depth it needs. Board and HUD state are read through Phone.get from
 * private fields, and painting is checked one pixel at a time through Phone.paint. join, avatar
 * and openMap are static so that UpgradeTest can reuse them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import core.GameCanvas;

/** The map of places, the town map and the board challenge, against a server peer on loopback. */
public class TownTest {
    /**
     * Key codes for the arrows, passed to Phone.press and Phone.hold in this class.
     */
    static final int LEFT = -3;
    static final int RIGHT = -4;
    private Server server;

    @Before
    public void start() throws Exception {
        this.server = Server.startPhone();
    }

    @After
    public void stop() throws Exception {
        this.server.stopPhone();
    }

    static byte[] join(byte[]... parts) throws Exception {
        // Concatenates the parts in the order given; used to append raw image bytes after a
        // payload.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            bytes.write(part);
        }
        return bytes.toByteArray();
    }

    static byte[] avatar() throws Exception {
        // Read relative to the working directory, so the tests must run from the project root.
        return Files.readAllBytes(Path.of("stubs/avatar.png"));
    }

    static int pixel(int x, int y) {
        // Copies one pixel of the painted frame and masks off alpha, so colours compare as
        // 0xRRGGBB.
        int[] rgb = new int[1];
        Phone.paint().getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** Logs in with an avatar, walks onto the bar door and answers 33 with an open and a closed town. */
    static MapScreen openMap(Server server) throws Exception {
        server.logIn();
        // Reply 37 puts an avatar image on the user; waiting for laidOut and avatarImage ensures
        // the hero exists before it is held to the right.
        server.send(37, join(Server.payload(1001, 0), avatar()));
        Phone.waitFor(() -> Phone.screen() instanceof CityScreen && ((CityScreen) Phone.screen()).laidOut
                && GameSession.avatarImage != null);
        PlayerCharacter hero = ((CityScreen) Phone.screen()).world.hero;
        // The bar door lies up from x 490.
        Phone.hold(RIGHT, () -> hero.x >= 490);
        Phone.hold(Phone.UP, () -> Phone.screen() instanceof MapScreen);
        server.next(33);
        // Two towns: the first open and the second closed, the closed one later listed with an
        // "(x)" mark.
        server.send(109, Server.payload(1, 2, 1, "Làng lá", 0, true, 3, "Làng cát", 0, false));
        Phone.waitFor(() -> ((Vector) Phone.get(Phone.screen(), "lines")).size() == 2);
        return (MapScreen) Phone.screen();
    }

    private TownMapScreen openTown() throws Exception {
        // A first slot with 300 HP, the value the HP checks in the challenge tests subtract from.
        return openTown(300);
    }

    /** From the map into the town of stage 1, answered up to its loaded slots: one open, of the HP, the boss shut. */
    private TownMapScreen openTown(int hp) throws Exception {
        openMap(this.server);
        // Fire on the first map line enters the open town, which asks in turn for 20, 1092 and
        // 1091; each must be answered before the next one comes.
        Phone.press(Phone.FIRE);
        this.server.next(20);
        // The 500 in this stats reply is what the challenge later shows as the player's HP.
        this.server.send(51, Server.payload(1001, 30, 20, 10, 10, 5, 5, 5, 500, 100, 100, 10, 5, 0));
        this.server.next(1092);
        byte[] png = Files.readAllBytes(Path.of("src/main/resources/shadow.png"));
        this.server.send(98, png);
        this.server.next(1091);
        // Two slot records follow the count: 11, open, with the given HP, and 14, closed, at 900.
        // They are followed by two length-prefixed images and a final int.
        this.server.send(99, join(Server.payload(2, 11, 1, 0, 0, 0, "Ải 1", hp, true, "Trận đầu",
                14, 5, 0, 0, 0, "Trùm", 900, false, "Trùm của làng", png.length), png, Server.payload(png.length), png,
                Server.payload(1)));
        // The cast works because the town map is already on top while its slots load.
        TownMapScreen town = (TownMapScreen) Phone.screen();
        Phone.waitFor(() -> !town.loading);
        return town;
    }

    private ChallengeScreen openChallenge() throws Exception {
        return openChallenge(300);
    }

    /** The town's first slot challenged with the first skill; the board below lets row 3's columns 3 and 4 swap to a match. */
    private ChallengeScreen openChallenge(int hp) throws Exception {
        openTown(hp);
        // Three fires pick the first slot, pass its preview and choose the first skill; request 74
        // sends the slot id and then the skill.
        Phone.press(Phone.FIRE, Phone.FIRE, Phone.FIRE);
        DataInputStream challenge = this.server.next(74).payload;
        assertEquals(11, challenge.readInt());
        assertEquals("the first skill", 1, challenge.readInt());
        // A 7 by 7 board; cells are numbered row times 7 plus column, so row 3's columns 3 and 4
        // are 24 and 25.
        this.server.send(94, Server.payload("", true, 1001, 7, 7, 1, 2, 3, 4, 5, 6, 7, 7, 4, 5, 6, 7, 1, 2, 3,
                7, 7, 1, 2, 7, 4, 5, 6, 7, 3, 4, 5, 6, 7, 1, 2, 7, 6, 7, 1, 2, 3, 4, 5, 7, 2, 3, 4, 5, 6, 7, 1,
                7, 5, 6, 7, 1, 2, 3, 4, 2, 0, 0, 0, 0));
        Phone.waitFor(() -> Phone.screen() instanceof ChallengeScreen);
        return (ChallengeScreen) Phone.screen();
    }

    @Test
    public void theBarDoorOpensTheMapWhoseOpenTownOpensItsTownMap() throws Exception {
        openMap(this.server);
        // The town map opens on fire, before its request 20 has even been answered.
        Phone.press(Phone.FIRE);
        assertTrue(Phone.screen() instanceof TownMapScreen);
        this.server.next(20);
        assertEquals("the town's stage", 1, this.server.next(1092).payload.readInt());
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.screen() instanceof MapScreen);
        assertEquals("the places shown again", "Làng cát (x)", ((Vector) Phone.get(Phone.screen(), "lines")).elementAt(1));
    }

    @Test
    public void theTownMapPaintsItsSlotsThePreviewAndTheSkillPickerAndOpensTheRules() throws Exception {
        TownMapScreen town = openTown();
        // With two slots, three rights leave selectedIndex at 1, so the selection is clamped
        // rather than wrapped; left returns it to 0.
        Phone.press(RIGHT, RIGHT, RIGHT);
        assertEquals("the selection stops on the last slot", 1, Phone.get(town, "selectedIndex"));
        Phone.press(LEFT);
        int bottom = GameCanvas.height - 2;
        assertEquals("the soft keys are drawn", 0x202020, pixel(120, bottom));
        Phone.press(Phone.FIRE);
        assertEquals("the preview's soft keys are drawn", 0x202020, pixel(120, bottom));
        Phone.press(Phone.FIRE);
        // The skill panel starts 101 pixels left of the centre.
        assertEquals("the skill panel", 0x0099FF, pixel(GameCanvas.width / 2 - 101, GameCanvas.height / 2));
        // Two left soft presses open the rules, and right soft closes them again.
        Phone.press(Phone.LEFT_SOFT, Phone.LEFT_SOFT);
        assertTrue(Phone.screen() instanceof RulesScreen);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.screen() instanceof TownMapScreen);
    }

    @Test
    public void aMatchingSwapGoesOutAndItsEchoClearsTheColumnAndHitsTheOtherSide() throws Exception {
        ChallengeScreen challenge = openChallenge();
        Phone.press(Phone.FIRE, RIGHT, Phone.FIRE);
        // The swap goes out as request 1093: the right cell 3*7+4 = 25 first, then 24.
        DataInputStream move = this.server.next(1093).payload;
        assertEquals(3 * 7 + 4, move.readInt());
        assertEquals(3 * 7 + 3, move.readInt());
        // The echo from our own id 1001 carries the new column values 1, 2 and 6 and a hit of 120,
        // so the opponent's target goes from 300 to 180.
        this.server.sendFrom(1001, "minh", "", 95, Server.payload(25, 24, 0, 1, 3, 10, 17, 24, 3, 1, 2, 6,
                0, 1, 0, 0, 0, 0, 120, 0));
        Board board = (Board) Phone.get(challenge.board, "board");
        // getCell is read with the row first, as these asserts use it: column 3's rows 0 to 3 are
        // refilled.
        Phone.waitFor(() -> board.getCell(3, 3).value == 4 && board.getCell(0, 3).value == 1);
        assertEquals(2, board.getCell(1, 3).value);
        assertEquals(6, board.getCell(2, 3).value);
        BattleHud hud = (BattleHud) Phone.get(challenge.board, "hud");
        assertEquals("the player's HP from the stats", 500, hud.playerHpTarget);
        Phone.waitFor(() -> hud.opponentHpTarget == 300 - 120);
    }

    @Test
    public void theOtherSidesMatchingSwapIsReplayedOntoTheBoard() throws Exception {
        ChallengeScreen challenge = openChallenge();
        // The same move from another player, 2002, with no damage, is replayed onto the board
        // without a request from us.
        this.server.sendFrom(2002, "lan", "", 95, Server.payload(25, 24, 0, 1, 3, 10, 17, 24, 3, 1, 2, 6,
                0, 1, 0, 0, 0, 0, 0, 0));
        Board board = (Board) Phone.get(challenge.board, "board");
        Phone.waitFor(() -> board.getCell(3, 3).value == 4 && board.getCell(0, 3).value == 1);
        assertEquals("the swapped tile outside the run", 6, board.getCell(3, 4).value);
    }

    @Test
    public void aHitMovesTheBarOfAFighterWithLessThanFiftyHp() throws Exception {
        // A slot with 30 HP and a hit of 20: the bar's current value, not only its target, must
        // reach 10.
        ChallengeScreen challenge = openChallenge(30);
        Phone.press(Phone.FIRE, RIGHT, Phone.FIRE);
        this.server.next(1093);
        this.server.sendFrom(1001, "minh", "", 95, Server.payload(25, 24, 0, 1, 3, 10, 17, 24, 3, 1, 2, 6,
                0, 1, 0, 0, 0, 0, 20, 0));
        BattleHud hud = (BattleHud) Phone.get(challenge.board, "hud");
        Phone.waitFor(() -> hud.opponentHp == 10);
    }

    @Test
    public void theResultShowsOverTheBoardAndTheRightSoftKeyGoesBackToTheTownMap() throws Exception {
        openChallenge();
        // Message 23 ends the challenge with a result panel drawn over the board; right soft goes
        // back to the town map, which asks for 20 again.
        this.server.send(23, Server.payload(0, 1, "minh", 5, 100, 40, 1, 1, 1, 0, "Ngọc", 2, 1, 0, "Vàng", 3, 1, 0, "Mũ"));
        Phone.waitFor(() -> Phone.get(Phone.screen(), "resultPanel") != null);
        assertEquals("the result panel", 0x50718B, pixel(GameCanvas.width / 2, GameCanvas.height / 2));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> Phone.screen() instanceof TownMapScreen);
        this.server.next(20);
    }

    @Test
    public void aClosedTownKeepsThePlayerOnTheMap() throws Exception {
        openMap(this.server);
        // Down and fire choose the closed town, and the map stays on top.
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertTrue(Phone.screen() instanceof MapScreen);
        // The left soft menu still works after the refusal; left soft and fire reach a
        // TownMapScreen.
        Phone.press(Phone.LEFT_SOFT, Phone.FIRE);
        assertTrue("the menu opens again", Phone.screen() instanceof TownMapScreen);
    }

    @Test
    public void theOtherSidesTurnDuringOurCascadeWaitsForOurAttackThenGivesTheTurnBack() throws Exception {
        ChallengeScreen challenge = openChallenge();
        Phone.press(Phone.FIRE, RIGHT, Phone.FIRE);
        this.server.next(1093);
        this.server.sendFrom(1001, "minh", "", 95, Server.payload(25, 24, 0, 1, 3, 10, 17, 24, 3, 1, 2, 6,
                0, 1, 0, 0, 0, 0, 120, 0));
        // A turn message from id 0 arrives during our cascade; input comes back only once the
        // opponent's attack has finished, and our 120 hit still counts.
        this.server.sendFrom(0, "", "", 95, Server.payload(0, 0, 0, 0, 80, 0));
        BattleHud hud = (BattleHud) Phone.get(challenge.board, "hud");
        Phone.waitFor(() -> GameBoard.inputEnabled && !hud.opponentAttacking);
        assertEquals("our attack landed", 300 - 120, hud.opponentHpTarget);
    }

    @Test
    public void aSwapWithoutAMatchBouncesBackAndSendsNothing() throws Exception {
        ChallengeScreen challenge = openChallenge();
        // Fire, down and fire swap cell 24 with 31 below it, which forms no match, so both tiles
        // bounce back to 6 and 2.
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE);
        Board board = (Board) Phone.get(challenge.board, "board");
        Phone.waitFor(() -> GameBoard.inputEnabled);
        assertEquals("the tiles are back", 6, board.getCell(3, 3).value);
        assertEquals(2, board.getCell(4, 3).value);
        this.server.send(23, Server.payload(0, 1, "minh", 0, 0, 0, 0, 0, 0, 0, "", 0, 0, 0, "", 0, 0, 0, ""));
        Phone.waitFor(() -> Phone.get(challenge, "resultPanel") != null);
        Phone.press(Phone.RIGHT_SOFT);
        // After the result, next returns 20 as the first request, proving that no 1093 was sent
        // for the bounced swap.
        assertEquals("no move went out before the town map's request", 20, this.server.next().id);
    }
}
