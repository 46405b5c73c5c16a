/*
 * Builds the plugin's own chat pieces (Component trees) that both the Paper and Fabric sides
 * render: plain and coloured text, headers, label/value pairs, clickable badges, the separator,
 * the alert prefix, and small formatters for scores, ages, ore names and wrapped lines.
 */
package fr.valrirex.neoantixray;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Text {
    static final Component SEP = new Component("  ·  ", 0x777777);

    static Component text(String value, int color) { return new Component(value, color); }

    static Component head(String value, int color) { return new Component(value, color); }

    static Component line(String value) { return new Component(value, 0xA7B3C5); }

    static Component pair(String label, Object value) {
        return line(label + "  ").append(text(String.valueOf(value), 0xFFFFFF));
    }

    /** A bracketed label that runs command when clicked and shows hover when pointed at. */
    static Component badge(String label, int color, String command, String hover) {
        return text("[" + label + "]", color).clickEvent(ClickEvent.runCommand(command)).hoverEvent(line(hover));
    }

    static Component prefix() { return head("NeoAntiXray", 0x65E6D0).append(text("  ›  ", 0x777777)); }

    static String points(double score) { return String.format(Locale.ROOT, "%.1f", score); }

    /** How long ago an epoch-millisecond time was, in its largest whole unit. */
    static String age(long time) {
        long seconds = Math.max(0L, System.currentTimeMillis() - time) / 1000L;
        if (seconds < 60) return seconds + "s ago";
        if (seconds < 3600) return seconds / 60 + "m ago";
        if (seconds < 86400) return seconds / 3600 + "h ago";
        return seconds / 86400 + "d ago";
    }

    /** The configured display name of an ore id, else the id in words: DEEPSLATE_GOLD_ORE gives "Deepslate gold ore". */
    static String ore(String id, Map<String, String> names) {
        if (names != null && names.containsKey(id)) return names.get(id);
        String words = id.toLowerCase(Locale.ROOT).replace('_', ' ');
        return words.isEmpty() ? words : Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    /** Splits value on spaces into lines of at most width characters; a longer word stands alone. */
    static List<Component> wrap(String value, int width) {
        List<Component> lines = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (String word : value.split(" ")) {
            if (current.length() > 0 && current.length() + 1 + word.length() > width) {
                lines.add(line(current.toString()));
                current.setLength(0);
            }
            if (current.length() > 0) current.append(' ');
            current.append(word);
        }
        if (current.length() > 0) lines.add(line(current.toString()));
        return lines;
    }
}
