package unnamed;

import javax.microedition.lcdui.Graphics;

import core.GameCanvas;

/**
 * The row of arrows of the 4k screens (BeatGameScreen, ScoreScreen): a row is 7 cells, 0 empty,
 * 2/4/6/8 a keypad direction and 9 to 12 the directions 8/2/4/6 in red, drawn pointing the other
 * way (the guide: a red arrow is pressed opposite to where it points). Here the row and the beat
 * bar are drawn, a key is matched against the next arrow, and the middle-key press is graded.
 */
final class BeatRow {
    /** The half-step of the row at which the screens stamp startTime: its brightest moment. */
    static final int MIDDLE = 16 + 37;

    private BeatRow() {
    }

    /** Cells 9 to 12 are entered as 8, 2, 4 and 6, as they are submitted. */
    static int fold(int cell) {
        if (cell == 9) {
            return 8;
        } else if (cell == 10) {
            return 2;
        } else if (cell == 11) {
            return 4;
        } else if (cell == 12) {
            return 6;
        }
        return cell;
    }

    /** The keypad direction of a key: 2 up, 4 left, 6 right, 8 down; 0 for other keys. */
    static int toDirection(int key) {
        if (key == -1 || key == '2') {
            return 2;
        } else if (key == -4 || key == '4') {
            return 4;
        } else if (key == -8 || key == '6') {
            return 6;
        } else if (key == -2 || key == '8') {
            return 8;
        }
        return 0;
    }

    /**
     * Matches a direction against the first arrow at or after cell entered. Returns the cell after
     * it when it matches, -1 when it does not, and entered itself when no arrow is left.
     */
    static int enter(int[] cells, int entered, int direction) {
        int next = entered;
        while (next < cells.length && cells[next] == 0) {
            next++;
        }
        if (next >= cells.length) {
            return entered;
        }
        return fold(cells[next]) == direction ? next + 1 : -1;
    }

    /** Whether every arrow of the row has been entered. */
    static boolean complete(int[] cells, int entered) {
        for (int i = entered; i < cells.length; i++) {
            if (cells[i] != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The grade (0..4) of a middle-key press now, by its distance from the row's startTime, in
     * windows of the clock's half-step: 4 (Perfect) within one step, one less for each further step,
     * and 0 from four steps on, as for no press at all. While startTime is not stamped yet
     * (waiting), the press is early by the half-steps still to go to MIDDLE, less the remainder of
     * the current one.
     */
    static int grade(boolean waiting, int beatPos, int remainder, long startTime, int step) {
        long distance = waiting ? (MIDDLE - beatPos) * step - remainder : System.currentTimeMillis() - startTime;
        return (int) Math.max(0, 4 - Math.abs(distance) / step);
    }

    /**
     * Draws the arrows centred at height y, those before cell entered in grey, and under them the
     * beat bar with its mark at beatPos of the row's 80 half-beats.
     */
    static void paint(Graphics g, int[] cells, int entered, int y, int beatPos, boolean onBeat) {
        int barWidth = 160;
        int barX = (GameCanvas.width - barWidth) / 2;
        g.setColor(0x404040);
        g.fillRect(barX, y + 13, barWidth, 3);
        g.setColor(0xFF8000);
        g.fillRect(barX + MIDDLE * barWidth / 80 - 1, y + 9, 3, 11);
        g.setColor(onBeat ? 0xFFFF00 : 0xFFFFFF);
        g.fillRect(barX + Math.min(beatPos, 80) * barWidth / 80 - 1, y + 11, 3, 7);
        int count = 0;
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] != 0) {
                count++;
            }
        }
        int x = (GameCanvas.width - count * 16) / 2 + 8;
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] != 0) {
                if (i < entered) {
                    g.setColor(0x808080);
                } else if (cells[i] > 8) {
                    g.setColor(0xFD1D35);
                } else {
                    g.setColor(0x1DD8FD);
                }
                drawArrow(g, x, y, cells[i] > 8 ? 10 - fold(cells[i]) : fold(cells[i]));
                x += 16;
            }
        }
    }

    /** A small triangle centred on (x, y) pointing the keypad direction. */
    private static void drawArrow(Graphics g, int x, int y, int direction) {
        if (direction == 2) {
            g.fillTriangle(x, y - 6, x - 6, y + 5, x + 6, y + 5);
        } else if (direction == 8) {
            g.fillTriangle(x, y + 6, x - 6, y - 5, x + 6, y - 5);
        } else if (direction == 4) {
            g.fillTriangle(x - 6, y, x + 5, y - 6, x + 5, y + 6);
        } else if (direction == 6) {
            g.fillTriangle(x + 6, y, x - 5, y - 6, x - 5, y + 6);
        }
    }
}
