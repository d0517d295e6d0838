/*
 * Drives the phone client through its account flows (login, first-time gender choice,
 * registration, password recovery, server notices, losing the connection and update prompts) while
 * the test plays the server over loopback. Each test gets a fresh phone and server peer from
 * Server.startPhone in start, and stopPhone tears them down afterwards. Every flow keeps the same
 * order: accept takes the client's connection and its hello request, keyExchange runs, and only
 * then are requests read by id with next. Replies go out with send, and the test then waits for
 * the screen or dialog the client shows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import core.Storage;

/** The account jobs against a server peer on loopback. */
public class ServerTest {
    /**
     * The loopback peer for the current test; it also owns the phone's lifetime, which stop ends
     * after every test, including failed ones.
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

    /** Logs in from the login form up to the login request, which it returns. */
    private Server.Request logIn(String account, String password) throws Exception {
        // Only the two fields of the login form are filled; fire submits it and opens the
        // connection.
        Phone.fill(account, password);
        Phone.press(Phone.FIRE);
        // The first request on a new connection has id 10; keyExchange must follow it before the
        // client sends anything else.
        assertEquals("hello", 10, this.server.accept().id);
        this.server.keyExchange();
        // Blocks until request 11 arrives; callers read its account and password and must answer
        // it themselves, usually with message 2.
        return this.server.next(11);
    }

    @Test
    public void logsInToTheCityAndKeepsTheAccount() throws Exception {
        Server.Request login = logIn("minh", "pw");
        // The login payload carries the account first and then the password, as two UTF strings.
        assertEquals("minh", login.payload.readUTF());
        assertEquals("pw", login.payload.readUTF());
        this.server.send(2, Server.gameInfo(1001, "minh", 1));
        Phone.waitFor(() -> Phone.screen() instanceof CityScreen);
        // Storage is checked only after the city is shown, so by then the client has kept the
        // credentials that the server accepted.
        assertEquals("minh", Storage.getInstance().getUsername());
        assertEquals("pw", Storage.getInstance().getPassword());
        assertEquals(1001, GameSession.currentUser.getId());
    }

    @Test
    public void aNewAccountPicksAGenderThenTheCityOpens() throws Exception {
        logIn("lan", "pw");
        // With UserProfile.NONE as the last gameInfo value, the client goes to gender selection
        // instead of the city, unlike the value 1 used elsewhere.
        this.server.send(2, Server.gameInfo(7, "lan", UserProfile.NONE));
        Phone.waitFor(() -> Phone.screen() instanceof GenderSelectScreen);
        Phone.press(Phone.FIRE);
        // Choosing a gender sends request 17, whose first int is the user id 7 from gameInfo; the
        // city is on top right after it goes out.
        assertEquals("the profile is saved", 7, this.server.next(17).payload.readInt());
        assertTrue(Phone.screen() instanceof CityScreen);
    }

    @Test
    public void registrationSendsTheIdAndPasswordThenLogsIn() throws Exception {
        // Left soft then fire opens registration from the home menu; its form takes the account,
        // the password and the password again.
        Phone.press(Phone.LEFT_SOFT, Phone.FIRE);
        Phone.fill("lan", "pw", "pw");
        Phone.press(Phone.FIRE);
        // Registration connects like login does: the connection is accepted and keys are exchanged
        // before request 12.
        this.server.accept();
        this.server.keyExchange();
        Server.Request register = this.server.next(12);
        assertEquals("lan", register.payload.readUTF());
        assertEquals("pw", register.payload.readUTF());
        // An empty reply to 12 is enough for the client to go on and log in with request 11, using
        // the same account and password.
        this.server.send(12, new byte[0]);
        Server.Request login = this.server.next(11);
        assertEquals("lan", login.payload.readUTF());
        assertEquals("pw", login.payload.readUTF());
    }

    @Test
    public void recoverySendsTheForumIdAndTheConfirmedSms() throws Exception {
        // Two downs in the left soft menu reach recovery, which asks only for the account id and
        // sends it in request 13.
        Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.type("lan");
        Phone.press(Phone.FIRE);
        this.server.accept();
        this.server.keyExchange();
        assertEquals("lan", this.server.next(13).payload.readUTF());
        this.server.send(52, Server.payload(1, "Lấy lại mật khẩu", "MK lan", "8100", ""));
        Phone.waitFor(() -> Phone.dialog() != null);
        // The dialog joins the first three strings of message 52 into one line, in the order they
        // were sent.
        assertEquals("Lấy lại mật khẩu : MK lan gửi tới : 8100", Phone.dialog());
        Phone.press(Phone.LEFT_SOFT);
        // The success dialog follows the confirm without any further reply from the server.
        assertEquals("Gửi tin nhắn thành công", Phone.dialog());
    }

