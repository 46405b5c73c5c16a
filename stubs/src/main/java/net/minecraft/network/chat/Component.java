// Stand-in for the game's chat Component: a text piece with a style and appended children.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    /** This piece's own text, without children. */
    String contents();

    Style getStyle();

    List<Component> getSiblings();

    /** The plain text of this piece and all children. */
    default String getString() {
        StringBuilder out = new StringBuilder(contents());
        for (Component child : getSiblings()) out.append(child.getString());
        return out.toString();
    }
}
