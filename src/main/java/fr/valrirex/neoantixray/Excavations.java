package fr.valrirex.neoantixray;

import java.util.LinkedHashMap;
import java.util.UUID;

/**
 * Remembers, per block position, which player broke it and when, up to LIMIT entries. matches
 * answers whether a given player broke that spot within ttl milliseconds of now, and expire drops
 * old entries from the front.
 */
final class Excavations {
    static final int LIMIT = 65_536;

    private record Break(UUID miner, long time) { }

    private final LinkedHashMap<VeinScanner.Position, Break> openings = new LinkedHashMap<>();

    synchronized void record(VeinScanner.Position position, UUID miner, long time) {
        // Removing first moves a re-recorded position to the end, so map order follows recording
        // order, which expire relies on.
        openings.remove(position);
        openings.put(position, new Break(miner, time));
        if (openings.size() > LIMIT) Ordered.evictFirst(openings);
    }

    synchronized void forget(VeinScanner.Position position) {
        openings.remove(position);
    }

    synchronized void clear(UUID miner) {
        // A null miner clears every entry.
        openings.values().removeIf(value -> miner == null || value.miner.equals(miner));
    }

    synchronized boolean matches(VeinScanner.Position position, UUID miner, long now, long ttl) {
        Break value = openings.get(position);
        return value != null && value.miner.equals(miner) && value.time <= now && value.time > now - ttl;
    }

    synchronized void expire(long now, long ttl) {
        // Stops at the first entry newer than now - ttl, so it assumes entries were recorded with
        // nondecreasing times.
        while (!openings.isEmpty() && openings.entrySet().iterator().next().getValue().time <= now - ttl) {
            Ordered.evictFirst(openings);
        }
    }
}
