/*
 * Handles the /nax command and its tab completion. The first argument picks a subcommand, which
 * checks its own permission and then hands the work to the plugin or its stat manager. Every path
 * returns true, so errors and usage hints reach the sender only as chat messages.
 */
package fr.valrirex.neoantixray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class NeoAntiXrayCommand implements CommandExecutor, TabCompleter
{
    /**
     * Names offered when completing the first argument; the aliases top and luck are accepted by
     * onCommand but not suggested.
     */
    private static final List<String> ROOT = Arrays.asList("topluck", "reload", "stats", "history", "reset", "help");
    private final NeoAntiXrayPlugin plugin;

    public NeoAntiXrayCommand(NeoAntiXrayPlugin plugin)
    {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
    {
        // Printing help for an empty argument list here means args[0] is only read below when at
        // least one argument exists.
        if (args.length == 0 || args[0].equalsIgnoreCase("help"))
        {
            sender.sendMessage(ChatColor.GOLD + "NeoAntiXray commands:");
            sender.sendMessage(ChatColor.YELLOW + "/nax topluck" + ChatColor.GRAY + " - ouvre le classement");
            sender.sendMessage(ChatColor.YELLOW + "/nax reload" + ChatColor.GRAY + " - recharge la config");
            sender.sendMessage(ChatColor.YELLOW + "/nax stats <player>" + ChatColor.GRAY + " - stats d'un joueur");
            sender.sendMessage(ChatColor.YELLOW + "/nax history" + ChatColor.GRAY + " - dernieres alertes");
            sender.sendMessage(ChatColor.YELLOW + "/nax reset <player|all>" + ChatColor.GRAY + " - reset stats");
            return true;
        }

        // Lower-casing with Locale.ROOT keeps matching independent of the server locale, so STATS
        // and Stats both reach the stats case.
        String sub = args[0].toLowerCase(Locale.ROOT);
        switch (sub)
        {
            case "topluck":
            case "top":
            case "luck":
                // The player check runs before the permission check because the leaderboard is
                // opened as a GUI for a Player, which a console sender cannot receive.
                if (!(sender instanceof Player))
                {
                    sender.sendMessage(ChatColor.RED + "Commande reservee aux joueurs.");
                    return true;
                }
                if (!sender.hasPermission("neoantixray.topluck"))
                {
                    sender.sendMessage(ChatColor.RED + "Permission manquante: neoantixray.topluck");
                    return true;
                }
                this.plugin.openTopLuckGui((Player) sender, 0);
                return true;
            case "reload":
                if (!sender.hasPermission("neoantixray.admin"))
                {
                    sender.sendMessage(ChatColor.RED + "Permission manquante: neoantixray.admin");
                    return true;
                }
                this.plugin.reloadNeoConfig();
                sender.sendMessage(ChatColor.GREEN + "NeoAntiXray reloaded.");
                return true;
            case "stats":
                if (!sender.hasPermission("neoantixray.stats"))
                {
                    sender.sendMessage(ChatColor.RED + "Permission manquante: neoantixray.stats");
                    return true;
                }
                if (args.length < 2)
                {
                    sender.sendMessage(ChatColor.RED + "Usage: /nax stats <player>");
                    return true;
                }
                // Looking a player up by name always returns an object, so stats are sent even for
                // unknown names; when no stored name exists, the typed argument is shown instead.
                OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
                this.plugin.sendStats(sender, target.getUniqueId(), target.getName() == null ? args[1] : target.getName());
                return true;
            case "history":
                if (!sender.hasPermission("neoantixray.history"))
                {
                    sender.sendMessage(ChatColor.RED + "Permission manquante: neoantixray.history");
                    return true;
                }
                // Requests 10 lines from the stat manager; an empty result prints a placeholder so
                // the header never stands alone.
                List<String> lines = this.plugin.getStatManager().getHistoryLines(10);
                sender.sendMessage(ChatColor.GOLD + "Dernieres alertes:");
                if (lines.isEmpty())
                {
                    sender.sendMessage(ChatColor.GRAY + "Aucune alerte.");
                }
                else
                {
                    for (String line : lines)
                    {
                        sender.sendMessage(ChatColor.GRAY + line);
                    }
                }
                return true;
            case "reset":
                if (!sender.hasPermission("neoantixray.admin"))
                {
                    sender.sendMessage(ChatColor.RED + "Permission manquante: neoantixray.admin");
                    return true;
                }
                if (args.length < 2)
                {
                    sender.sendMessage(ChatColor.RED + "Usage: /nax reset <player|all>");
                    return true;
                }
                // all is matched case-insensitively and clears every player, so any other argument
                // is resolved as a player name.
                if (args[1].equalsIgnoreCase("all"))
                {
                    this.plugin.resetAllStats();
                    sender.sendMessage(ChatColor.GREEN + "Toutes les stats ont ete reset.");
                    return true;
                }
                // The confirmation echoes the typed argument, not a name resolved from the player
                // lookup.
                this.plugin.resetStats(Bukkit.getOfflinePlayer(args[1]).getUniqueId());
                sender.sendMessage(ChatColor.GREEN + "Stats reset pour " + args[1] + ".");
                return true;
            default:
                sender.sendMessage(ChatColor.RED + "Sous-commande inconnue. Utilise /nax help.");
                return true;
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args)
    {
        // Only the first two arguments are completed; the second gets suggestions only for stats
        // and reset, and reset lists all before the online player names.
        if (args.length == 1)
        {
            return filter(ROOT, args[0]);
        }
        if (args.length == 2)
        {
            String sub = args[0].toLowerCase(Locale.ROOT);
            if (sub.equals("stats") || sub.equals("reset"))
            {
                List<String> names = new ArrayList<>();
                if (sub.equals("reset"))
                {
                    names.add("all");
                }
                for (Player player : Bukkit.getOnlinePlayers())
                {
                    names.add(player.getName());
                }
                return filter(names, args[1]);
            }
        }
        return Collections.emptyList();
    }

    /**
     * Case-insensitive prefix match that keeps the order of the options; a null input matches
     * everything, and input Re keeps reload and reset from ROOT.
     */
    private List<String> filter(List<String> options, String input)
    {
        String lower = input == null ? "" : input.toLowerCase(Locale.ROOT);
        return options.stream().filter(o -> o.toLowerCase(Locale.ROOT).startsWith(lower)).collect(Collectors.toList());
    }
}
