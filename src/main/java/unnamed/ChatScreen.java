package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import core.GameApp;
import core.GameCanvas;
import core.GameScreen;
import core.InputListener;
import core.GameUtil;
import core.Serializer;

/**
 * A table the player has joined: its players with their marks, the table's chat, and the round
 * in progress. It opens over the room screen; the right soft key leaves the table and goes back.
 * The left soft key opens its menu: the chat panel on the table's tab, and the table's screens.
 */
public class ChatScreen extends TextScreen {
    /** The table on show, for the round messages that reach it while another screen is on top. */
    private static ChatScreen current;

    public ChatRoom room = new ChatRoom();
    public String roomId = "";
    public String roomKey = "";
    /** The progress (percent) shown while each of the five parts of a round's data arrives. */
    public int[] partProgress = new int[]{0, 20, 40, 60, 80};
    public int finishedCount;
    public int notifyCount;
    public String statusText = "";

    private ChatMessage host;
    final Vector players = new Vector();
    /** Per player id: the mark the server gave the player (a rank, or a seat state). */
    private final Hashtable marks = new Hashtable();
    private final ImageSlot images = new ImageSlot();
    private int turnId = -1;
    private int progress = -1;
    private UserProfile profile;
    private String detailTop = "";
    private String detailBottom = "";
    /** Whether the chat panel is open over the table; it then takes the keys, as on the city. */
    private boolean chatPanelOpen;

    public ChatScreen() {
        super("");
        current = this;
        this.previousScreen = GameApp.instance.getCurrentScreen();
        Menu menu = new Menu();
        menu.addItem(new MenuItem(1, "Chat"));
        menu.addItem(new MenuItem(2, "Chọn bài hát"));
        menu.addItem(new MenuItem(3, "Mức cược"));
        menu.addItem(new MenuItem(4, "Người chơi"));
        menu.addItem(new MenuItem(5, "Quà tặng"));
        menu.addItem(new MenuItem(6, "Mời chơi"));
        menu.addItem(new MenuItem(7, "Bạn bè"));
        this.setMenu(menu);
    }

    /** Opens the chat panel on the table's tab, or one of the table's screens over the table. */
    public void onMenuSelect(InputListener event) {
        GameScreen screen;
        switch (((MenuItem) event.getItem()).getId()) {
            case 1:
                GameSession.chatPanel.addMessage(this.host, "", "", true);
                this.chatPanelOpen = true;
                return;
            case 2:
                screen = new SongSelectScreen();
                break;
            case 3:
                screen = new BetSelectScreen();
                break;
            case 4:
                screen = new PlayerListScreen();
                break;
            case 5:
                screen = new GiftScreen();
                break;
            case 6:
                screen = new InviteScreen();
                break;
            default:
                screen = new FriendScreen();
        }
        screen.setPreviousScreen(this);
        GameApp.app.getNavigator().push(screen);
    }

    public boolean handleKey(int key) {
        if (!this.chatPanelOpen) {
            return super.handleKey(key);
        }
        GameSession.chatPanel.handleKey(key);
        if (key == -32) {
            this.chatPanelOpen = false;
        }
        return true;
    }

    /** "dchat" ends the chat panel's selected conversation, as on the city. */
    public void onCommand(String command, Object[] args) {
        super.onCommand(command, args);
        if ("dchat".equals(command)) {
            GameSession.chatPanel.removeSelected();
            this.dialog = null;
        }
    }

    public void update(int delta) {
        if (this.chatPanelOpen) {
            GameSession.chatPanel.animateScroll();
        }
    }

