/*
 * Drives the game through Phone's keys with no server listening, checking the current screen, its
 * fields read by reflection, dialog messages and painted pixels. The record stores are wiped
 * before each test so that nothing one test remembers reaches the next, and the MIDlet is exited
 * after each test. Within a single test, a stop followed by a start keeps the records, which is
 * what the remember-me check depends on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The login and registration forms, with no game server running. */
public class LoginFormTest {

    @Before
    public void wipe() {
        Phone.wipe();
    }

    @After
    public void stop() {
        Phone.stop();
    }

    private static InputField field(String name) {
        return (InputField) Phone.get(Phone.screen(), name);
    }

    @Test
    public void startsOnTheLoginFormWithReadableLabelsAndSoftKeys() {
        Phone.start();
        assertTrue(Phone.screen() instanceof HomeScreen);
        // Waits 400 ms before grabbing a frame, then paints the whole 240x320 display into an
        // image.
        Phone.sleep(400);
        Image image = Phone.paint();
        int[] bar = new int[240 * 12];
        // Reads the bottom 12 rows (y 308 to 319) at full width into 2880 ints, with a scan length
        // of 240.
        image.getRGB(bar, 0, 240, 0, 320 - 12, 240, 12);
        int white = 0;
        for (int pixel : bar) {
            // Masks off alpha so that only the RGB value is compared with white.
            if ((pixel & 0xFFFFFF) == 0xFFFFFF) {
                white++;
            }
        }
        assertTrue("soft-key labels drawn", white > 30);
    }

    @Test
    public void typesMaskedPasswordAndRemembersTheAccountAcrossARestart() {
        Phone.start();
        Phone.fill("minh", "pw12");
        // The password field still has focus after fill, so the backspace removes the last
        // character and leaves "pw1".
        Phone.press(Phone.BACKSPACE);
        assertEquals("minh", field("accountField").getText());
        assertEquals("pw1", field("passwordField").getText());
        assertTrue(field("passwordField").masked);
        // The two downs leave the password field for the remember-me control, and FIRE sets it to
        // TRUE.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(Boolean.TRUE, Phone.get(Phone.screen(), "rememberMe"));
        // Records persist across this stop and start, so the new run restores both the flag and
        // the account name.
        Phone.stop();

        Phone.start();
        assertEquals(Boolean.TRUE, Phone.get(Phone.screen(), "rememberMe"));
        assertEquals("minh", field("accountField").getText());
    }

    @Test
    public void menuOpensRegistrationRecoveryAndExit() {
        Phone.start();
        Phone.press(Phone.LEFT_SOFT, Phone.FIRE);
        assertTrue(Phone.screen() instanceof LoginScreen);
        // Restarts the game so that the second menu path begins from a fresh home form.
        Phone.stop();

        Phone.start();
        Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertTrue(((HomeScreen) Phone.screen()).recoveryMode);
        // FIRE with an empty account field gives the validation dialog, and RIGHT_SOFT closes it.
        Phone.press(Phone.FIRE);
        assertEquals("Điền tên người sử dụng", Phone.dialog());
        Phone.press(Phone.RIGHT_SOFT);
        assertNull(Phone.dialog());

        Phone.press(Phone.LEFT_SOFT);
        assertFalse("left soft key leaves recovery", ((HomeScreen) Phone.screen()).recoveryMode);
        Phone.press(Phone.LEFT_SOFT, Phone.UP, Phone.FIRE);
        assertEquals("Bạn có chắc chắn muốn thoát không?", Phone.dialog());
        Phone.press(Phone.LEFT_SOFT);
        // Confirming exit removes the MIDlet's context, so stop in @After finds none and does not
        // exit a second time.
        assertNull("the MIDlet ended", MIDletBridge.getMIDletContext(Phone.midlet()));
    }

    @Test
    public void registrationFormChecksItsFieldsAndItsMenuReturns() {
        Phone.start();
        Phone.press(Phone.LEFT_SOFT, Phone.FIRE);
        // Submitting the registration form while it is still empty gives the invalid-information
        // dialog.
        Phone.press(Phone.FIRE);
        assertEquals("Thông tin đăng ký không hợp lệ", Phone.dialog());
        Phone.press(Phone.RIGHT_SOFT);
        // Fills three fields with mismatched passwords "a" and "b", which gives the mismatch
        // dialog instead.
        Phone.fill("lan", "a", "b");
        Phone.press(Phone.FIRE);
        assertEquals("Mật khẩu không khớp", Phone.dialog());
        Phone.press(Phone.RIGHT_SOFT, Phone.LEFT_SOFT, Phone.FIRE);
        assertTrue(Phone.screen() instanceof HomeScreen);
    }

    @Test
    public void loginWithNoServerReportsTheFailureAndTakesKeysAgain() {
        Phone.start();
        Phone.type("minh");
        Phone.press(Phone.FIRE);
        // The thread shows the dialog first and clears the spinner after it.
        Phone.waitFor(() -> Phone.dialog() != null && !Phone.screen().loading);
        assertEquals("Kết nối với máy chủ thất bại", Phone.dialog());
        Phone.press(Phone.RIGHT_SOFT);
        // The appended letter gives "minhx", which proves that the form takes keys again once the
        // dialog closes.
        Phone.type("x");
        assertEquals("minhx", field("accountField").getText());
    }

    @Test
    public void loginFromTheMenuWithNoServerReportsTheFailure() {
        Phone.start();
        Phone.type("minh");
        Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.FIRE);
        // The thread shows the dialog first and clears the spinner after it.
        Phone.waitFor(() -> Phone.dialog() != null && !Phone.screen().loading);
        assertEquals("Kết nối với máy chủ thất bại", Phone.dialog());
    }
}
