// Stand-in for the Paper server API's EntityExplodeEvent.
package org.bukkit.event.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.event.CancellableEvent;

/**
 * Unlike Bukkit's event, there is no exploding entity or yield.
 */
public class EntityExplodeEvent extends CancellableEvent {
    private final Location location;
    private final List<Block> blocks;

    public EntityExplodeEvent(Location location, List<Block> blocks) {
        this.location = location;
        this.blocks = new ArrayList<>(blocks);
    }

    public Location getLocation() {
        return location;
    }

    public List<Block> blockList() {
        return blocks;
    }
}
