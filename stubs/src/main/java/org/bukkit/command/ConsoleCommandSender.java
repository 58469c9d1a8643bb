// Stand-in for the Bukkit API: the server console, which holds every permission.
package org.bukkit.command;

import standin.StandInServer;

public class ConsoleCommandSender implements CommandSender {
    public void sendMessage(String message) {
        StandInServer.show("[console] " + message);
    }

    public boolean hasPermission(String name) {
        return true;
    }

    public String getName() {
        return "CONSOLE";
    }
}
