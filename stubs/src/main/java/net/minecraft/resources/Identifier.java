// Stand-in for the game's resource Identifier: a namespace and a path, printed as "namespace:path".
package net.minecraft.resources;

import java.util.Locale;

public record Identifier(String namespace, String path) {
    /** "diamond_ore", "DIAMOND_ORE" or "minecraft:diamond_ore". */
    public static Identifier parse(String text) {
        String id = text.toLowerCase(Locale.ROOT);
        int colon = id.indexOf(':');
        return colon < 0 ? new Identifier("minecraft", id) : new Identifier(id.substring(0, colon), id.substring(colon + 1));
    }

    @Override public String toString() {
        return namespace + ":" + path;
    }
}
