// Stand-in for the Bukkit API: static access to the stand-in server.
package org.bukkit;

import java.util.UUID;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;
import standin.StandInServer;

public final class Bukkit {
    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new Inventory(size, title);
    }

    public static PluginManager getPluginManager() {
        return StandInServer.pluginManager;
    }

    public static BukkitScheduler getScheduler() {
        return StandInServer.scheduler;
    }

    public static World getWorld(String name) {
        return StandInServer.worlds.get(name);
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return StandInServer.dispatch(sender, commandLine);
    }

    public static ConsoleCommandSender getConsoleSender() {
        return StandInServer.console;
    }

    public static BossBar createBossBar(String title, BarColor color, BarStyle style) {
        // Colour and style are dropped in this stub; Bukkit's bar keeps them.
        return new BossBar(title);
    }

    public static PlayerProfile createPlayerProfile(UUID uniqueId) {
        // The UUID is ignored here; the profile Bukkit returns carries it.
        return new PlayerProfile();
    }
}
