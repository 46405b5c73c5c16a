// Stand-in for the Paper server API's Server: worlds, players, commands, permissions, scheduler and events in memory.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Holds worlds, players keyed by offline UUID, commands and permission defaults in memory rather
 * than running a game; players are created through player and go offline through quit.
 */
public class Server {
    /**
     * Always exactly these two worlds; there is no end world, unlike a default server.
     */
    private final List<World> worlds = List.of(new World("world", World.Environment.NORMAL),
            new World("world_nether", World.Environment.NETHER));
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Logger logger = Logger.getLogger("Server");

    /** Prints one received line per text line as "[who] text", with legacy § codes removed. */
    public static synchronized void print(String who, String text) {
        for (String line : strip(text).split("\n", -1)) System.out.println("[" + who + "] " + line);
        System.out.flush();
    }

    public static String strip(String text) {
        return text == null ? "" : text.replaceAll("§[0-9a-fk-orxA-FK-ORX]", "");
    }

    /** Plain text of a component, with "[click: ...]" and "[hover: ...]" after the piece they belong to. */
    public static String plain(Component component) {
        StringBuilder out = new StringBuilder();
        if (component instanceof TextComponent text) out.append(text.content());
        else out.append(PlainTextComponentSerializer.plainText().serialize(component.children(List.of())));
        for (Component child : component.children()) out.append(plain(child));
        HoverEvent<?> hover = component.hoverEvent();
        if (hover != null && hover.value() instanceof Component shown) out.append(" [hover: ").append(plain(shown)).append("]");
        ClickEvent click = component.clickEvent();
        if (click != null) out.append(" [click: ").append(click.action()).append(" ").append(click.value()).append("]");
        return out.toString();
    }

    public String getName() {
        return "Paper";
    }

    /**
     * Fixed strings rather than the version of a running build.
     */
    public String getVersion() {
        return "stand-in (MC: " + getMinecraftVersion() + ")";
    }

    public String getMinecraftVersion() {
        return "1.21.4";
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public List<World> getWorlds() {
        return worlds;
    }

    public World getWorld(String name) {
        return worlds.stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null);
    }

    public static UUID idOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** The player known by this name (online or not), created offline when new. */
    public Player player(String name, boolean op) {
        UUID id = idOf(name);
        Player player = players.get(id);
        if (player == null) {
            player = new Player(this, name, id, new Location(worlds.get(0), 0.5, 64, 0.5), op);
            players.put(id, player);
        }
        if (op) player.setOp(true);
        return player;
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    public Player getPlayer(UUID id) {
        Player player = players.get(id);
        return player != null && player.isOnline() ? player : null;
    }

    public Player getPlayerExact(String name) {
        return getOnlinePlayers().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** The exact name, else the only... first online name starting with it, ignoring case. */
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        String lower = name.toLowerCase(Locale.ROOT);
        return getOnlinePlayers().stream().filter(p -> p.getName().toLowerCase(Locale.ROOT).startsWith(lower))
                .findFirst().orElse(null);
    }

    public record Offline(UUID getUniqueId, String getName) implements OfflinePlayer {
        @Override
        public boolean isOnline() {
            return false;
        }
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player known = players.get(id);
        return known != null ? known : new Offline(id, null);
    }

    /**
     * An unknown name gets the offline-mode UUID from idOf; no profile is looked up.
     */
    public OfflinePlayer getOfflinePlayer(String name) {
        for (Player known : players.values()) if (known.getName().equalsIgnoreCase(name)) return known;
        return new Offline(idOf(name), name);
    }

    /** Takes the player offline and fires PlayerQuitEvent. */
    public void quit(Player player) {
        if (!player.isOnline()) return;
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.setOnline(false);
    }

    public void addCommand(PluginCommand command) {
        commands.put(command.getName().toLowerCase(Locale.ROOT), command);
        for (String alias : command.getAliases()) commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command);
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    public void setPermissionDefault(String permission, String value) {
        permissionDefaults.put(permission, value.toLowerCase(Locale.ROOT));
    }

    /** The plugin.yml default of a permission; an unknown permission is given to ops only. */
    public boolean permissionDefault(String permission, boolean op) {
        return switch (permissionDefaults.getOrDefault(permission, "op")) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "!op", "notop" -> !op;
            default -> op;
        };
    }

    /** Runs a command line (without "/"); knows the plugin commands and tellraw. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split(" ", -1);
        String[] args = java.util.Arrays.copyOfRange(words, 1, words.length);
        if (args.length == 1 && args[0].isEmpty()) args = new String[0];
        // Targets only an exact online name, while vanilla tellraw also takes selectors such as
        // @a; no other vanilla command is known.
        if (words[0].equalsIgnoreCase("tellraw") && args.length >= 2) {
            Player target = getPlayerExact(args[0]);
            if (target != null) target.sendMessage(GsonComponentSerializer.gson().deserialize(line.trim().split(" ", 3)[2]));
            return target != null;
        }
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        try {
            return command.execute(sender, words[0], args);
        } catch (RuntimeException failure) {
            command.getPlugin().getLogger().log(java.util.logging.Level.SEVERE, "Command /" + line + " failed", failure);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
    }

    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) return new ArrayList<>();
        return command.tabComplete(sender, words[0], java.util.Arrays.copyOfRange(words, 1, words.length));
    }
}
