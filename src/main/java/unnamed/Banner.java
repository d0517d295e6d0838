package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The spinner shown while a request is pending: eight dots turning around (x, y).
 */
public final class Banner {

    public static void draw(Graphics g, int x, int y, boolean visible) {
        if (!visible) {
            return;
        }
        int step = (int) (System.currentTimeMillis() / 100 % 8);
        for (int i = 0; i < 8; i++) {
            int shade = ((i - step + 8) % 8) * 30;
            g.setColor(255 - shade, 255 - shade, 255 - shade / 2);
            double angle = Math.PI * i / 4;
            int dotX = x + (int) (12 * Math.cos(angle));
            int dotY = y + (int) (12 * Math.sin(angle));
            g.fillArc(dotX - 3, dotY - 3, 6, 6, 0, 360);
        }
    }
}
