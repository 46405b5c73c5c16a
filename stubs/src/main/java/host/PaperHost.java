// Example host for the Paper stand-in: loads the plugin from plugin.yml and drives it from text lines on standard input.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public final class PaperHost {
    private final Server server = new Server();
    private JavaPlugin plugin;

    public static void main(String[] args) throws Exception {
        boolean fresh = List.of(args).contains("--fresh");
        String folder = Stream.of(args).filter(a -> !a.startsWith("--")).findFirst().orElse("target/paper-run");
        Path root = Path.of(folder);
        if (fresh && Files.exists(root)) {
            try (Stream<Path> paths = Files.walk(root)) {
                paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        new PaperHost().run(root.toFile());
    }

    private void run(File root) throws Exception {
        Bukkit.setServer(server);
        PluginDescriptionFile description;
        try (InputStream in = PaperHost.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("plugin.yml is not on the classpath");
            description = new PluginDescriptionFile(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(server, description, new File(new File(root, "plugins"), description.getName()));
        for (Map.Entry<String, Map<String, Object>> entry : description.getCommands().entrySet()) {
            Object aliases = entry.getValue() == null ? null : entry.getValue().get("aliases");
            List<String> list = aliases instanceof List<?> l ? l.stream().map(String::valueOf).toList()
                    : aliases == null ? List.of() : List.of(String.valueOf(aliases));
            server.addCommand(new PluginCommand(entry.getKey(), list, plugin));
        }
        description.getPermissions().forEach((name, settings) -> server.setPermissionDefault(name,
                settings == null || settings.get("default") == null ? "op" : String.valueOf(settings.get("default"))));
        System.out.println("[server] " + server.getName() + " " + server.getMinecraftVersion() + " stand-in, data folder " + root);
        plugin.setEnabled(true);

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.trim().equals("stop")) break;
            try {
                handle(line);
            } catch (Exception failure) {
                System.out.println("! " + (failure.getMessage() == null ? failure.toString() : failure.getMessage()));
            }
            flush();
        }
        plugin.setEnabled(false);
        flush();
        System.out.println("[server] stopped");
        System.exit(0);
    }

    private void flush() {
        for (Player player : List.copyOf(server.getOnlinePlayers())) player.flushBlockChanges();
        System.out.flush();
    }

    private void handle(String line) throws Exception {
        String[] w = line.trim().split("\\s+");
        switch (w[0]) {
            case "join" -> join(w[1], w.length > 2 && w[2].equals("op"));
            case "quit" -> server.quit(online(w[1]));
            case "perm" -> server.player(w[1], false).grant(w[2]);
            case "gamemode" -> online(w[1]).setGameMode(GameMode.valueOf(w[2].toUpperCase(Locale.ROOT)));
            case "set" -> world(w, 5).getBlockAt(i(w[1]), i(w[2]), i(w[3])).setType(material(w[4]));
            case "fill" -> fill(w);
            case "break" -> breakBlock(online(w[1]), world(w, 99).getBlockAt(i(w[2]), i(w[3]), i(w[4])));
            case "place" -> place(online(w[1]), i(w[2]), i(w[3]), i(w[4]), material(w[5]));
            case "move" -> move(online(w[1]), i(w[2]), i(w[3]), i(w[4]));
            case "tp" -> {
                Player player = online(w[1]);
                player.teleport(new Location(player.getWorld(), d(w[2]), d(w[3]), d(w[4])));
            }
            case "cmd" -> {
                String[] parts = line.trim().split("\\s+", 3);
                if (parts.length < 3) throw new IllegalArgumentException("usage: cmd <name|console> <command...>");
                server.dispatchCommand(sender(w[1]), parts[2]);
            }
            case "tab" -> tab(line);
            case "click" -> click(online(w[1]), i(w[2]), w.length > 3 ? w[3] : "left");
            case "tick" -> ticks(w.length > 1 ? i(w[1]) : 1);
            case "sleep" -> Thread.sleep(Long.parseLong(w[1]));
            default -> throw new IllegalArgumentException("unknown line: " + w[0]);
        }
    }

    private void join(String name, boolean op) {
        Player player = server.player(name, op);
        if (player.isOnline()) throw new IllegalStateException(name + " is already online");
        AsyncPlayerPreLoginEvent login = new AsyncPlayerPreLoginEvent(name, player.getUniqueId());
        // The pre-login event is fired on the calling thread here, while Paper fires it off the
        // main server thread.
        server.getPluginManager().callEvent(login);
        if (login.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            Server.print(name, "refused: " + login.getKickMessage());
            return;
        }
        player.setLocation(new Location(server.getWorld("world"), 0.5, 64, 0.5));
        player.setGameMode(GameMode.SURVIVAL);
        player.setOnline(true);
        Server.print(name, "joined" + (player.isOp() ? " (op)" : ""));
        server.getPluginManager().callEvent(new PlayerJoinEvent(player));
    }

    private void fill(String[] w) {
        World world = world(w, 8);
        Material material = material(w[7]);
        int x1 = Math.min(i(w[1]), i(w[4])), x2 = Math.max(i(w[1]), i(w[4]));
        int y1 = Math.min(i(w[2]), i(w[5])), y2 = Math.max(i(w[2]), i(w[5]));
        int z1 = Math.min(i(w[3]), i(w[6])), z2 = Math.max(i(w[3]), i(w[6]));
        for (int x = x1; x <= x2; x++) for (int y = y1; y <= y2; y++) for (int z = z1; z <= z2; z++) world.getBlockAt(x, y, z).setType(material);
    }

    private void breakBlock(Player player, Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        server.getPluginManager().callEvent(event);
        // An uncancelled break just sets air; a real server would also drop items and experience
        // as the event allows.
        if (!event.isCancelled()) block.setType(Material.AIR);
    }

    private void place(Player player, int x, int y, int z, Material material) {
        Block block = player.getWorld().getBlockAt(x, y, z);
        Material before = block.getType();
        block.setType(material);
        BlockPlaceEvent event = new BlockPlaceEvent(block, player);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) block.setType(before);
    }

    private void move(Player player, int x, int y, int z) {
        Location from = player.getLocation();
        Location to = new Location(from.getWorld(), x + 0.5, y, z + 0.5, from.getYaw(), from.getPitch());
        PlayerMoveEvent event = new PlayerMoveEvent(player, from, to);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled() && event.getTo() != null) player.setLocation(event.getTo());
    }

    /** "tab <who> <command> <args...>": the raw rest of the line is kept so a trailing space gives an empty last argument. */
    private void tab(String line) {
        String rest = line.stripLeading().substring(3).stripLeading();
        int space = rest.indexOf(' ');
        if (space < 0) throw new IllegalArgumentException("usage: tab <name|console> <command> <args...>");
        CommandSender sender = sender(rest.substring(0, space));
        String command = rest.substring(space + 1).stripLeading();
        Server.print(sender == server.getConsoleSender() ? "console" : sender.getName(),
                "tab: " + String.join(", ", server.tabComplete(sender, command)));
    }

    private void click(Player player, int slot, String kind) {
        ClickType type = switch (kind) {
            case "right" -> ClickType.RIGHT;
            case "shift" -> ClickType.SHIFT_LEFT;
            default -> ClickType.LEFT;
        };
        server.getPluginManager().callEvent(new InventoryClickEvent(player.getOpenInventory(), player, slot, type));
        ticks(1);
    }

    private void ticks(int n) {
        for (int t = 0; t < n; t++) server.getScheduler().tick();
    }

    private CommandSender sender(String name) {
        return name.equals("console") ? server.getConsoleSender() : online(name);
    }

    private Player online(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private World world(String[] w, int index) {
        String name = w.length > index ? w[index] : "world";
        World world = server.getWorld(name);
        if (world == null) throw new IllegalArgumentException("unknown world " + name);
        return world;
    }

    private static Material material(String name) {
        Material material = Material.getMaterial(name.toUpperCase(Locale.ROOT));
        if (material == null) throw new IllegalArgumentException("unknown material " + name);
        return material;
    }

    private static int i(String value) {
        return Integer.parseInt(value);
    }

    private static double d(String value) {
        return Double.parseDouble(value);
    }
}
