package unnamed;

import javax.microedition.lcdui.Graphics;

import core.GameCanvas;
import core.ItemList;

/**
 * The scoreboard of a 4k song (BeatGameScreen, ScoreScreen), under the header the screens draw
 * ("Player P G C M Score"): a row a seat, its counts right-aligned under their columns.
 */
class ScoreBoard extends ItemList {
    /** The right edges of the P, G, C, M and Score columns, from the screen's right edge. */
    private static final int[] COLUMNS = {140, 110, 80, 50, 10};

    ScoreBoard(int top, int height) {
        super(top, height, GameCanvas.width);
    }

    /** A seat's row: its rows graded Perfect (4), Great (3), Cool (2), Miss (1, or 0: none), and its total. */
    void addRow(String name, int[] grades, int total) {
        this.addItem(new String[] {name, "" + grades[4], "" + grades[3], "" + grades[2], "" + (grades[1] + grades[0]), "" + total});
    }

    protected void paintRow(Graphics g, Object item, int x, int y, boolean selected) {
        String[] cells = (String[]) item;
        FontUtil.mainFont.drawString(g, cells[0], 10, y + 2);
        for (int i = 0; i < COLUMNS.length; i++) {
            FontUtil.mainFont.drawString(g, cells[i + 1], GameCanvas.width - COLUMNS[i], y + 2, Graphics.TOP | Graphics.RIGHT);
        }
    }
}
