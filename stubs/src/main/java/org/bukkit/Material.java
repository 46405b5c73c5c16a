// Stand-in for the Paper server API's Material: the block and item types NeoAntiXray and the example host use.
package org.bukkit;

import java.util.Locale;

import org.bukkit.block.data.BlockData;

/**
 * Covers only the listed materials, so any other game name gives null from getMaterial and
 * matchMaterial; solidity comes from a fixed kind per constant, not from block properties.
 */
public enum Material {
    // Air and fluids.
    AIR(Kind.OPEN), CAVE_AIR(Kind.OPEN), VOID_AIR(Kind.OPEN), WATER(Kind.OPEN), LAVA(Kind.OPEN),
    // Stone and other full blocks.
    STONE(Kind.SOLID), DEEPSLATE(Kind.SOLID), COBBLESTONE(Kind.SOLID), COBBLED_DEEPSLATE(Kind.SOLID),
    GRANITE(Kind.SOLID), DIORITE(Kind.SOLID), ANDESITE(Kind.SOLID), TUFF(Kind.SOLID), CALCITE(Kind.SOLID),
    DRIPSTONE_BLOCK(Kind.SOLID), DIRT(Kind.SOLID), GRASS_BLOCK(Kind.SOLID), GRAVEL(Kind.SOLID), SAND(Kind.SOLID),
    SANDSTONE(Kind.SOLID), BEDROCK(Kind.SOLID), OBSIDIAN(Kind.SOLID), NETHERRACK(Kind.SOLID), BASALT(Kind.SOLID),
    SMOOTH_BASALT(Kind.SOLID), BLACKSTONE(Kind.SOLID), SOUL_SAND(Kind.SOLID), SOUL_SOIL(Kind.SOLID),
    MAGMA_BLOCK(Kind.SOLID), GLOWSTONE(Kind.SOLID), END_STONE(Kind.SOLID), GLASS(Kind.SOLID), BRICKS(Kind.SOLID),
    OAK_LOG(Kind.SOLID), OAK_PLANKS(Kind.SOLID), CRAFTING_TABLE(Kind.SOLID), FURNACE(Kind.SOLID), CHEST(Kind.SOLID),
    HOPPER(Kind.SOLID), BELL(Kind.SOLID), BARRIER(Kind.SOLID), TNT(Kind.SOLID), SPAWNER(Kind.SOLID),
    PISTON(Kind.SOLID), STICKY_PISTON(Kind.SOLID), AMETHYST_BLOCK(Kind.SOLID), BUDDING_AMETHYST(Kind.SOLID),
    // Ores.
    COAL_ORE(Kind.SOLID), DEEPSLATE_COAL_ORE(Kind.SOLID), IRON_ORE(Kind.SOLID), DEEPSLATE_IRON_ORE(Kind.SOLID),
    COPPER_ORE(Kind.SOLID), DEEPSLATE_COPPER_ORE(Kind.SOLID), GOLD_ORE(Kind.SOLID), DEEPSLATE_GOLD_ORE(Kind.SOLID),
    REDSTONE_ORE(Kind.SOLID), DEEPSLATE_REDSTONE_ORE(Kind.SOLID), LAPIS_ORE(Kind.SOLID), DEEPSLATE_LAPIS_ORE(Kind.SOLID),
    DIAMOND_ORE(Kind.SOLID), DEEPSLATE_DIAMOND_ORE(Kind.SOLID), EMERALD_ORE(Kind.SOLID), DEEPSLATE_EMERALD_ORE(Kind.SOLID),
    NETHER_GOLD_ORE(Kind.SOLID), NETHER_QUARTZ_ORE(Kind.SOLID), ANCIENT_DEBRIS(Kind.SOLID),
    COAL_BLOCK(Kind.SOLID), IRON_BLOCK(Kind.SOLID), GOLD_BLOCK(Kind.SOLID), DIAMOND_BLOCK(Kind.SOLID),
    EMERALD_BLOCK(Kind.SOLID), REDSTONE_BLOCK(Kind.SOLID), LAPIS_BLOCK(Kind.SOLID),
    // Blocks that are not solid.
    TORCH(Kind.OPEN), WALL_TORCH(Kind.OPEN), REDSTONE_TORCH(Kind.OPEN), REDSTONE_WIRE(Kind.OPEN), FIRE(Kind.OPEN),
    SHORT_GRASS(Kind.OPEN), TALL_GRASS(Kind.OPEN), FERN(Kind.OPEN), DANDELION(Kind.OPEN), POPPY(Kind.OPEN),
    LADDER(Kind.OPEN), VINE(Kind.OPEN), RAIL(Kind.OPEN), SNOW(Kind.OPEN), REPEATER(Kind.OPEN), COMPARATOR(Kind.OPEN),
    PLAYER_HEAD(Kind.OPEN), IRON_BARS(Kind.OPEN), GLASS_PANE(Kind.OPEN), WHITE_STAINED_GLASS_PANE(Kind.OPEN),
    GRAY_STAINED_GLASS_PANE(Kind.OPEN), LIGHT_GRAY_STAINED_GLASS_PANE(Kind.OPEN), BLACK_STAINED_GLASS_PANE(Kind.OPEN),
    RED_STAINED_GLASS_PANE(Kind.OPEN), ORANGE_STAINED_GLASS_PANE(Kind.OPEN), YELLOW_STAINED_GLASS_PANE(Kind.OPEN),
    LIME_STAINED_GLASS_PANE(Kind.OPEN), CYAN_STAINED_GLASS_PANE(Kind.OPEN), LIGHT_BLUE_STAINED_GLASS_PANE(Kind.OPEN),
    BLUE_STAINED_GLASS_PANE(Kind.OPEN), PURPLE_STAINED_GLASS_PANE(Kind.OPEN), MAGENTA_STAINED_GLASS_PANE(Kind.OPEN),
    // Items.
    COAL(Kind.ITEM), IRON_INGOT(Kind.ITEM), GOLD_INGOT(Kind.ITEM), COPPER_INGOT(Kind.ITEM), RAW_IRON(Kind.ITEM),
    RAW_GOLD(Kind.ITEM), RAW_COPPER(Kind.ITEM), REDSTONE(Kind.ITEM), LAPIS_LAZULI(Kind.ITEM), DIAMOND(Kind.ITEM),
    EMERALD(Kind.ITEM), QUARTZ(Kind.ITEM), NETHERITE_SCRAP(Kind.ITEM), NETHERITE_INGOT(Kind.ITEM), AMETHYST_SHARD(Kind.ITEM),
    ENDER_PEARL(Kind.ITEM), ENDER_EYE(Kind.ITEM), COMPASS(Kind.ITEM), CLOCK(Kind.ITEM), MAP(Kind.ITEM), FILLED_MAP(Kind.ITEM),
    SPYGLASS(Kind.ITEM), BRUSH(Kind.ITEM), PAPER(Kind.ITEM), BOOK(Kind.ITEM), WRITABLE_BOOK(Kind.ITEM),
    WRITTEN_BOOK(Kind.ITEM), ENCHANTED_BOOK(Kind.ITEM), ARROW(Kind.ITEM), SPECTRAL_ARROW(Kind.ITEM), FEATHER(Kind.ITEM),
    NAME_TAG(Kind.ITEM), BRICK(Kind.ITEM), STICK(Kind.ITEM), RED_DYE(Kind.ITEM), LIME_DYE(Kind.ITEM), GREEN_DYE(Kind.ITEM),
    GRAY_DYE(Kind.ITEM), WOODEN_PICKAXE(Kind.ITEM), STONE_PICKAXE(Kind.ITEM), IRON_PICKAXE(Kind.ITEM),
    GOLDEN_PICKAXE(Kind.ITEM), DIAMOND_PICKAXE(Kind.ITEM), NETHERITE_PICKAXE(Kind.ITEM), IRON_BOOTS(Kind.ITEM);

    private enum Kind { SOLID, OPEN, ITEM }

    private final Kind kind;

    Material(Kind kind) {
        this.kind = kind;
    }

    /** Exact constant name, or null when no material has that name. */
    public static Material getMaterial(String name) {
        if (name == null) return null;
        try {
            return valueOf(name);
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }

    /** Lenient lookup: ignores case, a "minecraft:" prefix and spaces. */
    public static Material matchMaterial(String name) {
        if (name == null) return null;
        // Trims, upper-cases and turns single spaces into underscores; unlike Bukkit, other
        // non-word characters are kept, so a name with punctuation gives null here.
        String clean = name.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
        if (clean.startsWith("MINECRAFT:")) clean = clean.substring("MINECRAFT:".length());
        return getMaterial(clean);
    }

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }

    public boolean isBlock() {
        return kind != Kind.ITEM;
    }

    /**
     * Glass panes and iron bars count as not solid here, while Bukkit reports them as solid.
     */
    public boolean isSolid() {
        return kind == Kind.SOLID;
    }

    public BlockData createBlockData() {
        return new BlockData(this);
    }
}
