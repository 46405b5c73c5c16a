/*
 * Runs the /nax staff command and any sub-command registered as its own command, and completes
 * their arguments. onCommand checks permissions and splits the action from its values. It caps the
 * argument count for each action, then sends the request to a GUI screen, to playerAction for
 * actions on one player, or to toggle for on/off switches. Player arguments go through resolve,
 * which accepts an online name, a known UUID, or a name recorded in stats, history or bans;
 * missing tells the sender when nothing or several players match. Tab completion follows the same
 * permission split and action names.
 */
package fr.valrirex.neoantixray;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class NaxCommand implements CommandExecutor, TabCompleter {
    /**
     * Offered when the first argument is still empty; typed prefixes are matched against MORE
     * instead.
     */
    private static final List<String> MAIN = List.of("players", "history", "alerts", "help");
    private static final List<String> MORE = List.of("players", "history", "alerts", "help",
            "back", "report", "profile", "tools", "inspect", "status", "reload", "reset",
            "pardon", "automod", "autokick", "autoban", "xray", "update");
    private static final List<String> MODES = List.of("online", "offline", "all");
    private static final List<String> SWITCHES = List.of("on", "off", "status");
    /**
     * The keys are also the actions whose completion offers on/off/status, and the values are the
     * titles toggle prints.
     */
    private static final Map<String, String> TITLES = Map.of(
            "automod", "AutoMod",
            "autokick", "AutoKick",
            "autoban", "AutoBan",
            "xray", "X-Ray"
    );
    private final NeoAntiXrayPlugin plugin;

    public NaxCommand(NeoAntiXrayPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Turns a one-based page argument into a zero-based index, with 0 when the argument is absent;
     * "3" gives 2, and "0" or "-5" are raised to 1 and give 0.
     */
    private int page(String[] values, int index) {
        return values.length <= index ? 0 : Math.max(1, Util.parseInt(values[index], 1)) - 1;
    }

    /**
     * Resolves an online exact name first, then a 36-character UUID, then a plain name; any
     * ambiguity or unknown player yields null.
     */
    private UUID resolve(String query) {
        Player exact = Bukkit.getPlayerExact(query);
        if (exact != null) return exact.getUniqueId();
        HistoryManager history = plugin.history();
        StatManager stats = plugin.stats();
        BanManager bans = plugin.banManager();
        if (query.length() == 36) try {
            UUID id = UUID.fromString(query);
            // Round-tripping rejects non-canonical spellings that UUID.fromString still accepts,
            // so only the standard 8-4-4-4-12 form passes.
            if (!id.toString().equalsIgnoreCase(query)) return null;
            // A stats name equal to the UUID text counts as no name, so a well-formed UUID that no
            // source has seen is refused.
            boolean known = Bukkit.getPlayer(id) != null || history.name(id) != null
                    || bans.name(id) != null || !stats.getName(id).equals(id.toString());
            return known ? id : null;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
        // Only names of 1 to 16 word characters are searched, which also stops a failed
        // 36-character string from reaching the name lookup.
        if (!query.matches("[A-Za-z0-9_]{1,16}")) return null;
        Set<UUID> matches = new HashSet<>();
        // The three sources may hold different UUIDs for the same name; collecting them into a set
        // and requiring exactly one match turns any clash into "not found".
        for (UUID id : stats.getKnownPlayers()) if (stats.getName(id).equalsIgnoreCase(query)) matches.add(id);
        for (UUID id : history.latest(Integer.MAX_VALUE)) if (query.equalsIgnoreCase(history.name(id))) matches.add(id);
        for (UUID id : bans.identities()) if (query.equalsIgnoreCase(bans.name(id))) matches.add(id);
        return matches.size() == 1 ? matches.iterator().next() : null;
    }

    /**
     * Players get a clickable search button and a link to recent reports, and the console gets a
     * plain error.
     */
    private void missing(CommandSender sender) {
        if (sender instanceof Player) Ui.send(sender, Ui.text("No unique match.  ", 0xFFD389)
                .append(Reports.search()).append(Ui.SEP)
                .append(Ui.badge("Recent", 0xC6A7FF, "/nax report", "Browse reports")));
        else Ui.error(sender, "Player not found or ambiguous. Use a known name or UUID.");
    }

    private void playerAction(CommandSender sender, String action, String[] args) {
        boolean bulk = action.equals("reset");
        // With no target, report and in-game profile fall back to overview screens, and everything
        // else prints usage.
        if (args.length == 0 && action.equals("report")) { plugin.report(sender, null); return; }
        if (args.length == 0 && action.equals("profile") && sender instanceof Player player) {
            plugin.gui().openTopLuck(player, "all", 0); return;
        }
        if (args.length == 0) { Ui.error(sender, "/nax " + action + (bulk ? " <player|all>" : " <player>")); return; }
        // Only reset accepts "all", and then id stays null and name becomes "all players".
        boolean all = bulk && args[0].equalsIgnoreCase("all");
        UUID id = all ? null : resolve(args[0]);
        if (!all && id == null) { missing(sender); return; }
        String name = all ? "all players" : plugin.name(id);
        if (action.equals("report")) { plugin.report(sender, id); return; }
        if (action.equals("profile")) {
            if (sender instanceof Player player) plugin.gui().openDetails(player, id);
            else plugin.report(sender, id);
            return;
        }
        if (action.equals("inspect")) {
            StatManager stats = plugin.stats();
            MiningRisk.Summary risk = plugin.summary(id);
            Ui.send(sender, Ui.text(name, 0xFFFFFF).append(Ui.SEP)
                    .append(Ui.pair("Score", Ui.points(risk.score()) + "/200")).append(Ui.SEP)
                    .append(Ui.pair("Sites", risk.sites() + " (" + plugin.windowMinutes() + " min)")));
            Ui.send(sender, Ui.pair("Stone", stats.getStone(id)).append(Ui.SEP)
                    .append(Ui.pair("Ores", stats.getTotalOres(id))));
            Ui.send(sender, Ui.pair("Diamonds", stats.getDiamonds(id)).append(Ui.SEP)
                    .append(Ui.pair("Debris", stats.getAncientDebris(id))));
        } else if (action.equals("pardon")) {
            if (!plugin.banManager().isBanned(id)) { Ui.error(sender, "No active ban."); return; }
            plugin.banManager().pardon(id);
            Ui.ok(sender, "Ban lifted for " + name + ".");
        } else if (action.equals("reset")) if (args.length == 2 && args[1].equalsIgnoreCase("confirm")) {
            plugin.resetStats(id);
            Ui.ok(sender, "Stats reset for " + name + ". History kept.");
        } else {
            // The prompt repeats the resolved UUID rather than the typed name, so confirming
            // targets the same identity.
            String command = "/nax reset " + (all ? "all" : id.toString()) + " confirm";
            Ui.send(sender, Ui.text("Reset stats for " + name + "?  ", 0xFFD389).append(sender instanceof Player
                    ? Ui.badge("Confirm", 0xFF8F92, command, "History will be kept.") : Ui.line(command)));
        }
    }

    /**
     * An empty value means status. Any write happens before the state is read back, so the printed
     * state reflects the change.
     */
    private void toggle(CommandSender sender, String key, String value) {
        String action = value.isEmpty() ? "status" : value.toLowerCase(Locale.ROOT);
        if (!SWITCHES.contains(action)) { Ui.error(sender, "/nax " + key + " <on|off|status>"); return; }
        boolean write = !action.equals("status"); boolean enabled;
        if (key.equals("xray")) {
            // The cast relies on callers reaching the xray key only for in-game senders.
            Player player = (Player) sender;
            if (write) plugin.xrayManager().setSelfXray(player.getUniqueId(), player.getName(), action.equals("on"));
            enabled = plugin.xrayManager().isSelfXray(player.getUniqueId());
        } else {
            // When changeMode refuses, nothing is printed here. Other modes are read from the
            // config key "modes.<key>", with false when it is absent.
            if (write && !plugin.changeMode(sender, key, action.equals("on"))) return;
            enabled = plugin.getConfig().getBoolean("modes." + key, false);
        }
        Ui.send(sender, Ui.line(TITLES.get(key) + "  ").append(Ui.state(enabled)));
    }

    static List<String> suggestions(String input) {
        return input.isEmpty() ? MAIN : filter(MORE, input);
    }

    private static List<String> filter(Collection<String> values, String input) {
        String lower = input.toLowerCase(Locale.ROOT);
        // Case-insensitive prefix match that keeps source order and returns at most six entries.
        return values.stream().filter(v -> v.toLowerCase(Locale.ROOT).startsWith(lower)).limit(6).toList();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Senders without the admin permission may still run "/nax alerts" if they hold the alert
        // permission; everything else is refused.
        if (!sender.hasPermission(plugin.adminPermission())
                && !(command.getName().equals("nax") && args.length > 0
                && args[0].equalsIgnoreCase("alerts") && sender.hasPermission(plugin.alertPermission()))) {
            Ui.error(sender, "Staff access required.");
            return true;
        }
        boolean nax = command.getName().equalsIgnoreCase("nax");
        // For /nax the first argument is the action and the rest are values; for a directly
        // registered command the command name is the action and all arguments are values.
        String action = nax ? (args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT)) : command.getName();
        String[] values = nax && args.length > 0 ? Arrays.copyOfRange(args, 1, args.length) : args;
        String value = values.length == 0 ? "" : values[0];
        Player player = sender instanceof Player current ? current : null;
        // Limits count the values after the action: "/nax players all 2" passes with 2, while
        // "/nax status x" fails because status takes 0.
        final int maxArguments = switch (action) {
            case "players", "topluck", "history", "reset" -> 2;
            case "back", "reload", "status", "tools" -> 0;
            default -> 1;
        };
        if (values.length > maxArguments) { Ui.error(sender, "Too many arguments for /nax " + action + "."); return true; }
        switch (action) {
            case "players", "topluck" -> { if (player == null) Ui.error(sender, "Use this command in game."); else {
                String mode = value.isEmpty() ? "online" : value.toLowerCase(Locale.ROOT);
                if (!MODES.contains(mode)) Ui.error(player, "/nax players [online|offline|all] [page]");
                else plugin.gui().openTopLuck(player, mode, page(values, 1));
            } }
            case "history" -> { if (player == null) Ui.error(sender, "Use this command in game.");
                else if (values.length == 0 || (values.length == 1 && value.matches("[0-9]+")))
                    plugin.gui().openHistory(player, page(values, 0));
                else { UUID id = resolve(value); if (id == null) missing(player); else plugin.gui().openHistory(player, id, page(values, 1)); } }
            case "back" -> { if (player == null) Ui.error(sender, "Use this command in game."); else plugin.gui().back(player); }
            case "tools" -> { if (player == null) Ui.error(sender, "Use this command in game."); else plugin.gui().openTools(player); }
            case "alerts" -> { if (player == null) Ui.error(sender, "Use this command in game.");
                else { AlertPreferences.Choice choice = value.isEmpty() ? plugin.alerts().get(player.getUniqueId())
                        : AlertPreferences.Choice.parse(value); if (choice == null) Ui.error(player, "/nax alerts [all|risk|mute]");
                else { if (!value.isEmpty()) plugin.alerts().set(player.getUniqueId(), choice);
                    Ui.send(player, Ui.pair("My alerts", choice.label).append(Ui.SEP)
                            .append(Ui.badge("Change", 0x65E6D0, "/nax alerts " + choice.next().key, choice.next().label)));
                    // Admins can reach this without the alert permission, so they are told that
                    // saving a choice alone will not deliver alerts.
                    if (!player.hasPermission(plugin.alertPermission()))
                        Ui.send(player, Ui.line("You need the alerts permission to receive messages.")); } } }
            case "help" -> plugin.sendHelp(sender);
            case "report", "profile", "inspect", "reset", "pardon" -> playerAction(sender, action, values);
            case "automod", "autokick", "autoban" -> toggle(sender, action, value);
            case "xray" -> {
                if (player == null) Ui.error(sender, "Use this command in game.");
                else if (value.isEmpty() && nax) plugin.gui().openTools(player); else toggle(sender, action, value);
            }
            case "reload" -> plugin.reloadFrom(sender);
            case "update" -> plugin.updateChecker().checkFor(sender);
            case "status" -> {
                Ui.send(sender, Ui.text("NeoAntiXray " + plugin.getDescriptionVersion(), 0xFFFFFF)
                        .append(Ui.SEP).append(Ui.line(NeoAntiXrayPlugin.platform() + " "
                                + NeoAntiXrayPlugin.gameVersion() + "  ·  " + plugin.windowMinutes() + " min")));
                for (String mode : List.of("automod", "autokick", "autoban")) toggle(sender, mode, "status");
            }
            case "" -> { if (player == null) plugin.sendHelp(sender); else plugin.gui().openMain(player); }
            default -> { if (player == null) Ui.error(sender, "Use this command in game.");
                else Ui.send(player, Ui.line("Unknown command.  ").append(Ui.badge("Help", 0x7FCCFF, "/nax help", "Show commands"))); }
        }
        // Returning true in every case keeps Bukkit from printing the command's usage text.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 0) return List.of();
        // Non-admins get completions only for /nax alerts and its three choices.
        if (!sender.hasPermission(plugin.adminPermission())) {
            if (command.getName().equals("nax") && sender.hasPermission(plugin.alertPermission())) {
                if (args.length == 1) return filter(List.of("alerts"), args[0]);
                if (args.length == 2 && args[0].equalsIgnoreCase("alerts"))
                    return filter(List.of("all", "risk", "mute"), args[1]);
            }
            return List.of();
        }
        boolean nax = command.getName().equalsIgnoreCase("nax"); String token = args[args.length - 1];
        if (nax && args.length == 1) return suggestions(token);
        // Only the single argument right after the action is completed, so page numbers and later
        // tokens get nothing.
        if (args.length != (nax ? 2 : 1)) return List.of();
        String action = nax ? args[0].toLowerCase(Locale.ROOT) : command.getName();
        if (TITLES.containsKey(action)) return filter(SWITCHES, token);
        if (action.equals("players") || action.equals("topluck")) return filter(MODES, token);
        if (action.equals("alerts")) return filter(List.of("all", "risk", "mute"), token);
        if (!List.of("profile", "report", "inspect", "reset", "pardon", "history").contains(action)) return List.of();
        // The linked set drops duplicate names and keeps visible online players first, sorted;
        // pardon skips them.
        LinkedHashSet<String> names = new LinkedHashSet<>();
        if (!action.equals("pardon")) Bukkit.getOnlinePlayers().stream()
                .filter(online -> !(sender instanceof Player viewer) || viewer.canSee(online))
                .map(Player::getName).sorted().forEach(names::add);
        // Offline candidates come from the 50 latest history entries, or for pardon from ban
        // identities that are still banned and offline.
        Collection<UUID> ids = action.equals("pardon") ? plugin.banManager().identities() : plugin.history().latest(50);
        for (UUID id : ids) if (Bukkit.getPlayer(id) == null && (!action.equals("pardon") || plugin.banManager().isBanned(id))) {
            // Stored names that are not valid player names are left out of the suggestions.
            String name = plugin.name(id); if (name.matches("[a-zA-Z0-9_]{1,16}")) names.add(name);
        }
        return filter(names, token);
    }
}
