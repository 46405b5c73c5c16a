// Stand-in for the game's MutableComponent: a literal text piece whose style and children change in place.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

public final class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
    }

    @Override public String contents() {
        return text;
    }

    @Override public Style getStyle() {
        return style;
    }

    @Override public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withColor(int rgb) {
        return setStyle(style.withColor(rgb));
    }

    public MutableComponent append(Component child) {
        siblings.add(child);
        return this;
    }

    /**
     * Gives the plain text, whereas the game's toString prints the component's structure.
     */
    @Override public String toString() {
        return getString();
    }
}
