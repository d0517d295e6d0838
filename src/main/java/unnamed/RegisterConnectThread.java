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
            // Only connects and sets no flag; a failure is reported and clears loading as in the
            // login thread.
            ServerConnection.connect(true);
        } catch (Exception e) {
            this.home.dialog = GameCanvas.createDialog("Kết nối với máy chủ thất bại", GameApp.instance.getNavigator().getCurrentScreen(), "", "", "Đóng", "close");
            this.home.loading = false;
            e.printStackTrace();
        }
    }
}
