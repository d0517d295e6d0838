package core;

import javax.microedition.lcdui.Image;

import unnamed.ChatMessage;
import unnamed.HeaderInfo;
import unnamed.InventoryDialog;
import unnamed.Item;

/**
 * A screen that takes part in the shared world: other players' messages, requests and items reach
 * it through these callbacks. The flags say what it is busy with.
 */
public abstract class GameCallback extends GameScreen {
    public InventoryDialog inventory;
    public boolean isPlaying;
    public boolean isSpectating;
    public boolean isBusy;

    public void onWhisper(ChatMessage from, ChatMessage to) {
    }

    public void onBroadcast(String text) {
    }

    public void onMessage(int userId, String text) {
    }

    public void onItems(Item[] items) {
    }

    public void onImage(Image image, int id) {
    }

    /** Asks again for the items of the bag on show (after one is sold). */
    public void reloadItems() {
    }

    public void onRequest(int value, ChatMessage from) {
    }

    public void onHeaderInfo(HeaderInfo info) {
    }
}
