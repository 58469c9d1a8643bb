/*
 * Calls findSafeLocationAsync directly, with the cache off and max-attempts cut to 20, ticking the
 * server until the future completes. It checks where spots may lie: between the radii and inside a
 * margin of the world border, only in generated chunks when so set, never on liquids, unsafe
 * blocks or leaves, and in the nether on netherrack with two air blocks above.
 */
package jn.willfrydev.xrtp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

class SearchTest extends ServerHarness {

    private World world;
    /**
     * Ticks the last search took; the test that refuses every column expects this to equal
     * max-attempts.
     */
    private int ticks;

    @BeforeEach
    void startWithoutCache() throws Exception {
        edit("config.yml", "location-cache:\n  enabled: true", "location-cache:\n  enabled: false", "max-attempts: 100", "max-attempts: 20");
        start();
        world = Bukkit.getWorld("world");
    }

    private Location search(World w, int min, int max) throws Exception {
        CompletableFuture<Location> found = plugin().getLocationCacheManager()
                .findSafeLocationAsync(w, min, max, plugin().getConfig().getStringList("unsafe-blocks"), 0);
        // The future completes on a later tick, so the server is ticked one tick at a time until
        // it is done.
        for (ticks = 0; !found.isDone(); ticks++) {
            StandInServer.tick(1);
        }
        return found.get();
    }

    private static void assertWithin(double coordinate, int min, int max) {
        // Floored so the block the coordinate falls in is measured; the lower bound is inclusive
        // and the upper bound exclusive.
        double distance = Math.abs(Math.floor(coordinate));
        assertTrue(distance >= min && distance < max, coordinate + " not within " + min + "-" + max);
    }

    @Test
    void spotsLieBetweenTheRadiiAndInsideTheBorderMargin() throws Exception {
        for (int i = 0; i < 10; i++) {
            Location spot = search(world, 100, 1000);
            assertWithin(spot.getX(), 100, 1000);
            assertWithin(spot.getZ(), 100, 1000);
            // Each spot stands one block above the highest block of its column, on grass in this
            // world.
            int x = (int) Math.floor(spot.getX()), y = (int) spot.getY(), z = (int) Math.floor(spot.getZ());
            assertEquals(world.getHighestBlockYAt(x, z) + 1, y);
            assertEquals(Material.GRASS_BLOCK, world.getBlockAt(x, y - 1, z).getType());
        }
        // A border 1000 wide reaches 500 from the centre; spots are expected below 400 even with a
        // max radius of 3000, so 100 blocks are kept clear of the border.
        world.getWorldBorder().setSize(1000);
        for (int i = 0; i < 10; i++) {
            Location spot = search(world, 100, 3000);
            assertWithin(spot.getX(), 100, 400);
            assertWithin(spot.getZ(), 100, 400);
        }
    }

    @Test
    void minimumPastTheMaximumFallsBackToOneAndTooSmallABorderFindsNothing() throws Exception {
        // A border of 1000 leaves a radius of 400, so a minimum of 500 falls back to 1, with the
        // clamp logged once for the two searches.
        world.getWorldBorder().setSize(1000);
        for (int i = 0; i < 2; i++) {
            Location spot = search(world, 500, 3000);
            assertWithin(spot.getX(), 1, 400);
        }
        // A border of 200 leaves a radius of 0: each search returns null and the too-small message
        // is logged just once.
        world.getWorldBorder().setSize(200);
        assertNull(search(world, 1, 3000));
        assertNull(search(world, 1, 3000));
        assertEquals(1, StandInServer.shown.stream().filter(line -> line.contains("Auto-clamping to 1")).count());
        assertEquals(1, StandInServer.shown.stream().filter(line -> line.contains("border is too small (200 blocks)")).count());
    }

    @Test
    void onlyGeneratedChunksAreTriedWhenSoSet() throws Exception {
        // Pre-generated chunks only, as shipped, finds nothing 2000 to 3000 away; after switching
        // that off and reloading, a spot in the band is found.
        assertNull(search(world, 2000, 3000));
        edit("config.yml", "use-pre-generated-chunks: true", "use-pre-generated-chunks: false");
        type("op", "/rtp reload");
        assertWithin(search(world, 2000, 3000).getX(), 2000, 3000);
    }

    @Test
    void liquidsUnsafeBlocksAndLeavesAreRefusedUntilMaxAttempts() throws Exception {
        // A border of 204 leaves a radius of 2, so only the columns at x and z of 1 or -1 are tried.
        world.getWorldBorder().setSize(204);
        // The untouched columns still give a spot; then each refused material tops all four
        // columns in turn, over dirt, and every search runs out of its 20 attempts.
        assertNotNull(search(world, 1, 5));
        for (Material refused : List.of(Material.WATER, Material.LAVA, Material.CACTUS, Material.OAK_LEAVES)) {
            for (int x = -1; x <= 1; x += 2) {
                for (int z = -1; z <= 1; z += 2) {
                    int top = world.getHighestBlockYAt(x, z);
                    world.getBlockAt(x, top, z).setType(refused);
                    world.getBlockAt(x, top - 1, z).setType(Material.DIRT);
                }
            }
            assertNull(search(world, 1, 5), refused.name());
            assertEquals(20, ticks);
        }
    }

    @Test
    void netherSpotsHaveTwoBlocksOfAirOverSolidGround() throws Exception {
        World nether = Bukkit.getWorld("world_nether");
        for (int i = 0; i < 10; i++) {
            Location spot = search(nether, 100, 1000);
            int x = (int) Math.floor(spot.getX()), z = (int) Math.floor(spot.getZ());
            // Every nether spot here is expected at y 41, with air at 41 and 42 over netherrack at
            // 40.
            assertEquals(41, spot.getY());
            assertEquals(Material.AIR, nether.getBlockAt(x, 41, z).getType());
            assertEquals(Material.AIR, nether.getBlockAt(x, 42, z).getType());
            assertEquals(Material.NETHERRACK, nether.getBlockAt(x, 40, z).getType());
        }
    }
}
