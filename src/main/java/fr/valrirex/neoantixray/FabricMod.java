/*
 * Tracks stone and ore mining on a dedicated server, alerts staff about suspicious discoveries,
 * and serves the /nax commands that read the recorded data. On start it loads mining.json into a
 * FabricMining instance. It then hooks platform events through FabricBridge by name. Block-use
 * events queue positions in pendingUses, the end-of-tick event marks any queued position that now
 * holds ore as placed, and block-break events feed mining.mine and send alerts. Every change sets
 * dirty, and save writes only then: every 600 ticks, on server stop and after command edits.
 * Commands all pass through execute, which dispatches on the first word of one greedy string
 * argument.
 */
package fr.valrirex.neoantixray;

import com.google.gson.Gson;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.loader.api.FabricLoader;

/**
 * The fields below are only usable after onInitializeServer has run load, because mining stays
 * null until then and every callback dereferences it.
 */
public final class FabricMod implements DedicatedServerModInitializer {
	private static final Logger LOG = Logger.getLogger("NeoAntiXray");
	private static final Gson JSON = FabricData.codec();
	/**
	 * The data file lives under the loader's config directory, and save stages its writes in
	 * mining.json.tmp beside it.
	 */
	private final Path file = FabricLoader.getInstance().getConfigDir().resolve("neoantixray/mining.json");
	// Positions touched by block use this tick; checked at tick end to tell placed ores apart from natural ones.
	private final Map<FabricMining.Point, Object> pendingUses = new HashMap<>();
	/**
	 * Created by the first load; later loads call reload on the same object instead of replacing
	 * it.
	 */
	private FabricMining mining;
	/**
	 * dirty is set by every mutation and cleared only by a successful save or load; warned makes
	 * problem log just the first failure and switches the status line to "Check log".
	 */
	private boolean dirty, warned;
	/**
	 * Counts end-of-tick events; every 600th one, which is 30 seconds at the standard 20 ticks per
	 * second, attempts a save.
	 */
	private int ticks;
	private String version, game;

	@Override public void onInitializeServer() {
		// orElseThrow aborts startup if either mod container is absent, so version and game are
		// never null afterwards.
		version = FabricLoader.getInstance().getModContainer("neoantixray").orElseThrow().getMetadata().getVersion().getFriendlyString();
		game = FabricLoader.getInstance().getModContainer("minecraft").orElseThrow().getMetadata().getVersion().getFriendlyString();
		// load only reads, so throwing here leaves the file on disk untouched and stops the server
		// instead of running with mining still null.
		try { load(); }
		catch (Exception e) { throw new IllegalStateException("Cannot load " + file + ". Original preserved.", e); }
		// The v2 command callback is used when its class exists, otherwise the v1 one.
		var commands = FabricBridge.present("net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback") ? "command.v2.CommandRegistrationCallback" : "command.v1.CommandRegistrationCallback";
		// The first event argument is the command dispatcher, which register fills with both
		// aliases.
		FabricBridge.listen(commands, "EVENT", "", a -> { register((CommandDispatcher<Object>) a[0]); return null; });
		// Runtime failures go to problem rather than out of the listener, so a broken lookup is
		// logged once instead of disturbing the break.
		FabricBridge.listen("event.player.PlayerBlockBreakEvents", "AFTER", "After", a -> { try { broken(a[0], a[1], a[2], a[3]); } catch (RuntimeException e) { problem(e); } return null; });
		// The last argument is the hit result; both the clicked block and its neighbour on the
		// clicked face are queued, since either may hold the new block when the tick ends, and
		// PASS lets the use go on normally.
		FabricBridge.listen("event.player.UseBlockCallback", "EVENT", "", a -> { try { var hit = a[a.length - 1]; var pos = FabricBridge.call(hit, "getBlockPos method_17777"); var to = FabricBridge.call(pos, "relative method_10093", FabricBridge.call(hit, "getDirection method_17780")); capture(a[1], pos); capture(a[1], to); } catch (RuntimeException e) { problem(e); } return FabricBridge.PASS; });
		// The finally block empties pendingUses even when a check throws, so no position carries
		// into the next tick; save returns at once when nothing is dirty.
		FabricBridge.listen("event.lifecycle.v1.ServerTickEvents", "END_SERVER_TICK", "EndTick", a -> { try { pendingUses.forEach(this::checkPlacement); } catch (RuntimeException e) { problem(e); } finally { pendingUses.clear(); } if (++ticks % 600 == 0) save(); return null; });
		// Last save on shutdown; a failure here is only logged by save.
		FabricBridge.listen("event.lifecycle.v1.ServerLifecycleEvents", "SERVER_STOPPING", "ServerStopping", a -> { save(); return null; });
		LOG.info("NeoAntiXray " + version + " | Fabric " + game + " | /nax status");
	}

