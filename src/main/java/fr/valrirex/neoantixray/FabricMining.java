/*
 * Scores survival ore finds by how the miner reached each vein. Broken stone is counted per player
 * and world, and its position is remembered in air with the miner and time. Broken ore is counted.
 * For tracked families the vein is flood-filled through a caller-supplied world lookup, and its
 * blocks are stored in pending so the rest of the same vein is not scored again. Non-empty veins
 * are passed to MiningRisk, which keeps each player's site history, and a Find is returned. Saved
 * holds the persistent state and can be swapped with reload.
 */
package fr.valrirex.neoantixray;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

final class FabricMining {
    record Point(String world, int x, int y, int z) {
        /**
         * Name-based UUID of the world string, so equal names always give the same dimension id.
         */
        UUID dimension() { return UUID.nameUUIDFromBytes(world.getBytes(StandardCharsets.UTF_8)); }
    }
    record Opening(UUID player, long time) {}
    record Find(long time, Point point, String material, int count, double score, String reason, boolean watch) {}
    record Cell(String material, boolean solid) {}
    record Scan(int amount, MiningRisk.Reason reason) {}

    static final class Record {
        String name; long stone, ores, diamonds, debris, nextWatch;
        Map<String,Long> byWorld = new HashMap<>(); List<MiningRisk.Site> sites = new ArrayList<>();
        List<Find> finds = new ArrayList<>();
        MiningRisk.Summary score(long now) { return MiningRisk.strongest(sites, now, WINDOW); }
    }
    static final class Saved {
        LinkedHashMap<UUID, Record> players = new LinkedHashMap<>();
        Map<UUID,String> filters = new HashMap<>();
        Set<Point> placed = new HashSet<>();
    }
    static final Set<String> STONE = Set.of("STONE","DEEPSLATE","GRANITE","DIORITE","ANDESITE",
        "TUFF","CALCITE","DRIPSTONE_BLOCK","NETHERRACK","BASALT","BLACKSTONE");
    private static final Set<String> TRACKED = Set.of("DIAMOND_ORE","ANCIENT_DEBRIS","EMERALD_ORE","GOLD_ORE");
    private static final int[][] SIDES = {{1,0,0},{-1,0,0},{0,1,0},{0,-1,0},{0,0,1},{0,0,-1}};
    /**
     * Ten minutes in milliseconds, 600,000.
     */
    static final long WINDOW = 10*60_000L;
    /**
     * Stone positions opened by survival miners, in insertion order so Ordered.evictFirst can trim
     * it once it exceeds 65,536 entries.
     */
    private final LinkedHashMap<Point,Opening> air = new LinkedHashMap<>();
    /**
     * Vein blocks already reached by a scan, mapped to their ore family.
     */
    private final LinkedHashMap<Point,String> pending = new LinkedHashMap<>();
    Saved data;

    FabricMining(Saved data) { this.data = data; }
    void reload(Saved data) { this.data = data; }
    /**
     * Drops the 10-character "DEEPSLATE_" prefix, so DEEPSLATE_DIAMOND_ORE and DIAMOND_ORE share
     * the family DIAMOND_ORE.
     */
    static String family(String id){ return id.startsWith("DEEPSLATE_") ? id.substring(10) : id; }
    static boolean ore(String id){ return id.endsWith("_ORE") || id.equals("ANCIENT_DEBRIS"); }
    /**
     * Placed blocks must not count as natural openings or vein members.
     */
    void mark(Point p){ data.placed.add(p); air.remove(p); pending.remove(p); }
    void reset(UUID id){
        Record old = data.players.get(id); if (old == null) return;
        // Counts and sites start over, but the name and find list carry across, and air openings
        // made by this player are dropped.
        Record fresh = new Record(); fresh.name = old.name; fresh.finds = old.finds;
        data.players.put(id, fresh); air.values().removeIf(o -> o.player().equals(id));
    }

