// Stand-in for the Fabric API's command registration callback: the event and its listener method.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;

public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>();

    /** The game's own selection enum lives in its Commands class, which is left out on purpose. */
    enum Environment { ALL, DEDICATED, INTEGRATED }

    void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext registryAccess, Environment environment);
}
