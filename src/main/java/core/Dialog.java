/*
 * Shows a boxed message with up to two soft-key buttons and turns key presses into commands for
 * the screen it belongs to. The canvas sends it every key while it is the screen's dialog, and
 * paints it last, over the screen and menu. Pressing a button calls the listener's onCommand with
 * that button's command. Closing the dialog is up to the listener, for example by setting its
 * dialog field to null.
 */
package core;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.BitmapFont;
import unnamed.FontUtil;

/**
 * A modal message with up to two labelled buttons on the soft keys. A button hands its command to
 * the listener's onCommand; select presses the left button, or the right one when there is no left.
 */
public class Dialog {
    public GameScreen listener;
    public Image target;
    public Image icon;

    private final String message;
    private final String leftLabel;
    private final String leftCommand;
    private final String rightLabel;
    private final String rightCommand;

    public Dialog(String message, GameScreen listener, String leftLabel, String leftCommand, String rightLabel, String rightCommand) {
        // A null message becomes empty so paint can always wrap it.
        this.message = message == null ? "" : message;
        this.listener = listener;
        this.leftLabel = leftLabel;
        this.leftCommand = leftCommand;
        this.rightLabel = rightLabel;
        this.rightCommand = rightCommand;
    }

    public boolean handleKey(int key) {
        // Select (-16) goes to the left button when it has a label, otherwise to the right one;
        // -32 and -64 are the left and right soft keys. A button with no label does nothing.
        if (key == -32 || (key == -16 && hasLabel(this.leftLabel))) {
            if (hasLabel(this.leftLabel)) {
                this.fire(this.leftCommand);
            }
        } else if (key == -64 || key == -16) {
            if (hasLabel(this.rightLabel)) {
                this.fire(this.rightCommand);
            }
        }
        // Every key is used up, so nothing reaches the screen under the dialog while it is open.
        return true;
    }

    private void fire(String command) {
        // A button with no listener, or with a null or empty command, does nothing.
        if (this.listener != null && command != null && command.length() > 0) {
            this.listener.onCommand(command, null);
        }
    }

    private static boolean hasLabel(String label) {
        return label != null && label.length() > 0;
    }

    public void paint(Graphics g) {
        BitmapFont font = FontUtil.mainFont;
        int boxWidth = GameCanvas.width - 20;
        Vector lines = font.wrapText(this.message, boxWidth - 12);
        int lineHeight = font.lineHeight();
        // The icon is drawn in preference to the target; the extra 4 pixels are the gap below the
        // image.
        Image image = this.icon != null ? this.icon : this.target;
        int imageHeight = image != null ? image.getHeight() + 4 : 0;
        // 6 pixels of padding above and below. For example, 3 lines of 12 pixels and no image give
        // a box 48 pixels high, centred vertically.
        int boxHeight = lines.size() * lineHeight + imageHeight + 12;
        int x = 10;
        int y = (GameCanvas.height - boxHeight) / 2;
        g.setColor(0x10243A);
        g.fillRoundRect(x, y, boxWidth, boxHeight, 8, 8);
        g.setColor(0xF4B41B);
        g.drawRoundRect(x, y, boxWidth, boxHeight, 8, 8);
        int textY = y + 6;
        if (image != null) {
            g.drawImage(image, GameCanvas.width / 2, textY, Graphics.HCENTER | Graphics.TOP);
            textY += imageHeight;
        }
        for (int i = 0; i < lines.size(); i++) {
            font.drawString(g, (String) lines.elementAt(i), GameCanvas.width / 2, textY + i * lineHeight, Graphics.HCENTER | Graphics.TOP);
        }
        // The buttons are shown as soft-key labels, with no centre label.
        GameCanvas.drawSoftKeys(g, this.leftLabel, this.rightLabel, "");
    }
}
