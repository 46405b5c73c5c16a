// Stand-in for the Paper server API's InventoryEvent: events on an open inventory view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * In Bukkit, the cancel flag and getWhoClicked belong to InventoryInteractEvent, not
 * InventoryEvent.
 */
public abstract class InventoryEvent extends CancellableEvent {
    private final InventoryView view;
    private final HumanEntity who;

    protected InventoryEvent(InventoryView view, HumanEntity who) {
        this.view = view;
        this.who = who;
    }

    public InventoryView getView() {
        return view;
    }

    public Inventory getInventory() {
        return view.getTopInventory();
    }

    public HumanEntity getWhoClicked() {
        return who;
    }
}
