package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import core.GameCanvas;

/**
 * The menu a screen opens with the left soft key: a list over the bottom-left corner. Up and down
 * move, select or the left soft key pick, the right soft key closes it.
 */
public class Menu {
    private final Vector items = new Vector();
    private int selected;
    public boolean open;

    public void addItem(MenuItem item) {
        this.items.addElement(item);
    }

    public void show() {
        this.open = true;
        this.selected = 0;
    }

    /** Handles a key while open; returns the picked item, which closes the menu, or null. */
    public MenuItem handleKey(int key) {
        int count = this.items.size();
        if (key == -1 && count > 0) {
            this.selected = (this.selected + count - 1) % count;
        } else if (key == -2 && count > 0) {
            this.selected = (this.selected + 1) % count;
        } else if (key == -64) {
            this.open = false;
        } else if ((key == -16 || key == -32) && count > 0) {
            this.open = false;
            return (MenuItem) this.items.elementAt(this.selected);
        }
        return null;
    }

    public void paint(Graphics g) {
        BitmapFont font = FontUtil.mainFont;
        int rowHeight = font.lineHeight() + 4;
        int menuWidth = 0;
        for (int i = 0; i < this.items.size(); i++) {
            menuWidth = Math.max(menuWidth, font.stringWidth(((MenuItem) this.items.elementAt(i)).label));
        }
        menuWidth += 16;
        int menuHeight = this.items.size() * rowHeight + 4;
        int y = GameCanvas.height - rowHeight - menuHeight;
        g.setColor(0x10243A);
        g.fillRect(0, y, menuWidth, menuHeight);
        g.setColor(0xF4B41B);
        g.drawRect(0, y, menuWidth - 1, menuHeight - 1);
        for (int i = 0; i < this.items.size(); i++) {
            int rowY = y + 2 + i * rowHeight;
            if (i == this.selected) {
                g.setColor(0xF4B41B);
                g.fillRect(2, rowY, menuWidth - 4, rowHeight);
            }
            font.drawString(g, ((MenuItem) this.items.elementAt(i)).label, 8, rowY + 2);
        }
        GameCanvas.drawSoftKeys(g, "Chọn", "Đóng", "");
    }
}
