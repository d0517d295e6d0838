package unnamed;

import javax.microedition.lcdui.Graphics;

import core.GameApp;
import core.GameCanvas;

/**
 * The room's slide-in panel for joining a table by its number: a box with a number field. Select
 * ("Vào bàn") hands the number to the RoomScreen on show and closes the panel; the room closes it
 * on -64 ("Hủy").
 */
public class EffectLayer extends SlideTransition {
    public InputField inputField;
    private int boxX = (GameCanvas.width - 200) / 2;
    private int boxY = GameCanvas.height / 2 - 20;

    public EffectLayer() {
        super();
        this.inputField = new InputField(this.boxX + 10, this.boxY + 20, 180, FontUtil.mainFont);
    }

    public void update(int elapsed) {
        this.tick(elapsed);
        this.inputField.update();
    }

    public void paintOverlay(Graphics g) {
        g.setColor(0);
        g.fillRoundRect(this.boxX, this.boxY, 200, 42, 5, 5);
        g.setColor(14984967);
        g.drawRoundRect(this.boxX, this.boxY, 200, 42, 5, 5);
        FontUtil.npcFont.drawString(g, "Mã số bàn:", this.boxX + 10, this.boxY + 4);
        this.inputField.focused = true;
        this.inputField.paint(g);
    }

    /** Digits go to the field, -128 erases; select joins the table of that number. */
    public boolean handleKey(int key) {
        if (key >= '0' && key <= '9' || key == -128) {
            this.inputField.handleKey(key);
        } else if (key == -16) {
            String number = this.inputField.getText();
            SlideTransition.active = false;
            this.inputField.setText("");
            ((RoomScreen) GameApp.instance.getCurrentScreen()).joinTableByNumber(number);
        }
        return true;
    }
}
