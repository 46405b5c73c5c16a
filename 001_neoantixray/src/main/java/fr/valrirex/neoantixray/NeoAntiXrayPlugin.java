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
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;

public final class NeoAntiXrayPlugin extends JavaPlugin implements Listener {
    private static final String TOP_TITLE = ChatColor.DARK_AQUA + "NeoAntiXray TopLuck";
    private static final String DETAIL_TITLE = ChatColor.DARK_RED + "NeoAntiXray Details";

    private LuckManager luckManager;
    private StatManager statManager;

    private final Set<String> reportedVeinBlocks = Collections.synchronizedSet(new HashSet<>());
    private final Map<UUID, UUID> detailTargets = new HashMap<>();
    private final Map<String, Long> alertCooldowns = new HashMap<>();

    private Set<Material> tracked;
    private Map<String, String> displayName;
    private Map<String, Integer> minVeinAlert;
    private Map<String, Double> expectedAvg;
    private Map<String, Boolean> alertEnabled;

    private int maxVeinScan;
    private int minStoneForTop;
    private int maxTopPlayers;
    private long cacheTtlMillis;
    private long alertCooldownMillis;
    private double diamondRateWarn;
    private double ancientDebrisRateWarn;
    private boolean logCoordinates;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        reloadNeoConfig();
        luckManager = new LuckManager(this);
        statManager = new StatManager(this);

        Objects.requireNonNull(getCommand("topluck")).setExecutor(new TopLuckCommand(this));
        getServer().getPluginManager().registerEvents(this, this);
        PluginCommand neo = Objects.requireNonNull(getCommand("neoantixray"));
        NeoAntiXrayCommand neoAntiXrayCommand = new NeoAntiXrayCommand(this);
        neo.setExecutor(neoAntiXrayCommand);
        neo.setTabCompleter(neoAntiXrayCommand);

