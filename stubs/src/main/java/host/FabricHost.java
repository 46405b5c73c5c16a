// Example host for the Fabric stand-in: starts the server entrypoint from fabric.mod.json, then
// drives one in-memory overworld from lines on standard input and prints what players see.
package host;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Locale;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public final class FabricHost {
    private static final MinecraftServer SERVER = new MinecraftServer();
    private static final ServerLevel LEVEL = SERVER.overworld();
    private static final CommandDispatcher<CommandSourceStack> DISPATCHER = new CommandDispatcher<>();
    private static final Logger LOG = Logger.getLogger("NeoAntiXray");

    private FabricHost() {
    }

    public static void main(String[] args) throws Exception {
        LOG.setUseParentHandlers(false);
        LOG.addHandler(new Handler() {
            @Override public void publish(LogRecord record) {
                String thrown = record.getThrown() == null ? "" : " (" + record.getThrown() + ")";
                System.out.println("[log] " + record.getMessage() + thrown);
            }

            @Override public void flush() {
            }

            @Override public void close() {
            }
        });
        FabricLoader.getInstance().setConfigDir(Path.of(args.length > 0 ? args[0] : "target/fabric-run/config"));
        try {
            for (DedicatedServerModInitializer mod : FabricLoader.getInstance().getEntrypoints("server", DedicatedServerModInitializer.class)) {
                mod.onInitializeServer();
            }
        } catch (RuntimeException | LinkageError e) {
            Throwable cause = e.getCause();
            System.out.println("! start failed: " + e.getMessage() + (cause == null ? "" : ": " + cause.getMessage()));
            System.exit(1);
            return;
        }
        for (CommandRegistrationCallback callback : CommandRegistrationCallback.EVENT.listeners()) {
            callback.register(DISPATCHER, new CommandBuildContext(), CommandRegistrationCallback.Environment.DEDICATED);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            // Trailing spaces are kept: they matter to suggest.
            line = line.replace("\r", "").stripLeading();
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.strip().equals("stop")) break;
            try {
                run(line);
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
        }
        // Only stopping listeners are called at the end; no starting, started or stopped lifecycle
        // events are fired, as a Fabric server would fire them.
        for (ServerLifecycleEvents.ServerStopping listener : ServerLifecycleEvents.SERVER_STOPPING.listeners()) {
            listener.onServerStopping(SERVER);
        }
    }

    private static void run(String line) {
        String[] w = line.strip().split(" +");
        switch (w[0]) {
            case "join" -> {
                if (player(w[1]) != null) throw new IllegalArgumentException(w[1] + " is already online");
                String name = w[1];
                // Joining only adds the player to the list; a Fabric server would also fire
                // connection join events, which this host never does.
                SERVER.getPlayerList().getPlayers().add(new ServerPlayer(name, w.length > 2 && w[2].equals("op"), text -> print(name, text)));
            }
            case "quit" -> SERVER.getPlayerList().getPlayers().remove(need(w[1]));
            case "gamemode" -> need(w[1]).setGameMode(GameType.valueOf(w[2].toUpperCase(Locale.ROOT)));
            case "set" -> LEVEL.setBlock(pos(w, 1), Blocks.byId(w[4]).defaultBlockState(), 3);
            case "fill" -> {
                BlockPos a = pos(w, 1), b = pos(w, 4);
                BlockState state = Blocks.byId(w[7]).defaultBlockState();
                for (int x = Math.min(a.getX(), b.getX()); x <= Math.max(a.getX(), b.getX()); x++)
                    for (int y = Math.min(a.getY(), b.getY()); y <= Math.max(a.getY(), b.getY()); y++)
                        for (int z = Math.min(a.getZ(), b.getZ()); z <= Math.max(a.getZ(), b.getZ()); z++)
                            LEVEL.setBlock(new BlockPos(x, y, z), state, 3);
            }
            case "unload" -> LEVEL.unloadChunk(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
            case "break" -> {
                ServerPlayer player = need(w[1]);
                BlockPos pos = pos(w, 2);
                BlockState old = LEVEL.getBlockState(pos);
                LEVEL.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                // Only AFTER listeners run, and only once the block is already air; a Fabric
                // server first asks BEFORE listeners, which can cancel the break.
                for (PlayerBlockBreakEvents.After listener : PlayerBlockBreakEvents.AFTER.listeners()) {
                    listener.afterBlockBreak(LEVEL, player, pos, old, null);
                }
            }
            case "use" -> {
                ServerPlayer player = need(w[1]);
                Direction face = Direction.byName(w[5]);
                if (face == null) throw new IllegalArgumentException("face must be up|down|north|south|east|west");
                BlockHitResult hit = new BlockHitResult(pos(w, 2), face);
                // Every listener runs and each result is ignored, while Fabric's event stops at
                // the first listener that returns anything other than PASS.
                for (UseBlockCallback listener : UseBlockCallback.EVENT.listeners()) {
                    listener.interact(player, LEVEL, InteractionHand.MAIN_HAND, hit);
                }
            }
            case "tick" -> {
                int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                for (int i = 0; i < n; i++) {
                    for (ServerTickEvents.EndTick listener : ServerTickEvents.END_SERVER_TICK.listeners()) listener.onEndTick(SERVER);
                }
            }
            case "cmd" -> {
                CommandSourceStack source = source(w[1]);
                try {
                    DISPATCHER.execute(rest(line, 2), source);
                } catch (CommandSyntaxException e) {
                    System.out.println("[" + source.getTextName() + "] error: " + e.getMessage());
                }
            }
            case "suggest" -> {
                CommandSourceStack source = source(w[1]);
                String partial = rest(line, 2);
                var found = DISPATCHER.getCompletionSuggestions(DISPATCHER.parse(partial, source)).join().getList();
                System.out.println("[" + source.getTextName() + "] suggestions: " + found.stream().map(Suggestion::getText).collect(Collectors.joining(", ")));
            }
            default -> throw new IllegalArgumentException("unknown line: " + w[0]);
        }
    }

    /** The text after the first n words, keeping a trailing space. */
    private static String rest(String line, int words) {
        int at = 0;
        for (int i = 0; i < words; i++) {
            at = line.indexOf(' ', at) + 1;
            if (at == 0) return "";
        }
        return line.substring(at);
    }

    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private static ServerPlayer player(String name) {
        return SERVER.getPlayerList().getPlayers().stream().filter(p -> p.getScoreboardName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    private static ServerPlayer need(String name) {
        ServerPlayer player = player(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private static CommandSourceStack source(String name) {
        if (name.equals("console")) return new CommandSourceStack("console", null, new PermissionSet(4), text -> print("console", text));
        ServerPlayer player = need(name);
        return new CommandSourceStack(player.getScoreboardName(), player, player.permissions(), text -> player.sendSystemMessage(text, false));
    }

    private static void print(String name, Component text) {
        StringBuilder out = new StringBuilder();
        plain(text, out);
        System.out.println("[" + name + "] " + out);
    }

    /**
     * Writes a piece's text and children. Its click and hover notes follow the text they cover:
     * its own text and the children before the first child that carries events of its own.
     */
    private static void plain(Component text, StringBuilder out) {
        out.append(text.contents());
        String notes = notes(text);
        for (Component child : text.getSiblings()) {
            if (!notes.isEmpty() && !notes(child).isEmpty()) {
                out.append(notes);
                notes = "";
            }
            plain(child, out);
        }
        out.append(notes);
    }

    private static String notes(Component text) {
        StringBuilder out = new StringBuilder();
        ClickEvent click = text.getStyle().getClickEvent();
        if (click != null) out.append("[click: ").append(click.action()).append(' ').append(click.value()).append(']');
        if (text.getStyle().getHoverEvent() instanceof HoverEvent.ShowText show) {
            StringBuilder hover = new StringBuilder();
            plain(show.value(), hover);
            out.append("[hover: ").append(hover.toString().replace("\n", " | ")).append(']');
        }
        return out.toString();
    }
}
