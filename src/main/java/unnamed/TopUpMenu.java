package unnamed;

import core.GameApp;
import core.GameCanvas;
import core.GameScreen;
import javax.microedition.lcdui.Graphics;
import core.InputListener;
import core.ItemList;

public final class TopUpMenu extends GameScreen {
    private ItemList list;
    private boolean needsLoad = true;

    public TopUpMenu() {
        GameSession.currentUser.getName().toUpperCase();
        try {
            this.list = new ItemList(0, GameCanvas.height - 25, this);
            this.list.layout();
            this.list.resetSelection();
            Menu menu = new Menu();
            menu.addItem(new MenuItem(0, "Nạp tiền"));
            menu.addItem(new MenuItem(1, "Quay về"));
            this.setMenu(menu);
            super.setMenuListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void update(int delta) {
        this.list.update(delta);
    }

    @Override
    public final void onShow() {
        if (this.needsLoad) {
            try {
                ServerConnection.connect(false).sendRequest(190, new byte['\u0002'], GameSession.currentUser, null);
            } catch (Exception e) {
                e.printStackTrace();
                super.dialog = GameCanvas.createDialog("Kết nối với máy chủ thất bại", this, "", "", "Đóng", "close");
                return;
            }
            super.loading = true;
        }
    }

    @Override
    public final void paint(Graphics g, boolean isActive) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        this.list.paint(g);
        GameCanvas.drawSoftKeys(g, "Menu", "Quay về", "Chọn");
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        if (super.loading) {
            Banner.draw(g, GameCanvas.width / 2, 200, true);
        }
    }

    @Override
    public final boolean handleKey(int keyCode) {
        if (super.handleKey(keyCode)) {
            return true;
        }
        this.list.handleKey(keyCode);
        if (keyCode == -64) {
            CityScreen cityScreen = new CityScreen(true, 460, 220);
            GameApp.instance.getNavigator().show(cityScreen);
        }
        if (keyCode == -16) {
            ProfileScreen profileScreen = new ProfileScreen();
            profileScreen.setPreviousScreen(this);
            PlayerItem item = (PlayerItem)this.list.getSelected();
            profileScreen.setPlayer(item.info, item.info.type);
            profileScreen.iconImage = ImageLoader.iconImages[item.info.type - 1];
            profileScreen.setDescription(item.description);
            GameApp.instance.getNavigator().show(profileScreen);
        }
        return true;
    }

    @Override
    public final void onMenuSelect(InputListener event) {
        MenuItem item = (MenuItem)event.getItem();
        switch (item.getId()) {
            case 0 -> {
                ShopMenuScreen shopMenuScreen = new ShopMenuScreen();
                shopMenuScreen.setPreviousScreen(this);
                GameApp.instance.getNavigator().show(shopMenuScreen);
            }
            case 1 -> GameApp.instance.getNavigator().show(new CityScreen(false, 0, 0));
        }
    }

    public final void setData(Streamable[] data) {
        this.needsLoad = false;

        for (int i = 0; i < data.length; i++) {
            PlayerInfo playerInfo = (PlayerInfo)data[i];
            if (playerInfo != null && playerInfo.name != null && playerInfo.details != null) {
        PlayerItem playerItem = new PlayerItem(playerInfo.name, playerInfo.details);
        playerItem.info = playerInfo;
        playerItem.icon = ImageLoader.iconImages[playerInfo.type - 1];
        this.list.addItem(playerItem);
            }
        }

        this.list.layout();
        this.list.resetSelection();
        super.loading = false;
    }
}
