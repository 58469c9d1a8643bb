/*
 * Checks the location cache written to plugins/xRtp/cache.yml: a refill timer fills each
 * destination up to cache-size, a teleport takes the first cached spot of its world, and with the
 * cache off no file appears.
 */
package jn.willfrydev.xrtp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class CacheTest extends ServerHarness {

    /**
     * Reads the file afresh on each call; the tests read it after StandInServer.stop(), once
     * onDisable has shut the cache manager down.
     */
    private YamlConfiguration cacheFile() {
        return YamlConfiguration.loadConfiguration(root.resolve("plugins/xRtp/cache.yml").toFile());
    }

    @Test
    void refillTimerFillsEachDestinationAndTeleportsTakeFromIt() throws Exception {
        edit("config.yml", "cache-size: 10", "cache-size: 3", "teleport-delay-seconds: 5", "teleport-delay-seconds: 0");
        start();
        // 160 ticks give the refill timer time to fill both destinations to the three spots set
        // above.
        type("tick 160");
        StandInServer.stop();
        assertEquals(3, cacheFile().getList("cache.world").size());
        assertEquals(3, cacheFile().getList("cache.world_nether").size());

        Map<?, ?> first = (Map<?, ?>) cacheFile().getList("cache.world").get(0);
        // The nether spots now name world_end, which this server lacks, and after the restart and
        // stop the world_nether list is expected to be gone.
        edit("cache.yml", "world: world_nether", "world: world_end");
        start();
        // Slot 11 is the overworld destination and the delay is 0, so one tick is enough; the
        // player lands exactly on the first cached spot rather than a newly searched one.
        double[] to = teleport(type("/rtp", "click 11", "tick 1"));
        assertArrayEquals(new double[] {(double) first.get("x"), (double) first.get("y"), (double) first.get("z")}, to);
        StandInServer.stop();
        // Three spots minus the one taken leaves two, as the server stops before the refill timer
        // can add another.
        assertEquals(2, cacheFile().getList("cache.world").size());
        assertNull(cacheFile().get("cache.world_nether"));
    }

    @Test
    void disabledCacheKeepsAndWritesNothing() throws Exception {
        // With location-cache.enabled false, the same 160 ticks that filled the cache above leave
        // no cache.yml at all.
        edit("config.yml", "location-cache:\n  enabled: true", "location-cache:\n  enabled: false");
        start();
        type("tick 160");
        StandInServer.stop();
        assertFalse(new File(root.toFile(), "plugins/xRtp/cache.yml").exists());
    }
}
