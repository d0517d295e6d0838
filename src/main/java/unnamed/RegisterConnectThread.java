package unnamed;

import core.GameApp;
import core.GameCanvas;

final class RegisterConnectThread extends Thread {
    private HomeScreen home;

    RegisterConnectThread(HomeScreen home) {
        this.home = home;
    }

    @Override
    public final void run() {
        try {
            // Sets pendingLogin like the login thread, so the key exchange sends the recovery
            // request; a failure is reported and clears loading as in the login thread.
            GameSession.pendingLogin = true;
            ServerConnection.connect(true);
        } catch (Exception e) {
            GameSession.pendingLogin = false;
            this.home.dialog = GameCanvas.createDialog("Kết nối với máy chủ thất bại", GameApp.instance.getNavigator().getCurrentScreen(), "", "", "Đóng", "close");
            this.home.loading = false;
            e.printStackTrace();
        }
    }
}
