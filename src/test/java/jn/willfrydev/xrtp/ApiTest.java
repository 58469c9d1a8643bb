/*
 * Checks the public API end to end: the instance cannot be had before the plug-in starts, and
 * afterwards a direct randomTeleport call runs the search, countdown and teleport without any
 * menu, then leaves a cooldown behind.
 */
package jn.willfrydev.xrtp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import jn.willfrydev.xrtp.api.XRtpAPI;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class ApiTest extends ServerHarness {

    @Test
    void apiRunsTheTeleportWithoutTheMenuOnceThePluginIsEnabled() throws Exception {
        // XRtp.onEnable is what calls XRtpAPI.init, so before start() getInstance is expected to
        // throw IllegalStateException.
        assertThrows(IllegalStateException.class, XRtpAPI::getInstance);
        edit("config.yml", "teleport-delay-seconds: 5", "teleport-delay-seconds: 1");
        start();
        XRtpAPI api = XRtpAPI.getInstance();
        assertEquals(0, api.getRemainingCooldown(StandInServer.steve));

        int before = StandInServer.shown.size();
        api.randomTeleport(StandInServer.steve, Bukkit.getWorld("world_nether"), 100, 500);
        // 40 ticks cover the one-second countdown set above, at the game's 20 ticks a second, with
        // room for the search.
        type("tick 40");
        List<String> out = shownSince(before);
        assertTrue(has(out, "Buscando un lugar seguro en §eworld_nether"), out.toString());
        assertTrue(has(out, "[title] §a§lRTP | §7Teletransporte en §e1s"));
        assertTrue(has(out, "[teleport] world_nether"));
        // The shipped cooldown of 60 seconds has just begun, so the remaining seconds are expected
        // between 55 and 60.
        long left = api.getRemainingCooldown(StandInServer.steve);
        assertTrue(left > 55 && left < 60, String.valueOf(left));
    }
}
