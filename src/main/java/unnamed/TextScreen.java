package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import core.GameApp;
import core.GameCallback;
import core.GameCanvas;

/**
 * A plain screen: a title over lines of text, the newest lines at the bottom when they do not all
 * fit. The right soft key goes back to the previous screen. The screens that only show what the
 * server sends them are built on it.
 */
public class TextScreen extends GameCallback {
    protected String title;
    protected final Vector lines = new Vector();
    /** The label of the centre soft key, for the screens that act on select. */
    protected String selectLabel = "";

    public TextScreen(String title) {
        this.title = title;
    }

    protected void addLine(String line) {
        this.lines.addElement(line);
    }

    /** Replaces the lines with one line per entry, each entry's toString. */
    protected void setLines(Object[] entries) {
        synchronized (this.lines) {
            this.lines.removeAllElements();
            for (int i = 0; i < entries.length; i++) {
                this.lines.addElement(String.valueOf(entries[i]));
            }
        }
    }

    /** Shows the previous screen; a screen opened with none goes back to the city. */
    protected void back() {
        if (this.previousScreen != null) {
            GameApp.instance.getNavigator().show(this.previousScreen);
        } else {
            GameApp.instance.getNavigator().show(new CityScreen(false, 0, 0));
        }
    }

    public boolean handleKey(int key) {
        if (super.handleKey(key)) {
            return true;
        }
        if (key == -64) {
            this.back();
        }
        return true;
    }

    public void paint(Graphics g, boolean full) {
        BitmapFont font = FontUtil.mainFont;
        int lineHeight = font.lineHeight();
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        font.drawString(g, this.title, GameCanvas.width / 2, 4, Graphics.HCENTER | Graphics.TOP);
        int top = 8 + lineHeight;
        int rows = (GameCanvas.height - top - lineHeight - 4) / lineHeight;
        synchronized (this.lines) {
            int first = Math.max(0, this.lines.size() - rows);
            for (int i = first; i < this.lines.size(); i++) {
                font.drawString(g, (String) this.lines.elementAt(i), 4, top + (i - first) * lineHeight);
            }
        }
        GameCanvas.drawSoftKeys(g, "", "Quay về", this.selectLabel);
        Banner.draw(g, GameCanvas.width / 2, GameCanvas.height / 2, this.loading);
    }

    /**
     * Draws one row of the column down the right half, under the title, where a screen lists who
     * or what is there: the image, once it has arrived, then the text.
     */
    protected void paintRow(Graphics g, int row, Image image, String text) {
        BitmapFont font = FontUtil.mainFont;
        int x = GameCanvas.width / 2;
        int y = 8 + font.lineHeight() * (row + 1);
        g.setColor(0x202040);
        g.fillRect(x, y, GameCanvas.width - x, font.lineHeight());
        if (image != null) {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
            x += image.getWidth() + 2;
        }
        font.drawString(g, text, x, y);
    }
}
