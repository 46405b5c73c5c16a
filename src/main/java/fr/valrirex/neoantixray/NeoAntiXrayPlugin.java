/*
 * Tracks what each player mines and turns ore finds into staff alerts, risk scores and optional
 * AutoMod kicks or bans. It also serves the TopLuck inventory menus and the chat reports.
 * reloadNeoConfig must fill the config fields before any listener runs, so onEnable calls it
 * before registering anything. On each block break, onBlockBreak skips player-placed ores and
 * records base-stone openings and per-world rock counts. It then updates the mining stats and, for
 * a tracked ore, scans the vein once. From that it derives luck and a MiningRisk review built from
 * the stored sites, saves the new site list and history entry, and alerts staff. The sites store
 * and the history, ban and alert stores are written by a repeating flush and once more on disable.
 * reportedVeinBlocks and excavations live only in memory.
 */
package fr.valrirex.neoantixray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;

public final class NeoAntiXrayPlugin extends JavaPlugin implements Listener {
    /**
     * The two GUIs are recognised only by these exact title strings in onInventoryClick, so
     * editing the colour or text here also changes which clicks are cancelled and handled.
     */
    private static final String TOP_TITLE = ChatColor.DARK_AQUA + "NeoAntiXray TopLuck";
    private static final String DETAIL_TITLE = ChatColor.DARK_RED + "NeoAntiXray Details";
    /** How long a broken base stone counts as the miner's own opening, as on Fabric. */
    private static final long OPENING_TTL = 90_000L;
    /**
     * The six face-adjacent (x, y, z) offsets used by exposure; diagonals are not checked, so an
     * ore touching air only at an edge or corner does not count as open.
     */
    private static final int[][] SIDES = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
    /**
     * The only keys changeMode accepts; each is stored as modes.<key> and read back live in
     * onBlockBreak.
     */
    private static final List<String> MODES = List.of("automod", "autokick", "autoban");
    /**
     * Rows of usage and description, printed in this order by sendHelp; nothing parses them.
     */
    private static final String[][] HELP = {
            {"/nax", "Open the menu"}, {"/nax players [online|offline|all] [page]", "Ranking"},
            {"/nax history [player] [page]", "Discoveries"}, {"/nax alerts [all|risk|mute]", "My alerts"},
            {"/nax report [player]", "Mining report"}, {"/nax profile <player>", "Player profile"},
            {"/nax inspect <player>", "Stats"}, {"/nax reset <player|all> [confirm]", "Reset stats"},
            {"/nax pardon <player>", "Lift a ban"}, {"/nax automod|autokick|autoban [on|off|status]", "AutoMod"},
            {"/nax xray [on|off|status]", "Self X-Ray"}, {"/nax back", "Return point"},
            {"/nax tools", "Tools"}, {"/nax status", "Version and modes"}, {"/nax reload", "Reload config"},
            {"/nax update", "Check for updates"}
    };

    private LuckManager luckManager;
    private StatManager statManager;
    private HistoryManager history;
    private BanManager banManager;
    private AlertPreferences alerts;
    private XRayManager xrayManager;
    private UpdateChecker updateChecker;
    private GuiManager gui;
    private PlacedOres placedOres;
    /** Each player's ore sites and base stone per world, read and written as MiningRisk sites. */
    private YamlStore sites;
    /**
     * In-memory base-stone breaks per player with their time, pruned after OPENING_TTL on every
     * block break and never written to disk, so a restart forgets all openings.
     */
    private final Excavations excavations = new Excavations();

    /**
     * Keys of every block in a vein that has already raised an alert, so breaking the rest of that
     * vein stays silent; synchronized, and cleared all at once by cleanupVeinCache.
     */
    private final Set<String> reportedVeinBlocks = Collections.synchronizedSet(new HashSet<>());
    /**
     * Maps a viewer to the player shown in their detail menu so the teleport button knows its
     * target; reopening a detail menu overwrites the entry.
     */
    private final Map<UUID, UUID> detailTargets = new HashMap<>();
    /**
     * Last alert time per "uuid:MATERIAL" key; only read and written while alertCooldownMillis is
     * above zero.
     */
    private final Map<String, Long> alertCooldowns = new HashMap<>();

    /**
     * Materials that can raise vein alerts, followed by per-material settings keyed by Material
     * name; each lookup falls back to its own default when a key is absent.
     */
    private Set<Material> tracked;
    private Map<String, String> displayName;
    private Map<String, Integer> minVeinAlert;
    private Map<String, Double> expectedAvg;
    private Map<String, Boolean> alertEnabled;

    /**
     * Plain settings copied from the config by reloadNeoConfig, which applies the defaults and
     * lower bounds.
     */
    private int maxVeinScan;
    private int minStoneForTop;
    private int maxTopPlayers;
    private long cacheTtlMillis;
    private long alertCooldownMillis;
    private double diamondRateWarn;
    private double ancientDebrisRateWarn;
    private boolean logCoordinates;
    private int windowMinutes;
    private double watchThreshold;

