// Stand-in for the Paper server API's SkullMeta: the meta of a player head, with its owner.
package org.bukkit.inventory.meta;

import com.destroystokyo.paper.profile.PlayerProfile;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {
    private OfflinePlayer owner;
    private PlayerProfile profile;

    public boolean hasOwner() {
        return profile != null;
    }

    /** The owner set directly, or else the player of the profile's id. */
    public OfflinePlayer getOwningPlayer() {
        if (owner != null) return owner;
        return profile == null || profile.getId() == null ? null : Bukkit.getOfflinePlayer(profile.getId());
    }

    public boolean setOwningPlayer(OfflinePlayer player) {
        this.owner = player;
        this.profile = player == null ? null : new PlayerProfile(player.getUniqueId(), player.getName());
        return true;
    }

    public PlayerProfile getPlayerProfile() {
        return profile;
    }

    public void setPlayerProfile(PlayerProfile profile) {
        this.profile = profile;
        this.owner = null;
    }

    @Override
    public SkullMeta clone() {
        return (SkullMeta) super.clone();
    }
}
