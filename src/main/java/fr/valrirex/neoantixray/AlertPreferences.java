/*
 * Stores each player's alert filter in preferences.yml under alerts.<uuid> and decides which alert
 * levels that filter lets through. get, set and flush share one YamlStore under the object lock,
 * and set writes to disk at once.
 */
package fr.valrirex.neoantixray;

import java.util.Locale;
import java.util.UUID;

final class AlertPreferences {
    enum Level { DISCOVERY, WATCH, ACTION }

    enum Choice {
        ALL("all", "All discoveries"),
        IMPORTANT("risk", "Warnings & actions"),
        SILENT("mute", "Muted");

        final String key;
        final String label;

        Choice(String key, String label) {
            this.key = key;
            this.label = label;
        }

        /**
         * && binds tighter than ||, so ALL passes every level, IMPORTANT passes WATCH and ACTION,
         * and SILENT passes none.
         */
        boolean accepts(Level level) {
            return this == ALL || this == IMPORTANT && level != Level.DISCOVERY;
        }

        Choice next() {
            // Cycles in declaration order: ALL to IMPORTANT to SILENT, then back to ALL.
            return values()[(ordinal() + 1) % values().length];
        }

        static Choice parse(String raw) {
            for (Choice value : values()) {
                if (value.key.equals(raw.toLowerCase(Locale.ROOT))) return value;
            }
            return null;
        }
    }

    private final YamlStore store;

    AlertPreferences(NeoAntiXrayPlugin plugin) {
        this(new YamlStore(plugin, "preferences.yml"));
    }

    AlertPreferences(YamlStore store) {
        this.store = store;
    }

    synchronized Choice get(UUID alerted) {
        // Missing entries default to "all"; an unknown stored key parses to null and falls back to
        // ALL on the next line.
        Choice saved = Choice.parse(store.data.getString("alerts." + alerted, "all"));
        return saved == null ? Choice.ALL : saved;
    }

    synchronized void set(UUID alerted, Choice choice) {
        store.data.set("alerts." + alerted, choice.key);
        store.dirty = true;
        store.flush();
    }

    synchronized void flush() {
        store.flush();
    }
}
