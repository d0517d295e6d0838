/*
 * Shows the rules of a tile-matching game as wrapped text, with a symbol icon drawn between some
 * of the rules. The first entry of rulesText is the title, and each later entry is wrapped once in
 * the constructor into lines. paint then recomputes every row's y from the line counts, so one
 * rule's height moves the rules below it. While loading is set, only the welcome message is drawn
 * on black.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import core.GameApp;
import core.GameCanvas;
import core.GameScreen;
import core.InputListener;

public final class RulesScreen
extends GameScreen {
    private String message;
    private SymbolIcons renderer;
    private static String[] rulesText = new String[]{"Luật chơi:", "- Một lượt đi phải xếp ít nhất 3 biểu tượng cùng loại nằm sát nhau theo hàng ngang hoặc dọc.", "- Xếp          để gây 150% sát thương thường .", "- Xếp          để gây sát thương thường.", "- Xếp          tăng 25% giáp ở lượt tiếp theo của đối phương", "- Xếp          tăng 2% x số ô trái tim ăn được máu", "- Xếp          để gây sát thương thường.", "- Xếp          để gây sát thương thường.", "- Sau 4 lượt sẽ sử dụng phép hỗ trợ"};
    private Vector[] lines;
    /**
     * Top y of each wrapped rule, rewritten on every paint.
     */
    private int[] rowY;

    public RulesScreen() {
        this.message = "";
        this.rowY = new int[rulesText.length - 1];
        this.message = GameSession.welcomeMessage;
        this.renderer = new SymbolIcons();
        this.lines = new Vector[rulesText.length - 1];
        // The icons must be loaded before the first paint draws them.
        this.renderer.load();
        for (int i = 0; i < this.lines.length; ++i) {
            // Wrapped to the screen width minus 10, drawn from x 5.
            this.lines[i] = Fonts.text.wrapText(rulesText[i + 1], GameCanvas.width - 10);
        }
    }

    public final void onMenuSelect(InputListener keyEvent) {
    }

    public final boolean handleKey(int keyCode) {
        // Back always opens a new TownMapScreen, not previousScreen.
        if (keyCode == -64) {
            GameApp.instance.getNavigator().show(new TownMapScreen());
        }
        return true;
    }

    public final void update(int delta) {
    }

    public final void paint(Graphics graphics, boolean active) {
        if (this.loading) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
            Fonts.text.drawString(graphics, this.message, GameCanvas.width / 2, GameCanvas.height / 2, 3);
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        Fonts.title.drawString(graphics, rulesText[0], 5, 10);
        Fonts.text.drawLines(graphics, this.lines[0], 5, 25, 15);
        this.rowY[0] = 25;
        // each rule after the first is preceded by its symbol icon
        for (int i = 0; i < this.rowY.length - 2; ++i) {
            this.renderer.draw(graphics, i + 1, 35, this.rowY[i] + 15 * this.lines[i].size());
            this.rowY[i + 1] = this.rowY[i] + 15 * this.lines[i].size() + 26 - 18;
            Fonts.text.drawLines(graphics, this.lines[i + 1], 5, this.rowY[i + 1], 15);
        }
        // The last rule has no icon, so it follows the rule above with only a 3 px gap.
        this.rowY[this.rowY.length - 1] = this.rowY[this.rowY.length - 2] + 15 * this.lines[this.rowY.length - 2].size() + 26 - 23;
        Fonts.text.drawLines(graphics, this.lines[this.rowY.length - 1], 5, this.rowY[this.rowY.length - 1], 15);
        GameCanvas.drawSoftKeys(graphics, "", "Trở lại", "");
    }
}