    Find mine(UUID player,String name,Point p,String material,long now,boolean survival,Function<Point,Cell> world){
        air.remove(p); String expected = pending.remove(p);
        // The placed mark is consumed for any material, but only placed ore ends here; placed
        // stone is still counted below.
        if (data.placed.remove(p) && ore(material)) return null;
        if (!survival || !STONE.contains(material) && !ore(material)) return null;
        Record r = data.players.computeIfAbsent(player, ignored -> new Record()); r.name = name;
        if (STONE.contains(material)) {
            r.stone++; r.byWorld.merge(p.world(),1L,Long::sum); air.put(p,new Opening(player,now));
            if (air.size() > Excavations.LIMIT) Ordered.evictFirst(air);
            return null;
        }
        r.ores++; String fam = family(material);
        if (fam.equals("DIAMOND_ORE")) r.diamonds++;
        if (fam.equals("ANCIENT_DEBRIS")) r.debris++;
        // A block that an earlier same-family scan already reached belongs to a vein that was
        // already scored. Untracked ores are only counted.
        if (fam.equals(expected) || !TRACKED.contains(fam)) return null;
        Scan vein = scan(player,p,fam,now,world);
        // An amount of 0 means the vein was reused. Gold needs at least 5 blocks.
        if (vein.amount == 0 || fam.equals("GOLD_ORE") && vein.amount < 5) return null;
        MiningRisk.Site site = new MiningRisk.Site(p.dimension(), p.x(), p.y(), p.z(), now,
            r.byWorld.getOrDefault(p.world(),0L));
        // Only diamond and debris pass on the scan's reason; other families report OTHER.
        MiningRisk.Review review = MiningRisk.review(r.sites, site,
            fam.equals("DIAMOND_ORE") || fam.equals("ANCIENT_DEBRIS") ? vein.reason : MiningRisk.Reason.OTHER,
            WINDOW, 7);
        r.sites = review.history(); double score = review.summary().score();
        // Throttles watch flags to one per minute: a flag at 100,000 blocks another until 160,000.
        boolean watch = review.addsRisk() && score >= 40 && now >= r.nextWatch;
        if (watch) r.nextWatch = now + 60_000L;
        Find find = new Find(now,p,material,vein.amount,score,review.explanation(),watch);
        // Newest first, keeping at most 100 finds.
        r.finds.add(0,find); if (r.finds.size() > 100) r.finds.remove(r.finds.size()-1);
        Ordered.touch(data.players, player, r); return find;
    }

    // Flood-fills the vein (up to 128 blocks) and checks whether it touched air that the miner did not open recently.
    private Scan scan(UUID player,Point start,String family,long now,Function<Point,Cell> world){
        HashSet<Point> seen = new HashSet<>(); ArrayDeque<Point> queue = new ArrayDeque<>();
        seen.add(start); queue.add(start); boolean open=false, friendly=false, unknown=false, reused=false; int amount=0;
        // Breadth-first fill that counts the start block as 1 and stops after 128 blocks.
        while (!queue.isEmpty() && amount < 128) {
            Point current = queue.removeFirst(); amount++;
            // put returns the old family, so a non-start block that was already pending for this
            // family marks the whole vein as reused.
            if (!current.equals(start) && family.equals(pending.put(current,family))) reused = true;
            for (int[] offset : SIDES) {
                Point neighbour = new Point(start.world(), current.x()+offset[0], current.y()+offset[1], current.z()+offset[2]);
                if (!seen.add(neighbour)) continue;
                Cell cell = world.apply(neighbour);
                // A null cell is an unreadable position, which makes the result PARTIAL.
                if (cell == null) { unknown = true; continue; }
                // Same-family neighbours join the fill but are still checked for solidity below.
                if (family.equals(family(cell.material())) && !data.placed.contains(neighbour)) queue.add(neighbour);
                if (!cell.solid()) {
                    Opening entry = air.get(neighbour);
                    // Air that this player opened within the last 90 seconds, and not in the
                    // future, counts as friendly; any other non-solid cell counts as open.
                    if (cell.material().endsWith("AIR") && entry != null && entry.player().equals(player)
                            && entry.time() <= now && now-entry.time() < 90_000L) friendly = true;
                    else open = true;
                }
            }
        }
        while (pending.size() > 100_000) Ordered.evictFirst(pending);
        // A non-empty queue means the 128 cap cut the fill short. PARTIAL outranks OPEN, which
        // outranks NEW.
        MiningRisk.Reason reason = unknown || !queue.isEmpty() ? MiningRisk.Reason.PARTIAL
            : open ? MiningRisk.Reason.OPEN : friendly ? MiningRisk.Reason.NEW : MiningRisk.Reason.UNKNOWN;
        return new Scan(reused ? 0 : amount, reason);
    }
}
