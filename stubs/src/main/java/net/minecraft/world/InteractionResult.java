// Stand-in for the game's InteractionResult: only the outcomes a use callback returns.
package net.minecraft.world;

public final class InteractionResult {
    public static final InteractionResult PASS = new InteractionResult("PASS");
    public static final InteractionResult SUCCESS = new InteractionResult("SUCCESS");
    public static final InteractionResult FAIL = new InteractionResult("FAIL");
    private final String name;

    private InteractionResult(String name) {
        this.name = name;
    }

    @Override public String toString() {
        return name;
    }
}
