/*
 * Connects to the server on its own thread for a GameScreen, marking a login as pending first; if
 * the connect throws, it clears that flag, shows a "connection to server failed" dialog with a
 * close button and ends the owner's loading state.
 */
package unnamed;

import core.GameApp;
import core.GameCanvas;
import core.GameScreen;

final class ConnectThread extends Thread {
    private GameScreen owner;

    ConnectThread(GameScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            GameSession.pendingLogin = true;
            ServerConnection.connect(true);
        } catch (Exception e) {
            GameSession.pendingLogin = false;
            this.owner.dialog = GameCanvas.createDialog("Kết nối với máy chủ thất bại", GameApp.instance.getScreenManager().getCurrent(), "", "", "Đóng", "close");
            this.owner.loading = false;
            e.printStackTrace();
        }

    }
}
