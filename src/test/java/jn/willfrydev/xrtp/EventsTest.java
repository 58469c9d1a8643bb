/*
 * Checks PreRtpEvent and PostRtpEvent from a listener registered as another plug-in's would be:
 * cancelling stops the teleport, changed radii are searched, a set target replaces the search, and
 * the post event reports the player, where they stood and where they landed.
 */
package jn.willfrydev.xrtp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import jn.willfrydev.xrtp.api.PostRtpEvent;
import jn.willfrydev.xrtp.api.PreRtpEvent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class EventsTest extends ServerHarness {

    /** Another plug-in's listener. */
    public static class OtherPlugin implements Listener {
        Consumer<PreRtpEvent> onPre = event -> { };
        final List<PostRtpEvent> posts = new ArrayList<>();

        @EventHandler
        public void onPre(PreRtpEvent event) {
            onPre.accept(event);
        }

        @EventHandler
        public void onPost(PostRtpEvent event) {
            posts.add(event);
        }
    }

    @Test
    void listenersCancelChangeTheRadiiOrSetTheTargetAndHearWhereThePlayerLanded() throws Exception {
        // No delay and no cooldown, so the three teleports in a row each finish within 20 ticks
        // and none is held off by the one before.
        edit("config.yml", "teleport-delay-seconds: 5", "teleport-delay-seconds: 0", "cooldown-seconds: 60", "cooldown-seconds: 0");
        start();
        OtherPlugin listener = new OtherPlugin();
        Bukkit.getPluginManager().registerEvents(listener, plugin());

        listener.onPre = event -> event.setCancelled(true);
        List<String> out = type("/rtp", "click 11", "tick 20");
        assertTrue(has(out, "Teletransporte cancelado."), out.toString());
        assertNull(teleport(out));

        listener.onPre = event -> {
            // A band from 300 to 301 leaves 300 as the only whole distance, so both floored
            // coordinates are expected to be 300 or -300.
            event.setMinRadius(300);
            event.setMaxRadius(301);
        };
        double[] to = teleport(type("/rtp", "click 11", "tick 20"));
        assertEquals(300, Math.abs(Math.floor(to[0])));
        assertEquals(300, Math.abs(Math.floor(to[2])));
        // The cancelled attempt fired no PostRtpEvent, so the first one collected belongs to this
        // teleport.
        PostRtpEvent post = listener.posts.get(0);
        assertSame(StandInServer.steve, post.getPlayer());
        // Steve starts on 0.5, 69, 0.5, the middle of the block at the origin.
        assertArrayEquals(new double[] {0.5, 69, 0.5}, new double[] {post.getFrom().getX(), post.getFrom().getY(), post.getFrom().getZ()});
        assertArrayEquals(to, new double[] {post.getTo().getX(), post.getTo().getY(), post.getTo().getZ()});

        // The player is expected to land exactly on the target the listener sets.
        listener.onPre = event -> event.setTargetLocation(new Location(event.getWorld(), 10.5, 80, -20.5));
        assertArrayEquals(new double[] {10.5, 80, -20.5}, teleport(type("/rtp", "click 11", "tick 20")));
    }
}
