// Stand-in for the game's block list: blocks are registered on first use by id; air, fluids,
// glass, torches, plants and similar see-through blocks do not occlude.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import java.util.Set;

public final class Blocks {
    private static final Set<String> CLEAR = Set.of("water", "lava", "ladder", "rail", "fire", "snow", "vine",
            "cobweb", "short_grass", "tall_grass", "fern", "dandelion", "poppy", "sugar_cane", "lever", "redstone_wire");
    public static final Block AIR = byId("air");

    private Blocks() {
    }

    public static synchronized Block byId(String text) {
        Identifier id = Identifier.parse(text);
        Block block = BuiltInRegistries.BLOCK.getValue(id);
        if (block != null) return block;
        String p = id.path();
        boolean clear = CLEAR.contains(p) || p.endsWith("air") || p.endsWith("torch") || p.contains("glass")
                || p.endsWith("leaves") || p.endsWith("_pane") || p.endsWith("_rail") || p.endsWith("_flower")
                || p.endsWith("_sapling") || p.endsWith("_button") || p.endsWith("_carpet") || p.endsWith("_sign");
        return BuiltInRegistries.BLOCK.register(id, new Block(!clear));
    }
}
