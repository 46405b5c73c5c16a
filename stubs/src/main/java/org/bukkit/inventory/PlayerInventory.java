// Stand-in for the Paper server API's PlayerInventory: a player's 36 main slots.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {
    public PlayerInventory() {
        super(null, 36, "Inventory");
    }
}
