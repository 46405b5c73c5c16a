/*
 * Handles the top-luck command by opening the top-luck GUI at page 0 for the player who ran it. A
 * sender that is not a player gets a French message instead.
 */
package fr.valrirex.neoantixray;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class TopLuckCommand implements CommandExecutor {
    private final NeoAntiXrayPlugin plugin;

    public TopLuckCommand(NeoAntiXrayPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Commande reservee aux joueurs.");
            // Returning true in both paths tells Bukkit the command was handled, so it never
            // prints the usage text.
            return true;
        }

        plugin.openTopLuckGui(player, 0);
        return true;
    }
}