	/**
	 * Only the first failure is logged with its stack trace; later ones are dropped silently.
	 */
	private void problem(Exception e) { if (warned) return; warned = true; LOG.log(Level.SEVERE, "Could not process a mining event on " + game, e); }
	/**
	 * A missing file yields an empty Saved. Every nested field is checked, and a null, a find with
	 * count below 1 or a non-finite score rejects the whole file before mining is touched, so a
	 * failed reload keeps the data already in memory. dirty is cleared because memory now matches
	 * disk; an empty Saved is not written until something changes.
	 */
	private void load() throws IOException { Files.createDirectories(file.getParent()); var data = Files.exists(file) ? JSON.fromJson(Files.readString(file), FabricMining.Saved.class) : new FabricMining.Saved(); if (data == null || data.players == null || data.placed == null || data.filters == null) throw new IOException("Incomplete mining data"); for (var player : data.players.values()) if (player == null || player.name == null || player.byWorld == null || player.sites == null || player.finds == null) throw new IOException("Incomplete player data"); for (var player : data.players.values()) if (player.finds.stream().anyMatch(f -> f == null || f.point() == null || f.point().world() == null || f.reason() == null || f.material() == null || f.count() < 1 || !Double.isFinite(f.score())) || player.sites.stream().anyMatch(site -> site == null || site.world() == null) || player.byWorld.containsValue(null)) throw new IOException("Incomplete discovery data"); if (data.filters.containsValue(null) || data.players.containsKey(null)) throw new IOException("Missing player data"); if (mining == null) mining = new FabricMining(data); else mining.reload(data); dirty = false; }
	/**
	 * Writes the JSON to a temp file and moves it over the real one, atomically where the file
	 * system allows and as a plain replace otherwise. Any exception returns false and leaves dirty
	 * set, so the next 600-tick save or shutdown tries again; true with nothing written means
	 * there was nothing to save.
	 */
	private boolean save() { if (!dirty) return true; try { var tmp = file.resolveSibling("mining.json.tmp"); Files.writeString(tmp, JSON.toJson(mining.data)); try { Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE); } catch (AtomicMoveNotSupportedException e) { Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING); } dirty = false; return true; } catch (Exception e) { LOG.warning("Save failed, will retry. " + e.getMessage()); return false; } }
	/**
	 * The dimension identifier is part of the key, so equal coordinates in two dimensions give two
	 * distinct points.
	 */
	private static FabricMining.Point point(Object world, Object pos) { var dim = FabricBridge.call(world, "dimension method_27983"); var key = FabricBridge.call(dim, "identifier location method_29177").toString(); return new FabricMining.Point(key, (Integer) FabricBridge.call(pos, "getX method_10263"), (Integer) FabricBridge.call(pos, "getY method_10264"), (Integer) FabricBridge.call(pos, "getZ method_10260")); }

	/**
	 * Unloaded chunks are skipped. A position that already holds ore is not queued, because that
	 * ore was there before the use and cannot be a new placement. The world is stored as the value
	 * so checkPlacement reads from the same level, and repeated uses of one spot in a tick
	 * collapse to one entry.
	 */
	private void capture(Object level, Object pos) { if (!(boolean) FabricBridge.call(level, "hasChunkAt method_22340", pos)) return; var material = FabricBridge.block(FabricBridge.call(level, "getBlockState method_8320", pos)); if (!FabricMining.ore(material)) pendingUses.put(point(level, pos), level); }
	/**
	 * Returns null for an unloaded chunk; otherwise returns the block material with its canOcclude
	 * flag. mine receives this through a lambda to inspect nearby blocks.
	 */
	private FabricMining.Cell cell(Object world, FabricMining.Point point) { var pos = FabricBridge.make(FabricBridge.POS, point.x(), point.y(), point.z()); if (!(boolean) FabricBridge.call(world, "hasChunkAt method_22340", pos)) return null; var state = FabricBridge.call(world, "getBlockState method_8320", pos); return new FabricMining.Cell(FabricBridge.block(state), (boolean) FabricBridge.call(state, "canOcclude method_26225")); }
	/**
	 * A queued position holding ore by the end of the tick was filled during it, so it is marked
	 * as placed and the data becomes dirty.
	 */
	private void checkPlacement(FabricMining.Point pos, Object world) { var block = cell(world, pos); if (block != null && FabricMining.ore(block.material())) { mining.mark(pos); dirty = true; } }
	/**
	 * Blocks that are neither stone nor ore are ignored. When a use queued this spot in the same
	 * tick and the block is ore, it is marked placed before mine runs, which covers ore placed and
	 * broken inside one tick. dirty is set before mine because stats change even when mine returns
	 * null, meaning no alert. Staff get the alert only if allowed and their filter permits it:
	 * "all" gets every find, "risk" only finds with watch set, and "mute" gets none. For example a
	 * "risk" filter with watch false is skipped.
	 */
	private void broken(Object level, Object player, Object pos, Object state) { var material = FabricBridge.block(state); if (!FabricMining.STONE.contains(material) && !FabricMining.ore(material)) return; var p = point(level, pos); if (pendingUses.remove(p) != null && FabricMining.ore(material)) mining.mark(p); var survival = !(boolean) FabricBridge.call(player, "isCreative method_68878 method_7337") && !(boolean) FabricBridge.call(player, "isSpectator method_7325"); var name = FabricBridge.name(player); dirty = true; var found = mining.mine(FabricBridge.uuid(player), name, p, material, System.currentTimeMillis(), survival, n -> cell(level, n)); if (found == null) return; var what = Text.ore(material, null) + " ×" + found.count(); var label = Text.prefix().append(Text.text(name, found.watch() ? 0xffd389 : 0xffffff)).append(Text.SEP).append(Text.text(what, 0x7fccff)).append(Text.SEP).append(Text.text(Text.points(found.score()) + "/200", found.score() >= 40 ? 0xffd389 : 0x65e6d0)).hoverEvent(detail(found)).append(Text.SEP).append(Text.badge("Report", 0xc6a7ff, "/nax report " + name, "Open mining report")); LOG.info(name + " · " + what + " · " + location(p) + " · " + found.reason()); var server = FabricBridge.call(level, "getServer method_8503"); var players = (List<?>) FabricBridge.call(FabricBridge.call(server, "getPlayerList method_3760"), "getPlayers method_14571"); for (var staff : players) { if (!FabricBridge.allowed(staff)) continue; var mode = mining.data.filters.getOrDefault(FabricBridge.uuid(staff), "all"); if (!mode.equals("all") && (!mode.equals("risk") || !found.watch())) continue; FabricBridge.message(staff, label); } }

	/**
	 * Uses the game's StringArgument greedy type when that class exists and Brigadier's
	 * greedyString otherwise; either way the argument takes the whole rest of the line.
	 */
	private ArgumentType<String> inputType() {
		try {
			var type = Class.forName("net.minecraft.commands.arguments.StringArgument");
			return (ArgumentType<String>) FabricBridge.call(type, "greedyString");
		} catch (ClassNotFoundException ignored) {
			return StringArgumentType.greedyString();
		}
	}

	/**
	 * Where the newer permission classes exist, the check requires the gamemaster command
	 * permission; otherwise FabricBridge.allowed decides.
	 */
	private Predicate<Object> permission() {
		try {
			var commands = Class.forName("net.minecraft.commands.Commands");
			var required = FabricBridge.make(FabricBridge.type("net.minecraft.server.permissions.PermissionCheck$Require"), FabricBridge.field(FabricBridge.type("net.minecraft.server.permissions.Permissions"), "COMMANDS_GAMEMASTER"));
			return (Predicate<Object>) FabricBridge.call(commands, "hasPermission", required);
		} catch (ClassNotFoundException ignored) {
			return FabricBridge::allowed;
		}
	}

	/**
	 * Where ServerOnlyCustomSuggestion exists, the provider is wrapped in a proxy of it. Default
	 * methods run their own bodies, generate forwards arguments 1 and 2 to the provider, equals
	 * and hashCode use identity, and any other call returns a fixed label. Without that class the
	 * provider is used as is.
	 */
	private SuggestionProvider<Object> suggestions(SuggestionProvider<Object> provider) {
		try {
			var callback = Class.forName("net.minecraft.commands.suggestions.ServerOnlyCustomSuggestion");
			var proxy = Proxy.newProxyInstance(callback.getClassLoader(), new Class<?>[]{ callback }, (o, m, a) -> { if (m.isDefault()) return InvocationHandler.invokeDefault(o, m, a == null ? new Object[0] : a); if (m.getName().equals("generate")) return provider.getSuggestions((CommandContext<Object>) a[1], (SuggestionsBuilder) a[2]); if (m.getName().equals("equals")) return o == a[0]; if (m.getName().equals("hashCode")) return System.identityHashCode(o); return "NeoAntiXray suggestions"; });
			return (SuggestionProvider<Object>) FabricBridge.call(FabricBridge.type("net.minecraft.commands.suggestions.SuggestionProviders"), "serverOnly", proxy);
		} catch (ClassNotFoundException ignored) {
			return provider;
		}
	}

	private void register(CommandDispatcher<Object> dispatcher) {
		for (var alias : List.of("nax", "neoantixray")) {
			// A bare /nax or /neoantixray runs help.
			var root = LiteralArgumentBuilder.literal(alias).requires(permission()).executes(c -> execute(c.getSource(), "help"));
			// The remaining text is split on single spaces, keeping a trailing empty word, and
			// suggestions start after the last space. Empty input offers four subcommands, while a
			// typed first word is matched against all ten. A second word offers the alert modes
			// after "alerts", or the names of the 50 newest players after a player command. At
			// most six prefix matches are sent. For example "report al" gives ["report", "al"] and
			// suggests names starting with "al"; a third word gets nothing.
			root.then(RequiredArgumentBuilder.argument("input", inputType()).suggests(suggestions((ctx, builder) -> { var words = builder.getRemaining().toLowerCase(Locale.ROOT).split(" ", -1); var out = builder.createOffset(builder.getStart() + builder.getRemaining().lastIndexOf(' ') + 1); var options = List.<String>of(); if (words.length == 1) options = words[0].isEmpty() ? List.of("players", "history", "alerts", "help") : List.of("players", "history", "alerts", "help", "status", "report", "inspect", "profile", "reload", "reset"); if (words.length == 2 && words[0].equals("alerts")) options = List.of("all", "risk", "mute"); else if (words.length == 2 && List.of("report", "inspect", "profile", "history", "reset").contains(words[0])) options = Ordered.newest(mining.data.players.values(), 50).stream().map(r -> r.name).toList(); options.stream().filter(s -> s.toLowerCase(Locale.ROOT).startsWith(words[words.length - 1])).limit(6).forEach(out::suggest); return out.buildFuture(); })).executes(c -> execute(c.getSource(), StringArgumentType.getString(c, "input"))));
			dispatcher.register(root);
		}
	}

	private int execute(Object src, String raw) {
		// Checked again here because the root's requires predicate may come from the game's
		// permission API rather than allowed. Every path returns 1 on completion and 0 on
		// rejection.
		if (!FabricBridge.allowed(src)) return 0;
		// Runs of spaces count as one separator; blank input becomes [""], which falls to the
		// unknown-command branch.
		var parts = raw.trim().split(" +");
		var sub = parts[0].toLowerCase(Locale.ROOT);
		// Part limits count the subcommand itself: "reset Steve confirm" has 3 parts and passes,
		// while "status now" has 2 and is rejected.
		var maxArgs = switch (sub) { case "players", "help", "status", "reload" -> 1; case "reset" -> 3; default -> 2; };
		if (parts.length > maxArgs) { FabricBridge.reply(src, Text.text("Too many arguments.", 0xff8f92)); return 0; }
		switch (sub) {
			case "help" -> { FabricBridge.reply(src, ReportText.title("NeoAntiXray", version + "  ·  Fabric")); FabricBridge.reply(src, ReportText.body(Text.badge("Players", 0x65e6d0, "/nax players", "Recent players").append(Text.SEP).append(Text.badge("History", 0xc6a7ff, "/nax history", "Recent finds")).append(Text.SEP).append(Text.badge("Alerts", 0xffd389, "/nax alerts", "My alerts")))); FabricBridge.reply(src, ReportText.body(Text.line("/nax report [player]  ·  Mining reports"))); FabricBridge.reply(src, ReportText.body(Text.line("/nax inspect <player>  ·  Stats"))); FabricBridge.reply(src, ReportText.body(Text.badge("Status", 0x7fccff, "/nax status", "Check server status").append(Text.SEP).append(ReportText.search()))); }
			case "status" -> { FabricBridge.reply(src, Text.prefix().append(Text.text("NeoAntiXray " + version, 0xffffff)).append(Text.SEP).append(Text.line("Fabric " + game))); FabricBridge.reply(src, ReportText.body(Text.line("Mining alerts  ").append(Text.text(warned ? "Check log" : "Enabled", warned ? 0xffd389 : 0x65e6d0)).append(Text.SEP).append(Text.pair("Players", mining.data.players.size())))); }
			// Saves first so unsaved changes are not lost when load replaces memory, and cancels
			// if that save fails. load validates before calling reload, so a bad file leaves the
			// current data in place.
			case "reload" -> { try { if (save()) { load(); FabricBridge.reply(src, Text.prefix().append(Text.line("Mining data reloaded."))); } else { FabricBridge.reply(src, Text.text("Reload canceled. Save failed.", 0xff8f92)); return 0; } } catch (Exception e) { FabricBridge.reply(src, Text.text("Reload failed. Previous data kept.", 0xff8f92)); } }
			// Console sources have no player UUID, so they are refused. With no argument the
			// stored mode is shown (default "all"); with one it is validated, stored and saved.
			// The Change badge points to the next mode by modulo: "mute" at index 2 gives (2+1)%3
			// = 0, which is "all".
			case "alerts" -> { var staff = FabricBridge.recipient(src); if (staff == null) { FabricBridge.reply(src, Text.line("Use this command in game.")); return 0; } var id = FabricBridge.uuid(staff); var modes = List.of("all", "risk", "mute"); var current = parts.length == 1 ? mining.data.filters.getOrDefault(id, "all") : parts[1].toLowerCase(Locale.ROOT); if (!modes.contains(current)) { FabricBridge.reply(src, Text.line("/nax alerts [all|risk|mute]")); return 0; } if (parts.length == 2) { mining.data.filters.put(id, current); dirty = true; if (!save()) FabricBridge.reply(src, Text.text("Filter changed in memory. Save will retry.", 0xffd389)); } FabricBridge.reply(src, Text.prefix().append(Text.pair("My alerts", current)).append(Text.SEP).append(Text.badge("Change", 0x65e6d0, "/nax alerts " + modes.get((modes.indexOf(current) + 1) % modes.size()), "Change filter"))); }
			case "players" -> overview(src);
			// A player matches by case-insensitive name or by UUID string, and exactly one record
			// must match, since several UUIDs can share a name.
			case "history" -> { if (parts.length == 1) history(src); else { var selected = mining.data.players.entrySet().stream().filter(e -> e.getValue().name.equalsIgnoreCase(parts[1]) || e.getKey().toString().equalsIgnoreCase(parts[1])).toList(); if (selected.size() != 1) { FabricBridge.reply(src, Text.prefix().append(Text.line("Player not found or ambiguous.  ")).append(ReportText.search())); return 0; } report(src, selected.get(0).getKey(), selected.get(0).getValue(), true); } }
			case "profile", "inspect" -> { if (parts.length == 1) overview(src); else { var selected = mining.data.players.entrySet().stream().filter(e -> e.getValue().name.equalsIgnoreCase(parts[1]) || e.getKey().toString().equalsIgnoreCase(parts[1])).toList(); if (selected.size() != 1) { FabricBridge.reply(src, Text.prefix().append(Text.line("Player not found or ambiguous.  ")).append(ReportText.search())); return 0; } var id = selected.get(0).getKey(); var data = selected.get(0).getValue(); FabricBridge.reply(src, ReportText.title("Profile", data.name)); FabricBridge.reply(src, ReportText.body(Text.pair("Stone", data.stone).append(Text.SEP).append(Text.pair("Ores", data.ores)))); FabricBridge.reply(src, ReportText.body(Text.pair("Diamonds", data.diamonds).append(Text.SEP).append(Text.pair("Debris", data.debris)))); FabricBridge.reply(src, ReportText.body(Text.badge("Report", 0x7fccff, "/nax report " + id, "Open mining report"))); } }
			case "report" -> { if (parts.length == 1) overview(src); else { var selected = mining.data.players.entrySet().stream().filter(e -> e.getValue().name.equalsIgnoreCase(parts[1]) || e.getKey().toString().equalsIgnoreCase(parts[1])).toList(); if (selected.size() != 1) { FabricBridge.reply(src, Text.prefix().append(Text.line("Player not found or ambiguous.  ")).append(ReportText.search())); return 0; } report(src, selected.get(0).getKey(), selected.get(0).getValue(), false); } }
			// Without "confirm" only a prompt is shown. Its badge reruns the command with the
			// UUID, so the confirmation hits exactly the record shown.
			case "reset" -> { if (parts.length == 1) { FabricBridge.reply(src, Text.line("/nax reset <player>")); return 0; } var selected = mining.data.players.entrySet().stream().filter(e -> e.getValue().name.equalsIgnoreCase(parts[1]) || e.getKey().toString().equalsIgnoreCase(parts[1])).toList(); if (selected.size() != 1) { FabricBridge.reply(src, Text.prefix().append(Text.line("Player not found or ambiguous.  ")).append(ReportText.search())); return 0; } var id = selected.get(0).getKey(); var data = selected.get(0).getValue(); if (parts.length == 3 && parts[2].equalsIgnoreCase("confirm")) { mining.reset(id); dirty = true; FabricBridge.reply(src, Text.line(save() ? "Stats reset. History kept." : "Stats reset in memory. Save will retry.")); } else FabricBridge.reply(src, Text.text("Reset stats for " + data.name + "?  ", 0xffd389).append(Text.badge("Confirm", 0xff8f92, "/nax reset " + id + " confirm", "History will be kept."))); }
			default -> { FabricBridge.reply(src, Text.prefix().append(Text.line("Unknown command.  ")).append(Text.badge("Help", 0x7fccff, "/nax help", "View commands"))); return 0; }
		}
		return 1;
	}

	private void overview(Object src) {
		FabricBridge.reply(src, ReportText.title("Mining reports", "Recent players"));
		// Players with no finds are dropped first, so the five newest rows all have something to
		// show.
		var players = mining.data.players.entrySet().stream().filter(e -> !e.getValue().finds.isEmpty()).toList();
		int n = 0;
		for (var row : Ordered.newest(players, 5)) {
			var player = row.getValue();
			if (player.finds.isEmpty()) continue;
			// The score is recomputed for the current time, so it can differ from the score stored
			// with each find.
			var score = player.score(System.currentTimeMillis()).score();
			// Like report, this treats finds index 0 as the latest find when showing its age.
			var line = Text.text(player.name, 0xffffff).append(Text.SEP).append(Text.text(Text.points(score) + "/200", score >= 40 ? 0xffd389 : 0x65e6d0)).append(Text.SEP).append(Text.line(Text.age(player.finds.get(0).time())));
			// The click runs the report by UUID, which always resolves to one record.
			FabricBridge.reply(src, ReportText.body(line).clickEvent(ClickEvent.runCommand("/nax report " + row.getKey())).hoverEvent(Text.line("View report")));
			if (++n == 5) break;
		}
		// n stays 0 only when no player has finds.
		if (n == 0) FabricBridge.reply(src, ReportText.body(Text.line("No discoveries recorded yet.")));
		FabricBridge.reply(src, ReportText.body(ReportText.search().append(Text.SEP).append(Text.badge("Refresh", 0x65e6d0, "/nax report", "Update the list"))));
	}

	private void history(Object src) {
		FabricBridge.reply(src, ReportText.title("History", "Recent discoveries"));
		// Only the first 8 finds of each player are considered, then everything is sorted newest
		// first and cut to 8. A player with 20 finds contributes at most 8 candidates.
		var entries = mining.data.players.values().stream().flatMap(player -> player.finds.stream().limit(8).map(find -> Map.entry(player.name, find))).sorted(Comparator.<Map.Entry<String, FabricMining.Find>>comparingLong(e -> e.getValue().time()).reversed()).limit(8).toList();
		if (entries.isEmpty()) FabricBridge.reply(src, ReportText.body(Text.line("No discoveries recorded yet.")));
		for (var row : entries) {
			var find = row.getValue();
			// Clicking a row opens the report by player name, and hovering shows the find's
			// details.
			FabricBridge.reply(src, ReportText.body(Text.text(row.getKey(), 0xffffff).append(Text.SEP).append(Text.text(Text.ore(find.material(), null) + " ×" + find.count(), ReportText.color(find.material()))).append(Text.SEP).append(Text.line(Text.age(find.time())))).hoverEvent(detail(find)).clickEvent(ClickEvent.runCommand("/nax report " + row.getKey())));
		}
	}

	private String location(FabricMining.Point p) { return p.world() + "  ·  " + p.x() + " " + p.y() + " " + p.z(); }
	/**
	 * The hover text lists time, location and score at discovery, then the reason split by
	 * Text.wrap at width 36, one piece per line.
	 */
	private Component detail(FabricMining.Find f) { return ReportText.detail(f.time(), location(f.point()), f.score(), f.reason()); }

	/**
	 * History allows 8 rows and report 5. Row numbers are padded to two digits, so n=3 prints
	 * "03". A console source has no hover, so it gets the time, location and reason inline.
	 * Players get a short label with hover details and action buttons at the end.
	 */
	private void report(Object src, UUID id, FabricMining.Record player, boolean history) { var risk = player.score(System.currentTimeMillis()); FabricBridge.reply(src, ReportText.title(history ? "History" : "Mining report", player.name)); FabricBridge.reply(src, ReportText.body(Text.line("Score  ").append(Text.text(Text.points(risk.score()) + "/200", risk.score() >= 40 ? 0xffd389 : 0x65e6d0)).append(Text.SEP).append(Text.line(risk.sites() + (risk.sites() == 1 ? " site" : " sites") + " in 10 min")))); if (player.finds.isEmpty()) FabricBridge.reply(src, ReportText.body(Text.line("No discoveries recorded yet."))); else FabricBridge.reply(src, ReportText.body(Text.head("Latest finds", 0xc6a7ff).append(Text.SEP).append(Text.line(Text.age(player.finds.get(0).time()))))); int n = 0, limit = history ? 8 : 5; var console = FabricBridge.recipient(src) == null; for (var f : player.finds) { n++; var line = ReportText.body(Text.text(((n < 10 ? "0" : "") + n + "   "), 0xa7b3c5).append(Text.text(Text.ore(f.material(), null) + " ×" + f.count(), ReportText.color(f.material())))); if (console) FabricBridge.reply(src, line.append(Text.line(" · " + ReportText.time(f.time()) + " · " + location(f.point()) + " · " + f.reason()))); else FabricBridge.reply(src, line.append(Text.SEP).append(Text.line(ReportText.label(f.reason()))).hoverEvent(detail(f))); if (n == limit) break; } if (!console) FabricBridge.reply(src, ReportText.actions(id)); }
}
