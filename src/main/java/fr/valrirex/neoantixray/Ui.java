/*
 * Text's builders plus the Paper side of the plugin's look: sending chat lines, errors,
 * confirmations and action-bar feedback, and building menu items, player heads and inventories,
 * all rendered through PaperText.
 */
package fr.valrirex.neoantixray;

import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

final class Ui extends Text {
    private Ui() {
    }

    static void send(CommandSender sender, Component value) { PaperText.send(sender, value); }

    static void error(CommandSender sender, String message) { send(sender, text(message, 0xFF8F92)); }

    static void ok(CommandSender sender, String message) { send(sender, prefix().append(text(message, 0x65E6D0))); }

    /** Short feedback on the action bar, where it does not crowd the chat. */
    static void feedback(Player player, Component value) { PaperText.bar(player, value); }

    static Component hint(String value) { return text("› " + value, 0x777777); }

    static Component state(boolean enabled) { return enabled ? text("On", 0x65E6D0) : text("Off", 0xFF8F92); }

    static void edit(ItemStack item, Consumer<ItemMeta> change) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return;
        change.accept(meta);
        item.setItemMeta(meta);
    }

    static ItemStack item(Material type, Component title, Component... lore) {
        ItemStack item = new ItemStack(type);
        edit(item, meta -> PaperText.decorate(meta, title, lore));
        return item;
    }

    /** A player head showing the skin of id. */
    static ItemStack face(UUID id, String name, Component title, Component... lore) {
        ItemStack item = item(Material.PLAYER_HEAD, title, lore);
        edit(item, meta -> { if (meta instanceof SkullMeta skull) PaperText.skin(skull, id, name); });
        return item;
    }

    static Inventory inventory(InventoryHolder holder, int size, Component title) { return PaperText.inventory(holder, size, title); }
}
