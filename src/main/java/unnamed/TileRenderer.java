package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the board's tiles, one image per tile value (/kc/1.png to /kc/7.png; 0 is an empty
 * cell). While active, marked cells blink: the cells about to be cleared. Otherwise a marked cell
 * is left empty, since a moving tile is drawn over it.
 */
public class TileRenderer {
    private static final int KINDS = 7;
    public boolean active;
    private Image[] tiles = new Image[KINDS + 1];
    private int frame;

    public void loadAll() throws IOException {
        for (int i = 1; i <= KINDS; i++) {
            this.tiles[i] = Image.createImage("/kc/" + i + ".png");
        }
    }

    /**
     * Per tick. The blinking lasts seven ticks, the pause GameBoard keeps before the cells fall.
     */
    public void update() {
        if (this.active) {
            this.frame++;
            if (this.frame > 6) {
                this.frame = 0;
                this.active = false;
            }
        }
    }

    public void draw(Graphics g, int value, int x, int y) {
        if (value > 0) {
            g.drawImage(this.tiles[value], x, y, 0);
        }
    }

    public void drawHighlighted(Graphics g, int value, int x, int y) {
        if (this.active && this.frame % 2 == 0) {
            this.draw(g, value, x, y);
        }
    }
}