    @Override
    public void onEnable() {
        // saveDefaultConfig writes the bundled file only if none exists; reloadNeoConfig then
        // fills every setting before the managers and listeners exist.
        saveDefaultConfig();
        reloadNeoConfig();
        luckManager = new LuckManager(this);
        statManager = new StatManager(this);
        history = new HistoryManager(this);
        banManager = new BanManager(this);
        alerts = new AlertPreferences(this);
        xrayManager = new XRayManager(this);
        updateChecker = new UpdateChecker(this);
        sites = new YamlStore(this, "sites.yml");
        placedOres = new PlacedOres(this);
        // Built after statManager and history because it takes both.
        gui = new GuiManager(this, statManager, history);

        NaxCommand nax = new NaxCommand(this);
        // One NaxCommand instance serves both commands; requireNonNull stops the enable with an
        // exception if either name is not declared for the plugin.
        for (String name : List.of("nax", "topluck")) {
            PluginCommand command = Objects.requireNonNull(getCommand(name));
            command.setExecutor(nax);
            command.setTabCompleter(nax);
        }
        getServer().getPluginManager().registerEvents(this, this);
        getServer().getPluginManager().registerEvents(gui, this);
        getServer().getPluginManager().registerEvents(placedOres, this);
        // Saves every 600 ticks after a first delay of 600 ticks, which is 30 seconds at 20 ticks
        // per second, on the main thread.
        getServer().getScheduler().runTaskTimer(this, this::flush, 600L, 600L);

        getLogger().info("NeoAntiXray " + getDescriptionVersion() + " enabled for " + platform() + " " + gameVersion() + ".");
    }

    @Override
    public void onDisable() {
        // A final write so changes since the last timed flush are kept.
        flush();
    }

    /**
     * Only these four stores are written here, in this order.
     */
    private void flush() {
        history.flush();
        banManager.flush();
        alerts.flush();
        sites.flush();
    }

    public void reloadNeoConfig() {
        reloadConfig();
        FileConfiguration c = getConfig();

        // Material::valueOf throws on any name that is not an exact enum constant such as
        // DIAMOND_ORE, which aborts the whole reload, and the enable on first run.
        tracked = c.getStringList("tracked").stream().map(Material::valueOf).collect(Collectors.toSet());
        // A missing section yields an empty map, so every lookup later uses its getOrDefault
        // fallback.
        displayName = readStringMap(c.getConfigurationSection("displayName"));
        minVeinAlert = readIntMap(c.getConfigurationSection("minVeinAlert"));
        expectedAvg = readDoubleMap(c.getConfigurationSection("expectedAvg"));
        alertEnabled = readBooleanMap(c.getConfigurationSection("alertsEnabledByMaterial"));

        maxVeinScan = c.getInt("detection.maxVeinScan", 128);
        minStoneForTop = c.getInt("topluck.minStoneForRanking", 0);
        maxTopPlayers = c.getInt("topluck.maxPlayers", 54);
        // Minutes to milliseconds with a floor of one minute: the default 360 gives 21,600,000 ms,
        // while 0 or a negative value gives 60,000 ms.
        cacheTtlMillis = Math.max(60_000L, c.getLong("detection.veinCacheTtlMinutes", 360L) * 60_000L);
        // Seconds to milliseconds, clamped at zero; zero turns the cooldown off in sendStaffAlert,
        // and 5 gives 5,000 ms.
        alertCooldownMillis = Math.max(0L, c.getLong("alerts.cooldownSeconds", 0L) * 1000L);
        diamondRateWarn = c.getDouble("suspicion.diamondRateWarnPercent", 2.5D);
        ancientDebrisRateWarn = c.getDouble("suspicion.ancientDebrisRateWarnPercent", 1.0D);
        logCoordinates = c.getBoolean("alerts.logCoordinates", true);
        // At least 1, so the window handed to MiningRisk is never shorter than 60,000 ms.
        windowMinutes = Math.max(1, c.getInt("detection.windowMinutes", 10));
        watchThreshold = c.getDouble("alerts.watchScore", 40D);
    }

    /**
     * getKeys(false) reads only the direct children of the section; a non-string value falls back
     * to the key itself.
     */
    private Map<String, String> readStringMap(ConfigurationSection section) {
        Map<String, String> map = new HashMap<>();
        if (section == null) return map;
        for (String key : section.getKeys(false)) map.put(key, section.getString(key, key));
        return map;
    }

    /**
     * In these readers, a value of the wrong type becomes 1 for ints, 1.0 for doubles and true for
     * booleans.
     */
    private Map<String, Integer> readIntMap(ConfigurationSection section) {
        Map<String, Integer> map = new HashMap<>();
        if (section == null) return map;
        for (String key : section.getKeys(false)) map.put(key, section.getInt(key, 1));
        return map;
    }

    private Map<String, Double> readDoubleMap(ConfigurationSection section) {
        Map<String, Double> map = new HashMap<>();
        if (section == null) return map;
        for (String key : section.getKeys(false)) map.put(key, section.getDouble(key, 1D));
        return map;
    }

