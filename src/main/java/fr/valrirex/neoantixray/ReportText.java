/*
 * Builds the chat pieces used in player reports: a header line, indented body lines, action badges
 * that run profile, history and report commands for a UUID, and a search button. It also maps
 * reason texts to short labels and ore names to colours, and formats timestamps in UTC.
 */
package fr.valrirex.neoantixray;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.UUID;

class ReportText {
    /**
     * English month names keep the output the same on every server locale, and the UTC zone is
     * needed because an Instant has no date fields to format on its own.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern(
            "dd MMM yyyy, HH:mm:ss 'UTC'", Locale.ENGLISH).withZone(ZoneOffset.UTC);

    static Component title(String mode, String name) {
        return Text.text("▌ ", 0x65E6D0).append(Text.head(mode, 0x65E6D0))
                .append(Text.text("  /  ", 0x586579)).append(Text.text(name, 0xFFFFFF));
    }

    static Component body(Component value) { return Text.text("▌ ", 0x586579).append(value); }
    static Component actions(UUID id) { return Text.text("▌ ", 0xC6A7FF).append(Text
            .badge("Profile", 0x7FCCFF, "/nax profile " + id, "Open the player profile"))
            .append(Text.SEP).append(Text.badge("History", 0xC6A7FF, "/nax history " + id, "Review recent discoveries"))
            .append(Text.SEP).append(Text.badge("Refresh", 0x65E6D0, "/nax report " + id, "Recalculate the current score")); }
    /** The hover of a find: its time, place, score at discovery and reason. */
    static Component detail(long time, String location, double score, String reason) {
        Component value = Text.line(time(time)).appendNewline().append(Text.text(location, 0xFFFFFF))
                .appendNewline().append(Text.pair("Score at discovery", Text.points(score) + "/200"));
        for (Component part : Text.wrap(reason, 36)) value = value.appendNewline().append(part);
        return value;
    }
    static Component search() { return Text.head("[Find player]", 0x7FCCFF)
            .clickEvent(ClickEvent.suggestCommand("/nax report "))
            .hoverEvent(Text.line("Type a player name, then press Enter")); }
    static String label(String value) {
        // NEW is matched by prefix because its stored text may carry extra detail; the other
        // reasons need an exact match, and any other text is labelled "Archived".
        if (value.startsWith(MiningRisk.Reason.NEW.text)) return "New site";
        if (value.equals(MiningRisk.Reason.FIRST.text)) return "First site";
        if (value.equals(MiningRisk.Reason.NEAR.text)) return "Same area";
        if (value.equals(MiningRisk.Reason.OPEN.text)) return "Exposed";
        if (value.equals(MiningRisk.Reason.OTHER.text)) return "Tracked only";
        if (value.equals(MiningRisk.Reason.PARTIAL.text)) return "Partial scan";
        if (value.equals(MiningRisk.Reason.UNKNOWN.text)) return "Unverified";
        return "Archived";
    }

    static int color(String name) {
        // Removing a leading DEEPSLATE_ gives both variants one colour, so DEEPSLATE_DIAMOND_ORE
        // gets 0x72DEFF; unlisted ores such as IRON_ORE get 0xFFFFFF.
        return switch (name.replaceFirst("^DEEPSLATE_", "")) {
            case "DIAMOND_ORE" -> 0x72DEFF;
            case "ANCIENT_DEBRIS" -> 0xFFAF8A;
            case "GOLD_ORE", "NETHER_GOLD_ORE" -> 0xFFD389;
            case "EMERALD_ORE" -> 0x7CE7A2;
            case "REDSTONE_ORE" -> 0xFF8F92;
            default -> 0xFFFFFF;
        };
    }

    /**
     * Takes epoch milliseconds; zero, negative or values past the upper bound print "Time
     * unavailable" instead of being formatted.
     */
    static String time(long value) { return value <= 0 || value > 253402300799999L ? "Time unavailable"
            : DATE.format(Instant.ofEpochMilli(value)); }
}
