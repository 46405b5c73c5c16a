/*
 * Teleports staff from the menus and remembers where each one stood before, so /nax back and the
 * tools menu's Return button can take them there again.
 */
package fr.valrirex.neoantixray;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

final class StaffTravel {
    private final Map<UUID, Location> returns = new HashMap<>();

    StaffTravel(NeoAntiXrayPlugin plugin) {
    }

    /** Teleports viewer to target; unless returning, where they stood becomes their return point. */
    void move(Player viewer, Location target, boolean returning) {
        Location from = viewer.getLocation();
        viewer.closeInventory();
        if (!viewer.teleport(target)) { Ui.error(viewer, "Teleport refused."); return; }
        if (!returning) returns.put(viewer.getUniqueId(), from);
        Ui.feedback(viewer, Ui.line(returning ? "Back at your return point." : "Teleported.  /nax back returns you."));
    }

    boolean hasReturn(Player viewer) {
        return returns.containsKey(viewer.getUniqueId());
    }

    void back(Player viewer) {
        Location target = returns.remove(viewer.getUniqueId());
        if (target == null) Ui.error(viewer, "No return point.");
        else move(viewer, target, true);
    }

    void clear(UUID id) {
        returns.remove(id);
    }
}
