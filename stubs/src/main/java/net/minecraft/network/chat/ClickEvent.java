// Stand-in for the game's chat ClickEvent: one record per action, as the newer game versions have.
package net.minecraft.network.chat;

public interface ClickEvent {
    String action();

    String value();

    record RunCommand(String command) implements ClickEvent {
        @Override public String action() {
            return "run_command";
        }

        @Override public String value() {
            return command;
        }
    }

    record SuggestCommand(String command) implements ClickEvent {
        @Override public String action() {
            return "suggest_command";
        }

        @Override public String value() {
            return command;
        }
    }
}
