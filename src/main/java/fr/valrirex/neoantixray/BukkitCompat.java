/*
 * Probes the running server API once, at class load, for methods that only some versions have. Its
 * helpers use those methods when they are present and fall back otherwise. CHUNK_SENT and
 * MULTI_BLOCK are exposed for other code to branch on.
 */
package fr.valrirex.neoantixray;

import java.lang.reflect.Method;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.meta.ItemMeta;

final class BukkitCompat {
    /**
     * A missing method or a linkage failure counts as absent, so a probe does not throw.
     */
    private static boolean has(Class<?> type, String method, Class<?>... params) {
        try {
            type.getMethod(method, params);
            return true;
        } catch (ReflectiveOperationException | LinkageError x) {
            return false;
        }
    }

    private static final boolean MIN_Y = has(World.class, "getMinHeight");
    private static final boolean HIDE_TOOLTIP = has(ItemMeta.class, "setHideTooltip", boolean.class);
    private static final boolean GLINT = has(ItemMeta.class, "setEnchantmentGlintOverride", Boolean.class);
    static final boolean CHUNK_SENT = has(Player.class, "isChunkSent", long.class);
    static final boolean MULTI_BLOCK = Threads.available("io.papermc.paper.math.Position") && has(Player.class, "sendMultiBlockChange", Map.class);
    /**
     * Resolved once; if getTopInventory cannot be found, class initialisation fails with the
     * IllegalStateException from topMethod.
     */
    private static final Method TOP_INVENTORY = topMethod();

    private BukkitCompat() {
    }

    private static Method topMethod() {
        try {
            return InventoryView.class.getMethod("getTopInventory");
        } catch (NoSuchMethodException missing) {
            throw new IllegalStateException(missing);
        }
    }

    static Inventory top(Player player) {
        try {
            return (Inventory) TOP_INVENTORY.invoke(player.getOpenInventory());
        } catch (ReflectiveOperationException failure) {
            throw new IllegalStateException("Cannot read open inventory", failure);
        }
    }

    static int minY(World world) {
        // Without getMinHeight, the world floor is taken as 0.
        return MIN_Y ? world.getMinHeight() : 0;
    }

    static Material material(String preferred, Material fallback) {
        Material material = Material.getMaterial(preferred);
        // Looks the material up by exact name and uses fallback when no material has that name.
        return material == null ? fallback : material;
    }

    static void highlight(ItemMeta meta, boolean active) {
        if (GLINT) meta.setEnchantmentGlintOverride(active);
    }

    static void hideTooltip(ItemMeta meta) {
        if (HIDE_TOOLTIP) meta.setHideTooltip(true);
        else meta.setDisplayName(" ");
    }
}
