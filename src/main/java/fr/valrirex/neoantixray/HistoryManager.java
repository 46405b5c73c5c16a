/*
 * Keeps a YAML-backed log of mining alerts, plus in-memory indexes over it so queries never rescan
 * the stored section. The constructor rebuilds three indexes from the "alerts" section in
 * ascending id order: a chronological list of id/score refs, per-player ref lists, and a last-seen
 * name per player. add writes a new entry under the next id, indexes it the same way and only
 * marks the store dirty, leaving the disk write to flush. Queries walk the refs newest first and
 * read full entries back from the configuration only for the rows they return.
 */
package fr.valrirex.neoantixray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/** Gère l’historique récent en mémoire puis enregistre les nouvelles alertes dans un YAML. */
public final class HistoryManager {
    /**
     * Holds only the id and score, so page can filter by score without reading whole entries.
     */
    private record Ref(int id, double score) {}

    private final YamlStore store;
    private final FileConfiguration data;
    /**
     * Ids are indexed in ascending order at load and only grow afterwards, so this list stays
     * ordered oldest to newest.
     */
    private final List<Ref> chronological = new ArrayList<>();
    /**
     * Last name seen for each player; its key order is what latest hands to Ordered.newest.
     */
    private final LinkedHashMap<UUID, String> lastNames = new LinkedHashMap<>();
    private final Map<UUID, List<Ref>> byPlayer = new HashMap<>();

    record Page(int number, int total, List<Entry> entries) {}

    public HistoryManager(NeoAntiXrayPlugin plugin) {
        this(new YamlStore(plugin, "history.yml"));
    }

    HistoryManager(YamlStore source) {
        store = source; data = store.data;
        ConfigurationSection section = data.getConfigurationSection("alerts");
        if (section == null) return;
        TreeSet<Integer> ids = new TreeSet<>();
        // Keys that are not integers are skipped, and the TreeSet orders ids numerically, so "10"
        // comes after "9" rather than before it.
        for (String key : section.getKeys(false)) try { ids.add(Integer.parseInt(key)); } catch (NumberFormatException ignored) {}
        for (int id : ids) {
            UUID player = null;
            // A missing or malformed uuid leaves player null, so the alert still appears in the
            // global list but in no per-player list or name map.
            try { player = UUID.fromString(section.getString(id + ".uuid", "")); } catch (IllegalArgumentException ignored) {}
            index(id, player, section.getDouble(id + ".score"), section.getString(id + ".name", "Unknown"));
        }
        // Moves the counter past the highest stored id so a stale or absent next-id cannot reuse
        // an id; for example, ids 1 to 7 with next-id 5 sets it to 8.
        if (!ids.isEmpty() && data.getInt("next-id", 1) <= ids.last()) data.set("next-id", ids.last() + 1);
    }

    private void index(int id, UUID player, double score, String name) {
        Ref ref = new Ref(id, score); chronological.add(ref);
        if (player != null) { byPlayer.computeIfAbsent(player, k -> new ArrayList<>()).add(ref); Ordered.touch(lastNames, player, name); }
    }

    /** Enregistre une alerte dans la mémoire rapide avant sa persistance différée. */
    public synchronized void add(UUID uuid, String name, Material mat, int vein, double score, Location loc, String reason) {
        // The id is reserved before any field is written; with no counter stored, numbering starts
        // at 1.
        int id = data.getInt("next-id", 1); data.set("next-id", id + 1); String prefix = "alerts." + id + ".";
        data.set(prefix + "time", System.currentTimeMillis()); data.set(prefix + "uuid", uuid.toString()); data.set(prefix + "name", name); data.set(prefix + "material", mat.name());
        data.set(prefix + "vein", vein); data.set(prefix + "score", score); data.set(prefix + "reason", reason);
        // Coordinates are stored only when the location has a world; read treats absent
        // coordinates as no location.
        if (loc != null && loc.getWorld() != null) { data.set(prefix + "world", loc.getWorld().getName()); data.set(prefix + "x", loc.getBlockX()); data.set(prefix + "y", loc.getBlockY()); data.set(prefix + "z", loc.getBlockZ()); }
        index(id, uuid, score, name); store.dirty = true;
    }

    synchronized String name(UUID id) { return lastNames.get(id); }

    synchronized List<UUID> latest(int limit) { return Ordered.newest(lastNames.keySet(), limit); }

