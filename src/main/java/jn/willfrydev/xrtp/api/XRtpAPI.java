package jn.willfrydev.xrtp.api;

import jn.willfrydev.xrtp.XRtp;
import jn.willfrydev.xrtp.commands.RtpCommand;

import org.bukkit.World;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;

/**
 * Primary static API gateway for xRtp.
 *
 * <p>Any external Bukkit plugin can obtain this instance and use it to
 * programmatically initiate a Random Teleport without the interactive GUI.
 * The teleport still fires {@link PreRtpEvent} and {@link PostRtpEvent},
 * so other plugins can inspect, modify, or cancel it.</p>
 *
 * <h3>Usage Example</h3>
 * <pre>{@code
 * XRtpAPI api = XRtpAPI.getInstance();
 * api.randomTeleport(player, player.getWorld(), 500, 3000);
 * }</pre>
 *
 * <p>The cooldown configured in xRtp's {@code config.yml} is respected;
 * the player will receive cooldown messages if they are on cooldown.</p>
 */
public class XRtpAPI {

    private static XRtpAPI instance;
    private final XRtp plugin;

    private XRtpAPI(XRtp plugin) {
        this.plugin = plugin;
    }

    /**
     * Initializes the singleton API instance. Later calls have no effect.
     *
     * @param plugin the xRtp plugin instance
     */
    public static void init(XRtp plugin) {
        // Only the first call stores a plugin. Later calls keep the original instance, even if
        // they pass a different plugin.
        if (instance == null) {
            instance = new XRtpAPI(plugin);
        }
    }

    /**
     * Returns the singleton {@link XRtpAPI} instance.
     *
     * @return the API instance
     * @throws IllegalStateException if the API has not been initialized yet
     */
    public static XRtpAPI getInstance() {
        // Callers that run before init get an exception rather than a null instance.
        if (instance == null) {
            throw new IllegalStateException("xRtp no está cargado o la API no fue inicializada.");
        }
        return instance;
    }

    /**
     * Initiates a Random Teleport for the given player in the specified world
     * with the given radius range, using the default destination and without
     * opening the GUI.
     *
     * <p>Both {@link PreRtpEvent} and {@link PostRtpEvent} are fired during
     * the process.</p>
     *
     * @param player    the player to teleport
     * @param world     the target world
     * @param minRadius the minimum teleport radius
     * @param maxRadius the maximum teleport radius
     * @throws IllegalStateException if the /rtp command is not registered or
     *                               its executor is not an {@link RtpCommand}
     */
    public void randomTeleport(Player player, World world, int minRadius, int maxRadius) {
        PluginCommand rtpCmd = plugin.getCommand("rtp");
        if (rtpCmd == null) {
            throw new IllegalStateException("El comando /rtp no está registrado en plugin.yml.");
        }
        // The teleport runs through the same RtpCommand that serves /rtp, so it shares that
        // command's boss-bar tracking. It also uses "default" as the location-cache key.
        if (rtpCmd.getExecutor() instanceof RtpCommand rtpCommand) {
            rtpCommand.startRtp(player, "default", world, minRadius, maxRadius);
        } else {
            throw new IllegalStateException("El executor del comando /rtp no es válido (no es RtpCommand).");
        }
    }

    /**
     * Returns the remaining cooldown time for a player in seconds.
     * Returns 0 if the player is not on cooldown.
     *
     * @param player the player to check
     * @return seconds remaining on cooldown (0 if not on cooldown)
     */
    public long getRemainingCooldown(Player player) {
        // Cooldowns are keyed by player name and store an expiry time in epoch milliseconds, not a
        // start time. The bypass permission is not consulted here.
        Long timestamp = plugin.getCooldowns().get(player.getName());
        if (timestamp == null) return 0;
        // Integer division truncates: 1,999 ms left gives 1 and 999 ms gives 0. An expired entry
        // goes negative and is clamped to 0.
        long remaining = (timestamp - System.currentTimeMillis()) / 1000;
        return Math.max(0, remaining);
    }
}
