// Stand-in for the Paper server API's Inventory: a fixed number of item slots with a holder and a title.
package org.bukkit.inventory;

import java.util.Arrays;

public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    /**
     * Air stays a filled slot here; Paper empties the slot.
     */
    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public String getTitle() {
        return title;
    }

    public ItemStack[] getContents() {
        return items.clone();
    }

    public void setContents(ItemStack[] contents) {
        Arrays.fill(items, null);
        // Extra entries are dropped; Paper throws when contents exceed the size.
        System.arraycopy(contents, 0, items, 0, Math.min(contents.length, items.length));
    }

    public int firstEmpty() {
        for (int i = 0; i < items.length; i++) if (items[i] == null) return i;
        return -1;
    }

    public boolean isEmpty() {
        return Arrays.stream(items).allMatch(item -> item == null);
    }

    public void clear(int slot) {
        items[slot] = null;
    }

    public void clear() {
        Arrays.fill(items, null);
    }
}