    private Map<String, Boolean> readBooleanMap(ConfigurationSection section) {
        Map<String, Boolean> map = new HashMap<>();
        if (section == null) return map;
        for (String key : section.getKeys(false)) map.put(key, section.getBoolean(key, true));
        return map;
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        Material type = block.getType();
        Player player = event.getPlayer();
        // A block that placedOres reports as player-placed is ignored entirely here: no opening,
        // no stats and no alert.
        if (placedOres.remove(block)) return;
        long now = System.currentTimeMillis();
        // Old openings are pruned before the new one is recorded, so matches in exposure only see
        // breaks from the last OPENING_TTL.
        excavations.expire(now, OPENING_TTL);
        // Base stone of either dimension is stored as this miner's opening and adds one to
        // players.<uuid>.rock.<worldUID>, the count later stored as the last field of the new
        // Site.
        if (isOverworldBaseStone(type) || isNetherBase(type)) {
            excavations.record(position(block), player.getUniqueId(), now);
            String rock = rockPath(player.getUniqueId(), block.getWorld());
            sites.data.set(rock, sites.data.getLong(rock, 0L) + 1);
            sites.dirty = true;
        }

        // Stone and nether base are counted apart because they are the denominators of the diamond
        // and debris rates; any *_ORE counts here, tracked or not.
        if (isOverworldBaseStone(type)) statManager.incrementStone(player.getUniqueId(), player.getName(), 1);
        if (isNetherBase(type)) statManager.incrementNetherBase(player.getUniqueId(), player.getName(), 1);
        if (isOre(type)) statManager.incrementOre(player.getUniqueId(), player.getName(), type, 1);

        // The rest applies only to tracked materials whose alertsEnabledByMaterial entry is not
        // false; a missing entry means enabled.
        if (!tracked.contains(type)) return;
        if (!alertEnabled.getOrDefault(type.name(), true)) return;

        // Not forced, so the cache is cleared only once it grows past its size limit.
        cleanupVeinCache(false);
        String blockKey = VeinScanner.key(block.getWorld(), block.getX(), block.getY(), block.getZ());
        // Fast path for breaking a block of a vein that has already been reported.
        if (reportedVeinBlocks.contains(blockKey)) return;

        // maxVeinScan caps how many connected blocks of the same type are gathered.
        VeinScanner.VeinResult result = VeinScanner.scanConnectedVein(block.getLocation(), type, maxVeinScan);
        if (result.size() <= 0) return;

        // The default minimum is 1; with a minimum of 3, a 2-block vein returns here without luck,
        // alert or caching, so it is scanned again on the next break.
        int alertMin = minVeinAlert.getOrDefault(type.name(), 1);
        if (result.size() < alertMin) return;

        // If any block was already reported, such as a vein partly cached before a cleanup, the
        // whole find is skipped and none of its other keys are added.
        for (String key : result.blockKeys()) {
            if (reportedVeinBlocks.contains(key)) return;
        }
        // All keys are marked before any scoring, so later breaks in this vein stop at the earlier
        // check.
        reportedVeinBlocks.addAll(result.blockKeys());

        String name = displayName.getOrDefault(type.name(), type.name());
        // Without a configured average, 1 is used.
        double avg = expectedAvg.getOrDefault(type.name(), 1D);

        // Gain de chance: taille du filon au-delà de la moyenne attendue.
        double gain = Math.max(0D, result.size() - avg);
        // Example: a 5-block vein with an average of 3.5 adds 1.5 luck, while a 2-block vein adds
        // 0 because of the floor.
        luckManager.addLuck(player.getUniqueId(), player.getName(), gain);

        // These rates already include the ore counted above.
        double diamondRate = getDiamondRate(player.getUniqueId());
        double suspicion = getSuspicionScore(player.getUniqueId());
        World world = block.getWorld();
        String worldName = world == null ? "unknown" : world.getName();
        statManager.recordAlert(player.getName(), player.getUniqueId(), type.name(), result.size(), worldName, block.getX(), block.getY(), block.getZ(), diamondRate, suspicion);

        // Only diamonds and ancient debris pass on how the vein was reached; other tracked ores add no risk.
        boolean judged = type == Material.DIAMOND_ORE || type == Material.DEEPSLATE_DIAMOND_ORE || type == Material.ANCIENT_DEBRIS;
        UUID id = player.getUniqueId();
        // The new site holds world, block position, time and the miner's current rock count in
        // this world.
        MiningRisk.Site site = new MiningRisk.Site(world.getUID(), block.getX(), block.getY(), block.getZ(), now,
                sites.data.getLong(rockPath(id, world), 0L));
        // The window is windowMinutes converted to ms, so 10 gives 600,000; non-judged ores pass
        // OTHER instead of an exposure check, and the 7 is passed unchanged.
        MiningRisk.Review review = MiningRisk.review(sites(id), site,
                judged ? exposure(result, id, now) : MiningRisk.Reason.OTHER, windowMinutes * 60_000L, 7);
        // The stored site list is replaced by whatever the review returns, each site written
        // through Site.fields.
        sites.data.set("players." + id + ".sites", review.history().stream().map(MiningRisk.Site::fields).toList());
        sites.dirty = true;
        double score = review.summary().score();
        history.add(id, player.getName(), type, result.size(), score, block.getLocation(), review.explanation());

        // Stays NONE unless modes.automod is on. The stone gate defaults to 20, the find minimum
        // to 3, the kick score to 40 and the ban score to 60. All of these are read live from the
        // config on each break, so changeMode applies without a reload.
        MiningRisk.Action action = MiningRisk.Action.NONE;
        if (getConfig().getBoolean("modes.automod", false)) {
            action = MiningRisk.decide(score, statManager.getStone(id) >= getConfig().getInt("automod.minStone", 20),
                    review.summary().sites(), getConfig().getInt("automod.minFinds", 3),
                    getConfig().getBoolean("modes.autokick", false), getConfig().getDouble("automod.kickScore", 40D),
                    getConfig().getBoolean("modes.autoban", false), getConfig().getDouble("automod.banScore", 60D));
        }
        // ACTION whenever AutoMod chose something. Otherwise WATCH needs a risk-adding review and
        // a high score: a score of 45 against a threshold of 40 gives WATCH, and without added
        // risk the same score gives DISCOVERY.
        AlertPreferences.Level level = action != MiningRisk.Action.NONE ? AlertPreferences.Level.ACTION
                : review.addsRisk() && high(score) ? AlertPreferences.Level.WATCH : AlertPreferences.Level.DISCOVERY;
        // The alert goes out before any kick or ban, while the player is still online.
        sendStaffAlert(player, type, name, result.size(), block.getLocation(), level, score, review.explanation());
        if (action == MiningRisk.Action.KICK) player.kickPlayer(ChatColor.RED + "NeoAntiXray: kicked for suspicious mining.");
        if (action == MiningRisk.Action.BAN) banManager.punish(player, score);
    }