    /** Reads the table from the packet that says the player has joined it. */
    public void load(Packet packet) {
        try {
            this.room = (ChatRoom) GameUtil.read(packet.getStream(), ChatRoom.class);
            this.roomId = this.room.id;
            this.roomKey = this.room.key;
            this.title = this.room.message.getName();
            this.players.removeAllElements();
            for (int i = 0; i < this.room.players.length; i++) {
                this.players.addElement(this.room.players[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setHost(ChatMessage host) {
        this.host = host;
    }

    /** The table itself: the user the table's requests are about. */
    public ChatMessage getChatMessage() {
        return this.host;
    }

    /** The table's answer (event 51, code 4): the wait for it ends, as a notice ends it. */
    public void handleCode(int code) {
        this.loading = false;
    }

    public void addChatLine(ChatMessage user, String text, int mode) {
        this.addLine(user.getName() + ": " + text);
    }

    /** The player's own line, typed in the chat panel's tab of this table. */
    public void appendMessage(String text) {
        this.addLine(GameSession.currentUser.getName() + ": " + text);
    }

    private int indexOf(int userId) {
        for (int i = 0; i < this.players.size(); i++) {
            if (((ChatMessage) this.players.elementAt(i)).getId() == userId) {
                return i;
            }
        }
        return -1;
    }

    private String nameOf(int userId) {
        int index = this.indexOf(userId);
        return index == -1 ? String.valueOf(userId) : ((ChatMessage) this.players.elementAt(index)).getName();
    }

    public void addPlayer(ChatMessage user) {
        if (this.indexOf(user.getId()) == -1) {
            this.players.addElement(user);
        }
    }

    public void updateUser(ChatMessage user) {
        int index = this.indexOf(user.getId());
        if (index == -1) {
            this.players.addElement(user);
        } else {
            this.players.setElementAt(user, index);
        }
    }

    /** The player finished the round in place finishedCount. */
    public void setRank(int userId) {
        this.marks.put(new Integer(userId), "#" + this.finishedCount);
    }

    public void setSlotState(int userId, int state) {
        this.marks.put(new Integer(userId), "(" + state + ")");
    }

    public void removePlayer(int userId, int reason) {
        int index = this.indexOf(userId);
        if (index != -1) {
            this.players.removeElementAt(index);
        }
        this.marks.remove(new Integer(userId));
    }

    /** Takes the player off the table; when it is the own player, goes back to the room. */
    public void kickPlayer(int userId) {
        this.removePlayer(userId, 0);
        if (GameSession.currentUser != null && userId == GameSession.currentUser.getId()) {
            this.back();
        }
    }

    public void markTurn(int userId) {
        this.turnId = userId;
    }

    public void showResult(TableSlot[] slots) {
        for (int i = 0; i < slots.length; i++) {
            this.addLine(this.nameOf(slots[i].userId) + ": " + slots[i].score);
        }
    }

    public void showResult(BeatUpInfo info) {
        this.addLine(this.nameOf(info.firstId) + " - " + this.nameOf(info.secondId) + ": " + info.stake + "G");
    }

    public void showResult(FourKInfo info) {
        this.statusText = info.title;
    }

    /** The round is over: the marks of the round are cleared. */
    public static void endRound() {
        if (current != null) {
            current.reset();
        }
    }

    public void setStep(int percent) {
        this.progress = percent;
    }

    /**
     * All five parts of the round's data have arrived; the next round's parts start again at 0.
     * The game screen of the table's game opens over the table, its seats taken by the table's
     * players; the round's start (packet 23) then starts it. A "4k" table of five plays the
     * five-seat ScoreScreen.
     */
    public void finishSteps() {
        this.progress = -1;
        GameSession.partIndex = 0;
        GameScreen game;
        if ("4k".equals(GameSession.gameCode) && this.players.size() > 4) {
            ScoreScreen score = new ScoreScreen();
            for (int i = 0; i < score.players.length && i < this.players.size(); i++) {
                ChatMessage player = (ChatMessage) this.players.elementAt(i);
                boolean own = player.getId() == GameSession.currentUser.getId();
                score.players[i] = new ScoreSeat(player, player.getId(), own, own);
            }
            game = score;
        } else if ("4k".equals(GameSession.gameCode)) {
            BeatGameScreen beat = new BeatGameScreen();
            for (int i = 0; i < beat.seats.length && i < this.players.size(); i++) {
                ChatMessage player = (ChatMessage) this.players.elementAt(i);
                beat.seats[i] = new BeatSeat(player, player.getId(), player.getId() == GameSession.currentUser.getId());
            }
            game = beat;
        } else if ("tcan".equals(GameSession.gameCode)) {
            game = new FightScreen();
        } else if ("beatup".equals(GameSession.gameCode)) {
            game = new DuelScreen();
        } else {
            return;
        }
        game.setPreviousScreen(this);
        GameApp.app.getNavigator().push(game);
    }

    public void updateProfile(UserProfile profile) {
        this.profile = profile;
    }

    public void setQuest(int count, String questId, String questName, boolean done) {
        this.statusText = questName + " (" + count + ")";
    }

    public void onRefresh() {
        GameApp.instance.refresh();
    }

    public void setImage(Image image, int id) {
        this.images.setImage(image, id);
    }

    public void setDetails(String top, String bottom) {
        this.detailTop = top;
        this.detailBottom = bottom;
    }

    /** The players at the table, as sent again in full. */
    public void readState(DataInputStream stream) {
        try {
            ChatMessage[] users = (ChatMessage[]) Serializer.readArray(stream, ChatMessage.class);
            this.players.removeAllElements();
            for (int i = 0; i < users.length; i++) {
                this.players.addElement(users[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** One player of the table, changed. */
    public void readUpdate(DataInputStream stream) {
        try {
            this.updateUser((ChatMessage) Serializer.readObject(stream, ChatMessage.class));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Clears the marks and the turn of the last round. */
    public void reset() {
        this.marks.clear();
        this.finishedCount = 0;
        this.turnId = -1;
        this.statusText = "";
    }

    public void resetTable() {
        this.reset();
    }

    /** Chooses the bet unit for the table; the spinner stays until the table answers. */
    public void selectItem(int unitId) {
        this.title = this.room.message.getName();
        Auth.selectUnit(unitId, this.host);
    }

    /** Leaves the table; the room it opened over stops waiting for the join it sent. */
    protected void back() {
        Auth.leaveTable(this.host, GameSession.currentUser);
        if (current == this) {
            current = null;
        }
        this.previousScreen.loading = false;
        super.back();
    }

    public void paint(Graphics g, boolean full) {
        super.paint(g, full);
        BitmapFont font = FontUtil.mainFont;
        int lineHeight = font.lineHeight();
        int y = 8 + lineHeight;
        g.setColor(0x202040);
        g.fillRect(GameCanvas.width / 2, y, GameCanvas.width / 2, this.players.size() * lineHeight);
        for (int i = 0; i < this.players.size(); i++) {
            ChatMessage player = (ChatMessage) this.players.elementAt(i);
            Object mark = this.marks.get(new Integer(player.getId()));
            String text = (player.getId() == this.turnId ? "> " : "") + player.getName() + (mark != null ? " " + mark : "");
            font.drawString(g, text, GameCanvas.width - 4, y + i * lineHeight, Graphics.TOP | Graphics.RIGHT);
        }
        String status = this.progress >= 0 ? this.progress + "%" : this.statusText;
        font.drawString(g, status, 4, 4);
        GameCanvas.drawSoftKeys(g, "Menu", "Quay về", "");
        if (this.chatPanelOpen) {
            GameSession.chatPanel.draw(g);
        }
    }
}
