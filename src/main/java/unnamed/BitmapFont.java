package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A font drawn from a glyph sheet. The glyph sheets are missing art and hold no glyphs, so every
 * glyph is drawn with the MIDP system font, white with a dark outline so that it reads on light and
 * dark screens alike.
 */
public class BitmapFont {
    private static final Font SYSTEM = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private final int spacing;

    public BitmapFont(String sheet, int spacing, int glyphHeight, int charSpacing) {
        this.spacing = spacing;
    }

    public void drawString(Graphics g, String text, int x, int y) {
        this.drawString(g, text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void drawString(Graphics g, String text, int x, int y, int anchor) {
        if (text == null) {
            return;
        }
        if (anchor == 0) {
            anchor = Graphics.TOP | Graphics.LEFT;
        }
        // Text cannot be anchored at its vertical centre in MIDP: move it up half a line instead.
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= SYSTEM.getHeight() / 2;
            anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
        }
        g.setFont(SYSTEM);
        g.setColor(0x202020);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(0xFFFFFF);
        g.drawString(text, x, y, anchor);
    }

    public void draw(Graphics g, String text, int x, int y) {
        this.drawString(g, text, x, y);
    }

    public void draw(Graphics g, String text, int x, int y, int anchor) {
        this.drawString(g, text, x, y, anchor);
    }

    public void drawText(Graphics g, String text, int x, int y) {
        this.drawString(g, text, x, y);
    }

    public void drawText(Graphics g, String text, int x, int y, int anchor) {
        this.drawString(g, text, x, y, anchor);
    }

    public int stringWidth(String text) {
        return text == null ? 0 : SYSTEM.stringWidth(text);
    }

    public int lineHeight() {
        return SYSTEM.getHeight() + this.spacing;
    }

    /** Breaks text into lines no wider than maxWidth, at spaces where it can and at "\n". */
    public Vector wrapText(String text, int maxWidth) {
        Vector lines = new Vector();
        int start = 0;
        while (true) {
            int newline = text.indexOf('\n', start);
            String paragraph = newline == -1 ? text.substring(start) : text.substring(start, newline);
            while (this.stringWidth(paragraph) > maxWidth) {
                int cut = paragraph.length() - 1;
                while (cut > 1 && this.stringWidth(paragraph.substring(0, cut)) > maxWidth) {
                    cut--;
                }
                int space = paragraph.lastIndexOf(' ', cut);
                if (space > 0) {
                    cut = space;
                }
                lines.addElement(paragraph.substring(0, cut));
                paragraph = paragraph.substring(cut).trim();
            }
            lines.addElement(paragraph);
            if (newline == -1) {
                return lines;
            }
            start = newline + 1;
        }
    }

    public void drawLines(Graphics g, Vector lines, int x, int y, int lineHeight) {
        for (int i = 0; i < lines.size(); i++) {
            this.drawString(g, (String) lines.elementAt(i), x, y + i * lineHeight);
        }
    }
}
