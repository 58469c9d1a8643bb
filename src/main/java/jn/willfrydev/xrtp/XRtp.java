package jn.willfrydev.xrtp;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jn.willfrydev.xrtp.api.XRtpAPI;
import jn.willfrydev.xrtp.commands.RtpCommand;
import jn.willfrydev.xrtp.listeners.RtpMenuListener;
import jn.willfrydev.xrtp.managers.LocationCacheManager;
import jn.willfrydev.xrtp.utils.ChatUtils;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main class of xRtp: loads config.yml, lang.yml and menu.yml, starts the location cache and joins
 * /rtp, the menu listener and the API.
 */
public class XRtp extends JavaPlugin {

    /** Player name to the cooldown's expiry in epoch milliseconds. */
    private final Map<String, Long> cooldowns = new HashMap<>();
    private FileConfiguration lang;
    private FileConfiguration menuConfig;
    private LocationCacheManager locationCacheManager;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        loadLangConfig();
        loadMenuConfig();

        locationCacheManager = new LocationCacheManager(this);
        locationCacheManager.initialize();

        RtpCommand rtpCommand = new RtpCommand(this);
        PluginCommand command = getCommand("rtp");
        command.setExecutor(rtpCommand);
        command.setTabCompleter(rtpCommand);
        Bukkit.getPluginManager().registerEvents(new RtpMenuListener(this, rtpCommand), this);

        XRtpAPI.init(this);
    }

    @Override
    public void onDisable() {
        if (locationCacheManager != null) {
            locationCacheManager.shutdown();
        }
    }

    /** Reads lang.yml from the data folder, writing the default one first if it is missing. */
    public void loadLangConfig() {
        lang = loadFile("lang.yml");
    }

    /** Reads menu.yml from the data folder, writing the default one first if it is missing. */
    public void loadMenuConfig() {
        menuConfig = loadFile("menu.yml");
    }

    private FileConfiguration loadFile(String name) {
        File file = new File(getDataFolder(), name);
        if (!file.exists()) {
            saveResource(name, false);
        }
        return YamlConfiguration.loadConfiguration(file);
    }

    /** @return the cooldowns, by player name, as expiry times in epoch milliseconds */
    public Map<String, Long> getCooldowns() {
        return cooldowns;
    }

    /** @return the messages of lang.yml */
    public FileConfiguration getLang() {
        return lang;
    }

    /** @return the menu of menu.yml */
    public FileConfiguration getMenuConfig() {
        return menuConfig;
    }

    /** @return the {@code prefix} of lang.yml with its colours translated */
    public String getColoredPrefix() {
        return ChatUtils.translateHexCodes(lang.getString("prefix", ""));
    }

    /** @return the cache of safe locations per destination */
    public LocationCacheManager getLocationCacheManager() {
        return locationCacheManager;
    }
}
