package unnamed;

import javax.microedition.lcdui.Graphics;

import core.ItemList;

/**
 * One row of the inventory or shop pager: up to five items side by side. Left and right move the
 * current item within the row; the pager moves between rows.
 */
public final class ItemPage extends ItemList {
    public InventoryItem[] pageItems = new InventoryItem[0];
    private int columns;

    public void setColumns(int columns) {
        this.columns = columns;
    }

    /** Puts the items in the row, at most as many as it has columns, and selects the first. */
    public void setItems(InventoryItem[] items) {
        this.clear();
        int count = Math.min(items.length, this.columns);
        this.pageItems = new InventoryItem[count];
        for (int i = 0; i < count; i++) {
            this.pageItems[i] = items[i];
            this.addItem(items[i]);
        }
        this.resetSelection();
    }

    public InventoryItem getCurrent() {
        return (InventoryItem) this.getSelected();
    }

    public InventoryItem getSelectedItem() {
        return this.getCurrent();
    }

    public int getIndex() {
        return this.selectedIndex();
    }

    public int getSelectedIndex() {
        return this.selectedIndex();
    }

    public void setIndex(int index) {
        this.setSelected(this.get(index));
    }

    public void setSelectedIndex(int index) {
        this.setIndex(index);
    }

    /** Paints the row's tiles at y; the current item is highlighted when the row is selected. */
    public void paintRow(Graphics g, int y, boolean selectedRow) {
        for (int i = 0; i < this.pageItems.length; i++) {
            this.pageItems[i].paintTile(g, y, selectedRow && i == this.selectedIndex());
        }
    }
}
