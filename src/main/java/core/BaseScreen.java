package core;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.Banner;
import unnamed.BitmapFont;
import unnamed.FontUtil;
import unnamed.HeaderInfo;
import unnamed.InputField;
import unnamed.MenuEntry;
import unnamed.PlayerCharacter;
import unnamed.PlayerList;
import unnamed.World;

/**
 * A screen over a scrolling world larger than the canvas.
 * It owns the world (street, people, hero and camera), the soft-key labels, the list of the people
 * there, the side menu, the one-line chat field and the header and broadcast lines. The first
 * update lays the street out (laidOut); the subclass keeps the camera on the hero
 * (updateViewport), sets the hero's hit box (computeBounds) and acts on the sprite the hero steps
 * onto (onSpriteReached).
 */
public abstract class BaseScreen extends GameCallback {
    /** Frames a broadcast line stays up. */
    private static final int BROADCAST_FRAMES = 100;

    public World world;
    public String leftLabel = "";
    public String rightLabel = "";
    public String centerLabel = "";
    /** The list of the people in the street. */
    public PlayerList panel;
    public boolean listOpen;
    /** Hands keys to the screen's menu (the one given to setMenu). */
    public final SideMenu sideMenu = new SideMenu();
    public InputField messageInput;
    /** False until the first update has laid the street out. */
    public boolean laidOut;
    /** The place's name, from the header info. */
    public String locationName = "";

    /** The last broadcast, wrapped to the screen's width. */
    private Vector broadcastLines;
    private int broadcastTimer;

    public BaseScreen() {
    }

    /** stepPeriod: milliseconds per step of the hero while an arrow key is held. */
    public BaseScreen(int worldWidth, int worldHeight, int stepPeriod) {
        this.world = new World(this, worldWidth, worldHeight, stepPeriod);
        this.panel = new PlayerList((GameCanvas.height - 55) / 2 + 5, 45, 70);
        this.panel.setRowHeight(15);
        BitmapFont font = FontUtil.mainFont;
        this.messageInput = new InputField(6, GameCanvas.height - 2 * font.lineHeight() - 10, GameCanvas.width - 12, font);
    }

    /** The side menu: keys go to the menu the screen set, as GameScreen handles them. */
    public class SideMenu {
        public boolean handleKey(int key) {
            return BaseScreen.super.handleKey(key);
        }
    }

    /** The band the hero's feet may walk in, from top to bottom in world pixels. */
    public void setScrollRange(int top, int bottom) {
        this.world.walkTop = top;
        this.world.walkBottom = bottom;
    }

    /** Lays the street out: puts the hero at the left, halfway down the street, and the camera on it. */
    public void layOutStreet() {
        this.world.placeHero(this.world.hero.width, (this.world.walkTop + this.world.walkBottom) / 2);
        this.drawHeader();
        this.updateViewport();
        this.laidOut = true;
    }

    /** Called when locationName changes. */
    public void drawHeader() {
    }

    /** Moves the camera after the hero moved. */
    public void updateViewport() {
    }

    /** The hero's hit box as insets {left, right, top, bottom} of its x, y, width, height. */
    public int[] computeBounds(int x, int y, int width, int height) {
        return new int[]{0, 0, 0, 0};
    }

    /** The hero stepped onto the sprite with this id; the world is paused meanwhile. */
    public void onSpriteReached(int spriteId) {
    }

    public void onTextInput(int type, String text) {
    }

    public void enterCityText(String text) {
    }

    public void openChatRoom() {
    }

    /** Opens the list of the people in the street, or closes it; with nobody there it stays shut. */
    public void toggleList() {
        if (this.listOpen) {
            this.listOpen = false;
            return;
        }
        this.panel.clear();
        PlayerCharacter[] characters = this.world.characters;
        for (int i = 0; i < characters.length; i++) {
            if (characters[i] != null && characters[i].visible) {
                this.panel.addItem(new MenuEntry(characters[i].getId(), characters[i].getName()));
            }
        }
        if (this.panel.size() == 0) {
            return;
        }
        this.panel.resetSelection();
        this.panel.layout();
        this.listOpen = true;
        this.leftLabel = "";
        this.centerLabel = "Chọn";
        this.rightLabel = "Đóng";
    }

    /** "rott" is the command of the "Đóng" button on the notice the server sends a world screen. */
    public void onCommand(String command, Object[] args) {
        super.onCommand(command, args);
        if ("rott".equals(command)) {
            this.dialog = null;
        }
    }

    public void onHeaderInfo(HeaderInfo info) {
        this.locationName = info.text;
        this.drawHeader();
    }

    public void onBroadcast(String text) {
        this.broadcastLines = FontUtil.mainFont.wrapText(text, GameCanvas.width - 8);
        this.broadcastTimer = BROADCAST_FRAMES;
    }

    /** A line someone in the street said: it shows over their head; the laugh and cry codes play. */
    public void onMessage(int userId, String text) {
        PlayerCharacter character = this.world != null ? this.world.findCharacter(userId) : null;
        if (character == null) {
            return;
        }
        if ("\u0007cuoi".equals(text)) {
            character.playCheer();
        } else if ("\u0007khoc".equals(text)) {
            character.playCry();
        } else {
            character.say(text);
        }
    }

    public void updateChat() {
        if (this.broadcastTimer > 0) {
            this.broadcastTimer--;
        }
    }

    public void updatePopups() {
    }

    /** Counts down what the people say. */
    public void updateEntities() {
        this.world.hero.update();
        for (int i = 0; i < this.world.characters.length; i++) {
            if (this.world.characters[i] != null) {
                this.world.characters[i].update();
            }
        }
    }

    /** Shown until the street is laid out. */
    public void drawRoomBar(Graphics g) {
        Banner.draw(g, GameCanvas.width / 2, GameCanvas.height / 2, true);
    }

    /** The chat field in a box over the soft keys. */
    public void drawMessageBox(Graphics g) {
        int lineHeight = FontUtil.mainFont.lineHeight();
        int top = GameCanvas.height - 2 * lineHeight - 12;
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        g.setColor(0);
        g.fillRect(2, top, GameCanvas.width - 4, lineHeight + 6);
        g.setColor(0xF4B41B);
        g.drawRect(2, top, GameCanvas.width - 5, lineHeight + 5);
        this.messageInput.focused = true;
        this.messageInput.paint(g);
    }

    public void drawHud(Graphics g) {
    }

    /** The last broadcast line, at the top for a while. */
    public void updateMessagesDraw(Graphics g) {
        if (this.broadcastTimer <= 0 || this.broadcastLines == null) {
            return;
        }
        BitmapFont font = FontUtil.mainFont;
        Vector lines = this.broadcastLines;
        int lineHeight = font.lineHeight();
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        g.setColor(0x10243A);
        g.fillRect(0, 0, GameCanvas.width, lines.size() * lineHeight + 4);
        font.drawLines(g, lines, 4, 2, lineHeight);
    }

    /** The card panel and the overlay panel, over the street. */
    public void drawOverlay(Graphics g) {
        if (this.cardPanel != null) {
            g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
            this.cardPanel.paint(g);
        }
        paintOverlay(g);
    }

    /** What the hero and the people say, over their heads. */
    public void drawChatBubbles(Graphics g) {
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        for (int i = 0; i < this.world.characters.length; i++) {
            if (this.world.characters[i] != null && this.world.characters[i].visible) {
                this.world.characters[i].paintSpeech(g);
            }
        }
        this.world.hero.paintSpeech(g);
    }
}
