package core;

/**
 * The application properties, read from the MIDlet's JAD or manifest.
 */
public final class AppConfig {

    public static String get(String key) {
        return GameApp.instance.getMidlet().getAppProperty(key);
    }
}
