/*
 * Converts the plugin's own Component tree into Adventure components and hands them to the Paper
 * API for chat, action bars, item names and lore, and inventory titles. It also forwards fake
 * block changes and skull profiles. render is the one conversion point; every other method renders
 * first, then makes a single API call.
 */
package fr.valrirex.neoantixray;

import io.papermc.paper.math.BlockPosition;
import io.papermc.paper.math.Position;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

final class PaperText {
    /**
     * Rebuilds the tree recursively: text and colour first, then the children in order, then the
     * hover and click events. Unrecognised click actions become run_command.
     */
    private static net.kyori.adventure.text.Component render(Component value) {
        net.kyori.adventure.text.Component result = net.kyori.adventure.text
                .Component.text(value.value(), TextColor.color(value.color()));
        for (Component child : value.children()) result = result.append(render(child));
        if (value.hover() != null) result = result.hoverEvent(render(value.hover()));
        if (value.click() != null) result = result.clickEvent(switch (value.click().action()) {
            case "suggest_command" -> net.kyori.adventure.text.event.ClickEvent.suggestCommand(value.click().value());
            case "open_url" -> net.kyori.adventure.text.event.ClickEvent.openUrl(value.click().value());
            default -> net.kyori.adventure.text.event.ClickEvent.runCommand(value.click().value());
        });
        return result;
    }

    /**
     * Copies each position into Paper's block Position and sends every change in one packet, so
     * only this player sees it.
     */
    static void blocks(Player player, Map<XRayManager.BlockPosition, BlockData> changes) {
        Map<BlockPosition, BlockData> value = new HashMap<>();
        changes.forEach((position, data) -> value.put(Position.block(
                position.blockX(), position.blockY(), position.blockZ()), data));
        player.sendMultiBlockChange(value);
    }

    static void send(CommandSender sender, Component value) {
        sender.sendMessage(render(value));
    }

    static void bar(Player player, Component value) {
        player.sendActionBar(render(value));
    }

    static void decorate(ItemMeta meta, Component title, Component[] lore) {
        // Item names and lore are italic by default on the client, so italic is switched off to
        // show the text as rendered.
        meta.displayName(render(title).decoration(TextDecoration.ITALIC, false));
        meta.lore(Arrays.stream(lore).map(line -> render(line)
                .decoration(TextDecoration.ITALIC, false)).toList());
    }

    static Inventory inventory(InventoryHolder holder, int size, Component title) {
        return Bukkit.createInventory(holder, size, render(title));
    }

    static void skin(SkullMeta meta, UUID id, String name) {
        meta.setPlayerProfile(Bukkit.createProfile(id, name));
    }
}
