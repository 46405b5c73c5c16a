// Stand-in for the game's chat HoverEvent: only the show-text form.
package net.minecraft.network.chat;

public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {
    }
}
