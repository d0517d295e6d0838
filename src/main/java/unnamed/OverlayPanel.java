package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import core.GameApp;
import core.GameCanvas;
import core.GameScreen;
import core.GameUtil;

/**
 * A panel the server opens over the current screen: a box of the given size with images at the
 * given points. The images arrive later by id. While it is open it takes every key; the right
 * soft key closes it.
 */
public class OverlayPanel {
    private int panelWidth;
    private int panelHeight;
    private Position[] positions = new Position[0];
    private Image[] images = new Image[0];

    /**
     * Opens the panel, width x height in the middle of the canvas, with an image at each point. A
     * point showing an image id that already arrived keeps that image.
     */
    public void show(int width, int height, Position[] positions) {
        Image[] images = new Image[positions.length];
        for (int i = 0; i < positions.length; i++) {
            for (int j = 0; j < this.positions.length; j++) {
                if (this.positions[j].imageId == positions[i].imageId && this.images[j] != null) {
                    images[i] = this.images[j];
                }
            }
        }
        this.panelWidth = width;
        this.panelHeight = height;
        this.positions = positions;
        this.images = images;
    }

    /** Puts image at every point that shows the image id. */
    public void setImage(Image image, int id) {
        for (int i = 0; i < this.positions.length; i++) {
            if (this.positions[i].imageId == id) {
                this.images[i] = image;
            }
        }
    }

    /** The panel's size and points: packet 105 opens the panel with them, 106 changes them. */
    public void handlePacket(Packet packet) {
        try {
            DataInputStream stream = packet.getStream();
            int width = stream.readInt();
            int height = stream.readInt();
            Streamable[] entries = GameUtil.readArray(stream, Position.class);
            Position[] positions = new Position[entries.length];
            for (int i = 0; i < positions.length; i++) {
                positions[i] = (Position) entries[i];
            }
            this.show(width, height, positions);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void update(int delta) {
    }

    public boolean handleKey(int key) {
        if (key == -64) {
            GameScreen screen = GameApp.instance.getCurrentScreen();
            if (screen != null && screen.overlay == this) {
                screen.overlay = null;
            }
        }
        return true;
    }

    public void paint(Graphics g) {
        int left = (GameCanvas.width - this.panelWidth) / 2;
        int top = (GameCanvas.height - this.panelHeight) / 2;
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        g.setColor(0x101830);
        g.fillRect(left, top, this.panelWidth, this.panelHeight);
        g.setColor(0xFFFFFF);
        g.drawRect(left, top, this.panelWidth - 1, this.panelHeight - 1);
        for (int i = 0; i < this.positions.length; i++) {
            if (this.images[i] != null) {
                g.drawImage(this.images[i], left + this.positions[i].x, top + this.positions[i].y, Graphics.TOP | Graphics.LEFT);
            }
        }
        GameCanvas.drawSoftKeys(g, "", "Đóng", "");
    }
}
