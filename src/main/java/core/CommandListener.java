package core;

/**
 * Receives the commands of dialogs and the picks of menus; every screen is one.
 */
public interface CommandListener {
    void onCommand(String command, Object[] args);
}