    /**
     * Keyed by world UID rather than name, like rockPath, so renaming a world keeps its data.
     */
    private static VeinScanner.Position position(Block block) {
        return new VeinScanner.Position(block.getWorld().getUID(), block.getX(), block.getY(), block.getZ());
    }

    private static String rockPath(UUID id, World world) {
        return "players." + id + ".rock." + world.getUID();
    }

    /**
     * Rebuilds the player's stored sites on each call; any entry that fails to parse is dropped
     * silently, and missing data gives an empty list.
     */
    private List<MiningRisk.Site> sites(UUID id) {
        List<MiningRisk.Site> list = new ArrayList<>();
        for (Map<?, ?> map : sites.data.getMapList("players." + id + ".sites")) {
            try {
                list.add(MiningRisk.Site.parse(map));
            } catch (RuntimeException ignored) {
            }
        }
        return list;
    }

    /**
     * Judges how the vein was reached from the blocks beside it: PARTIAL when the scan was cut or a
     * chunk is not loaded, OPEN when a non-solid neighbour is not this miner's recent opening, NEW
     * when only the miner's recent openings touch it, UNKNOWN when nothing is open.
     */
    private MiningRisk.Reason exposure(VeinScanner.VeinResult vein, UUID miner, long now) {
        // A capped scan cannot see the whole vein, so the reason is PARTIAL before any neighbour
        // is read.
        if (vein.capped()) return MiningRisk.Reason.PARTIAL;
        boolean open = false;
        boolean friendly = false;
        for (Block ore : vein.blocks()) {
            for (int[] side : SIDES) {
                int x = ore.getX() + side[0], z = ore.getZ() + side[2];
                // Chunk coordinates are block x and z shifted right by 4, so x = -1 falls in chunk
                // -1; the first neighbour in an unloaded chunk ends the check with PARTIAL.
                if (!ore.getWorld().isChunkLoaded(x >> 4, z >> 4)) return MiningRisk.Reason.PARTIAL;
                Block next = ore.getRelative(side[0], side[1], side[2]);
                Material material = next.getType();
                // Solid neighbours, stone and other ores included, say nothing about access and
                // are skipped.
                if (material.isSolid()) continue;
                // Only air this miner broke within OPENING_TTL counts as their own opening. Water,
                // lava or air from a cave or another player marks the vein open. One open side
                // outweighs any number of friendly ones.
                if (material.isAir() && excavations.matches(position(next), miner, now, OPENING_TTL)) friendly = true;
                else open = true;
            }
        }
        return open ? MiningRisk.Reason.OPEN : friendly ? MiningRisk.Reason.NEW : MiningRisk.Reason.UNKNOWN;
    }

    @EventHandler
    public void onLogin(AsyncPlayerPreLoginEvent event) {
        // Runs on the async pre-login thread, so the ban lookup happens off the main thread.
        if (banManager.isBanned(event.getUniqueId())) {
            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED, banManager.getBanMessage(event.getUniqueId()).legacy());
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        xrayManager.updatePlayer(event.getPlayer());
    }

    @EventHandler(ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        Location from = event.getFrom(), to = event.getTo();
        // Moves that stay inside the same block are ignored; worlds are compared by reference.
        if (to == null || from.getWorld() == to.getWorld() && from.getBlockX() == to.getBlockX()
                && from.getBlockY() == to.getBlockY() && from.getBlockZ() == to.getBlockZ()) return;
        // The player stands at the new place only once the event is over.
        Player player = event.getPlayer();
        // The update is handed to Threads.player with a delay of 1 instead of being run inside the
        // event.
        Threads.player(this, player, 1L, () -> xrayManager.updatePlayer(player));
    }

    @EventHandler(ignoreCancelled = true)
    public void onTeleport(PlayerTeleportEvent event) {
        // A teleport is a kind of move, so it takes the same block-change check and deferred
        // update.
        onMove(event);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Drops per-player xray and GUI state when the player leaves.
        xrayManager.clearPlayer(event.getPlayer());
        gui.clear(event.getPlayer().getUniqueId());
    }

