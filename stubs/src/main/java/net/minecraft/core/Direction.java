// Stand-in for the game's Direction: the six block faces with their unit offsets.
package net.minecraft.core;

import java.util.Locale;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int x, y, z;

    Direction(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getStepX() {
        return x;
    }

    public int getStepY() {
        return y;
    }

    public int getStepZ() {
        return z;
    }

    /** Host-side: "up", "north"... or null. */
    public static Direction byName(String name) {
        for (Direction d : values()) if (d.name().equals(name.toUpperCase(Locale.ROOT))) return d;
        return null;
    }
}
