/*
 * Finds the connected vein of one material around a block by breadth-first search through the six
 * face neighbours, up to a caller-given block limit. Blocks are identified by a packed long key,
 * and the same key is used by the plugin to remember reported veins.
 */
package fr.valrirex.neoantixray;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

public final class VeinScanner {
  private static final int[][] DIRS = {{1,0,0},{-1,0,0},{0,1,0},{0,-1,0},{0,0,1},{0,0,-1}};

  private VeinScanner() {}

  public static VeinResult scanConnectedVein(Location origin, Material target, int hardCap) {
    World world = origin.getWorld();
    // A location without a world, or a start block of another material, yields size 0 with no
    // keys.
    if (world == null) return new VeinResult(0, Set.of());

    Block start = world.getBlockAt(origin);
    if (start.getType() != target) return new VeinResult(0, Set.of());

    Set<Long> visited = new HashSet<>();
    Set<Long> oreKeys = new HashSet<>();
    ArrayDeque<Block> queue = new ArrayDeque<>();
    queue.add(start);

    int count = 0;
    // The cap counts accepted blocks only, so with hardCap 128 a larger vein reports exactly 128
    // and the rest is left unscanned.
    while (!queue.isEmpty() && count < hardCap) {
      Block current = queue.poll();
      long key = key(current.getX(), current.getY(), current.getZ());
      // A block can be queued twice by two neighbours before it is visited; the visited set makes
      // the second copy a no-op.
      if (!visited.add(key)) continue;
      if (current.getType() != target) continue;

      oreKeys.add(key);
      count++;
      for (int[] dir : DIRS) {
        Block next = current.getRelative(dir[0], dir[1], dir[2]);
        long nextKey = key(next.getX(), next.getY(), next.getZ());
        if (!visited.contains(nextKey) && next.getType() == target) {
          queue.add(next);
        }
      }
    }

    return new VeinResult(count, oreKeys);
  }

  /**
   * Packs x into bits 38 and up, z into bits 12 to 37 and y into the low 12 bits: key(1, 2, 3) =
   * 274877906944 + 12288 + 2 = 274877919234. Negative values wrap within their field, so y = -64
   * is stored as 4032.
   */
  public static long key(int x, int y, int z) {
    return ((long)(x & 0x3FFFFFF) << 38) | ((long)(z & 0x3FFFFFF) << 12) | (long)(y & 0xFFF);
  }

  public record VeinResult(int size, Set<Long> blockKeys) {}
}
