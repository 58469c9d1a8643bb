/*
 * Runs teleports from the menu and checks the countdown's boss bar, titles, particles and sound,
 * the landing and its message, the cooldown it leaves, the message when no spot is found, the
 * cooldown's hold and the operator's bypass, and cancelling by moving or quitting.
 */
package jn.willfrydev.xrtp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class TeleportTest extends ServerHarness {

    /**
     * The shipped delay line; each test replaces this text to set its own countdown.
     */
    private static final String DELAY = "teleport-delay-seconds: 5";

    @Test
    void destinationTeleportsToASafeSpotAfterTheCountdown() throws Exception {
        edit("config.yml", DELAY, "teleport-delay-seconds: 2");
        start();
        // A 2-second delay is 40 ticks, and the 41st lets the teleport itself happen.
        List<String> out = type("/rtp", "click 11", "tick 41");
        int shown = out.indexOf("[bossbar] shown to Steve: §a§lRTP");
        assertTrue(shown > 0, out.toString());
        // Two lines past the boss bar, each second shows the bar's progress and time left, a title
        // and two particle bursts; progress goes from 1.0 at 2s to 0.5 at 1s.
        assertEquals(List.of("[bossbar] progress 1.0", "[bossbar] §a§lRTP en 2s...", "[title] §a§lRTP | §7Teletransporte en §e2s",
                "[particle] FIREWORKS_SPARK x5", "[particle] FIREWORKS_SPARK x5", "[bossbar] progress 0.5",
                "[bossbar] §a§lRTP en 1s...", "[title] §a§lRTP | §7Teletransporte en §e1s", "[particle] FIREWORKS_SPARK x5",
                "[particle] FIREWORKS_SPARK x5"), out.subList(shown + 2, shown + 12));
        double[] to = teleport(out);
        // Steve starts at x and z of 0.5, so each distance from there must lie within the 100 to
        // 1000 radii of slot 11.
        assertTrue(Math.abs(to[0] - 0.5) >= 100 && Math.abs(to[0] - 0.5) < 1000, out.toString());
        assertTrue(Math.abs(to[2] - 0.5) >= 100 && Math.abs(to[2] - 0.5) < 1000);
        // The landing message shows the coordinates cast to int.
        assertTrue(has(out, "Teletransportado a §eX: " + (int) to[0] + " Z: " + (int) to[2]));
        assertEquals(List.of("[sound] ENTITY_ENDERMAN_TELEPORT", "[bossbar] removed from Steve"), out.subList(out.size() - 2, out.size()));
        // The shipped 60 seconds of cooldown has just begun; 5 seconds of slack cover the test's
        // own run time.
        assertTrue(plugin().getCooldowns().get("Steve") > System.currentTimeMillis() + 55_000);
    }

    @Test
    void noSafeSpotEndsWithItsMessageAfterTheSearchNotices() throws Exception {
        edit("config.yml", DELAY, "teleport-delay-seconds: 0", "max-attempts: 100", "max-attempts: 500");
        // Radii of 2000 to 3000 with pre-generated chunks only give no spot; the action bar notice
        // shows three times during the 500 attempts, and the failure sets no cooldown.
        edit("menu.yml", "min-radius: 100\n    max-radius: 1000", "min-radius: 2000\n    max-radius: 3000");
        start();
        List<String> out = type("/rtp", "click 11", "tick 60");
        assertEquals(3, out.stream().filter(line -> line.equals("[actionbar] §e§lGenerando terreno seguro...")).count());
        assertTrue(has(out, "No se encontró un lugar seguro."));
        assertNull(teleport(out));
        assertNull(plugin().getCooldowns().get("Steve"));
    }

    @Test
    void cooldownHoldsOffASecondTeleportUnlessBypassed() throws Exception {
        edit("config.yml", DELAY, "teleport-delay-seconds: 0", "cooldown-seconds: 60", "cooldown-seconds: 3");
        start();
        assertTrue(has(type("/rtp", "click 11", "tick 5"), "[teleport]"));
        List<String> out = type("/rtp", "click 11");
        // A fraction of a second into the 3-second cooldown the wait shows as 2s in whole seconds,
        // and no search begins.
        assertTrue(has(out, "Debes esperar §e2s"), out.toString());
        assertFalse(has(out, "Buscando"));

        // 60 ticks outlast the cooldown; an operator then starts a search straight after a
        // teleport, as the bypass skips the cooldown.
        type("tick 60");
        assertTrue(has(type("/rtp", "click 11", "tick 20"), "[teleport]"));
        assertTrue(has(type("op", "/rtp", "click 11"), "Buscando"));
    }

    @Test
    void movingOrLeavingDuringTheCountdownCancels() throws Exception {
        start();
        // Moving from x 0.5 to 2 during the shipped 5-second countdown cancels it and removes the
        // bar; quitting also removes the bar, and no teleport follows even after 100 more ticks.
        List<String> out = type("/rtp", "click 11", "tick 5", "move 2 69 0.5", "tick 1");
        assertEquals(List.of("[chat] §x§0§0§C§8§F§F§lxRtp §8» §7§cTeletransporte cancelado.", "[bossbar] removed from Steve"),
                out.subList(out.size() - 2, out.size()));
        out = type("/rtp", "click 11", "tick 5", "quit", "tick 100");
        assertTrue(out.contains("[bossbar] removed from Steve"));
        assertNull(teleport(out));
    }
}
