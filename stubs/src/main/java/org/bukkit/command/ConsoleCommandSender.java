// Stand-in for the Paper server API's ConsoleCommandSender: prints what it receives as "[console] ...".
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {
    @Override
    public void sendMessage(Component message) {
        Server.print("console", Server.plain(message));
    }

    @Override
    public void sendMessage(String message) {
        Server.print("console", message);
    }

    @Override
    public boolean hasPermission(String permission) {
        // Grants every permission, even ones defaulting to false, unlike Paper's console.
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }
}
