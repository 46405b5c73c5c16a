// Stand-in for the Paper server API's InventoryClickEvent.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent {
    private final int rawSlot;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, HumanEntity who, int rawSlot, ClickType click) {
        super(view, who);
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public int getSlot() {
        int size = getInventory().getSize();
        // Bottom slots map straight here, as raw slot minus top size; Bukkit's view conversion
        // also reorders the player inventory so its hotbar is slots 0 to 8.
        return rawSlot < size ? rawSlot : rawSlot - size;
    }

    public ClickType getClick() {
        return click;
    }

    public boolean isLeftClick() {
        return click.isLeftClick();
    }

    public boolean isRightClick() {
        return click.isRightClick();
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
    }

    /** The top inventory for raw slots inside it, the player's own inventory below, null outside. */
    public Inventory getClickedInventory() {
        int size = getInventory().getSize();
        if (rawSlot < 0) return null;
        if (rawSlot < size) return getInventory();
        return rawSlot - size < getWhoClicked().getInventory().getSize() ? getWhoClicked().getInventory() : null;
    }

    public ItemStack getCurrentItem() {
        Inventory clicked = getClickedInventory();
        return clicked == null ? null : clicked.getItem(getSlot());
    }
}
