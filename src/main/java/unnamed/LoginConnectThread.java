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
            // loginOnConnect is set only if connect returns; a failure shows an error over the
            // current screen and clears loading.
            ServerConnection.connect(true);
            GameSession.loginOnConnect = true;
        } catch (Exception e) {
            this.home.dialog = GameCanvas.createDialog("Kết nối với máy chủ thất bại", GameApp.instance.getNavigator().getCurrentScreen(), "", "", "Đóng", "close");
            this.home.loading = false;
            e.printStackTrace();
        }
    }
}
