// Stand-in for the Paper server API's InventoryHolder: whatever owns an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
