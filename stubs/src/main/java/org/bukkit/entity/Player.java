// Stand-in for the Paper server API's Player: only the members NeoAntiXray calls, printing what the player receives.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import io.papermc.paper.math.Position;
import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import net.kyori.adventure.text.Component;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.block.data.BlockData;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

public class Player implements HumanEntity, OfflinePlayer {
    private final Server server;
    private final String name;
    private final UUID id;
    private final Set<String> granted = new HashSet<>();
    private final PlayerInventory inventory = new PlayerInventory();
    private final Inventory enderChest = new Inventory(null, 27, "Ender Chest");
    private final InventoryView crafting = new InventoryView(new Inventory(null, 5, "Crafting"), "Crafting");
    private final EntityScheduler scheduler = new EntityScheduler(this);
    /** Block changes sent since the host last printed them, by position; the last change wins. */
    private final Map<List<Integer>, String> seen = new LinkedHashMap<>();
    private Location location;
    private boolean online;
    private boolean op;
    private GameMode gameMode = GameMode.SURVIVAL;
    private InventoryView open;

    public Player(Server server, String name, UUID id, Location location, boolean op) {
        this.server = server;
        this.name = name;
        this.id = id;
        this.location = location;
        this.op = op;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
        if (!online) open = null;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void grant(String permission) {
        granted.add(permission);
    }

    @Override
    public boolean hasPermission(String permission) {
        return granted.contains(permission) || server.permissionDefault(permission, op);
    }

    @Override
    public void sendMessage(Component message) {
        Server.print(name, Server.plain(message));
    }

    @Override
    public void sendMessage(String message) {
        Server.print(name, message);
    }

    public void sendActionBar(Component message) {
        Server.print(name, "(action bar) " + Server.plain(message));
    }

    public Location getLocation() {
        return location.clone();
    }

    public org.bukkit.World getWorld() {
        return location.getWorld();
    }

    /** Moves the player without an event; the host uses it after PlayerMoveEvent. */
    public void setLocation(Location location) {
        this.location = location.clone();
    }

    public boolean teleport(Location target) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), target.clone());
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() || event.getTo() == null) return false;
        location = event.getTo().clone();
        Server.print(name, "teleported to " + location.getWorld().getName() + " " + location.getBlockX() + " "
                + location.getBlockY() + " " + location.getBlockZ());
        return true;
    }

    public boolean canSee(Player other) {
        // Always true in this stub; Bukkit's canSee is false for players hidden from this one.
        return true;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public Inventory getEnderChest() {
        return enderChest;
    }

    /**
     * Does nothing here; Bukkit resends the inventory contents to the client.
     */
    public void updateInventory() {
    }

    public InventoryView openInventory(Inventory inventory) {
        open = new InventoryView(inventory, inventory.getTitle());
        Server.print(name, "menu: " + inventory.getTitle());
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null || !item.hasItemMeta()) continue;
            ItemMeta meta = item.getItemMeta();
            StringBuilder line = new StringBuilder();
            if (meta.displayName() != null) line.append(Server.plain(meta.displayName()));
            if (meta.lore() != null) for (Component lore : meta.lore()) line.append(" | ").append(Server.plain(lore));
            String text = Server.strip(line.toString());
            if (text.isBlank()) continue;
            System.out.println("  slot " + slot + " " + item.getType() + " " + text);
        }
        return open;
    }

    public void closeInventory() {
        if (open == null) return;
        open = null;
        Server.print(name, "menu closed");
    }

    /** The open menu, else the player's own crafting view. */
    public InventoryView getOpenInventory() {
        return open == null ? crafting : open;
    }

    /**
     * Plays nothing in this stub.
     */
    public void playSound(Location location, String sound, float volume, float pitch) {
    }

    public void kickPlayer(String message) {
        if (!online) return;
        Server.print(name, "kicked: " + message);
        server.quit(this);
    }

    public void sendBlockChange(Location location, BlockData data) {
        // Nothing reaches a client here: the change is only recorded for flushBlockChanges, and a
        // later change at the same block replaces it.
        seen.put(List.of(location.getBlockX(), location.getBlockY(), location.getBlockZ()), data.getMaterial().name());
    }

    public void sendMultiBlockChange(Map<? extends Position, BlockData> changes) {
        changes.forEach((p, data) -> seen.put(List.of(p.blockX(), p.blockY(), p.blockZ()), data.getMaterial().name()));
    }

    /** Prints and forgets the block changes sent since the last call: each one, or a summary above eight. */
    public void flushBlockChanges() {
        if (seen.isEmpty()) return;
        if (seen.size() <= 8) {
            seen.forEach((p, m) -> Server.print(name, "sees " + p.get(0) + " " + p.get(1) + " " + p.get(2) + " as " + m));
        } else {
            Map<String, Integer> counts = new LinkedHashMap<>();
            seen.values().forEach(m -> counts.merge(m, 1, Integer::sum));
            StringBuilder text = new StringBuilder();
            counts.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                    .forEach(e -> text.append(text.length() == 0 ? "" : ", ").append(e.getKey()).append(" x").append(e.getValue()));
            Server.print(name, "sees " + seen.size() + " block changes: " + text);
        }
        seen.clear();
    }

    public EntityScheduler getScheduler() {
        return scheduler;
    }
}
