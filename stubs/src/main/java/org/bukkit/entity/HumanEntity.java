// Stand-in for the Paper server API's HumanEntity: what an inventory event knows of who clicked.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends CommandSender {
    UUID getUniqueId();

    PlayerInventory getInventory();
}
