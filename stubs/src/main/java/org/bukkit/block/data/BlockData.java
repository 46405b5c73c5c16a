// Stand-in for the Paper server API's BlockData: the state of a block, here only its material.
package org.bukkit.block.data;

import java.util.Locale;

import org.bukkit.Material;

public final class BlockData {
    private final Material material;

    public BlockData(Material material) {
        this.material = material;
    }

    public Material getMaterial() {
        return material;
    }

    public String getAsString() {
        return "minecraft:" + material.name().toLowerCase(Locale.ROOT);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockData d && d.material == material;
    }

    @Override
    public int hashCode() {
        return material.hashCode();
    }

    @Override
    public String toString() {
        return "BlockData{" + getAsString() + "}";
    }
}
