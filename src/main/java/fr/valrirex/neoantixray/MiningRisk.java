/*
 * Scores how a player's recently exposed ore sites cluster within each world, working only on
 * plain values. review takes a stored site history and a candidate site and turns a NEW
 * observation into FIRST, NEAR or a kept NEW. It appends kept candidates, caps the list at LIMIT
 * and summarizes the candidate's world. strongest picks the highest-scoring world, and decide
 * turns a score into a sanction. Lists are read in order, and the last matching entry is treated
 * as the previous site, so histories are expected oldest first.
 */
package fr.valrirex.neoantixray;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Modèle pur des sites exposés d’un joueur, sans dépendance à Bukkit. */
final class MiningRisk {
    /**
     * Maximum number of sites kept per history; the oldest are dropped first.
     */
    static final int LIMIT = 64;

    /**
     * rock is used as a running total: the difference between two sites counts as the rock mined
     * between them.
     */
    record Site(UUID world, int x, int y, int z, long time, long rock) {
        boolean near(Site other, int radius) {
            if (!world.equals(other.world)) return false;
            // Doubles keep the squared distances from overflowing int.
            double dx = (double) x - other.x, dy = (double) y - other.y, dz = (double) z - other.z;
            return dx * dx + dy * dy + dz * dz <= (double) radius * radius;
        }
        Map<String, Object> fields() { return Map.of("world", world.toString(), "x", x, "y", y, "z", z, "time", time, "rock", rock); }
        /**
         * Throws if any key is missing or has the wrong type.
         */
        static Site parse(Map<?, ?> map) { return new Site(UUID.fromString((String) map.get("world")), ((Number) map.get("x")).intValue(), ((Number) map.get("y")).intValue(), ((Number) map.get("z")).intValue(), ((Number) map.get("time")).longValue(), ((Number) map.get("rock")).longValue()); }
    }
    record Summary(UUID world, int sites, double score) {
        /**
         * Returned when no site falls in the window, so its world is null.
         */
        static final Summary EMPTY = new Summary(null, 0, 0);
    }
    enum Reason { FIRST("First site in this window"), NEW("New site uncovered by this player"), NEAR("Near a recent site"), OPEN("Already visible or exposed by others"), UNKNOWN("Could not verify exposure"), PARTIAL("Scan limit or missing chunk"), OTHER("Tracked ore, no extra risk");
        final String text; Reason(String text) { this.text = text; } }
    record Review(List<Site> history, Summary summary, Reason reason, long rockBetween) {
        /**
         * Only NEW adds risk; FIRST, NEAR and the other reasons add none.
         */
        boolean addsRisk() { return reason == Reason.NEW; }
        /** Mêle le motif fixe et la quantité de roche mesurée depuis le site précédent. */
        String explanation() { return addsRisk() ? newSiteDescription(rockBetween) : reason.text; }
        static String newSiteDescription(long rockBetween) { return Reason.NEW.text + " · " + rockBetween + (rockBetween == 1 ? " block" : " blocks") + " since last site"; }
    }

    /**
     * Keeps sites with times in (now − windowMs, now], so future-dated sites are excluded too.
     */
    static List<Site> recent(List<Site> history, long now, long windowMs) { return history.stream().filter(site -> site.time <= now && site.time > now - windowMs).toList(); }

    private static Summary summarize(List<Site> sites, UUID world, long now, long windowMs) {
        Site previous = null; double score = 0; int count = 0;
        for (Site site : sites) {
            if (!world.equals(site.world)) continue;
            count++;
            // Each later site in the world adds up to 25 points, scaled down by the previous
            // site's age and by the rock in between, and adds nothing if rock went down. For
            // example, with a 600000 ms window, a previous site 150000 ms old and 80 blocks of
            // rock give 0.75 × 25 / 2 = 9.375.
            if (previous != null && previous.rock <= site.rock) score += (1 - (double) (now - previous.time) / windowMs) * 25 / (1 + (site.rock - previous.rock) / 80.0);
            previous = site;
        }
        return new Summary(world, count, Math.min(200, score));
    }

    static Summary strongest(List<Site> history, long now, long windowMs) {
        List<Site> active = recent(history, now, windowMs);
        // Ties on score go to the world with more sites.
        return active.stream().map(Site::world).distinct().map(world -> summarize(active, world, now, windowMs))
                .max(Comparator.comparingDouble(Summary::score).thenComparingInt(Summary::sites)).orElse(Summary.EMPTY);
    }

    static Review review(List<Site> history, Site candidate, Reason observation, long windowMs, int radius) {
        List<Site> active = recent(history, candidate.time, windowMs);
        Site prior = null; Reason reason = observation;
        if (observation == Reason.NEW) {
            // prior ends as the last same-world site before any near match; the loop stops at the
            // first near site.
            for (Site site : active) {
                if (!site.world.equals(candidate.world)) continue;
                if (site.near(candidate, radius)) { reason = Reason.NEAR; break; }
                prior = site;
            }
            if (reason == Reason.NEW) {
                if (prior == null) reason = Reason.FIRST;
                List<Site> updated = new ArrayList<>(active); updated.add(candidate);
                if (updated.size() > LIMIT) updated.subList(0, updated.size() - LIMIT).clear();
                active = List.copyOf(updated);
            }
        }
        // prior cannot be null here, because a NEW result with no prior was already changed to
        // FIRST; a negative difference clamps to 0.
        long between = reason == Reason.NEW ? Math.max(0, candidate.rock - prior.rock) : 0;
        // Sites outside the window are dropped from the returned history; for reasons other than
        // NEW and FIRST, the candidate is not added.
        return new Review(active, summarize(active, candidate.world, candidate.time, windowMs), reason, between);
    }

    enum Action { NONE, KICK, BAN }

    /** Aucune sanction tant que le joueur n’a pas assez miné ni trouvé assez de sites récents; le bannissement prime sur l’expulsion. */
    static Action decide(double score, boolean enoughBlocks, int recent, int minFinds, boolean kickEnabled, double kickScore, boolean banEnabled, double banScore) {
        // At least two recent finds are always required, whatever minFinds says.
        if (!enoughBlocks || recent < Math.max(2, minFinds)) return Action.NONE;
        if (banEnabled && score >= banScore) return Action.BAN;
        if (kickEnabled && score >= kickScore) return Action.KICK;
        return Action.NONE;
    }
}
