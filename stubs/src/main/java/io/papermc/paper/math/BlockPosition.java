// Stand-in for the Paper server API's BlockPosition: integer block coordinates, equal by value.
package io.papermc.paper.math;

public record BlockPosition(int blockX, int blockY, int blockZ) implements Position {
}
