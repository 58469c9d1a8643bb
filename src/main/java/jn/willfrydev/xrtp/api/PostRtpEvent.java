package jn.willfrydev.xrtp.api;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired after a random teleport has moved the player.
 */
public class PostRtpEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final Location from;
    private final Location to;

    /**
     * @param player the teleported player
     * @param from   where the player was
     * @param to     where the player landed
     */
    public PostRtpEvent(Player player, Location from, Location to) {
        this.player = player;
        this.from = from;
        this.to = to;
    }

    /** @return the teleported player */
    public Player getPlayer() {
        return player;
    }

    /** @return where the player was */
    public Location getFrom() {
        return from;
    }

    /** @return where the player landed */
    public Location getTo() {
        return to;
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
