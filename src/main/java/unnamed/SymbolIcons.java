package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The match-3 symbols the rules screen draws into its text: the board's own tile images, picked
 * by tile value.
 */
public class SymbolIcons {
    private TileRenderer tiles = new TileRenderer();

    public void load() {
        try {
            this.tiles.loadAll();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void draw(Graphics g, int symbol, int x, int y) {
        this.tiles.draw(g, symbol, x, y);
    }
}
