package core;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.FontUtil;

/**
 * A scrolling list of rows, each showing its item's text, with one row selected. Up and down (left
 * and right for a pager) move the selection; a pager's items are themselves lists, its pages.
 */
public class ItemList {
    public Vector items = new Vector();
    public Vector pages = this.items;
    public int pageCount;

    private int top;
    private int height;
    private int width;
    private int rowHeight = FontUtil.mainFont.lineHeight() + 4;
    private int selected = -1;
    private int firstVisible;
    private boolean wrap;
    private boolean focused = true;

    public ItemList() {
        this(0, GameCanvas.height, GameCanvas.width);
    }

    public ItemList(int top, int height, GameScreen owner) {
        this(top, height, GameCanvas.width);
    }

    public ItemList(int top, int height, int width) {
        this.top = top;
        this.height = height;
        this.width = width;
    }

    public void addItem(Object item) {
        this.items.addElement(item);
        this.pageCount = this.items.size();
    }

    public void remove(Object item) {
        this.items.removeElement(item);
        this.pageCount = this.items.size();
        if (this.selected >= this.items.size()) {
            this.selected = this.items.size() - 1;
        }
    }

    public void clear() {
        this.items.removeAllElements();
        this.pageCount = 0;
        this.selected = -1;
        this.firstVisible = 0;
    }

    public int size() {
        return this.items.size();
    }

    public Object get(int index) {
        return this.items.elementAt(index);
    }

    public Object first() {
        return this.items.isEmpty() ? null : this.items.elementAt(0);
    }

    public Object getSelected() {
        return this.selected >= 0 && this.selected < this.items.size() ? this.items.elementAt(this.selected) : null;
    }

    /** The current page of a pager. */
    public ItemList getPage() {
        return (ItemList) this.getSelected();
    }

    public int selectedIndex() {
        return this.selected;
    }

    public void setSelected(Object item) {
        this.selected = this.items.indexOf(item);
        this.scrollToSelection();
    }

    /** Fits the rows to the list's height; call after the items change. */
    public void layout() {
        this.pageCount = this.items.size();
        this.scrollToSelection();
    }

    /** Selects the first item. */
    public void resetSelection() {
        this.selected = this.items.isEmpty() ? -1 : 0;
        this.firstVisible = 0;
    }

    public void clearFocus() {
        this.focused = false;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    /** Moves the selection by a key: -1 or -4 back, -2 or -8 forward. */
    public void scroll(int key) {
        this.handleKey(key);
    }

    public boolean handleKey(int key) {
        int count = this.items.size();
        if (count == 0) {
            return false;
        }
        if (key == -1 || key == -4) {
            this.selected = this.selected > 0 ? this.selected - 1 : this.wrap ? count - 1 : 0;
        } else if (key == -2 || key == -8) {
            this.selected = this.selected < count - 1 ? this.selected + 1 : this.wrap ? 0 : count - 1;
        } else {
            return false;
        }
        this.focused = true;
        this.scrollToSelection();
        return true;
    }

    public void update(int delta) {
    }

    private int visibleRows() {
        return Math.max(1, this.height / this.rowHeight);
    }

    private void scrollToSelection() {
        if (this.selected < this.firstVisible || this.firstVisible >= this.items.size()) {
            this.firstVisible = Math.max(this.selected, 0);
        } else if (this.selected >= this.firstVisible + this.visibleRows()) {
            this.firstVisible = this.selected - this.visibleRows() + 1;
        }
    }

    /** Paints the rows that fit, scrolled so that the selected one is among them. */
    public void paint(Graphics g) {
        this.scrollToSelection();
        int x = (GameCanvas.width - this.width) / 2;
        if (g.getClipWidth() < this.width) {
            // Painted into a narrower area (the shop's friend picker): the rows start at its left.
            x = g.getClipX();
        }
        int end = Math.min(this.items.size(), this.firstVisible + this.visibleRows());
        for (int i = this.firstVisible; i < end; i++) {
            this.paintRow(g, this.items.elementAt(i), x, this.top + (i - this.firstVisible) * this.rowHeight, i == this.selected && this.focused);
        }
    }

    /** Paints one row at (x, y): the item's text, on a highlight when it is selected. */
    protected void paintRow(Graphics g, Object item, int x, int y, boolean selected) {
        if (selected) {
            g.setColor(0xF4B41B);
            g.fillRoundRect(x + 2, y, this.width - 4, this.rowHeight - 1, 6, 6);
        }
        FontUtil.mainFont.drawString(g, String.valueOf(item), x + 8, y + 2);
    }
}