    private Entry read(int id) {
        String prefix = "alerts." + id + ".";
        // world stays null unless x, y and z are all stored as ints, and the saved reason is
        // translated on every read.
        return new Entry(id, data.getLong(prefix + "time", 0L), data.getString(prefix + "name", "?"), data.getString(prefix + "uuid", ""), data.getString(prefix + "material", "?"), data.getInt(prefix + "vein", 0),
                data.getDouble(prefix + "score", 0.0), data.isInt(prefix + "x") && data.isInt(prefix + "y") && data.isInt(prefix + "z") ? data.getString(prefix + "world", null) : null,
                data.getInt(prefix + "x", 0), data.getInt(prefix + "y", 0), data.getInt(prefix + "z", 0), englishReason(data.getString(prefix + "reason", "No reason saved for this entry")));
    }

    /**
     * Not synchronized itself, but it delegates to forPlayer, which is; a null player means all
     * alerts.
     */
    public List<Entry> recent() { return forPlayer(null, Integer.MAX_VALUE); }

    /**
     * Maps French reasons from older saves to the English texts, returning any other string
     * unchanged. A legacy prefix followed by a count, such as "… · 12 blocks", becomes
     * newSiteDescription(12); a negative parsed count falls back to the plain NEW text.
     */
    static String englishReason(String saved) {
        final String legacy = "Nouveau site dégagé par ce joueur · ";
        if (saved.startsWith(legacy)) {
            long blocks = Util.parseInt(saved.substring(legacy.length()).split(" ", 2)[0], -1);
            return blocks >= 0 ? MiningRisk.Review.newSiteDescription(blocks) : MiningRisk.Reason.NEW.text;
        }
        return switch (saved) {
            case "Premier site de la période" -> MiningRisk.Reason.FIRST.text;
            case "Nouveau site dégagé par ce joueur" -> MiningRisk.Reason.NEW.text;
            case "Même secteur qu’un site récent" -> MiningRisk.Reason.NEAR.text;
            case "Filon déjà visible ou dégagé par un tiers" -> MiningRisk.Reason.OPEN.text;
            case "Exposition non vérifiable" -> MiningRisk.Reason.UNKNOWN.text;
            case "Limite du scan ou chunk indisponible" -> MiningRisk.Reason.PARTIAL.text;
            case "Minerai suivi pour information" -> MiningRisk.Reason.OTHER.text;
            case "Ancienne alerte sans motif" -> "No reason saved for this entry";
            default -> saved;
        };
    }

    /**
     * Newest first; an unknown player yields an empty view.
     */
    private List<Ref> newest(UUID player) { return Ordered.reverseView(player == null ? chronological : byPlayer.getOrDefault(player, List.of())); }

    /**
     * A negative limit is treated as zero.
     */
    synchronized List<Entry> forPlayer(UUID player, int limit) { return newest(player).stream().limit(Math.max(0, limit)).map(row -> read(row.id())).toList(); }

    /** Donne une page des alertes, filtrées par score minimal seulement si celui-ci est fini. */
    synchronized Page page(UUID player, int requested, int size, double threshold) {
        List<Ref> rows = newest(player);
        // Negative infinity disables filtering, and so does NaN, because the comparison is then
        // false.
        if (threshold > Double.NEGATIVE_INFINITY) rows = rows.stream().filter(row -> row.score >= threshold).toList();
        // size must be positive. With 25 rows and a size of 10, the last page index is 24 / 10 =
        // 2, so a request for page 5 clamps to 2, start is 20 and rows 20 to 24 are shown. An
        // empty list gives page 0 with no entries.
        int number = Util.clamp(requested, 0, Math.max(0, rows.size() - 1) / size), start = number * size;
        List<Ref> visible = rows.subList(start, Math.min(start + size, rows.size()));
        return new Page(number, rows.size(), visible.stream().map(row -> read(row.id())).toList());
    }
    synchronized void flush() { store.flush(); }

    /**
     * Immutable snapshot of one stored alert; world is null when no coordinates were saved.
     */
    public static final class Entry {
        public final int id, vein, x, y, z; public final long time; public final double score;
        public final String name, uuid, material, world, reason;
        Entry(int id, long time, String name, String uuid, String material, int vein, double score, String world, int x, int y, int z, String reason) {
            this.id = id; this.time = time; this.name = name; this.uuid = uuid; this.material = material; this.vein = vein; this.score = score; this.world = world; this.x = x; this.y = y; this.z = z; this.reason = reason;
        }
    }
}
