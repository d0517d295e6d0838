/*
 * Lists the bet options for the chat screen that opened it and writes the chosen one back into
 * that screen's room. onShow sends request 230 with the screen's chat message. setData replaces
 * the list with one entry per UnitInfo and hides the loading banner. handleKey copies the selected
 * entry's id and title into the previous ChatScreen before returning to it, so the selection path
 * needs this screen to have been opened from a ChatScreen.
 */
package unnamed;

import core.GameApp;
import core.GameCanvas;
import core.GameScreen;
import javax.microedition.lcdui.Graphics;
import core.InputListener;
import core.ItemList;

public final class BetSelectScreen extends GameScreen {
    /**
     * Stays true until setData runs; while it is true, paint draws the loading banner over the
     * list.
     */
    private boolean showLoading = true;
    private ItemList list;

    public BetSelectScreen() {
        try {
            // An empty list is laid out here so that paint and update have something to work on
            // before any data arrives.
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
        ChatMessage message = getChatMessage();

        try {
            // A failed send is only printed, and showLoading is left true.
            ServerConnection.connect(false).sendRequest(230, new byte[2], GameSession.currentUser, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setData(UnitInfo[] data) {
        this.list.clear();

        for (int i = 0; i < data.length; i++) {
            UnitInfo unitInfo = data[i];
            ItemEntry itemEntry = new ItemEntry(
                ImageLoader.headphoneImage, unitInfo.typeId, i, unitInfo.title + " (Gold mất " + unitInfo.level + "G) ", 0
            );
            // For title "A", level 5 and rank 9, the text becomes "A (5G Thắng: 9G)".
            itemEntry.text = unitInfo.title + " (" + unitInfo.level + "G Thắng: " + unitInfo.rank + "G)";
            // handleKey builds the room message from this title.
            itemEntry.title = unitInfo.title;
            this.list.addItem(itemEntry);
        }

        // The list is laid out again and its selection reset after the items are replaced, so the
        // selection points into the new entries.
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
            GameApp.instance.getNavigator().show(super.previousScreen);
        }

        // The new room message keeps the old message's data and takes the entry's id and title.
        // The chat screen is shown before selectItem runs.
        if ((keyCode == -32 || keyCode == -16) && this.list.getSelected() != null) {
            ItemEntry entry = (ItemEntry)this.list.getSelected();
            ChatMessage chatMessage = ((ChatScreen)super.previousScreen).room.message;
            
            ((ChatScreen)super.previousScreen).room.message = new ChatMessage(
                entry.id, entry.title, chatMessage.getData()
            );
            
            ((ChatScreen)super.previousScreen).loading = true;
            GameApp.instance.getNavigator().show(super.previousScreen);
            ((ChatScreen)super.previousScreen).selectItem(entry.id);
        }

        // Every key ends up at the list, and the method always reports the key as handled.
        this.list.handleKey(keyCode);
        return true;
    }
}
