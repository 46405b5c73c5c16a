/*
 * Builds the chest-style admin menus for the anti-xray plugin (main hub, admin tools, pardon
 * anvil, personal X-Ray view, TopLuck ranking, player profile, alert history, command help and
 * version list) and handles every click on them. Each open method creates a fresh GuiHolder,
 * builds the inventory with that holder, draws a border with frame, then places buttons and opens
 * it. Data slots also record their payload in the holder's maps: a player id, a history entry or a
 * version string. onClick recognises these inventories by their holder, cancels the click and
 * dispatches on the holder's screen key and the raw slot. Most actions finish by reopening a menu,
 * so statuses and lists are rebuilt from current config and stats.
 */
package fr.valrirex.neoantixray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public final class GuiManager implements Listener {

    /**
     * The 21 inner slots of a six-row chest: columns 1 to 7 of rows 1 to 3, inside the frame
     * border. The array length is the page size, so page 2 starts at entry 42.
     */
    private static final int[] TOPLUCK_SLOTS = {10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34};
    /**
     * Same 21-slot inner grid, used for alert history paging.
     */
    private static final int[] HISTORY_SLOTS = {10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34};

    /**
     * Same 21-slot inner grid. The version list is capped at this many entries and has no paging.
     */
    private static final int[] VERSION_SLOTS = {10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34};
    private final NeoAntiXrayPlugin plugin;
    private final StatManager stats;
    private final HistoryManager history;

    /**
     * Keeps the plugin, stats and history services used to build menus and carry out button
     * actions.
     */
    public GuiManager(NeoAntiXrayPlugin plugin, StatManager stats, HistoryManager history) {
        this.plugin = plugin;
        this.stats = stats;
        this.history = history;
    }

    public void openMain(Player player) {
        GuiHolder holder = new GuiHolder("main", "", 0, null);
        // 45 slots is five rows, so frame borders rows 0 and 4 and columns 0 and 8.
        Inventory inv = Bukkit.createInventory(holder, 45, Util.colorize("&8&lNeoAntiXray &7v4.5"));
        // The holder must exist before the inventory is created, so its inventory reference is
        // only set here. Until then getInventory returns null.
        holder.inv = inv;
        // The frame must be drawn before the buttons. Slots 4 and 27 lie on the border and are
        // overwritten by the items placed next.
        frame(inv, Material.BLACK_STAINED_GLASS_PANE);

        // Slots 11, 13, 15, 27, 29, 31 and 33 placed here must match the slot numbers tested in
        // the "main" branch of onClick.
        inv.setItem(4, Util.item(Material.NETHER_STAR, "&b&lNeoAntiXray Control Center",
                "&7Paper 26.2",
                "&7Clean admin hub",
                "&8Version: 4.5"));

        inv.setItem(11, Util.item(Material.DIAMOND_PICKAXE, "&b&lTopLuck",
                "&7Rank players by suspicion score",
                "&7Online / Offline / All",
                "&eClick to open"));

        inv.setItem(13, Util.item(Material.ENCHANTED_BOOK, "&e&lAlert History",
                "&7Newest alerts first",
                "&7Click alert entries to teleport"));

        inv.setItem(15, Util.item(Material.SPYGLASS, "&d&lAdmin Tools",
                "&7AutoMod, AutoKick, AutoBan",
                "&7Reset and moderation tools"));

        inv.setItem(27, Util.item(Material.AMETHYST_SHARD, "&d&lClient X-Ray",
                "&7Runs: &f/xray",
                "&7Barrier vision only for you",
                "&eClick to open"));

        inv.setItem(29, Util.item(Material.REDSTONE_TORCH, "&c&lCheck Update",
                "&7Runs: &f/nax update gui",
                "&7Shows all Modrinth versions"));

        inv.setItem(31, Util.item(Material.PAPER, "&f&lHelp",
                "&7Runs: &f/nax help gui",
                "&7Shows all plugin commands"));

        inv.setItem(33, Util.item(Material.REPEATER, "&a&lReload",
                "&7Reload config and messages"));

        Util.open(player, inv);
    }

    /**
     * Reopened after every toggle or reset, so each toggle button shows the value read from config
     * at that moment.
     */
    public void openAdminTools(Player player) {
        GuiHolder holder = new GuiHolder("admintools", "", 0, null);
        Inventory inv = Bukkit.createInventory(holder, 45, Util.colorize("&8&lNeoAntiXray Tools"));
        holder.inv = inv;
        frame(inv, Material.PURPLE_STAINED_GLASS_PANE);
        inv.setItem(4, Util.item(Material.COMMAND_BLOCK, "&d&lAdmin Tools", "&7Manage automatic moderation", "&7All changes are saved in config.yml"));
        // Each toggle's label and colour come from the config key "modes.<name>". Slots 11, 13 and
        // 15 map to the same mode names in onClick.
        inv.setItem(11, toggleItem("automod", Material.COMPASS, "&7Global suspicion engine"));
        inv.setItem(13, toggleItem("autokick", Material.TNT, "&7Kick suspicious players after thresholds"));
        inv.setItem(15, toggleItem("autoban", Material.BARRIER, "&7Progressive ban: 1d / 7d / 30d / permanent"));
        inv.setItem(27, Util.item(Material.AMETHYST_SHARD, "&d&lClient X-Ray", "&7Open personal X-Ray controls", "&7Command: &f/xray <on|off|status>"));
        inv.setItem(29, Util.item(Material.RED_DYE, "&c&lReset All Stats", "&7Runs a global stats reset", "&cUse carefully"));
        inv.setItem(31, Util.item(Material.ANVIL, "&6&lPardon Player", "&7Open an anvil input", "&7Type the player name", "&eClick to open"));
        inv.setItem(33, Util.item(Material.ARROW, "&eBack", "&7Return to main menu"));
        Util.open(player, inv);
    }

    /**
     * Opens an anvil whose result slot 2 is read by onClick as the typed player name. It falls
     * back to a chat hint if the anvil cannot be created.
     */
    public void openPardonAnvil(Player player) {
        GuiHolder holder = new GuiHolder("pardon_anvil", "", 0, null);
        Inventory inv = null;
        try {
            // The inventory type enum and the createInventory overload are looked up by
            // reflection. Any failure, including a missing method, falls into the catch below.
            Class<?> typeClass = Class.forName("org.bukkit.event.inventory.InventoryType");
            Object anvil = Enum.valueOf(typeClass.asSubclass(Enum.class), "ANVIL");
            // Calls Bukkit.createInventory(holder, ANVIL, title) statically, so the holder still
            // identifies this screen in onClick.
            inv = (Inventory) Bukkit.class
                    .getMethod("createInventory", InventoryHolder.class, typeClass, String.class)
                    .invoke(null, holder, anvil, Util.colorize("&8Pardon Player"));
        } catch (Throwable ignored) {
            // Any Throwable, not only reflection exceptions, ends here. The player gets the
            // equivalent command instead and no inventory is opened.
            player.sendMessage(Util.colorize("&c[NeoAntiXray] Your server did not allow opening the anvil GUI. Use &f/nax pardon <player>&c."));
            return;
        }
        holder.inv = inv;
        // The placeholder paper in input slot 0 is named "PlayerName". onClick rejects a result
        // that still carries this name.
        inv.setItem(0, Util.item(Material.PAPER, "PlayerName", "&7Rename this paper to the player name", "&7Then take the result paper"));
        Util.open(player, inv);
    }

    /**
     * Builds one toggle button from the boolean at "modes.<mode>", which defaults to false when
     * absent. For example, "autokick" set to true gives a green "AUTOKICK" labelled ON.
     */
    private ItemStack toggleItem(String mode, Material material, String desc) {
        boolean on = plugin.getConfig().getBoolean("modes." + mode, false);
        // Locale.US keeps the upper-casing independent of the server's default locale.
        return Util.item(material, (on ? "&a&l" : "&c&l") + mode.toUpperCase(Locale.US),
                desc,
                "&7Status: " + (on ? "&aON" : "&cOFF"),
                "&eClick to toggle");
    }

    /**
     * Fills every border slot with the same pane: the first and last row, plus column 0 and column
     * 8 of every row.
     */
    private void frame(Inventory inv, Material material) {
        ItemStack pane = Util.item(material, " ");
        // Assumes the size is a multiple of 9. For 27 slots the last row is 27 / 9 - 1 = 2, so
        // slots 18 to 26 are border.
        int size = inv.getSize();
        for (int i = 0; i < size; i++) {
            // Slot 22 gives row 2 and column 4.
            int row = i / 9;
            int col = i % 9;
            if (row == 0 || row == (size / 9) - 1 || col == 0 || col == 8) inv.setItem(i, pane);
        }
    }

    /**
     * Shows the caller's own X-Ray state. The Enable and Disable buttons reopen this menu so the
     * status is re-read.
     */
    public void openSelfXRayGui(Player player) {
        GuiHolder holder = new GuiHolder("self_xray", "", 0, null);
        Inventory inv = Bukkit.createInventory(holder, 27, Util.colorize("&8&lClient X-Ray"));
        holder.inv = inv;
        frame(inv, Material.MAGENTA_STAINED_GLASS_PANE);
        // The state is read once at build time. Both the header lore and the centre indicator use
        // this value.
        boolean enabled = plugin.xrayManager().isSelfXray(player.getUniqueId());
        inv.setItem(4, Util.item(Material.AMETHYST_SHARD, "&d&lClient X-Ray View",
                "&7Client-side barrier view for admins.",
                "&7Command: &f/xray <on|off|status>",
                "&7Status: " + (enabled ? "&aON" : "&cOFF")));
        inv.setItem(11, Util.item(Material.LIME_DYE, "&aEnable", "&7Runs: &f/xray on"));
        inv.setItem(13, Util.item(enabled ? Material.LIME_STAINED_GLASS_PANE : Material.RED_STAINED_GLASS_PANE,
                enabled ? "&aCurrently Enabled" : "&cCurrently Disabled",
                "&7Use the buttons to change your personal mode."));
        inv.setItem(15, Util.item(Material.RED_DYE, "&cDisable", "&7Runs: &f/xray off"));
        // Slot 22 is in the bottom border row of this three-row menu and replaces the frame pane
        // there.
        inv.setItem(22, Util.item(Material.ARROW, "&eBack", "&7Return to main menu"));
        Util.open(player, inv);
    }

    /**
     * Ranks players by suspicion score, 21 per page, in one of three modes that slot 49 cycles
     * through.
     */
    public void openTopLuck(Player player, String mode, int page) {
        // A null or empty mode falls back to online. An unknown mode is kept but collectScores
        // returns no one for it.
        if (mode == null || mode.length() == 0) mode = "online";
        // Negative pages are clamped to 0, so start below is never negative.
        page = Math.max(0, page);
        // The mode is stored lower-cased so onClick and nextMode see one form. The title shows it
        // upper-cased.
        GuiHolder holder = new GuiHolder("topluck", mode.toLowerCase(Locale.US), page, null);
        Inventory inv = Bukkit.createInventory(holder, 54, Util.colorize("&8&lTopLuck &7" + mode.toUpperCase(Locale.US)));
        holder.inv = inv;
        frame(inv, Material.GRAY_STAINED_GLASS_PANE);

        // The scores are rebuilt on every open, so each page turn recomputes the suspicion score
        // for every candidate.
        List<PlayerScore> list = collectScores(mode);
        // Sorts descending by risk, highest first. Equal risks keep the order from collectScores,
        // because Collections.sort is stable.
        Collections.sort(list, new Comparator<PlayerScore>() {
            @Override public int compare(PlayerScore a, PlayerScore b) {
                return Double.compare(b.risk, a.risk);
            }
        });

        // Index of the first entry on this page. Page 1 starts at 21, so its first head is ranked
        // #22.
        int start = page * TOPLUCK_SLOTS.length;
        for (int i = 0; i < TOPLUCK_SLOTS.length; i++) {
            int index = start + i;
            // The last page may be partly filled. Unused inner slots stay empty and hold no
            // mapping.
            if (index >= list.size()) break;
            PlayerScore data = list.get(index);
            int slot = TOPLUCK_SLOTS[i];
            // Records which player this slot shows, so a click opens that player's profile. The
            // holder is new on every open, so old pages never leak in.
            holder.slotUuids.put(slot, data.uuid);
            // The rank number is the overall index plus one, not the slot position.
            inv.setItem(slot, Util.playerHead(data.uuid, data.name,
                    riskColor(data.risk) + "#" + (index + 1) + " " + data.name,
                    "&eRisk score: &c" + fmt(data.risk),
                    "&eDiamond rate: &a" + fmt(data.percent) + "%",
                    "&eStone mined: &f" + data.stone,
                    "&eTotal ores: &f" + data.totalOres,
                    "&7Click for detailed profile"));
        }

        // The arrow label shows the one-based page it leads to. From page index 1 it reads "Page
        // 1".
        if (page > 0) inv.setItem(45, Util.item(Material.ARROW, "&ePrevious Page", "&7Page " + page));
        inv.setItem(49, Util.item(modeIcon(mode), "&bSwitch to " + nextMode(mode),
                "&7Current: &f" + mode,
                "&7Online -> Offline -> All"));
        // The next arrow appears only when entries remain beyond this page. With 50 players, page
        // 1 covers indexes 21 to 41, and 42 < 50 shows it.
        if (start + TOPLUCK_SLOTS.length < list.size()) inv.setItem(53, Util.item(Material.SPECTRAL_ARROW, "&eNext Page", "&7Page " + (page + 2)));
        inv.setItem(47, Util.item(Material.BOOK, "&eHistory", "&7Open alert history"));
        inv.setItem(51, Util.item(Material.NETHER_STAR, "&bMain Menu", "&7Back to control center"));
        Util.open(player, inv);
    }

    /**
     * Icon for the mode-switch button: lime for online, red for offline, nether star for all or
     * anything else.
     */
    private Material modeIcon(String mode) {
        if ("online".equalsIgnoreCase(mode)) return Material.LIME_STAINED_GLASS_PANE;
        if ("offline".equalsIgnoreCase(mode)) return Material.RED_STAINED_GLASS_PANE;
        return Material.NETHER_STAR;
    }

    private Material iconForRisk(double risk) {
        if (risk >= 95) return Material.BARRIER;
        if (risk >= 70) return Material.TNT;
        if (risk >= 45) return Material.REDSTONE_TORCH;
        if (risk >= 25) return Material.GOLD_INGOT;
        return Material.EMERALD;
    }

    /**
     * Colour code for a risk score, with thresholds at 95, 70, 45 and 25. A score of 50 gets gold
     * bold, and 24.9 gets green bold.
     */
    private String riskColor(double risk) {
        if (risk >= 95) return "&4&l";
        if (risk >= 70) return "&c&l";
        if (risk >= 45) return "&6&l";
        if (risk >= 25) return "&e&l";
        return "&a&l";
    }

    /**
     * Gathers candidates by mode and computes each one's statistics. Online mode uses only
     * connected players, offline uses known players who are not online, and all uses both.
     */
    private List<PlayerScore> collectScores(String mode) {
        // Keyed by UUID, so a player who is both online and known appears only once. Insertion
        // order is kept and later becomes the tie order when sorting.
        Map<UUID, String> candidates = new LinkedHashMap<UUID, String>();
        if ("online".equalsIgnoreCase(mode) || "all".equalsIgnoreCase(mode)) {
            for (Player p : Bukkit.getOnlinePlayers()) candidates.put(p.getUniqueId(), p.getName());
        }
        // In all mode, known players who are online replace the name stored from the online list
        // with the stats name. Their original position is kept.
        if ("offline".equalsIgnoreCase(mode) || "all".equalsIgnoreCase(mode)) {
            Set<UUID> online = new HashSet<UUID>();
            for (Player p : Bukkit.getOnlinePlayers()) online.add(p.getUniqueId());
            // Offline candidates come only from players that StatManager reports as known.
            Collection<UUID> known = stats.getKnownPlayers();
            for (UUID uuid : known) {
                // The online exclusion applies only in offline mode. All mode keeps online players
                // here too.
                if ("offline".equalsIgnoreCase(mode) && online.contains(uuid)) continue;
                candidates.put(uuid, stats.getName(uuid));
            }
        }

        List<PlayerScore> list = new ArrayList<PlayerScore>();
        for (Map.Entry<UUID, String> entry : candidates.entrySet()) {
            UUID uuid = entry.getKey();
            int stoneCount = stats.getStone(uuid);
            int diamonds = stats.getDiamonds(uuid);
            int total = stats.getTotalOres(uuid);
            // Diamonds per 100 stone mined. For example, 3 diamonds over 600 stone gives 0.5. Zero
            // or negative stone gives 0.0 instead of dividing by zero.
            double percent = stoneCount <= 0 ? 0.0 : (diamonds * 100.0D / stoneCount);
            // The risk comes from the plugin's suspicion calculation, not from the percent above.
            // It drives both the sort and the colour.
            double risk = plugin.calculateSuspicion(uuid);
            list.add(new PlayerScore(uuid, entry.getValue(), percent, risk, stoneCount, total));
        }
        return list;
    }

    /**
     * Cycles online to offline to all and back to online. Any unrecognised mode also goes to
     * online.
     */
    private String nextMode(String mode) {
        if ("online".equalsIgnoreCase(mode)) return "offline";
        if ("offline".equalsIgnoreCase(mode)) return "all";
        return "online";
    }

    /**
     * Shows one player's profile. The holder stores the player's UUID as target, and the teleport,
     * reset and pardon buttons act on it.
     */
    public void openDetails(Player player, UUID uuid) {
        String name = stats.getName(uuid);
        GuiHolder holder = new GuiHolder("details", "", 0, uuid);
        Inventory inv = Bukkit.createInventory(holder, 45, Util.colorize("&8&lPlayer Profile"));
        holder.inv = inv;
        frame(inv, Material.BLACK_STAINED_GLASS_PANE);

        int stone = stats.getStone(uuid);
        int diamonds = stats.getDiamonds(uuid);
        int total = stats.getTotalOres(uuid);
        // Uses the same rate formula as collectScores, with the same zero-stone guard.
        double percent = stone <= 0 ? 0.0 : (diamonds * 100.0D / stone);
        double risk = plugin.calculateSuspicion(uuid);

        // The head in top-border slot 4 replaces the frame pane and carries the same figures shown
        // in the TopLuck list.
        inv.setItem(4, Util.playerHead(uuid, name, riskColor(risk) + name,
                "&eRisk score: &c" + fmt(risk),
                "&eDiamond rate: &a" + fmt(percent) + "%",
                "&eStone mined: &f" + stone,
                "&eTotal ores: &f" + total));

        placeOre(inv, 19, Material.DIAMOND, "Diamonds", diamonds);
        placeOre(inv, 20, Material.NETHERITE_SCRAP, "Ancient Debris", stats.getAncientDebris(uuid));
        // Each ore count adds the normal and deepslate variants, looked up by block name in
        // StatManager.
        placeOre(inv, 21, Material.EMERALD, "Emeralds", stats.getOre(uuid, "EMERALD_ORE") + stats.getOre(uuid, "DEEPSLATE_EMERALD_ORE"));
        placeOre(inv, 22, Material.GOLD_INGOT, "Gold", stats.getOre(uuid, "GOLD_ORE") + stats.getOre(uuid, "DEEPSLATE_GOLD_ORE"));
        placeOre(inv, 23, Material.IRON_INGOT, "Iron", stats.getOre(uuid, "IRON_ORE") + stats.getOre(uuid, "DEEPSLATE_IRON_ORE"));
        placeOre(inv, 24, Material.REDSTONE, "Redstone", stats.getOre(uuid, "REDSTONE_ORE") + stats.getOre(uuid, "DEEPSLATE_REDSTONE_ORE"));
        placeOre(inv, 25, Material.LAPIS_LAZULI, "Lapis", stats.getOre(uuid, "LAPIS_ORE") + stats.getOre(uuid, "DEEPSLATE_LAPIS_ORE"));

        // Slots 29, 31, 33 and 40 match the "details" branch of onClick. Slot 40 sits on the
        // bottom border.
        inv.setItem(29, Util.item(Material.ENDER_PEARL, "&dTeleport", "&7Teleport to player if online"));
        inv.setItem(31, Util.item(Material.RED_DYE, "&cReset Stats", "&7Reset this player's statistics"));
        inv.setItem(33, Util.item(Material.BARRIER, "&4Pardon", "&7Remove NeoAntiXray ban"));
        inv.setItem(40, Util.item(Material.ARROW, "&eBack", "&7Back to TopLuck"));
        Util.open(player, inv);
    }

    /**
     * Shows one ore count as a named item in the given slot.
     */
    private void placeOre(Inventory inv, int slot, Material material, String name, int count) {
        inv.setItem(slot, Util.item(material, "&b" + name, "&eMined: &f" + count));
    }

    /**
     * Lists alerts in the order history.recent() returns them, 21 per page, with the same paging
     * rules as TopLuck.
     */
    public void openHistory(Player player, int page) {
        page = Math.max(0, page);
        GuiHolder holder = new GuiHolder("history", "", page, null);
        Inventory inv = Bukkit.createInventory(holder, 54, Util.colorize("&8&lNeoAntiXray History"));
        holder.inv = inv;
        frame(inv, Material.GRAY_STAINED_GLASS_PANE);

        // The list is read fresh on every open, so Refresh and the page arrows always show current
        // history.
        List<HistoryManager.Entry> entries = history.recent();
        int start = page * HISTORY_SLOTS.length;
        for (int i = 0; i < HISTORY_SLOTS.length; i++) {
            int index = start + i;
            if (index >= entries.size()) break;
            HistoryManager.Entry entry = entries.get(index);
            int slot = HISTORY_SLOTS[i];
            // Stores the entry object itself, so a click teleports to the alert that was shown
            // even if history changes afterwards.
            holder.historySlots.put(slot, entry);
            // The icon comes from iconForOre based on the entry's material name. Unknown materials
            // show paper.
            inv.setItem(slot, Util.item(iconForOre(entry.material),
                    "&c#" + entry.id + " &b" + entry.name,
                    "&eOre: &f" + entry.material,
                    "&eVein size: &f" + entry.vein,
                    "&eScore: &c" + fmt(entry.score),
                    "&7Click to teleport to alert location"));
        }

        if (page > 0) inv.setItem(45, Util.item(Material.ARROW, "&ePrevious Page"));
        // Refresh reopens the same page index, as handled in onClick.
        inv.setItem(49, Util.item(Material.COMPASS, "&aRefresh"));
        inv.setItem(51, Util.item(Material.NETHER_STAR, "&bMain Menu"));
        // Shown only when more entries exist beyond this page. The check mirrors the TopLuck
        // next-arrow rule.
        if (start + HISTORY_SLOTS.length < entries.size()) inv.setItem(53, Util.item(Material.SPECTRAL_ARROW, "&eNext Page"));
        Util.open(player, inv);
    }


    /**
     * A read-only reference of commands. Only the Back button in slot 49 reacts to clicks.
     */
    public void openHelpGui(Player player) {
        GuiHolder holder = new GuiHolder("help", "", 0, null);
        Inventory inv = Bukkit.createInventory(holder, 54, Util.colorize("&8&lNeoAntiXray Help"));
        holder.inv = inv;
        frame(inv, Material.BLUE_STAINED_GLASS_PANE);
        inv.setItem(4, Util.item(Material.BOOK, "&b&lCommand Help", "&7Every command requires &fneoantixray.admin"));

        addHelp(inv, 10, Material.NETHER_STAR, "/nax", "Open the main admin GUI");
        addHelp(inv, 11, Material.DIAMOND_PICKAXE, "/topluck", "Open TopLuck directly");
        addHelp(inv, 12, Material.DIAMOND_PICKAXE, "/nax topluck <online|offline|all> [page]", "Open TopLuck with a mode");
        addHelp(inv, 13, Material.ENCHANTED_BOOK, "/nax history [page]", "Open alert history");
        addHelp(inv, 14, Material.COMPASS, "/nax automod <on|off|status>", "Toggle AutoMod");
        addHelp(inv, 15, Material.TNT, "/nax autokick <on|off|status>", "Toggle AutoKick");
        addHelp(inv, 16, Material.BARRIER, "/nax autoban <on|off|status>", "Toggle AutoBan");
        addHelp(inv, 19, Material.RED_DYE, "/nax reset <player|all>", "Reset stats");
        addHelp(inv, 20, Material.ANVIL, "/nax pardon <player>", "Remove NeoAntiXray ban");
        addHelp(inv, 22, Material.AMETHYST_SHARD, "/xray <on|off|status>", "Toggle client-side barrier X-Ray for yourself");
        addHelp(inv, 23, Material.AMETHYST_SHARD, "/nax xray [on|off|status]", "Open or use client-side X-Ray mode");
        addHelp(inv, 25, Material.REDSTONE_TORCH, "/nax update", "Check Modrinth update");
        addHelp(inv, 28, Material.REDSTONE_TORCH, "/nax update gui", "Open version GUI");
        addHelp(inv, 29, Material.REPEATER, "/nax reload", "Reload the plugin config");
        addHelp(inv, 30, Material.PAPER, "/nax help gui", "Open this GUI");
        inv.setItem(49, Util.item(Material.ARROW, "&eBack", "&7Return to main menu"));
        Util.open(player, inv);
    }

    /**
     * Writes one help entry: the command in green as the name and its description as lore.
     */
    private void addHelp(Inventory inv, int slot, Material material, String command, String description) {
        inv.setItem(slot, Util.item(material, "&a" + command, "&7" + description));
    }

    /**
     * Lists known plugin versions newest first, marks the running one and sends a download button
     * when another version is clicked.
     */
    public void openUpdateGui(Player player) {
        GuiHolder holder = new GuiHolder("update", "", 0, null);
        Inventory inv = Bukkit.createInventory(holder, 54, Util.colorize("&8&lNeoAntiXray Versions"));
        holder.inv = inv;
        frame(inv, Material.CYAN_STAINED_GLASS_PANE);
        inv.setItem(4, Util.item(Material.REDSTONE_TORCH, "&b&lModrinth Versions",
                "&7Current: &f" + plugin.getDescriptionVersion(),
                "&7Current version is greyed out"));

        // Fetches the list synchronously, so building this menu waits for the fetch to finish.
        List<String> versions = plugin.updateChecker().fetchVersionsBlocking();
        // Makes sure the running version is in a fetched list so it can be shown greyed out.
        if (!versions.isEmpty() && !versions.contains(plugin.getDescriptionVersion())) versions.add(plugin.getDescriptionVersion());
        // Negates compareVersions to sort descending. For example, 1.10 sorts before 1.9.
        Collections.sort(versions, new Comparator<String>() {
            @Override public int compare(String a, String b) {
                return -compareVersions(a, b);
            }
        });

        // Only the first 21 versions, the newest, get a slot. Older ones are not shown.
        int limit = Math.min(versions.size(), VERSION_SLOTS.length);
        for (int i = 0; i < limit; i++) {
            String version = versions.get(i);
            int slot = VERSION_SLOTS[i];
            // Maps the slot to its version string for the click handler.
            holder.slotVersions.put(slot, version);
            // The current version gets a grey pane. Newer versions get lime and older ones get
            // paper, based on compareVersions against the running version.
            boolean current = version.equalsIgnoreCase(plugin.getDescriptionVersion());
            inv.setItem(slot, Util.item(current ? Material.GRAY_STAINED_GLASS_PANE : (compareVersions(version, plugin.getDescriptionVersion()) > 0 ? Material.LIME_STAINED_GLASS_PANE : Material.PAPER),
                    (current ? "&7&l" : "&a&l") + "NeoAntiXray " + version,
                    current ? "&7This is your current version" : "&7Click to receive the download link",
                    "&bhttps://modrinth.com/plugin/neoantixray"));
        }
        if (versions.size() == 0) inv.setItem(22, Util.item(Material.BARRIER, "&cUnable to fetch versions", "&7Check console or internet access"));
        inv.setItem(49, Util.item(Material.ARROW, "&eBack", "&7Return to main menu"));
        Util.open(player, inv);
    }

    /**
     * Compares dotted version numbers part by part, treating missing parts as 0. For example, 1.2
     * equals 1.2.0, and 1.10 versus 1.9 compares 10 with 9 and returns a positive value.
     */
    private int compareVersions(String left, String right) {
        // A null on either side counts as equal rather than throwing.
        if (left == null || right == null) return 0;
        // Every character other than digits and dots is removed before splitting, so "v2.0" is
        // read as "2.0".
        String[] l = left.replaceAll("[^0-9.]", "").split("\\.");
        String[] r = right.replaceAll("[^0-9.]", "").split("\\.");
        int max = Math.max(l.length, r.length);
        for (int i = 0; i < max; i++) {
            // An empty segment, as between two dots, is treated as 0. Util.parseInt is given 0 as
            // its fallback.
            int lv = i < l.length && l[i].length() > 0 ? Util.parseInt(l[i], 0) : 0;
            int rv = i < r.length && r[i].length() > 0 ? Util.parseInt(r[i], 0) : 0;
            // The first differing part decides the result, and later parts are not examined.
            if (lv != rv) return Integer.compare(lv, rv);
        }
        return 0;
    }

    /**
     * Picks an icon by substring of the ore name, and the first match wins. "DEEPSLATE_GOLD_ORE"
     * gives a gold ingot, and null gives paper.
     */
    private Material iconForOre(String ore) {
        if (ore == null) return Material.PAPER;
        if (ore.contains("DIAMOND")) return Material.DIAMOND;
        if (ore.contains("ANCIENT")) return Material.NETHERITE_SCRAP;
        if (ore.contains("EMERALD")) return Material.EMERALD;
        if (ore.contains("GOLD")) return Material.GOLD_INGOT;
        if (ore.contains("IRON")) return Material.IRON_INGOT;
        if (ore.contains("REDSTONE")) return Material.REDSTONE;
        if (ore.contains("LAPIS")) return Material.LAPIS_LAZULI;
        if (ore.contains("COAL")) return Material.COAL;
        return Material.PAPER;
    }

    /**
     * Single dispatcher for clicks in every menu built here. The holder's screen key picks the
     * branch and the raw slot picks the button.
     */
    @EventHandler
    public void onClick(InventoryClickEvent event) {
        Inventory inv = event.getInventory();
        // Only inventories whose holder is a GuiHolder are handled. All other inventories are left
        // untouched.
        if (inv == null || !(inv.getHolder() instanceof GuiHolder)) return;
        // Cancelled before any permission or slot check, so no item can be taken from or placed
        // into these menus, even by players without the permission.
        event.setCancelled(true);
        // Non-player clickers get the cancellation but no action.
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        // Players without the admin permission have the click cancelled and nothing more happens.
        if (!player.hasPermission(plugin.adminPermission())) return;
        GuiHolder holder = (GuiHolder) inv.getHolder();
        // Raw slots below the menu size are menu slots. Higher raw slots belong to the player's
        // own inventory and match no button number here.
        int slot = event.getRawSlot();
        // A negative raw slot means a click outside the window, which is ignored.
        if (slot < 0) return;

        if ("main".equals(holder.screen)) {
            // These slots mirror the items placed in openMain. Update and Help run as commands
            // under the player's name instead of opening directly.
            if (slot == 11) openTopLuck(player, "online", 0);
            else if (slot == 13) openHistory(player, 0);
            else if (slot == 15) openAdminTools(player);
            else if (slot == 27) openSelfXRayGui(player);
            else if (slot == 29) Bukkit.dispatchCommand(player, "nax update gui");
            else if (slot == 31) Bukkit.dispatchCommand(player, "nax help gui");
            else if (slot == 33) {
                // Reloads the plugin, then reopens the main menu after the message.
                plugin.reloadNeo();
                player.sendMessage(Util.colorize("&a[NeoAntiXray] Configuration reloaded."));
                openMain(player);
            }
            return;
        }

        if ("admintools".equals(holder.screen)) {
            // Each toggle changes the mode through the plugin, then reopens Admin Tools so the
            // button shows the new status.
            if (slot == 11) { plugin.toggleMode("automod"); openAdminTools(player); }
            else if (slot == 13) { plugin.toggleMode("autokick"); openAdminTools(player); }
            else if (slot == 15) { plugin.toggleMode("autoban"); openAdminTools(player); }
            else if (slot == 27) openSelfXRayGui(player);
            else if (slot == 29) { stats.resetAll(); player.sendMessage(Util.colorize("&a[NeoAntiXray] All stats have been reset.")); openAdminTools(player); }
            else if (slot == 31) openPardonAnvil(player);
            else if (slot == 33) openMain(player);
            // Every branch returns, so a click is handled by at most one screen.
            return;
        }

        if ("pardon_anvil".equals(holder.screen)) {
            // Only the anvil's result slot, index 2, is acted on.
            if (slot != 2) return;
            // The name is read from the renamed result item's display name and passed through
            // Util.cleanPlayerName before use.
            String typed = Util.cleanPlayerName(Util.metaName(event.getCurrentItem()));
            // An empty name, or the unchanged placeholder name compared case-insensitively, is
            // rejected with a hint and the anvil stays open.
            if (typed.length() == 0 || typed.equalsIgnoreCase("PlayerName")) {
                player.sendMessage(Util.colorize("&c[NeoAntiXray] Type a valid player name in the anvil."));
                return;
            }
            // The pardon runs through the command, so the command's own handling applies, then
            // Admin Tools is shown again.
            Bukkit.dispatchCommand(player, "nax pardon " + typed);
            openAdminTools(player);
            return;
        }

        if ("topluck".equals(holder.screen)) {
            // Previous page works only from page 1 onwards. Slot 49 switches to the next mode and
            // restarts at page 0, and any other slot found in slotUuids opens that player's
            // profile.
            if (slot == 45 && holder.page > 0) openTopLuck(player, holder.mode, holder.page - 1);
            else if (slot == 49) openTopLuck(player, nextMode(holder.mode), 0);
            else if (slot == 53 && inv.getItem(53).getType() == Material.SPECTRAL_ARROW) openTopLuck(player, holder.mode, holder.page + 1);
            else if (slot == 47) openHistory(player, 0);
            else if (slot == 51) openMain(player);
            else if (holder.slotUuids.containsKey(slot)) openDetails(player, holder.slotUuids.get(slot));
            return;
        }

        // The profile actions all need the stored target, so a holder without one ignores every
        // click.
        if ("details".equals(holder.screen)) {
            if (holder.target == null) return;
            if (slot == 29) {
                // Teleport works only if the target is currently online. Otherwise a message says
                // the player is offline.
                Player target = Bukkit.getPlayer(holder.target);
                if (target != null && target.isOnline()) {
                    player.teleport(target.getLocation());
                    player.sendMessage(Util.colorize("&a[NeoAntiXray] Teleported to &f" + target.getName()));
                } else {
                    player.sendMessage(Util.colorize("&c[NeoAntiXray] Player is offline."));
                }
            } else if (slot == 31) {
                // Clears that player's stats, then returns to the TopLuck list in all mode rather
                // than the mode the profile was opened from.
                stats.reset(holder.target);
                player.sendMessage(Util.colorize("&a[NeoAntiXray] Stats reset."));
                openTopLuck(player, "all", 0);
            } else if (slot == 33) {
                // The pardon does not reopen any menu, so the profile stays open.
                plugin.banManager().pardon(holder.target);
                player.sendMessage(Util.colorize("&a[NeoAntiXray] Ban removed."));
            } else if (slot == 40) openTopLuck(player, "all", 0);
            return;
        }

        if ("history".equals(holder.screen)) {
            // Paging mirrors TopLuck. Slot 49 reopens the same page as a refresh, and a slot found
            // in historySlots teleports to that alert.
            if (slot == 45 && holder.page > 0) openHistory(player, holder.page - 1);
            else if (slot == 49) openHistory(player, holder.page);
            else if (slot == 51) openMain(player);
            else if (slot == 53 && inv.getItem(53).getType() == Material.SPECTRAL_ARROW) openHistory(player, holder.page + 1);
            else if (holder.historySlots.containsKey(slot)) {
                HistoryManager.Entry entry = holder.historySlots.get(slot);
                // An entry without a stored world cannot be teleported to and only produces a
                // message.
                if (entry.world == null) { player.sendMessage(Util.colorize("&c[NeoAntiXray] No location.")); return; }
                // The world is looked up by the value stored on the entry. It must be loaded, or
                // the player gets a message.
                World world = Bukkit.getWorld(entry.world);
                if (world == null) { player.sendMessage(Util.colorize("&c[NeoAntiXray] World not loaded.")); return; }
                // Adding 0.5 to x and z puts the player in the centre of the alert block instead
                // of on its corner.
                player.teleport(new Location(world, entry.x + 0.5D, entry.y, entry.z + 0.5D));
            }
            return;
        }

        if ("self_xray".equals(holder.screen)) {
            // Enable and Disable pass the player's own UUID and name to the X-Ray manager, then
            // reopen this menu so its status reflects the change.
            if (slot == 11) {
                plugin.xrayManager().setSelfXray(player.getUniqueId(), player.getName(), true);
                player.sendMessage(Util.colorize("&8[&bNeoAntiXray&8] &fClient-side X-Ray view is now &aON&7."));
                openSelfXRayGui(player);
            } else if (slot == 15) {
                plugin.xrayManager().setSelfXray(player.getUniqueId(), player.getName(), false);
                player.sendMessage(Util.colorize("&8[&bNeoAntiXray&8] &fClient-side X-Ray view is now &cOFF&7."));
                openSelfXRayGui(player);
            } else if (slot == 22) {
                openMain(player);
            }
            return;
        }

        if ("help".equals(holder.screen)) {
            // Only the Back button is active. The help entries are display only.
            if (slot == 49) openMain(player);
            return;
        }

        if ("update".equals(holder.screen)) {
            // Back returns to the main menu. A version slot either reports that it is the current
            // version or sends the download button for it.
            if (slot == 49) openMain(player);
            else if (holder.slotVersions.containsKey(slot)) {
                String version = holder.slotVersions.get(slot);
                // Same case-insensitive match used when greying out the current version.
                if (version.equalsIgnoreCase(plugin.getDescriptionVersion())) {
                    player.sendMessage(Util.colorize("&7[NeoAntiXray] &f" + version + " &7is your current version."));
                } else {
                    plugin.updateChecker().sendDownloadButton(player, version);
                }
            }
            return;
        }
    }

    /**
     * Formats with two decimals and the US locale, so a dot is always the decimal separator. For
     * example, 7.5 becomes "7.50".
     */
    private String fmt(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * Marks an inventory as one of these menus and carries the state that onClick needs: which
     * screen it is, TopLuck mode, page, profile target, and the data shown in each slot.
     */
    public static final class GuiHolder implements InventoryHolder {
        /**
         * The screen key onClick dispatches on, for example "topluck", "details" or "history".
         */
        final String screen;
        /**
         * Lower-cased TopLuck mode. Other screens pass an empty string.
         */
        final String mode;
        /**
         * Zero-based page index, already clamped to 0 or above by the open methods.
         */
        final int page;
        /**
         * The player whose profile is shown. It is null on every other screen.
         */
        final UUID target;
        /**
         * Not final because the inventory can only be created after the holder exists. Each open
         * method sets it right after creation.
         */
        Inventory inv;
        /**
         * TopLuck slot to player UUID, filled only for slots that show a head.
         */
        final Map<Integer, UUID> slotUuids = new HashMap<Integer, UUID>();
        /**
         * History slot to the alert entry shown there, used for teleporting.
         */
        final Map<Integer, HistoryManager.Entry> historySlots = new HashMap<Integer, HistoryManager.Entry>();
        /**
         * Version-menu slot to the version string shown there.
         */
        final Map<Integer, String> slotVersions = new HashMap<Integer, String>();

        GuiHolder(String screen, String mode, int page, UUID target) {
            this.screen = screen;
            this.mode = mode;
            this.page = page;
            this.target = target;
        }

        /**
         * Returns the inventory set by the open method, or null if read before that assignment.
         */
        @Override public Inventory getInventory() { return inv; }
    }

    /**
     * Snapshot of one player's figures taken in collectScores, so sorting and rendering use the
     * same values.
     */
    private static final class PlayerScore {
        final UUID uuid;
        final String name;
        final double percent;
        final double risk;
        final int stone;
        final int totalOres;

        PlayerScore(UUID uuid, String name, double percent, double risk, int stone, int totalOres) {
            this.uuid = uuid;
            this.name = name;
            this.percent = percent;
            this.risk = risk;
            this.stone = stone;
            this.totalOres = totalOres;
        }
    }
}
