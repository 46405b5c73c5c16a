/*
 * Immutable chat text tree in which each node has a value, an RGB color, children and optional
 * hover and click data. append, hoverEvent and clickEvent return new copies, and plain and legacy
 * flatten the tree depth-first.
 */
package fr.valrirex.neoantixray;

import java.util.ArrayList;
import java.util.List;

record Component(String value, int color, List<Component> children, Component hover, ClickEvent click) {
    Component(String value, int color) {
        this(value, color, List.of(), null, null);
    }

    static Component empty() {
        return new Component("", 0xFFFFFF);
    }

    Component append(Component child) {
        ArrayList<Component> next = new ArrayList<>(children);
        next.add(child);
        // Copied into an unmodifiable list so that components never share a mutable child list.
        return new Component(value, color, List.copyOf(next), hover, click);
    }

    Component appendNewline() {
        return append(new Component("\n", color));
    }

    Component hoverEvent(Component text) {
        return new Component(value, color, children, text, click);
    }

    Component clickEvent(ClickEvent event) {
        return new Component(value, color, children, hover, event);
    }

    String plain() {
        StringBuilder text = new StringBuilder(value);
        for (Component child : children) text.append(child.plain());
        return text.toString();
    }

    String legacy() {
        StringBuilder text = new StringBuilder();
        if (!value.isEmpty()) {
            text.append("§x");
            // Example: color 0xFF8000 formats to ff8000 and emits §x§f§f§8§0§0§0 before the text.
            // Empty values add no codes, which leaves children to color themselves.
            for (char digit : String.format("%06x", color).toCharArray()) text.append('§').append(digit);
            text.append(value);
        }
        for (Component child : children) text.append(child.legacy());
        return text.toString();
    }
}
