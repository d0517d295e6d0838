package unnamed;

import core.GameApp;
import core.GameCanvas;

final class LoginConnectThread extends Thread {
    private HomeScreen home;

    LoginConnectThread(HomeScreen home) {
        this.home = home;
    }

    @Override
    public final void run() {
        try {
            // pendingLogin is set before connecting, so the key exchange that answers the hello
            // finds it; a failure clears it, shows an error over the current screen and clears loading.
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