        getLogger().info("NeoAntiXray 1.4.1 enabled for Paper 26.1.2.");
    }

    public void reloadNeoConfig() {
        reloadConfig();
        FileConfiguration c = getConfig();

        tracked = c.getStringList("tracked").stream().map(Material::valueOf).collect(Collectors.toSet());
        displayName = readStringMap(c.getConfigurationSection("displayName"));
        minVeinAlert = readIntMap(c.getConfigurationSection("minVeinAlert"));
        expectedAvg = readDoubleMap(c.getConfigurationSection("expectedAvg"));
        alertEnabled = readBooleanMap(c.getConfigurationSection("alertsEnabledByMaterial"));

        maxVeinScan = c.getInt("detection.maxVeinScan", 128);
        minStoneForTop = c.getInt("topluck.minStoneForRanking", 0);
        maxTopPlayers = c.getInt("topluck.maxPlayers", 54);
        cacheTtlMillis = Math.max(60_000L, c.getLong("detection.veinCacheTtlMinutes", 360L) * 60_000L);
        alertCooldownMillis = Math.max(0L, c.getLong("alerts.cooldownSeconds", 0L) * 1000L);
        diamondRateWarn = c.getDouble("suspicion.diamondRateWarnPercent", 2.5D);
        ancientDebrisRateWarn = c.getDouble("suspicion.ancientDebrisRateWarnPercent", 1.0D);
        logCoordinates = c.getBoolean("alerts.logCoordinates", true);
    }

    private Map<String, String> readStringMap(ConfigurationSection section) {
        Map<String, String> map = new HashMap<>();
        if (section == null) return map;
        for (String key : section.getKeys(false)) map.put(key, section.getString(key, key));
        return map;
    }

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

        if (isOverworldBaseStone(type)) statManager.incrementStone(player.getUniqueId(), player.getName(), 1);
        if (isNetherBase(type)) statManager.incrementNetherBase(player.getUniqueId(), player.getName(), 1);
        if (isOre(type)) statManager.incrementOre(player.getUniqueId(), player.getName(), type, 1);

        if (!tracked.contains(type)) return;
        if (!alertEnabled.getOrDefault(type.name(), true)) return;

        cleanupVeinCache(false);
        String blockKey = VeinScanner.key(block.getWorld(), block.getX(), block.getY(), block.getZ());
        if (reportedVeinBlocks.contains(blockKey)) return;

        VeinScanner.VeinResult result = VeinScanner.scanConnectedVein(block.getLocation(), type, maxVeinScan);
        if (result.size() <= 0) return;

        int alertMin = minVeinAlert.getOrDefault(type.name(), 1);
        if (result.size() < alertMin) return;

        for (String key : result.blockKeys()) {
            if (reportedVeinBlocks.contains(key)) return;
        }
        reportedVeinBlocks.addAll(result.blockKeys());

        String name = displayName.getOrDefault(type.name(), type.name());
        double avg = expectedAvg.getOrDefault(type.name(), 1D);

        // Gain de chance: taille du filon au-delà de la moyenne attendue.
        double gain = Math.max(0D, result.size() - avg);
        luckManager.addLuck(player.getUniqueId(), player.getName(), gain);

        double diamondRate = getDiamondRate(player.getUniqueId());
        double suspicion = getSuspicionScore(player.getUniqueId());
        World world = block.getWorld();
        String worldName = world == null ? "unknown" : world.getName();
        statManager.recordAlert(player.getName(), player.getUniqueId(), type.name(), result.size(), worldName, block.getX(), block.getY(), block.getZ(), diamondRate, suspicion);
        sendStaffAlert(player, type, name, result.size(), block.getLocation(), diamondRate, suspicion);
    }

    private void cleanupVeinCache(boolean force) {
        if (force || reportedVeinBlocks.size() > getConfig().getInt("detection.maxCachedVeinBlocks", 25000)) {
            reportedVeinBlocks.clear();
        }
    }

    private boolean isOre(Material material) {
        return material.name().endsWith("_ORE") || material == Material.ANCIENT_DEBRIS;
    }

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

    private boolean isNetherBase(Material material) {
        return material == Material.NETHERRACK
                || material == Material.BASALT
                || material == Material.BLACKSTONE;
    }

    private void sendStaffAlert(Player player, Material material, String name, int count, Location loc, double diamondRate, double suspicion) {
        String cooldownKey = player.getUniqueId() + ":" + material.name();
        long now = System.currentTimeMillis();
        if (alertCooldownMillis > 0L) {
            Long previous = alertCooldowns.get(cooldownKey);
            if (previous != null && now - previous < alertCooldownMillis) return;
            alertCooldowns.put(cooldownKey, now);
        }

        String message = ChatColor.RED + "X-Ray " + ChatColor.GOLD + player.getName()
                + ChatColor.YELLOW + " found x" + count + ChatColor.GREEN + " " + name
                + ChatColor.GRAY + " | Diamond " + String.format(Locale.US, "%.2f%%", diamondRate)
                + ChatColor.GRAY + " | Score " + String.format(Locale.US, "%.2f", suspicion);
        if (logCoordinates) {
            message += ChatColor.GRAY + " | " + loc.getWorld().getName() + " " + loc.getBlockX() + " " + loc.getBlockY() + " " + loc.getBlockZ();
        }

        for (Player online : Bukkit.getOnlinePlayers()) {
            if (online.hasPermission("neoantixray.alerts")) online.sendMessage(message);
        }
    }

    public void openTopLuckGui(Player player, int page) {
        List<PlayerRatio> ranking = new ArrayList<>();
        for (String key : statManager.getKnownPlayers()) {
            UUID uuid;
            try {
                uuid = UUID.fromString(key);
            } catch (IllegalArgumentException ex) {
                continue;
            }
            if (statManager.getStone(uuid) < minStoneForTop) continue;
            double diamondRate = getDiamondRate(uuid);
            double suspicion = getSuspicionScore(uuid);
            String name = statManager.getName(uuid);
            ranking.add(new PlayerRatio(uuid, name, diamondRate, suspicion));
        }

        ranking.sort(Comparator.comparingDouble(PlayerRatio::getPercent).reversed());
        Inventory inv = Bukkit.createInventory(null, 54, TOP_TITLE);
        int maxVisible = Math.min(Math.min(ranking.size(), maxTopPlayers), inv.getSize());

        for (int i = 0; i < maxVisible; i++) {
            PlayerRatio data = ranking.get(i);
            ItemStack targetHead = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta skullMeta = (SkullMeta) targetHead.getItemMeta();
            if (skullMeta != null) {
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
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (event.getClickedInventory() == null) return;

        String title = event.getView().getTitle();

        if (TOP_TITLE.equals(title)) {
            event.setCancelled(true);
            ItemStack item = event.getCurrentItem();
            if (item == null || item.getType() != Material.PLAYER_HEAD) return;
            SkullMeta meta = (SkullMeta) item.getItemMeta();
            if (meta == null || meta.getOwningPlayer() == null) return;
            openDetailGui(player, meta.getOwningPlayer().getUniqueId());
            return;
        }

        if (DETAIL_TITLE.equals(title)) {
            event.setCancelled(true);
            ItemStack item = event.getCurrentItem();
            if (item == null) return;
            if (item.getType() == Material.COMPASS) {
                openTopLuckGui(player, 0);
                return;
            }
            if (item.getType() != Material.ENDER_PEARL) return;
            if (!player.hasPermission("neoantixray.topluck.tp")) {
                player.sendMessage(ChatColor.RED + "Permission manquante: neoantixray.topluck.tp");
                return;
            }
            UUID target = detailTargets.get(player.getUniqueId());
            if (target == null) return;
            Player online = Bukkit.getPlayer(target);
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

    public double getDiamondRate(UUID uuid) {
        int diamonds = statManager.getOre(uuid, Material.DIAMOND_ORE) + statManager.getOre(uuid, Material.DEEPSLATE_DIAMOND_ORE);
        int stone = statManager.getStone(uuid);
        if (stone <= 0) return 0D;
        return (diamonds * 100.0D) / stone;
    }

    public double getAncientDebrisRate(UUID uuid) {
        int debris = statManager.getOre(uuid, Material.ANCIENT_DEBRIS);
        int nether = statManager.getNetherBase(uuid);
        if (nether <= 0) return 0D;
        return (debris * 100.0D) / nether;
    }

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

    public void resetStats(UUID uuid) {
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
