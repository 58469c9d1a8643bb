package jn.willfrydev.xrtp.api;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired before a random teleport searches for a location. Listeners may cancel it, change the
 * radii or set a fixed target location.
 */
public class PreRtpEvent extends Event implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final World world;
    private int minRadius;
    private int maxRadius;
    private Location targetLocation;
    private boolean cancelled;

    /**
     * @param player    the player to teleport
     * @param world     the target world
     * @param minRadius the minimum radius
     * @param maxRadius the maximum radius
     */
    public PreRtpEvent(Player player, World world, int minRadius, int maxRadius) {
        this.player = player;
        this.world = world;
        this.minRadius = minRadius;
        this.maxRadius = maxRadius;
    }

    /** @return the player to teleport */
    public Player getPlayer() {
        return player;
    }

    /** @return the target world */
    public World getWorld() {
        return world;
    }

    /** @return the minimum radius to search */
    public int getMinRadius() {
        return minRadius;
    }

    /** @param minRadius the minimum radius to search */
    public void setMinRadius(int minRadius) {
        this.minRadius = minRadius;
    }

    /** @return the maximum radius to search */
    public int getMaxRadius() {
        return maxRadius;
    }

    /** @param maxRadius the maximum radius to search */
    public void setMaxRadius(int maxRadius) {
        this.maxRadius = maxRadius;
    }

    /** @return the fixed target set by a listener, or null */
    public Location getTargetLocation() {
        return targetLocation;
    }

    /** @param targetLocation a fixed target to teleport to instead of the found location */
    public void setTargetLocation(Location targetLocation) {
        this.targetLocation = targetLocation;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    /** @return the handlers of this event */
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
