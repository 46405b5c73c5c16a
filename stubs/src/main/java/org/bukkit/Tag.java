// Stand-in for the Paper server API's Tag: named material groups (only the base stone groups).
package org.bukkit;

import java.util.EnumSet;
import java.util.Set;

/**
 * Only two tags exist here; Bukkit's Tag declares many more, such as the ore groups.
 */
public interface Tag<T> {
    Tag<Material> BASE_STONE_OVERWORLD = materials("base_stone_overworld", Material.STONE, Material.GRANITE,
            Material.DIORITE, Material.ANDESITE, Material.TUFF, Material.DEEPSLATE);
    Tag<Material> BASE_STONE_NETHER = materials("base_stone_nether", Material.NETHERRACK, Material.BASALT,
            Material.BLACKSTONE);

    boolean isTagged(T item);

    Set<T> getValues();

    NamespacedKey getKey();

    private static Tag<Material> materials(String name, Material first, Material... rest) {
        Set<Material> values = EnumSet.of(first, rest);
        NamespacedKey key = NamespacedKey.minecraft(name);
        return new Tag<>() {
            public boolean isTagged(Material item) {
                return values.contains(item);
            }

            public Set<Material> getValues() {
                return Set.copyOf(values);
            }

            public NamespacedKey getKey() {
                return key;
            }
        };
    }
}
