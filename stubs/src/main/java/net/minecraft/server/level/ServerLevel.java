// Stand-in for the game's ServerLevel: an in-memory block map (unset positions are air) split into
// 16x16 chunks that can be unloaded.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ServerLevel {
    private final MinecraftServer server;
    private final ResourceKey<ServerLevel> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Set<Long> unloaded = new HashSet<>();

    public ServerLevel(MinecraftServer server, String dimension) {
        this.server = server;
        this.dimension = new ResourceKey<>(Identifier.parse(dimension));
    }

    private static long chunk(int chunkX, int chunkZ) {
        return ((long) chunkX << 32) ^ (chunkZ & 0xffffffffL);
    }

    public ResourceKey<ServerLevel> dimension() {
        return dimension;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean hasChunkAt(BlockPos pos) {
        return !unloaded.contains(chunk(pos.getX() >> 4, pos.getZ() >> 4));
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Writing a block loads its chunk again. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags argument is ignored and the call always returns true, whereas the game's
        // setBlock uses flags for updates and returns false outside the build height.
        unloaded.remove(chunk(pos.getX() >> 4, pos.getZ() >> 4));
        if (state.getBlock() == Blocks.AIR) blocks.remove(pos);
        else blocks.put(pos, state);
        return true;
    }

    public void unloadChunk(int chunkX, int chunkZ) {
        unloaded.add(chunk(chunkX, chunkZ));
    }
}