    private void cleanupVeinCache(boolean force) {
        // The limit, 25,000 by default, is read live. Clearing drops every key, so veins reported
        // earlier can alert once more.
        if (force || reportedVeinBlocks.size() > getConfig().getInt("detection.maxCachedVeinBlocks", 25000)) {
            reportedVeinBlocks.clear();
        }
    }

    private boolean isOre(Material material) {
        // Matching on the name suffix covers deepslate and nether ores too; ancient debris needs
        // its own test because its name lacks the suffix.
        return material.name().endsWith("_ORE") || material == Material.ANCIENT_DEBRIS;
    }

    /**
     * Blocks that count as overworld stone for the diamond rate and as possible openings.
     */
    private boolean isOverworldBaseStone(Material material) {
        return material == Material.STONE
                || material == Material.DEEPSLATE
                || material == Material.GRANITE
                || material == Material.DIORITE
                || material == Material.ANDESITE
                || material == Material.TUFF
                || material == Material.CALCITE
                || material == Material.DRIPSTONE_BLOCK;
    }

    /**
     * Blocks that count as nether base for the debris rate and as possible openings.
     */
    private boolean isNetherBase(Material material) {
        return material == Material.NETHERRACK
                || material == Material.BASALT
                || material == Material.BLACKSTONE;
    }

