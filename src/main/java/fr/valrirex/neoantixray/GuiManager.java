/*
 * Builds the staff chest menus: a home screen, a tools screen, a paged player ranking, player
 * profiles, a paged discovery history and a yes/no confirmation screen. Each screen is a new Menu
 * whose holder maps raw slots to click callbacks. The click listener cancels every interaction
 * with these inventories, checks the admin permission, and runs the slot's callback one tick later
 * on the viewer's thread. Callbacks usually open another screen and pass a "back" or "here"
 * Runnable, so navigation returns to the right page. Teleports go through one shared StaffTravel
 * instance, whose return point the tools menu offers when hasReturn reports one.
 */
package fr.valrirex.neoantixray;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public final class GuiManager implements Listener {
    /**
     * Entries per page. It equals the length of SLOTS, so a full page fills both inner rows
     * exactly.
     */
    private static final int PAGE_SIZE = 14;
    /**
     * Inner slots of rows 1 and 2 in a nine-column grid. Columns 0 and 8 are skipped because they
     * hold the frame.
     */
    private static final int[] SLOTS = {10,11,12,13,14,15,16,19,20,21,22,23,24,25};
    private final NeoAntiXrayPlugin plugin;
    private final StatManager stats;
    private final HistoryManager history;
    private final StaffTravel travel;
    /**
     * Cache of one pane item per material, with its tooltip hidden, shared by every menu so each
     * pane is built only once.
     */
    private final Map<Material, ItemStack> decor = new EnumMap<>(Material.class);

    GuiManager(NeoAntiXrayPlugin plugin, StatManager stats, HistoryManager history) {
        this.plugin = plugin;
        this.stats = stats;
        this.history = history;
        this.travel = new StaffTravel(plugin);
    }

    /**
     * Inventory holder that lets the listeners recognise their own inventories and look up click
     * callbacks by raw slot.
     */
    private final class Menu implements InventoryHolder {
        final Inventory inventory;
        /**
         * Only slots filled through at() get an entry. Items placed with inventory.setItem
         * directly are decoration and do nothing when clicked.
         */
        final Map<Integer, Consumer<ClickType>> actions = new HashMap<>();
        // Set while a click is scheduled, so only one action runs per tick.
        boolean queued;
        /**
         * Frames the grid with black panes on the outer row and column edges, then accents the
         * corners. With rows = 3 the frame covers slots 0-8, 9, 17 and 18-26.
         */
        Menu(int rows, String title, String label) {
            Component name = Ui.head(title, 0x184C56)
                    .append(Ui.text("  /  ", 0x777777)).append(Ui.head(label, 0x413755));
            inventory = Ui.inventory(this, rows * 9, name);
            for (int i = 0; i < rows * 9; i++) {
                int column = i % 9, row = i / 9;
                if (row == 0 || row == rows - 1 || column == 0 || column == 8)
                    paint(i, Material.BLACK_STAINED_GLASS_PANE);
            }
            // Runs for the first slot of the top and bottom rows. With rows = 4 the bases are 0
            // and 27, so the purple accents land on 8 and 35.
            for (int base : new int[] {0, rows * 9 - 9}) {
                paint(base, Material.CYAN_STAINED_GLASS_PANE);
                paint(base + 1, Material.GRAY_STAINED_GLASS_PANE);
                paint(base + 7, Material.GRAY_STAINED_GLASS_PANE);
                paint(base + 8, Material.PURPLE_STAINED_GLASS_PANE);
            }
        }
        /**
         * The first request for a material builds the item with its tooltip hidden and stores it.
         * Later requests reuse the cached item.
         */
        void paint(int slot, Material material) {
            inventory.setItem(slot, decor.computeIfAbsent(material, value -> {
                ItemStack item = new ItemStack(value);
                Ui.edit(item, BukkitCompat::hideTooltip);
                return item;
            }));
        }
        /**
         * Calling this again on the same slot replaces both the item and its callback.
         */
        void at(int slot, ItemStack item, Consumer<ClickType> action) {
            inventory.setItem(slot, item);
            actions.put(slot, action);
        }
        void back(int slot, Runnable target) {
            at(slot, Ui.item(Material.ARROW, Ui.head("Back", 0x7FCCFF)), type -> target.run());
        }
        void open(Player viewer) {
            viewer.openInventory(inventory);
        }
        @Override public Inventory getInventory() {
            return inventory;
        }
    }
    /**
     * Cancelling every drag keeps items from being dragged into or across a menu.
     */
    @EventHandler public void drag(InventoryDragEvent event) {
        if (event.getInventory().getHolder() instanceof Menu) event.setCancelled(true);
    }
    @EventHandler public void click(InventoryClickEvent event) {
        Inventory top = event.getInventory();
        if (!(top.getHolder() instanceof Menu menu)) return;
        // The click is cancelled before the permission check, so even viewers without permission
        // cannot move items.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player viewer) || !viewer.hasPermission(plugin.adminPermission())) return;
        ClickType click = event.getClick();
        // Only plain left and right clicks count. Shift clicks, number keys and drops are ignored.
        if (click != ClickType.LEFT && click != ClickType.RIGHT) return;
        // Raw slots past the menu's size belong to the viewer's own inventory, so they find no
        // action.
        Consumer<ClickType> action = menu.actions.get(event.getRawSlot());
        if (action == null || menu.queued) return;
        // Further clicks are dropped until the scheduled task runs, so a burst of clicks triggers
        // one action.
        menu.queued = true;
        // The one-tick delay runs the action on the viewer's thread. It then rechecks that the
        // viewer is online, still has permission and still has this exact menu open, because the
        // viewer may have closed it or moved on.
        Threads.player(plugin, viewer, 1L, () -> {
            // The flag is cleared before the checks, so the menu accepts clicks again even when a
            // check fails.
            menu.queued = false;
            if (!viewer.isOnline() || !viewer.hasPermission(plugin.adminPermission())
                    || BukkitCompat.top(viewer).getHolder() != menu) return;
            viewer.playSound(viewer.getLocation(), "ui.button.click", 0.26f, 1.35f);
            action.accept(click);
        });
    }

    public void openMain(Player viewer) {
        Menu menu = new Menu(3, "NeoAntiXray", "home");
        // Repaints slots 0, 2, 4, 6 and 8 of the top row (base 0) and bottom row (base 18) of the
        // three-row home menu, alternating colours over the default frame.
        for (int base : new int[] {0, 18}) {
            menu.paint(base, Material.BLACK_STAINED_GLASS_PANE);
            menu.paint(base + 2, Material.CYAN_STAINED_GLASS_PANE);
            menu.paint(base + 4, Material.PURPLE_STAINED_GLASS_PANE);
            menu.paint(base + 6, Material.ORANGE_STAINED_GLASS_PANE);
            menu.paint(base + 8, Material.BLACK_STAINED_GLASS_PANE);
        }
        boolean vision = plugin.xrayManager().isSelfXray(viewer.getUniqueId());
        // The online count includes only players the viewer can see, matching the online list that
        // a left click opens.
        menu.at(11, Ui.item(Material.DIAMOND_PICKAXE,
                Ui.head("Players", 0x65E6D0), Ui.pair("Online", Bukkit.getOnlinePlayers().stream()
                .filter(viewer::canSee).count()),
                Ui.line("Mining scores and profiles"), Component.empty(),
                Ui.hint("Left click  ·  Online players"), Ui.hint("Right click  ·  All players")),
                type -> openTopLuck(viewer, type.isRightClick() ? "all" : "online", 0));
        menu.at(13, Ui.item(Material.ENCHANTED_BOOK,
                Ui.head("History", 0xC6A7FF), Ui.pair("My alerts", plugin.alerts().get(viewer.getUniqueId()).label),
                Ui.line("Recent finds and reasons"), Component.empty(),
                Ui.hint("Left click  ·  View history"), Ui.hint("Right click  ·  Filter alerts")),
                type -> {
                    // After cycling the filter, the home menu is reopened so the "My alerts" line
                    // shows the new choice.
                    if (type.isRightClick()) {
                        cycleAlerts(viewer);
                        openMain(viewer);
                    } else {
                        openHistory(viewer, 0);
                    }
                });
        menu.at(15, Ui.item(BukkitCompat.material("SPYGLASS", Material.COMPASS), Ui.head("Tools", 0xFFD389),
                Ui.line("X-Ray  ").append(Ui.state(vision)), Ui.line("Moderation and preferences"),
                Component.empty(), Ui.hint("Left click  ·  Open tools"),
                Ui.hint("Right click  ·  " + (vision ? "Disable" : "Enable") + " X-Ray")), type -> {
            if (type.isRightClick()) {
                toggleVision(viewer);
                viewer.closeInventory();
            } else {
                openTools(viewer);
            }
        });
        menu.open(viewer);
    }
    /**
     * Moves to the next alert choice after the current one, stores it, and reports the new label
     * to the viewer.
     */
    private void cycleAlerts(Player viewer) {
        AlertPreferences.Choice choice = plugin.alerts().get(viewer.getUniqueId()).next();
        plugin.alerts().set(viewer.getUniqueId(), choice);
        Ui.feedback(viewer, Ui.pair("My alerts", choice.label));
    }
    /**
     * Reads the current self X-Ray state and writes its inverse.
     */
    private void toggleVision(Player viewer) {
        boolean next = !plugin.xrayManager().isSelfXray(viewer.getUniqueId());
        plugin.xrayManager().setSelfXray(viewer.getUniqueId(), viewer.getName(), next);
        Ui.feedback(viewer, Ui.line("X-Ray  ").append(Ui.state(next)));
    }
    void openTools(Player viewer) {
        Menu menu = new Menu(3, "NeoAntiXray", "tools");
        boolean vision = plugin.xrayManager().isSelfXray(viewer.getUniqueId());
        menu.at(10, Ui.item(BukkitCompat.material("AMETHYST_SHARD", Material.ENDER_EYE),
                Ui.head("X-Ray", 0xC6A7FF), Ui.state(vision), Ui.hint("Toggle my X-Ray")),
                type -> { toggleVision(viewer); viewer.closeInventory(); });
        menu.at(11, Ui.item(Material.BELL, Ui.head("My alerts", 0xFFD389),
                Ui.line(plugin.alerts().get(viewer.getUniqueId()).label), Ui.hint("Change filter")),
                type -> { cycleAlerts(viewer); openTools(viewer); });
        menu.at(12, Ui.item(Material.REPEATER, Ui.head("Settings", 0x65E6D0),
                Ui.hint("Left click  ·  Reload config"), Ui.hint("Right click  ·  Check version")), type -> {
            // After a reload, the permission is checked again before the tools menu is reopened.
            // Otherwise the menu is closed.
            if (type.isRightClick()) { viewer.closeInventory(); plugin.updateChecker().checkFor(viewer); }
            else { plugin.reloadFrom(viewer); if (viewer.hasPermission(plugin.adminPermission())) openTools(viewer); else viewer.closeInventory(); }
        });
        mode(menu, viewer, 14, "automod", "AutoMod", Material.COMPARATOR, "Warnings and automatic actions");
        mode(menu, viewer, 15, "autokick", "AutoKick", Material.IRON_BOOTS, "Kick automatically");
        mode(menu, viewer, 16, "autoban", "AutoBan", Material.BARRIER, "Progressive bans");
        menu.back(22, () -> openMain(viewer));
        // The Return button appears only while travel reports a stored return point for this
        // viewer.
        if (travel.hasReturn(viewer)) menu.at(20, Ui.item(Material.ENDER_PEARL, Ui.head("Return", 0x7FCCFF),
                Ui.line("Return to your starting point")), type -> travel.back(viewer));
        menu.at(24, Ui.item(Material.PAPER, Ui.head("Help", 0x7FCCFF), Ui.hint("Show commands")), type -> {
            viewer.closeInventory();
            plugin.sendHelp(viewer);
        });
        menu.open(viewer);
    }
    /**
     * Each mode reads "modes.<key>" from the config, defaulting to false. The icon, its colour and
     * its highlight all follow that value.
     */
    private void mode(Menu menu, Player viewer, int slot, String key, String name, Material icon, String detail) {
        boolean enabled = plugin.getConfig().getBoolean("modes." + key, false);
        ItemStack item = Ui.item(icon, Ui.head(name, enabled ? 0x65E6D0 : 0xA7B3C5),
                Ui.state(enabled), Ui.line(detail), Ui.hint(enabled ? "Disable" : "Enable"));
        Ui.edit(item, meta -> BukkitCompat.highlight(meta, enabled));
        // Every path ends by reopening the tools menu, which rereads the config so the button
        // shows the new state. Only enabling autokick or autoban goes through the confirmation
        // screen.
        menu.at(slot, item, type -> {
            // Enabling a punishing mode asks for confirmation first.
            if (!enabled && !key.equals("automod")) confirm(viewer, "Enable", detail,
                    () -> { plugin.changeMode(viewer, key, true); openTools(viewer); }, () -> openTools(viewer));
            else { plugin.changeMode(viewer, key, !enabled); openTools(viewer); }
        });
    }
    /**
     * Clamps a page to [0, last page]. For size 30: (30 - 1) / 14 = 2, so a request for 5 gives 2.
     * For size 0 the upper bound is 0, so page 0 is still valid.
     */
    static int pageIndex(int requested, int size) {
        return Util.clamp(requested, 0, Math.max(0, size - 1) / PAGE_SIZE);
    }
    /**
     * Slots 27 and 35 are the bottom corners of a four-row menu. Next appears only when entries
     * remain after this page: for page 1 and size 30, 2 * 14 = 28 < 30, so it shows.
     */
    private void navigation(Menu menu, int page, int size, Runnable back, Runnable previous, Runnable next) {
        if (page > 0) menu.at(27, Ui.item(Material.ARROW, Ui.head("Previous", 0x7FCCFF)), type -> previous.run());
        if ((page + 1) * PAGE_SIZE < size) menu.at(35, Ui.item(Material.SPECTRAL_ARROW, Ui.head("Next", 0x7FCCFF)), type -> next.run());
        menu.back(31, back);
    }

    public void openTopLuck(Player viewer, String rawMode, int requested) {
        // Any mode other than "all" or "offline" becomes "online".
        String mode = switch (rawMode) { case "all", "offline" -> rawMode; default -> "online"; };
        Map<UUID, String> roster = new HashMap<>();
        // In the "all" and "offline" modes, the roster starts from every player with stored stats,
        // under their stored names.
        if (!mode.equals("online")) for (UUID id : stats.getKnownPlayers()) roster.put(id, stats.getName(id));
        // Offline mode removes every online player. The other modes add each visible online player
        // under their current name and remove hidden ones, so vanished players never appear.
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (mode.equals("offline") || !viewer.canSee(online)) roster.remove(online.getUniqueId());
            else roster.put(online.getUniqueId(), online.getName());
        }
        // Ranks by suspicion score, highest first, and breaks ties by name with case ignored.
        List<Score> top = roster.entrySet().stream()
                .map(entry -> new Score(entry.getKey(), entry.getValue(), plugin.calculateSuspicion(entry.getKey())))
                .sorted(Comparator.comparingDouble(Score::value).reversed()
                        .thenComparing(Score::name, String.CASE_INSENSITIVE_ORDER)).toList();
        int page = pageIndex(requested, top.size());
        Menu menu = new Menu(4, "Players", mode + " " + (page + 1));
        // Captures the clamped page, so Refresh and the back links reopen the page actually shown.
        Runnable here = () -> openTopLuck(viewer, mode, page);
        if (top.isEmpty()) menu.inventory.setItem(13, Ui.item(Material.MAP, Ui.head("No players", 0xA7B3C5),
                Ui.line("Try a different filter.")));
        // Stops at the end of the page or the end of the list. For page 2 of 30 entries, ranks 28
        // and 29 go into slots 10 and 11.
        for (int index = 0; index < SLOTS.length && page * PAGE_SIZE + index < top.size(); index++) {
            int rank = page * PAGE_SIZE + index;
            Score entry = top.get(rank);
            menu.at(SLOTS[index], Ui.face(entry.id(), entry.name(),
                    Ui.text("#" + (rank + 1) + "  ", 0xA7B3C5).append(Ui.text(entry.name(), 0xFFFFFF)),
                    risk(entry.value()), Ui.pair("Diamonds", stats.getDiamonds(entry.id())),
                    Ui.pair("Ores", stats.getTotalOres(entry.id())), Component.empty(),
                    Ui.hint("Left click  ·  Profile"), Ui.hint("Right click  ·  History")), type -> {
                // Both the history and profile views return to this ranking page through "here".
                if (type.isRightClick()) historyPage(viewer, 0, entry.id(), false, here);
                else details(viewer, entry.id(), here);
            });
        }
        // The filter cycles online, then all, then offline, then online again, and always restarts
        // at page 0.
        menu.at(29, Ui.item(Material.HOPPER, Ui.head("Filter", 0xFFD389), Ui.line(mode), Ui.hint("Switch player list")),
                type -> openTopLuck(viewer, switch (mode) { case "online" -> "all"; case "all" -> "offline"; default -> "online"; }, 0));
        menu.at(33, Ui.item(Material.CLOCK, Ui.head("Refresh", 0x65E6D0)), type -> here.run());
        navigation(menu, page, top.size(), () -> openMain(viewer), () -> openTopLuck(viewer, mode, page - 1), () -> openTopLuck(viewer, mode, page + 1));
        menu.open(viewer);
    }
    /**
     * The value is coloured by whether plugin.high flags the score. The " / 200" suffix is fixed
     * text.
     */
    private Component risk(double score) {
        return Ui.line("Score  ").append(Ui.text(Ui.points(score), plugin.high(score) ? 0xFFD389 : 0x65E6D0)).append(Ui.line(" / 200"));
    }

    /**
     * Profiles opened this way return to the first page of the "all" ranking.
     */
    public void openDetails(Player viewer, UUID id) {
        details(viewer, id, () -> openTopLuck(viewer, "all", 0));
    }
    private void details(Player viewer, UUID id, Runnable back) {
        String name = plugin.name(id);
        Menu menu = new Menu(3, "NeoAntiXray", "profile");
        MiningRisk.Summary summary = plugin.summary(id);
        // The header in slot 4 has no callback and is display only.
        menu.inventory.setItem(4, Ui.face(id, name, Ui.text(name, 0xFFFFFF), risk(summary.score()),
                Ui.pair("Recent sites", summary.sites()), Ui.pair("Stone", stats.getStone(id)),
                Ui.pair("Ores", stats.getTotalOres(id))));
        menu.at(10, Ui.item(Material.DIAMOND, Ui.head("Ores", 0x65E6D0),
                Ui.pair("Diamonds", stats.getDiamonds(id)), Ui.pair("Ancient debris", stats.getAncientDebris(id)),
                Ui.pair("Emeralds", count(id, "EMERALD")), Ui.pair("Gold", count(id, "GOLD")),
                Ui.pair("Iron", count(id, "IRON")), Ui.pair("Redstone", count(id, "REDSTONE")),
                Ui.pair("Lapis", count(id, "LAPIS")), Component.empty(), Ui.hint("Send report to chat")), type -> {
            viewer.closeInventory();
            plugin.report(viewer, id);
        });
        // History opened from a profile returns to this same profile, which keeps the profile's
        // own back target.
        menu.at(12, Ui.item(Material.WRITABLE_BOOK, Ui.head("History", 0xC6A7FF),
                Ui.hint("Recent finds by " + name)), type -> historyPage(viewer, 0, id, false, () -> details(viewer, id, back)));
        menu.at(14, Ui.item(Material.ENDER_PEARL, Ui.head("Teleport", 0x7FCCFF),
                Ui.hint("Visit " + name + " in game")), type -> {
            Player target = Bukkit.getPlayer(id);
            // Players hidden from the viewer are reported as offline, just like absent ones.
            if (target == null || !viewer.canSee(target)) { Ui.feedback(viewer, Ui.text("This player is offline.", 0xFF8F92)); return; }
            // On Folia the target's location must be read on the target's own region thread.
            if (Threads.FOLIA) Threads.player(plugin, target, 1L, () -> {
                Location location = target.getLocation();
                // Switches back to the viewer's thread to move them. It checks again that the
                // target is still online and visible, since a tick or more has passed.
                Threads.player(plugin, viewer, 1L, () -> {
                    if (target.isOnline() && viewer.canSee(target)) travel.move(viewer, location, false);
                });
            });
            else travel.move(viewer, target.getLocation(), false);
        });
        // Confirming runs "back" rather than reopening the profile. Cancelling reopens the
        // profile.
        menu.at(16, Ui.item(BukkitCompat.material("BRUSH", Material.FEATHER),
                Ui.head("Reset stats", 0xFF8F92), Ui.line("History will be kept."),
                Ui.hint("Review before resetting")), type -> confirm(viewer, "Reset", "Stats for " + name,
                () -> { stats.reset(id); back.run(); Ui.feedback(viewer, Ui.line("Stats reset.")); }, () -> details(viewer, id, back)));
        // The Unban button exists only while the ban manager reports the player as banned.
        if (plugin.banManager().isBanned(id)) menu.at(24, Ui.item(Material.IRON_BARS,
                Ui.head("Unban", 0xFFD389), Ui.line(name)), type -> confirm(viewer, "Unban", name,
                () -> { plugin.banManager().pardon(id); details(viewer, id, back); Ui.feedback(viewer, Ui.line("Ban lifted.")); },
                () -> details(viewer, id, back)));
        menu.back(22, back);
        menu.open(viewer);
    }
    /**
     * Adds the regular and deepslate variants. For example, "GOLD" sums GOLD_ORE and
     * DEEPSLATE_GOLD_ORE.
     */
    private int count(UUID id, String ore) {
        return stats.getOre(id, ore + "_ORE") + stats.getOre(id, "DEEPSLATE_" + ore + "_ORE");
    }
    /**
     * Cancel is on the left and confirm on the right. The paper in slot 13 only repeats the detail
     * and has no callback.
     */
    private void confirm(Player viewer, String title, String detail, Runnable yes, Runnable no) {
        Menu menu = new Menu(3, "Confirm", title);
        menu.at(11, Ui.item(Material.RED_DYE, Ui.head("Cancel", 0xFF8F92)), type -> no.run());
        menu.inventory.setItem(13, Ui.item(Material.PAPER, Ui.text(detail, 0xFFFFFF)));
        menu.at(15, Ui.item(Material.LIME_DYE, Ui.head(title, 0x65E6D0), Ui.line(detail)), type -> yes.run());
        menu.open(viewer);
    }

    /**
     * History for one player. Back leads to that player's profile.
     */
    void openHistory(Player viewer, UUID player, int requested) {
        historyPage(viewer, requested, player, false, () -> openDetails(viewer, player));
    }
    /**
     * History for all players, with a null player. Back leads to the home menu.
     */
    public void openHistory(Player viewer, int requested) {
        historyPage(viewer, requested, null, false, () -> openMain(viewer));
    }
    /**
     * Paging and filtering happen in history.page. When not watching, the threshold passed is
     * negative infinity.
     */
    private void historyPage(Player viewer, int requested, UUID player, boolean watch, Runnable back) {
        HistoryManager.Page page = history.page(player, requested, PAGE_SIZE,
                watch ? plugin.watchThreshold() : Double.NEGATIVE_INFINITY);
        List<HistoryManager.Entry> entries = page.entries();
        // Later links use the page number returned by history.page, not the requested one.
        int number = page.number();
        Menu menu = new Menu(4, "History", (watch ? "risk" : "all") + " " + (number + 1));
        Runnable here = () -> historyPage(viewer, number, player, watch, back);
        if (entries.isEmpty()) menu.inventory.setItem(13, Ui.item(Material.MAP, Ui.head("No results", 0xA7B3C5),
                Ui.line(watch ? "No scores reached the threshold." : "No discoveries recorded.")));
        // The name tag header appears only in single-player history.
        if (player != null) menu.inventory.setItem(4, Ui.item(Material.NAME_TAG, Ui.text(plugin.name(player), 0xFFFFFF)));
        for (int index = 0; index < entries.size(); index++) {
            HistoryManager.Entry entry = entries.get(index);
            List<Component> lore = new ArrayList<>(List.of(Ui.text(plugin.oreName(entry.material) + " ×" + entry.vein, 0x7FCCFF),
                    risk(entry.score), Ui.line(Reports.location(entry)), Component.empty()));
            // Each " · "-separated part of the reason is wrapped to lines of at most 34
            // characters.
            for (String line : entry.reason.split(" · ")) lore.addAll(Ui.wrap(line, 34));
            lore.addAll(List.of(Component.empty(), Ui.hint("Left click  ·  Profile"), Ui.hint("Right click  ·  Visit site")));
            ItemStack item = Ui.item(oreIcon(entry.material), Ui.text(entry.name, 0xFFFFFF).append(Ui.SEP)
                    .append(Ui.line(Ui.age(entry.time))), lore.toArray(Component[]::new));
            // Entries whose score plugin.high flags get the same highlight as enabled modes.
            if (plugin.high(entry.score)) Ui.edit(item, meta -> BukkitCompat.highlight(meta, true));
            menu.at(SLOTS[index], item, type -> {
                if (type.isRightClick()) {
                    // If the entry has no world name, or that world is not loaded, the viewer gets
                    // feedback instead of a teleport.
                    World world = entry.world == null ? null : Bukkit.getWorld(entry.world);
                    if (world == null) { Ui.feedback(viewer, Ui.text("World unavailable.", 0xFF8F92)); return; }
                    // Adding 0.5 to x and z centres the viewer on the recorded block.
                    travel.move(viewer, new Location(world, entry.x + 0.5, entry.y, entry.z + 0.5), false);
                    return;
                }
                UUID subject;
                // The player id is stored as text. If it does not parse as a UUID, the viewer gets
                // feedback and no profile opens.
                try { subject = UUID.fromString(entry.uuid); } catch (IllegalArgumentException failure) {
                    Ui.feedback(viewer, Ui.text("Profile unavailable.", 0xFF8F92)); return;
                }
                // From global history, the profile returns to this page. From single-player
                // history, it returns to the page's own back target.
                details(viewer, subject, player == null ? here : back);
            });
        }
        // Switching the filter restarts at page 0, because the filtered total can differ.
        menu.at(29, Ui.item(Material.HOPPER, Ui.head("Filter", 0xFFD389),
                Ui.line(watch ? "High scores" : "All discoveries"),
                Ui.hint(watch ? "Show all" : "Show high scores")), type -> historyPage(viewer, 0, player, !watch, back));
        menu.at(33, Ui.item(Material.CLOCK, Ui.head("Refresh", 0x65E6D0)), type -> here.run());
        navigation(menu, number, page.total(), back, () -> historyPage(viewer, number - 1, player, watch, back),
                () -> historyPage(viewer, number + 1, player, watch, back));
        menu.open(viewer);
    }
    /**
     * Strips a leading "DEEPSLATE_" first, so DEEPSLATE_DIAMOND_ORE maps to DIAMOND. Unlisted
     * names get PAPER.
     */
    private Material oreIcon(String name) {
        return switch (name.replaceFirst("^DEEPSLATE_", "")) {
            case "DIAMOND_ORE" -> Material.DIAMOND;
            case "ANCIENT_DEBRIS" -> Material.NETHERITE_SCRAP;
            case "EMERALD_ORE" -> Material.EMERALD;
            case "GOLD_ORE", "NETHER_GOLD_ORE" -> Material.GOLD_INGOT;
            case "IRON_ORE" -> Material.IRON_INGOT;
            case "REDSTONE_ORE" -> Material.REDSTONE;
            case "LAPIS_ORE" -> Material.LAPIS_LAZULI;
            case "COAL_ORE" -> Material.COAL;
            case "NETHER_QUARTZ_ORE" -> Material.QUARTZ;
            // BRICK is the fallback passed to BukkitCompat.material for RAW_COPPER.
            case "COPPER_ORE" -> BukkitCompat.material("RAW_COPPER", Material.BRICK);
            default -> Material.PAPER;
        };
    }

    /**
     * Only this plugin's menus are closed. Any other open inventory is left alone.
     */
    void close(Player viewer) {
        if (BukkitCompat.top(viewer).getHolder() instanceof Menu) viewer.closeInventory();
    }
    /**
     * Sends the viewer to the return point that travel holds.
     */
    void back(Player viewer) { travel.back(viewer); }
    /**
     * Drops the return point that travel holds for this id.
     */
    void clear(UUID id) { travel.clear(id); }
}