    @Test
    public void serverNoticesAndDialogsReachTheScreenOnTop() throws Exception {
        logIn("minh", "pw");
        // Message 13 with code 15 shows its text as a dialog; confirming it makes the client send
        // request 14.
        this.server.send(13, Server.payload(15, "Tài khoản chưa kích hoạt"));
        Phone.waitFor(() -> Phone.dialog() != null);
        assertEquals("Tài khoản chưa kích hoạt", Phone.dialog());
        Phone.press(Phone.LEFT_SOFT);
        this.server.next(14);
        this.server.send(27, Server.payload(1, "", "KH minh ref-1", "8200", ""));
        Phone.waitFor(() -> "Kích hoạt tài khoản thành công".equals(Phone.dialog()));

        // The current screen is captured so that the wait below passes only on a newly shown
        // HomeScreen, not on one already on top.
        Object before = Phone.screen();
        this.server.send(13, Server.payload(1, ""));
        Phone.waitFor(() -> Phone.screen() != before && Phone.screen() instanceof HomeScreen);

        this.server.send(3, Server.payload(5, 0, 0, "Có bản mới", "http://downloads.example/new"));
        // In this case the update comes with code 5; its last string is stored in
        // GameSession.updateUrl, and its text is shown as a dialog.
        Phone.waitFor(() -> "http://downloads.example/new".equals(GameSession.updateUrl));
        assertEquals("Có bản mới", Phone.dialog());
        Phone.press(Phone.LEFT_SOFT);
        // Once the update dialog is confirmed, the MIDlet has no context left in MIDletBridge.
        assertNull("the update ends the game", MIDletBridge.getMIDletContext(Phone.midlet()));
    }

    @Test
    public void losingTheServerReturnsToTheLoginFormAndSaysSo() throws Exception {
        logIn("minh", "pw");
        this.server.send(2, Server.gameInfo(1001, "minh", 1));
        Phone.waitFor(() -> Phone.screen() instanceof CityScreen);
        // Closing the server's side is enough for the client to drop back to HomeScreen and show
        // the connection-lost text.
        this.server.close();
        Phone.waitFor(() -> Phone.screen() instanceof HomeScreen);
        assertEquals("Đứt kết nối với máy chủ", Phone.dialog());
    }

    @Test
    public void loginFromTheMenuGoesOutAfterTheKeyExchange() throws Exception {
        Phone.fill("minh", "pw");
        // The form is filled first and then submitted through the second entry of the left soft
        // menu instead of fire; the handshake stays the same.
        Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.FIRE);
        assertEquals("hello", 10, this.server.accept().id);
        this.server.keyExchange();
        Server.Request login = this.server.next(11);
        assertEquals("minh", login.payload.readUTF());
        assertEquals("pw", login.payload.readUTF());
        this.server.send(2, Server.gameInfo(1001, "minh", 1));
        Phone.waitFor(() -> Phone.screen() instanceof CityScreen);
    }

    @Test
    public void theUpdateNoticeOnTheCityOpensTheNewVersion() throws Exception {
        logIn("minh", "pw");
        this.server.send(2, Server.gameInfo(1001, "minh", 1));
        Phone.waitFor(() -> Phone.screen() instanceof CityScreen);
        // From the city, the update notice uses code 6 where the home screen case uses 5.
        this.server.send(3, Server.payload(6, 0, 0, "Có bản mới", "http://downloads.example/city"));
        Phone.waitFor(() -> "http://downloads.example/city".equals(GameSession.updateUrl));
        assertEquals("Có bản mới", Phone.dialog());
        Phone.press(Phone.LEFT_SOFT);
        assertNull("the update ends the game", MIDletBridge.getMIDletContext(Phone.midlet()));
    }

    @Test
    public void cancellingTheActivationAfterRegisteringShowsTheNewIdOnTheLoginForm() throws Exception {
        Phone.press(Phone.LEFT_SOFT, Phone.FIRE);
        Phone.fill("lan", "pw", "pw");
        Phone.press(Phone.FIRE);
        this.server.accept();
        this.server.keyExchange();
        this.server.next(12);
        this.server.send(13, Server.payload(15, "Tài khoản chưa kích hoạt"));
        Phone.waitFor(() -> Phone.dialog() != null);
        // Right soft cancels the activation dialog; the home screen's accountField, read by
        // reflection, then holds the id that was just registered.
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.screen() instanceof HomeScreen);
        assertEquals("lan", ((InputField) Phone.get(Phone.screen(), "accountField")).getText());
    }
}