    private void sendStaffAlert(Player player, Material material, String name, int count, Location loc, AlertPreferences.Level level, double score, String reason) {
        // The cooldown is per player and material, and only a sent alert stamps the time. With
        // 30,000 ms, alerts at 0 s and 20 s send only the first, and one at 31 s is sent.
        String cooldownKey = player.getUniqueId() + ":" + material.name();
        long now = System.currentTimeMillis();
        if (alertCooldownMillis > 0L) {
            Long previous = alertCooldowns.get(cooldownKey);
            if (previous != null && now - previous < alertCooldownMillis) return;
            alertCooldowns.put(cooldownKey, now);
        }

        // The player's name is coloured differently for any level above DISCOVERY, and the score
        // shows out of 200, coloured by high().
        Component message = Ui.prefix().append(Ui.text(player.getName(), level == AlertPreferences.Level.DISCOVERY ? 0xFFFFFF : 0xFFD389))
                .append(Ui.SEP).append(Ui.text(name + " ×" + count, Reports.color(material.name())))
                .append(Ui.SEP).append(Ui.text(Ui.points(score) + "/200", high(score) ? 0xFFD389 : 0x65E6D0))
                .append(Ui.SEP).append(Ui.line(level == AlertPreferences.Level.ACTION ? "AutoMod acted" : Reports.label(reason)));
        if (logCoordinates) {
            message = message.append(Ui.SEP).append(Ui.line(loc.getWorld().getName() + " " + loc.getBlockX() + " " + loc.getBlockY() + " " + loc.getBlockZ()));
        }
        // The badge runs /nax report with the UUID, so it still works after a rename.
        message = message.append(Ui.SEP).append(Ui.badge("Report", 0xC6A7FF, "/nax report " + player.getUniqueId(), reason));

        // Each online player needs the alert permission and must have preferences that accept this
        // level.
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (online.hasPermission(alertPermission()) && alerts.get(online.getUniqueId()).accepts(level)) Ui.send(online, message);
        }
    }

    /**
     * Ranks every known player with at least minStoneForTop stone by diamond rate and fills the
     * 54-slot menu with their heads from slot 0.
     */
    public void openTopLuckGui(Player player, int page) {
        List<PlayerRatio> ranking = new ArrayList<>();
        for (UUID uuid : statManager.getKnownPlayers()) {
            if (statManager.getStone(uuid) < minStoneForTop) continue;
            double diamondRate = getDiamondRate(uuid);
            double suspicion = getSuspicionScore(uuid);
            String name = statManager.getName(uuid);
            ranking.add(new PlayerRatio(uuid, name, diamondRate, suspicion));
        }

        // Highest rate first; List.sort is stable, so equal rates keep the order of
        // getKnownPlayers.
        ranking.sort(Comparator.comparingDouble(PlayerRatio::getPercent).reversed());
        Inventory inv = Bukkit.createInventory(null, 54, TOP_TITLE);
        // Bounded by the ranking, the configured maximum and the inventory: 80 ranked with a
        // maximum of 54 shows 54, and a maximum of 10 shows 10.
        int maxVisible = Math.min(Math.min(ranking.size(), maxTopPlayers), inv.getSize());

        for (int i = 0; i < maxVisible; i++) {
            PlayerRatio data = ranking.get(i);
            ItemStack targetHead = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta skullMeta = (SkullMeta) targetHead.getItemMeta();
            if (skullMeta != null) {
                // The owner is how onInventoryClick reads the player's UUID back from the clicked
                // head.
                skullMeta.setOwningPlayer(Bukkit.getOfflinePlayer(data.getUuid()));
                skullMeta.setDisplayName(ChatColor.AQUA + data.getName());
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.YELLOW + "Diamond rate: " + ChatColor.GREEN + String.format(Locale.US, "%.2f%%", data.getPercent()));
                lore.add(ChatColor.YELLOW + "Suspicion: " + ChatColor.RED + String.format(Locale.US, "%.2f", data.getSuspicion()));
                lore.add(ChatColor.GRAY + "Clique pour les details");
                skullMeta.setLore(lore);
                targetHead.setItemMeta(skullMeta);
            }
            inv.setItem(i, targetHead);
        }
        player.openInventory(inv);
    }

    private void openDetailGui(Player viewer, UUID uuid) {
        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
        String playerName = offlinePlayer.getName() == null ? statManager.getName(uuid) : offlinePlayer.getName();
        // Stored before the menu opens, for the teleport button.
        detailTargets.put(viewer.getUniqueId(), uuid);

        Inventory inv = Bukkit.createInventory(null, 54, DETAIL_TITLE);
        int stone = statManager.getStone(uuid);
        int nether = statManager.getNetherBase(uuid);
        int ores = statManager.getTotalOres(uuid);
        double diamondRate = getDiamondRate(uuid);
        double debrisRate = getAncientDebrisRate(uuid);
        double suspicion = getSuspicionScore(uuid);

        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        if (meta != null) {
            meta.setOwningPlayer(offlinePlayer);
            meta.setDisplayName(ChatColor.AQUA + playerName);
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.YELLOW + "Diamond rate: " + ChatColor.GREEN + String.format(Locale.US, "%.2f%%", diamondRate));
            lore.add(ChatColor.YELLOW + "Ancient debris rate: " + ChatColor.GREEN + String.format(Locale.US, "%.2f%%", debrisRate));
            lore.add(ChatColor.YELLOW + "Suspicion score: " + ChatColor.RED + String.format(Locale.US, "%.2f", suspicion));
            lore.add(ChatColor.YELLOW + "Stone mined: " + ChatColor.WHITE + stone);
            lore.add(ChatColor.YELLOW + "Nether base mined: " + ChatColor.WHITE + nether);
            lore.add(ChatColor.YELLOW + "Total ores mined: " + ChatColor.WHITE + ores);
            lore.add(ChatColor.YELLOW + "Luck: " + ChatColor.WHITE + String.format(Locale.US, "%.2f", luckManager.getLuck(uuid)));
            lore.add(ChatColor.GRAY + "--- Ore breakdown ---");
            Map<String, Integer> breakdown = statManager.getOreBreakdown(uuid);
            for (Map.Entry<String, Integer> entry : breakdown.entrySet()) {
                lore.add(ChatColor.GRAY + entry.getKey() + ": " + ChatColor.WHITE + entry.getValue());
            }
            meta.setLore(lore);
            head.setItemMeta(meta);
        }

        // Slots 13, 22 and 49 are the middle column of rows two, three and six in a 9-wide grid;
        // clicks are dispatched by item type, not by slot.
        inv.setItem(13, head);
        inv.setItem(22, namedItem(Material.ENDER_PEARL, ChatColor.LIGHT_PURPLE + "Teleport", ChatColor.GRAY + "Permission: neoantixray.topluck.tp"));
        inv.setItem(49, namedItem(Material.COMPASS, ChatColor.GREEN + "Back", ChatColor.GRAY + "Retour au classement"));
        viewer.openInventory(inv);
    }

    private ItemStack namedItem(Material material, String name, String loreLine) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            List<String> lore = new ArrayList<>();
            lore.add(loreLine);
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Clicks by non-players and clicks outside any inventory are ignored.
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (event.getClickedInventory() == null) return;

        String title = event.getView().getTitle();

        if (TOP_TITLE.equals(title)) {
            // Every click in the view is cancelled, the clicker's own inventory included, since
            // the title belongs to the whole view; this keeps the menu items from being taken.
            event.setCancelled(true);
            ItemStack item = event.getCurrentItem();
            if (item == null || item.getType() != Material.PLAYER_HEAD) return;
            SkullMeta meta = (SkullMeta) item.getItemMeta();
            // Heads without an owner cannot be traced back to a player.
            if (meta == null || meta.getOwningPlayer() == null) return;
            openDetailGui(player, meta.getOwningPlayer().getUniqueId());
            return;
        }

        if (DETAIL_TITLE.equals(title)) {
            event.setCancelled(true);
            ItemStack item = event.getCurrentItem();
            if (item == null) return;
            if (item.getType() == Material.COMPASS) {
                // The Back button always reopens the ranking at page 0.
                openTopLuckGui(player, 0);
                return;
            }
            if (item.getType() != Material.ENDER_PEARL) return;
            if (!player.hasPermission("neoantixray.topluck.tp")) {
                player.sendMessage(ChatColor.RED + "Permission manquante: neoantixray.topluck.tp");
                return;
            }
            // Null when this viewer has no recorded detail target.
            UUID target = detailTargets.get(player.getUniqueId());
            if (target == null) return;
            Player online = Bukkit.getPlayer(target);
            // The target must be online now; being online when the menu opened is not enough.
            if (online == null || !online.isOnline()) {
                player.sendMessage(ChatColor.RED + "Ce joueur n'est plus en ligne.");
                return;
            }
            player.teleport(online.getLocation());
            player.sendMessage(ChatColor.GREEN + "Teleportation vers " + online.getName());
        }
    }

    public void sendStats(CommandSender sender, UUID uuid, String name) {
        sender.sendMessage(ChatColor.GOLD + "Stats NeoAntiXray de " + name + ":");
        sender.sendMessage(ChatColor.YELLOW + "Diamond rate: " + ChatColor.GREEN + String.format(Locale.US, "%.2f%%", getDiamondRate(uuid)));
        sender.sendMessage(ChatColor.YELLOW + "Ancient debris rate: " + ChatColor.GREEN + String.format(Locale.US, "%.2f%%", getAncientDebrisRate(uuid)));
        sender.sendMessage(ChatColor.YELLOW + "Suspicion score: " + ChatColor.RED + String.format(Locale.US, "%.2f", getSuspicionScore(uuid)));
        sender.sendMessage(ChatColor.YELLOW + "Stone: " + ChatColor.WHITE + statManager.getStone(uuid));
        sender.sendMessage(ChatColor.YELLOW + "Nether base: " + ChatColor.WHITE + statManager.getNetherBase(uuid));
        sender.sendMessage(ChatColor.YELLOW + "Total ores: " + ChatColor.WHITE + statManager.getTotalOres(uuid));
        for (Map.Entry<String, Integer> entry : statManager.getOreBreakdown(uuid).entrySet()) {
            sender.sendMessage(ChatColor.GRAY + entry.getKey() + ": " + entry.getValue());
        }
    }

    /**
     * Diamond ore of both kinds per 100 stone: 3 diamonds over 200 stone gives 1.5; no stone gives
     * 0 rather than a division by zero.
     */
    public double getDiamondRate(UUID uuid) {
        int diamonds = statManager.getOre(uuid, Material.DIAMOND_ORE) + statManager.getOre(uuid, Material.DEEPSLATE_DIAMOND_ORE);
        int stone = statManager.getStone(uuid);
        if (stone <= 0) return 0D;
        return (diamonds * 100.0D) / stone;
    }

    /**
     * Debris per 100 nether base: 2 over 400 gives 0.5; no nether base gives 0.
     */
    public double getAncientDebrisRate(UUID uuid) {
        int debris = statManager.getOre(uuid, Material.ANCIENT_DEBRIS);
        int nether = statManager.getNetherBase(uuid);
        if (nether <= 0) return 0D;
        return (debris * 100.0D) / nether;
    }

    /**
     * Used by TopLuck, stats and alerts, apart from the 0 to 200 MiningRisk score. Example with
     * warnings of 2.5 and 1: a 4.5% diamond rate adds 20, a 1.5% debris rate adds 7.5, and luck 30
     * adds min(50, 60) = 50, for 77.5.
     */
    public double getSuspicionScore(UUID uuid) {
        double diamond = getDiamondRate(uuid);
        double debris = getAncientDebrisRate(uuid);
        double luck = luckManager.getLuck(uuid);
        double score = 0D;
        if (diamond > diamondRateWarn) score += (diamond - diamondRateWarn) * 10.0D;
        if (debris > ancientDebrisRateWarn) score += (debris - ancientDebrisRateWarn) * 15.0D;
        score += Math.min(50D, luck * 2.0D);
        return score;
    }

    /** Resets one player's stats, sites and openings; null means every player. */
    public void resetStats(UUID uuid) {
        // Openings go first, then the player's sites and rock counts; a null id removes the whole
        // players section.
        excavations.clear(uuid);
        sites.data.set(uuid == null ? "players" : "players." + uuid, null);
        sites.dirty = true;
        // For null, every player's stats and luck are reset instead.
        if (uuid == null) {
            resetAllStats();
            return;
        }
        statManager.reset(uuid);
        luckManager.reset(uuid);
    }

    public void resetAllStats() {
        statManager.resetAll();
        luckManager.resetAll();
    }

    public StatManager getStatManager() {
        return statManager;
    }

    /**
     * Package-private accessors for the command and GUI code in this package.
     */
    StatManager stats() { return statManager; }

    HistoryManager history() { return history; }

    BanManager banManager() { return banManager; }

    GuiManager gui() { return gui; }

    XRayManager xrayManager() { return xrayManager; }

    AlertPreferences alerts() { return alerts; }

    UpdateChecker updateChecker() { return updateChecker; }

    String adminPermission() { return "neoantixray.admin"; }

    String alertPermission() { return "neoantixray.alerts"; }

    int windowMinutes() { return windowMinutes; }

    double watchThreshold() { return watchThreshold; }

    /**
     * Inclusive: with the default of 40, a score of exactly 40 counts as high.
     */
    boolean high(double score) { return score >= watchThreshold; }

    String getDescriptionVersion() { return getDescription().getVersion(); }

    static String platform() { return Bukkit.getName(); }

    static String gameVersion() { return Bukkit.getMinecraftVersion(); }

    String oreName(String material) { return Ui.ore(material, displayName); }

    /** The strongest world of the player's recent sites, scored 0 to 200. */
    MiningRisk.Summary summary(UUID id) {
        // Measured against the current time, so sites fall out of the score as they age past the
        // window.
        return MiningRisk.strongest(sites(id), System.currentTimeMillis(), windowMinutes * 60_000L);
    }

    /**
     * The 0 to 200 site score, not the rate-based getSuspicionScore.
     */
    double calculateSuspicion(UUID id) { return summary(id).score(); }

    /** The online name, else the name kept in stats, history or bans, else the UUID. */
    String name(UUID id) {
        Player online = Bukkit.getPlayer(id);
        if (online != null) return online.getName();
        String name = statManager.getName(id);
        // Stats give back the UUID string when they know no name, which sends the lookup on to
        // history and then to bans.
        if (name.equals(id.toString())) name = history.name(id);
        if (name == null) name = banManager.name(id);
        return name == null ? id.toString() : name;
    }

    void reloadFrom(CommandSender sender) {
        // Only the config fields are re-read; the managers and their loaded data stay as they are.
        reloadNeoConfig();
        Ui.ok(sender, "Configuration reloaded.");
    }

    /** Writes modes.<key> and saves it; refuses keys that are no mode. */
    boolean changeMode(CommandSender sender, String key, boolean on) {
        if (!MODES.contains(key)) {
            Ui.error(sender, "Unknown mode: " + key);
            return false;
        }
        // Saved at once, so the toggle survives a restart and the next block break reads it.
        getConfig().set("modes." + key, on);
        saveConfig();
        Ui.ok(sender, key + (on ? " enabled." : " disabled."));
        return true;
    }

    void sendHelp(CommandSender sender) {
        Ui.send(sender, Reports.title("NeoAntiXray", "Commands"));
        for (String[] row : HELP) {
            Ui.send(sender, Reports.body(Ui.text(row[0], 0xFFFFFF).append(Ui.SEP).append(Ui.line(row[1]))));
        }
    }

    /**
     * The chat mining report: score and sites in the window, then the latest finds, with hover
     * details and action badges for players and the details inline for the console. A null id
     * gives the overview of recent players.
     */
    void report(CommandSender sender, UUID id) {
        long now = System.currentTimeMillis();
        if (id == null) {
            Ui.send(sender, Reports.title("Mining reports", "Recent players"));
            // The five most recent players in history.
            List<UUID> recent = history.latest(5);
            for (UUID player : recent) {
                double score = calculateSuspicion(player);
                Ui.send(sender, Reports.body(Ui.text(name(player), 0xFFFFFF).append(Ui.SEP)
                        .append(Ui.text(Ui.points(score) + "/200", high(score) ? 0xFFD389 : 0x65E6D0)))
                        .clickEvent(ClickEvent.runCommand("/nax report " + player)).hoverEvent(Ui.line("View report")));
            }
            if (recent.isEmpty()) Ui.send(sender, Reports.body(Ui.line("No discoveries recorded yet.")));
            Ui.send(sender, Reports.body(Reports.search().append(Ui.SEP).append(Ui.badge("Refresh", 0x65E6D0, "/nax report", "Update the list"))));
            return;
        }
        MiningRisk.Summary risk = summary(id);
        Ui.send(sender, Reports.title("Mining report", name(id)));
        Ui.send(sender, Reports.body(Ui.line("Score  ").append(Ui.text(Ui.points(risk.score()) + "/200", high(risk.score()) ? 0xFFD389 : 0x65E6D0))
                .append(Ui.SEP).append(Ui.line(risk.sites() + (risk.sites() == 1 ? " site" : " sites") + " in " + windowMinutes + " min"))));
        List<HistoryManager.Entry> finds = history.forPlayer(id, 5);
        if (finds.isEmpty()) Ui.send(sender, Reports.body(Ui.line("No discoveries recorded yet.")));
        else Ui.send(sender, Reports.body(Ui.head("Latest finds", 0xC6A7FF).append(Ui.SEP).append(Ui.line(Ui.age(finds.get(0).time)))));
        boolean console = !(sender instanceof Player);
        int n = 0;
        for (HistoryManager.Entry find : finds) {
            n++;
            // Numbers below 10 get a leading zero, so 1 prints as "01" and 10 as "10".
            Component line = Reports.body(Ui.text((n < 10 ? "0" : "") + n + "   ", 0xA7B3C5)
                    .append(Ui.text(oreName(find.material) + " ×" + find.vein, Reports.color(find.material))));
            // The console cannot hover, so it gets time, location and reason inline.
            if (console) Ui.send(sender, line.append(Ui.line(" · " + Reports.time(find.time) + " · " + Reports.location(find) + " · " + find.reason)));
            else Ui.send(sender, line.append(Ui.SEP).append(Ui.line(Reports.label(find.reason)))
                    .hoverEvent(Reports.detail(find.time, Reports.location(find), find.score, find.reason)));
        }
        if (!console) Ui.send(sender, Reports.actions(id));
    }

    /**
     * One ranking row, frozen when the menu is built so sorting and display use the same values.
     */
    private static final class PlayerRatio {
        private final UUID uuid;
        private final String name;
        private final double percent;
        private final double suspicion;

        private PlayerRatio(UUID uuid, String name, double percent, double suspicion) {
            this.uuid = uuid;
            this.name = name;
            this.percent = percent;
            this.suspicion = suspicion;
        }

        public UUID getUuid() { return uuid; }
        public String getName() { return name; }
        public double getPercent() { return percent; }
        public double getSuspicion() { return suspicion; }
    }
}
