package unnamed;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import core.GameApp;
import core.GameScreen;

/**
 * The game running in headless MicroEmulator, a 240x320 phone, driven through its keys.
 */
final class Phone {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int BACKSPACE = -8;

    /** Forgets what earlier runs kept in the record stores. */
    static void wipe() {
        delete(new java.io.File(System.getProperty("user.home"), ".microemulator"));
    }

    private static void delete(java.io.File file) {
        java.io.File[] children = file.listFiles();
        if (children != null) {
            for (java.io.File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Starts the MIDlet and waits for its first screen. Records persist between starts. */
    static void start() {
        GameApp.instance = null;
        // A phone starts a MIDlet in a fresh VM: nothing of the last run is in the session.
        GameSession.username = null;
        GameSession.disconnected = false;
        GameSession.dialogs.removeAllElements();
        GameSession.primaryDefaultShirt = GameSession.primaryDefaultPants = null;
        SlideTransition.active = false;
        try {
            Field places = MapScreen.class.getDeclaredField("options");
            places.setAccessible(true);
            places.set(null, new MapOption[0]);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "file", "--resizableDevice", "240", "320",
                "--propertiesjad", "src/main/jad/game.jad", "unnamed.GameMIDlet"});
        waitFor(() -> GameApp.instance != null && GameApp.instance.getCurrentScreen() != null);
    }

    static void stop() {
        if (GameApp.instance != null && MIDletBridge.getMIDletContext(midlet()) != null) {
            GameApp.instance.exit();
        }
    }

    static MIDlet midlet() {
        return GameApp.instance.getMidlet();
    }

    static GameScreen screen() {
        return GameApp.instance.getCurrentScreen();
    }

    /** Presses keys and waits until the phone has handled them. */
    static void press(int... keys) {
        for (int key : keys) {
            MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess().keyPressed(key);
        }
        CountDownLatch handled = new CountDownLatch(1);
        Display display;
        try {
            display = Display.getDisplay(midlet());
        } catch (NullPointerException e) {
            return; // the keys ended the MIDlet, which has no display left
        }
        display.callSerially(handled::countDown);
        try {
            handled.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void type(String text) {
        for (int i = 0; i < text.length(); i++) {
            press(text.charAt(i));
        }
    }

    /** Types into the fields of a form in turn, moving down between them. */
    static void fill(String... fields) {
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                press(DOWN);
            }
            type(fields[i]);
        }
    }

    /** The message of the dialog on show, or null. */
    static String dialog() {
        return screen().dialog == null ? null : (String) get(screen().dialog, "message");
    }

    static Image paint() {
        Image image = Image.createImage(240, 320);
        MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess().paint(image.getGraphics());
        return image;
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(20);
        }
    }

    static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** A field of the game's own classes, private ones included. */
    static Object get(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                continue;
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    static final int LEFT = -3;
    static final int RIGHT = -4;

    /** Holds a key down until the condition holds, then lets it go. */
    static void hold(int key, BooleanSupplier until) {
        press(key);
        waitFor(until);
        MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess().keyReleased(key);
    }

    /** Presses and releases a key: an arrow key takes one step in the street. */
    static void tap(int key) {
        MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess().keyPressed(key);
        MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess().keyReleased(key);
        press();
    }
}
