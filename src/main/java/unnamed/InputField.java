package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A one-line text field. A typed character (a positive key code) is appended, -128 deletes the last
 * one; other keys are ignored. A masked field shows stars; a focused one shows a blinking caret.
 */
public class InputField {
    private final int x;
    private int y;
    private final int width;
    private final BitmapFont font;
    public boolean focused;
    public boolean masked;
    public String rawText = "";
    private int caretTimer;

    public InputField(int x, int y, int width, BitmapFont font) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.font = font;
    }

    public String getText() {
        return this.rawText;
    }

    public void setText(String text) {
        this.rawText = text == null ? "" : text;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void handleKey(int key) {
        if (key == -128) {
            if (this.rawText.length() > 0) {
                this.rawText = this.rawText.substring(0, this.rawText.length() - 1);
            }
        } else if (key > 0) {
            this.rawText = this.rawText + (char) key;
        }
    }

    /** Advances the caret blink; called once a frame. */
    public void update() {
        this.caretTimer = (this.caretTimer + 1) % 16;
    }

    public void paint(Graphics g) {
        String shown = this.rawText;
        if (this.masked) {
            StringBuffer stars = new StringBuffer();
            for (int i = 0; i < shown.length(); i++) {
                stars.append('*');
            }
            shown = stars.toString();
        }
        // Only the end of a text wider than the field is shown.
        while (shown.length() > 0 && this.font.stringWidth(shown) > this.width - 4) {
            shown = shown.substring(1);
        }
        this.font.drawString(g, shown, this.x + 2, this.y + 2);
        if (this.focused && this.caretTimer < 8) {
            int caretX = this.x + 2 + this.font.stringWidth(shown) + 1;
            g.setColor(0x202020);
            g.drawLine(caretX, this.y + 2, caretX, this.y + this.font.lineHeight());
            g.setColor(0xFFFFFF);
            g.drawLine(caretX + 1, this.y + 2, caretX + 1, this.y + this.font.lineHeight());
        }
    }
}
