/*
 * Watches block breaks to count stone and ore per player, and alerts staff when a tracked ore vein
 * is uncovered for the first time. A new vein adds luck equal to how far its size exceeds the
 * configured average. Two chest GUIs rank online players by diamond-to-stone rate and show one
 * player's details. Inventory clicks are matched to these GUIs by title, and a per-viewer map
 * remembers whose detail view is open so the teleport button knows its target.
 */
package fr.valrirex.neoantixray;

import java.util.ArrayList;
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
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Tag;
import org.bukkit.block.Block;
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
  private static final String TOP_GUI_TITLE = ChatColor.DARK_AQUA + "TopLuck";
  private static final String DETAIL_GUI_TITLE = ChatColor.DARK_RED + "TopLuck Detail";
  /**
   * Per world UID, the packed coordinates of every block already counted in an alerted vein; a
   * vein touching any of these is not alerted or scored again.
   */
  private final Map<UUID, Set<Long>> alreadyReportedVeinBlocks = Collections.synchronizedMap(new HashMap<>());
  /**
   * Viewer UUID to the UUID shown in that viewer's detail GUI; the teleport pearl carries no
   * player data, so the click handler reads the target from here.
   */
  private final Map<UUID, UUID> openDetailTargets = new HashMap<>();

  private LuckManager luckManager;
  private StatManager statManager;

  /**
   * The tracked set and per-material maps are filled by loadConfigValues and are keyed by
   * Material.name() strings such as "DIAMOND_ORE".
   */
  private Set<Material> tracked;
  private Map<String, String> displayName;
  private Map<String, Integer> minVeinAlert;
  private Map<String, Double> expectedAvg;
  private Map<String, Boolean> alertEnabled;
  private boolean useTellraw;
  private int maxVeinScan;

  @Override
  public void onEnable() {
    // Config values must be read before the managers and listener exist, because onBreak uses
    // every one of them.
    saveDefaultConfig();
    loadConfigValues();

    this.luckManager = new LuckManager(this);
    this.statManager = new StatManager(this);

    // requireNonNull makes enabling fail at once if the command is not declared for the plugin.
    Objects.requireNonNull(getCommand("topluck"))
      .setExecutor(new TopLuckCommand(this, luckManager, statManager));

    getServer().getPluginManager().registerEvents(this, this);
    getLogger().info("NeoAntiXray enabled.");
  }

  private void loadConfigValues() {
    FileConfiguration c = getConfig();
    // Material.valueOf throws IllegalArgumentException for an unknown name, so one bad entry in
    // tracked stops onEnable.
    this.tracked = c.getStringList("tracked").stream().map(Material::valueOf).collect(Collectors.toSet());
    this.displayName = readStringMap(c.getConfigurationSection("displayName"));
    this.minVeinAlert = readIntMap(c.getConfigurationSection("minVeinAlert"));
    this.expectedAvg = readDoubleMap(c.getConfigurationSection("expectedAvg"));
    this.alertEnabled = readBooleanMap(c.getConfigurationSection("alertsEnabledByMaterial"));
    this.useTellraw = c.getBoolean("useTellraw", true);
    this.maxVeinScan = c.getInt("maxVeinScan", 128);
  }

  /**
   * Each reader returns an empty map when the section is missing; a key whose value cannot be read
   * falls back to the key itself here, 1, 1.0 or true in the other readers.
   */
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
    for (String key : section.getKeys(false)) map.put(key, section.getDouble(key, 1.0));
    return map;
  }

  private Map<String, Boolean> readBooleanMap(ConfigurationSection section) {
    Map<String, Boolean> map = new HashMap<>();
    if (section == null) return map;
    for (String key : section.getKeys(false)) map.put(key, section.getBoolean(key, true));
    return map;
  }

  /**
   * ignoreCancelled skips breaks that another listener cancelled. The block still has its type
   * during this event, which the vein scan relies on.
   */
  @EventHandler(ignoreCancelled = true)
  public void onBreak(BlockBreakEvent event) {
    Block block = event.getBlock();
    Material material = block.getType();

    // Stone and ore counts are kept for every break, whether or not the material is tracked for
    // alerts.
    if (Tag.BASE_STONE_OVERWORLD.isTagged(material)) {
      statManager.incrementStone(event.getPlayer().getUniqueId(), event.getPlayer().getName(), 1);
    }
    if (isOre(material)) {
      statManager.incrementOre(event.getPlayer().getUniqueId(), event.getPlayer().getName(), material, 1);
    }

    // From here on only tracked materials whose alert flag is not false go on to vein detection.
    if (!tracked.contains(material)) return;
    if (!alertEnabled.getOrDefault(material.name(), true)) return;

    // Breaking a block already counted in a reported vein returns here without scanning again.
    long originKey = VeinScanner.key(block.getX(), block.getY(), block.getZ());
    Set<Long> reported = alreadyReportedVeinBlocks.computeIfAbsent(block.getWorld().getUID(), world -> Collections.synchronizedSet(new HashSet<>()));
    if (reported.contains(originKey)) return;

    // The scan starts at the broken block and stops after maxVeinScan blocks, so a huge vein
    // reports at most that size.
    VeinScanner.VeinResult result = VeinScanner.scanConnectedVein(block.getLocation(), material, maxVeinScan);
    if (result.size() <= 0) return;
    // A material with no minVeinAlert entry needs a vein of at least one block.
    int min = minVeinAlert.getOrDefault(material.name(), 1);
    if (result.size() < min) return;

    // If any block of the new vein was reported before, the whole vein is skipped, so a vein is
    // scored once however it is reached.
    for (long key : result.blockKeys()) if (reported.contains(key)) return;
    reported.addAll(result.blockKeys());

    String pretty = displayName.getOrDefault(material.name(), material.name());
    double avg = expectedAvg.getOrDefault(material.name(), 1.0);
    // Luck grows only by the excess over the expected size: a vein of 8 with expectedAvg 4.0 adds
    // 4.0, while a vein of 3 adds 0.0.
    double delta = Math.max(0.0, result.size() - avg);
    luckManager.addLuck(event.getPlayer().getUniqueId(), event.getPlayer().getName(), delta);
    broadcastVeinFound(event.getPlayer().getName(), result.size(), pretty);
  }

  /**
   * The suffix test catches deepslate and nether variants such as DEEPSLATE_DIAMOND_ORE; ancient
   * debris has no such suffix, so it is listed on its own.
   */
  private boolean isOre(Material material) {
    return material.name().endsWith("_ORE") || material == Material.ANCIENT_DEBRIS;
  }

  /**
   * Only online players holding neoantixray.alerts receive the alert; there is no console or log
   * output.
   */
  private void broadcastVeinFound(String playerName, int size, String prettyName) {
    String message = ChatColor.RED + "X-Ray " + ChatColor.GOLD + playerName + ChatColor.YELLOW + " found x" + size + ChatColor.GREEN + " " + prettyName;
    for (Player player : Bukkit.getOnlinePlayers()) {
      if (!player.hasPermission("neoantixray.alerts")) continue;
      player.sendMessage(message);
    }
  }

  /**
   * Builds the ranking from online players only, so offline players with stored stats never
   * appear.
   */
  public void openTopLuckGui(Player viewer) {
    List<PlayerRatio> ratios = new ArrayList<>();
    for (Player online : Bukkit.getOnlinePlayers()) {
      int diamond = statManager.getOre(online.getUniqueId(), Material.DIAMOND_ORE)
        + statManager.getOre(online.getUniqueId(), Material.DEEPSLATE_DIAMOND_ORE);
      int stone = statManager.getStone(online.getUniqueId());
      // Rate is diamond ores per 100 stone: 3 diamonds over 400 stone gives 0.75, shown as
      // "0.75%". No stone gives 0.0 and avoids dividing by zero.
      double percent = stone <= 0 ? 0.0 : (diamond * 100.0 / stone);
      ratios.add(new PlayerRatio(online.getUniqueId(), online.getName(), percent));
    }
    // Highest rate first; the 54-slot chest below then holds at most the top 54 players.
    ratios.sort(Comparator.comparingDouble(PlayerRatio::percent).reversed());

    Inventory inventory = Bukkit.createInventory(null, 54, TOP_GUI_TITLE);
    int slot = 0;
    for (PlayerRatio ratio : ratios) {
      if (slot >= inventory.getSize()) break;
      ItemStack head = new ItemStack(Material.PLAYER_HEAD);
      SkullMeta meta = (SkullMeta) head.getItemMeta();
      if (meta != null) {
        // The owning player set here is what the click handler reads back to find which player was
        // clicked.
        meta.setOwningPlayer(Bukkit.getOfflinePlayer(ratio.uuid()));
        meta.setDisplayName(ChatColor.AQUA + ratio.name());
        // Locale.US keeps a dot as the decimal separator whatever the server locale.
        meta.setLore(List.of(
                ChatColor.YELLOW + "Diamond rate: " + ChatColor.GREEN + String.format(Locale.US, "%.2f%%", ratio.percent()),
                ChatColor.GRAY + "Clique pour voir les details"
        ));
        head.setItemMeta(meta);
      }
      inventory.setItem(slot++, head);
    }
    viewer.openInventory(inventory);
  }

  /**
   * Works from the UUID alone, so it also shows stored stats for a player who has since gone
   * offline.
   */
  private void openPlayerDetailGui(Player viewer, UUID targetUuid) {
    OfflinePlayer target = Bukkit.getOfflinePlayer(targetUuid);
    // An offline player the server has never known may have no name, so the UUID string is shown
    // instead.
    String targetName = target.getName() == null ? targetUuid.toString() : target.getName();
    // Must be recorded before the GUI opens; a later detail view by the same viewer overwrites it.
    openDetailTargets.put(viewer.getUniqueId(), targetUuid);

    Inventory inventory = Bukkit.createInventory(null, 27, DETAIL_GUI_TITLE);

    int diamond = statManager.getOre(targetUuid, Material.DIAMOND_ORE)
      + statManager.getOre(targetUuid, Material.DEEPSLATE_DIAMOND_ORE);
    int stone = statManager.getStone(targetUuid);
    int totalOres = statManager.getTotalOres(targetUuid);
    double percent = stone <= 0 ? 0.0 : (diamond * 100.0 / stone);
    ItemStack head = new ItemStack(Material.PLAYER_HEAD);
    SkullMeta headMeta = (SkullMeta) head.getItemMeta();
    if (headMeta != null) {
      headMeta.setOwningPlayer(target);
      headMeta.setDisplayName(ChatColor.AQUA + targetName);

      List<String> lore = new ArrayList<>();
      lore.add(ChatColor.YELLOW + "Diamond rate: " + ChatColor.GREEN + String.format(Locale.US, "%.2f%%", percent));
      lore.add(ChatColor.YELLOW + "Total ores: " + ChatColor.WHITE + totalOres);
      lore.add(ChatColor.YELLOW + "Stone: " + ChatColor.WHITE + stone);
      lore.add(ChatColor.YELLOW + "Luck: " + ChatColor.WHITE + String.format(Locale.US, "%.2f", luckManager.getLuck(targetUuid)));
      // One grey lore line per ore material, in the order the stats file lists them.
      Map<String, Integer> breakdown = statManager.getOreBreakdown(targetUuid);
      for (Map.Entry<String, Integer> entry : breakdown.entrySet()) {
        lore.add(ChatColor.GRAY + entry.getKey() + ": " + entry.getValue());
      }
      headMeta.setLore(lore);
      head.setItemMeta(headMeta);
    }
    // Slot 13 is the centre of the 27-slot chest and slot 22 sits directly below it.
    inventory.setItem(13, head);

    ItemStack tp = new ItemStack(Material.ENDER_PEARL);
    ItemMeta tpMeta = tp.getItemMeta();
    if (tpMeta != null) {
      tpMeta.setDisplayName(ChatColor.LIGHT_PURPLE + "Teleport");
      tpMeta.setLore(List.of(
              ChatColor.GRAY + "Clique pour te teleporter",
              ChatColor.GRAY + "Permission: neoantixray.topluck.tp"
      ));
      tp.setItemMeta(tpMeta);
    }
    inventory.setItem(22, tp);

    viewer.openInventory(inventory);
  }

  @EventHandler
  public void onInventoryClick(InventoryClickEvent event) {
    // Non-player clickers and clicks outside any inventory are ignored.
    if (!(event.getWhoClicked() instanceof Player viewer)) return;
    if (event.getClickedInventory() == null) return;

    // The GUIs are told apart only by their titles; any other inventory with the same title is
    // handled as a plugin GUI too.
    String title = event.getView().getTitle();
    if (TOP_GUI_TITLE.equals(title)) {
      // Cancelling stops items being taken from or put into the GUI, including clicks in the
      // viewer's own inventory while it is open.
      event.setCancelled(true);
      ItemStack current = event.getCurrentItem();
      if (current == null || current.getType() != Material.PLAYER_HEAD) return;
      SkullMeta meta = (SkullMeta) current.getItemMeta();
      // A head with no owning player cannot be mapped to a UUID, so the click does nothing.
      if (meta == null || meta.getOwningPlayer() == null) return;
      UUID targetUuid = meta.getOwningPlayer().getUniqueId();
      openPlayerDetailGui(viewer, targetUuid);
      return;
    }

    if (DETAIL_GUI_TITLE.equals(title)) {
      event.setCancelled(true);
      ItemStack current = event.getCurrentItem();
      if (current == null || current.getType() != Material.ENDER_PEARL) return;

      // No recorded target means this viewer's detail view was not opened by this plugin instance,
      // so nothing happens.
      UUID targetUuid = openDetailTargets.get(viewer.getUniqueId());
      if (targetUuid == null) return;
      if (!viewer.hasPermission("neoantixray.topluck.tp")) {
        viewer.sendMessage(ChatColor.RED + "Tu n'as pas la permission neoantixray.topluck.tp");
        return;
      }

      // Bukkit.getPlayer returns null for offline players, so the second check covers a target who
      // left after the view opened.
      Player target = Bukkit.getPlayer(targetUuid);
      if (target == null || !target.isOnline()) {
        viewer.sendMessage(ChatColor.RED + "Ce joueur n'est plus en ligne.");
        return;
      }
      viewer.teleport(target.getLocation());
      viewer.sendMessage(ChatColor.GREEN + "Teleportation vers " + target.getName());
    }
  }

  /**
   * One ranking row: the player's UUID, name and diamond-per-stone percentage.
   */
  private record PlayerRatio(UUID uuid, String name, double percent) {}
}
