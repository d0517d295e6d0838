/*
 * Lists choices for a chat room, fetched from the server, and sends the chosen one back for that
 * room. onShow picks the request by GameSession.gameCode. setData fills the list from BetInfo
 * entries, and onResponse fills it from SongInfo entries decoded from a packet; each clears the
 * list first and hides the loading banner. On a select key, the previous screen, which must be a
 * ChatScreen, is shown, and Auth.selectSong receives the entry id with that room's id, key and
 * chat message.
 */
package unnamed;

import java.io.IOException;
import core.GameApp;
import core.GameCanvas;
import core.GameScreen;
import javax.microedition.lcdui.Graphics;
import core.InputListener;
import core.ItemList;
import core.GameUtil;

public final class SongSelectScreen extends GameScreen {
    /**
     * True until a list has been filled, or until a request fails to go out; while it is true,
     * paint draws the loading banner.
     */
    private boolean showLoading = true;
    private ItemList list;

    public SongSelectScreen() {
        try {
            this.list = new ItemList(25, GameCanvas.height - 50, this);
            this.list.layout();
            this.list.resetSelection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void paint(Graphics g, boolean isActive) {
        g.setColor(47809);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        this.list.paint(g);
        GameCanvas.drawSoftKeys(g, "Chọn", "Quay về", "");
        if (this.showLoading) {
            Banner.draw(g, GameCanvas.width / 2, GameCanvas.height / 2, true);
        }
    }

    @Override
    public final void onShow() {
        String gameMode = GameSession.gameCode;
        // Mode "4k" uses request 1084 with the chat message; any other mode, including null, uses
        // 1053 without it. A request that cannot go out ends the spinner and says so.
        if (!"4k".equals(gameMode)) {
            try {
                ServerConnection.connect(false).sendRequest(1053, new byte[2], GameSession.currentUser, null);
            } catch (IOException e) {
                this.showLoading = false;
                this.dialog = GameCanvas.createDialog("Kết nối với máy chủ thất bại", this, "", "", "Đóng", "close");
            }
        } else {
            ChatMessage message = getChatMessage();

            try {
                ServerConnection.connect(false).sendRequest(1084, new byte[2], GameSession.currentUser, message);
            } catch (Exception e) {
                e.printStackTrace();
                this.showLoading = false;
                this.dialog = GameCanvas.createDialog("Kết nối với máy chủ thất bại", this, "", "", "Đóng", "close");
            }
        }
    }

    public final void setData(BetInfo[] data) {
        this.list.clear();

        for (int i = 0; i < data.length; i++) {
            BetInfo betInfo = data[i];
            // Each entry reads "name (detail) " and carries its list index.
            ItemEntry entry = new ItemEntry(
                ImageLoader.headphoneImage, betInfo.id, i, betInfo.name + " (" + betInfo.detail + ") ", 0
            );

            this.list.addItem(entry);
        }

        this.list.layout();
        this.list.resetSelection();
        this.showLoading = false;
    }

    @Override
    public final void onMenuSelect(InputListener menuItem) {
    }

    @Override
    public final void update(int delta) {
        this.list.update(delta);
    }

    @Override
    public final boolean handleKey(int keyCode) {
        // There is no return here, so the key also reaches the list below.
        if (keyCode == -64) {
            GameApp.instance.getNavigator().show(this.previousScreen);
        }

        // roomId goes through Integer.parseInt, so a room id that is not numeric throws
        // NumberFormatException here. The chat screen is shown before selectSong is sent.
        if ((keyCode == -32 || keyCode == -16) && this.list.getSelected() != null) {
            ItemEntry entry = (ItemEntry)this.list.getSelected();
            GameApp.instance.getNavigator().show(this.previousScreen);
            ChatScreen chatScreen = (ChatScreen)this.previousScreen;
            Auth.selectSong(entry.id, Integer.parseInt(chatScreen.roomId), chatScreen.roomKey, chatScreen.getChatMessage());
        }

        this.list.handleKey(keyCode);
        return true;
    }

    public final void onResponse(Packet response) {
        try {
            // The list is cleared before decoding, so a packet that fails to decode leaves the
            // list empty and the banner showing.
            this.list.clear();
            Streamable[] songs = GameUtil.decodeArray(response.getBytes(), SongInfo.class);

            for (int i = 0; i < songs.length; i++) {
                SongInfo song = (SongInfo)songs[i];
                // A song "Hit" with bpm 128 and duration 245 shows as "Hit 128 bpms" with subtitle
                // "4p 5s". The entry carries song.order rather than the loop index.
                String bpmText = (int)song.bpm + " bpms";
                ItemEntry entry = new ItemEntry(
                    ImageLoader.headphoneImage, song.id, song.order, song.name + " " + bpmText, song.duration
                );

                entry.subtitle = song.duration / 60 + "p " + (song.duration % 60) + "s";
                this.list.addItem(entry);
            }

            this.list.layout();
            this.list.resetSelection();
            this.showLoading = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
