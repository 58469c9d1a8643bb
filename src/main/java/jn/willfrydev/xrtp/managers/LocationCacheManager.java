package jn.willfrydev.xrtp.managers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ThreadLocalRandom;

import jn.willfrydev.xrtp.XRtp;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Keeps a queue of pre-found safe locations per destination key. The queues are refilled on a
 * timer, persisted to cache.yml on shutdown and reloaded on start.
 */
public class LocationCacheManager {

    private final XRtp plugin;

    // cache data structures
    private final Map<String, Queue<Location>> locationCache = new ConcurrentHashMap<>();
    /**
     * Destinations with a fill chain in progress. This ensures only one chain runs per key at a
     * time.
     */
    private final Set<String> refillingDestinations = ConcurrentHashMap.newKeySet();
    /**
     * Keys already warned about, so each border warning is logged once per destination.
     */
    private final Set<String> warnedDestinations = ConcurrentHashMap.newKeySet();

    // config settings
    private boolean cacheEnabled;
    private int cacheSize;

    public LocationCacheManager(XRtp plugin) {
        this.plugin = plugin;
    }

    public void initialize() {
        // pull in settings from config
        cacheEnabled = plugin.getConfig().getBoolean("location-cache.enabled", true);
        if (!cacheEnabled)
            return;

        // This is only read when enabled. Otherwise it stays 0, and getCachedLocation returns null
        // regardless.
        cacheSize = plugin.getConfig().getInt("location-cache.cache-size", 20);
        // Seconds to ticks, for example 5 s becomes 100 ticks.
        long refillInterval = plugin.getConfig().getLong("location-cache.refill-interval-seconds", 5) * 20L;

        // load saved cache from disk (if any)
        loadCacheFromFile();

        // start periodic refill task
        Bukkit.getScheduler().runTaskTimer(plugin, this::refillCaches, 100L, refillInterval);
        plugin.getLogger().info("Location cache initialized. Target size: " + cacheSize);
    }

    public void shutdown() {
        if (cacheEnabled) {
            saveCacheToFile();
        }
    }

    // load saved locations from cache.yml
    private void loadCacheFromFile() {
        File cacheFile = new File(plugin.getDataFolder(), "cache.yml");
        if (!cacheFile.exists())
            return;

        YamlConfiguration cacheConfig = YamlConfiguration.loadConfiguration(cacheFile);
        ConfigurationSection itemsSection = cacheConfig.getConfigurationSection("cache");
        if (itemsSection == null)
            return;

        for (String destKey : itemsSection.getKeys(false)) {
            List<?> locList = itemsSection.getList(destKey);
            if (locList == null)
                continue;

            Queue<Location> queue = new ConcurrentLinkedQueue<>();
            for (Object obj : locList) {
                if (obj instanceof Map) {
                    try {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> map = (Map<String, Object>) obj;
                        // Entries that throw or have no world are skipped, so locations in worlds
                        // not loaded now are dropped.
                        Location loc = Location.deserialize(map);
                        if (loc.getWorld() != null) {
                            queue.add(loc);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            // Empty lists are not stored. A refill recreates the queue.
            if (!queue.isEmpty()) {
                locationCache.put(destKey, queue);
            }
        }
    }

    // save all cached locations to cache.yml
    private void saveCacheToFile() {
        File cacheFile = new File(plugin.getDataFolder(), "cache.yml");
        YamlConfiguration cacheConfig = new YamlConfiguration();

        for (Map.Entry<String, Queue<Location>> entry : locationCache.entrySet()) {
            List<Map<String, Object>> serializedLocs = new ArrayList<>();
            for (Location loc : entry.getValue()) {
                serializedLocs.add(loc.serialize());
            }
            cacheConfig.set("cache." + entry.getKey(), serializedLocs);
        }

        try {
            cacheConfig.save(cacheFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save location cache to file: " + e.getMessage());
        }
    }

    // periodic task - refill caches that are running low
    private void refillCaches() {
        FileConfiguration menuConfig = plugin.getMenuConfig();
        ConfigurationSection dests = menuConfig.getConfigurationSection("destinations");
        if (dests == null)
            return;

        List<String> unsafeBlocks = plugin.getConfig().getStringList("unsafe-blocks");

        for (String key : dests.getKeys(false)) {
            ConfigurationSection sec = dests.getConfigurationSection(key);
            if (sec == null)
                continue;

            String worldName = sec.getString("world");
            World world = Bukkit.getWorld(worldName);
            if (world == null)
                continue;

            // The queue is created here so the fill chain's get() finds it.
            Queue<Location> queue = locationCache.computeIfAbsent(key, k -> new ConcurrentLinkedQueue<>());

            int currentSize = queue.size();
            if (currentSize < cacheSize) {
                int needed = cacheSize - currentSize;
                // add() returns false while a chain for this key is still running, so no second
                // chain starts.
                if (refillingDestinations.add(key)) {
                    fillCacheAsync(key, world, sec.getInt("min-radius", 500), sec.getInt("max-radius", 10000),
                            unsafeBlocks, needed);
                }
            }
        }
    }

    // find N safe locations one at a time, scheduling the next search after each success
    private void fillCacheAsync(String destKey, World w, int min, int max, List<String> unsafeBlocks, int needed) {
        // Ends the chain and clears the flag, so a later timer run can start a new one.
        if (needed <= 0 || !cacheEnabled) {
            refillingDestinations.remove(destKey);
            return;
        }

        findSafeLocationAsync(w, destKey, min, max, unsafeBlocks, 0).thenAccept(safeLoc -> {
            if (safeLoc != null) {
                Queue<Location> queue = locationCache.get(destKey);
                // Locations are added only while below cacheSize, so this chain never grows a
                // queue past it.
                if (queue != null && queue.size() < cacheSize) {
                    queue.add(safeLoc);
                }
                // The next search is scheduled as a new task rather than started inside this
                // callback. Each success lowers the remaining count by one.
                Bukkit.getScheduler().runTask(plugin,
                        () -> fillCacheAsync(destKey, w, min, max, unsafeBlocks, needed - 1));
            } else {
                // A failed search ends the chain. The timer tries again on its next run.
                refillingDestinations.remove(destKey);
            }
        }).exceptionally(ex -> {
            refillingDestinations.remove(destKey);
            return null;
        });
    }

    // public overload - uses the world name as the destination key
    public CompletableFuture<Location> findSafeLocationAsync(World w, int min, int max, List<String> unsafeBlocks,
            int maxAttempts) {
        return findSafeLocationAsync(w, w.getName(), min, max, unsafeBlocks, maxAttempts);
    }

    // core RTP search algorithm - spreads attempts over ticks until it finds a safe spot or gives up
    public CompletableFuture<Location> findSafeLocationAsync(World w, String destKey, int min, int max,
            List<String> unsafeBlocks, int maxAttempts) {
        CompletableFuture<Location> future = new CompletableFuture<>();

        WorldBorder border = w.getWorldBorder();
        double borderSize = border.getSize();
        // This keeps a 100-block margin inside the border. For example, a border of size 2000
        // gives a max radius of 900.
        double maxAllowedRadius = (borderSize / 2.0) - 100.0;

        if (max > maxAllowedRadius) {
            max = (int) maxAllowedRadius;
        }

        int actualMin = Math.max(1, min);

        // if min-radius reaches the border limit, clamp it to 1 instead of disabling
        if (max <= actualMin) {
            // ThreadLocalRandom.nextInt(1, bound) needs bound ≥ 2, so below that the search is not
            // possible at all.
            if (max < 2) {
                // A separate key lets this warning and the clamp warning each log once.
                if (warnedDestinations.add(destKey + "_impossible")) {
                    plugin.getLogger()
                            .warning("[xRtp] World '" + w.getName() + "' border is too small (" + (int) borderSize
                                    + " blocks). RTP disabled for destination '" + destKey + "'.");
                }
                future.complete(null);
                return future;
            }
            // auto-fallback: min-radius exceeds border, use "spread from center" behavior
            if (warnedDestinations.add(destKey)) {
                plugin.getLogger()
                        .warning("[xRtp] min-radius (" + min + ") exceeds world border (" + (int) maxAllowedRadius
                                + ") for world '" + w.getName() + "'. Auto-clamping to 1 \u2014 " +
                                "set a smaller min-radius in menu.yml to remove this warning.");
            }
            actualMin = 1;
        }

        final int finalMin = actualMin;
        final int finalMax = max;

        // schedule per-tick attempts to find a valid, safe location
        new BukkitRunnable() {
            int attempts = 0;
            // Read once per search: the caller's limit, or max-attempts when it passes 0 or less.
            // checksPerTick is re-read every tick.
            final int maxAtt = maxAttempts > 0 ? maxAttempts : plugin.getConfig().getInt("max-attempts", 100);

            @Override
            public void run() {
                if (attempts >= maxAtt) {
                    future.complete(null);
                    cancel();
                    return;
                }

                // when using pre-generated chunks, scan many locations per tick for speed
                int checksPerTick = plugin.getConfig().getBoolean("use-pre-generated-chunks", true) ? 10 : 1;

                for (int i = 0; i < checksPerTick; i++) {
                    attempts++;
                    // The attempt is counted before the check, so the last counted attempt is
                    // never tried.
                    if (attempts >= maxAtt) {
                        future.complete(null);
                        cancel();
                        return;
                    }

                    // pick a random X/Z within the configured radius range
                    int x = ThreadLocalRandom.current().nextInt(finalMin, finalMax)
                            * (ThreadLocalRandom.current().nextBoolean() ? 1 : -1);
                    int z = ThreadLocalRandom.current().nextInt(finalMin, finalMax)
                            * (ThreadLocalRandom.current().nextBoolean() ? 1 : -1);

                    // The Y value of 64 only serves the border test.
                    Location candidate = new Location(w, x, 64, z);
                    if (!border.isInside(candidate))
                        continue;

                    // skip this candidate if its chunk hasn't been pre-generated yet
                    if (plugin.getConfig().getBoolean("use-pre-generated-chunks", true)) {
                        // >> 4 converts a block coordinate to a chunk coordinate, flooring
                        // negatives, so x = -1 maps to chunk -1.
                        if (!w.isChunkGenerated(x >> 4, z >> 4))
                            continue;
                    }

                    // In the Nether the highest block would be the roof, so the scan starts at 90
                    // and works downward.
                    int y = (w.getEnvironment() == World.Environment.NETHER) ? 90 : w.getHighestBlockYAt(x, z);

                    // nether requires the player to fit (2 air blocks) on solid ground
                    if (w.getEnvironment() == World.Environment.NETHER) {
                        boolean foundGap = false;
                        // Looks for two empty blocks above a non-empty one, searching down to y =
                        // 31.
                        for (int fy = y; fy > 30; fy--) {
                            if (w.getBlockAt(x, fy, z).isEmpty() &&
                                    w.getBlockAt(x, fy + 1, z).isEmpty() &&
                                    !w.getBlockAt(x, fy - 1, z).isEmpty()) {
                                y = fy;
                                foundGap = true;
                                break;
                            }
                        }
                        if (!foundGap)
                            return;
                    }

                    // In the overworld y is the top block, so block is the surface and below is the
                    // one under it. In the Nether, block is the first air block and below is the floor.
                    Block block = w.getBlockAt(x, y, z);
                    Block below = w.getBlockAt(x, y - 1, z);

                    // run all safety checks before accepting this location
                    boolean isSolid = !below.isEmpty() && !below.isLiquid() && !block.isLiquid();
                    boolean isUnsafeBlock = unsafeBlocks.contains(below.getType().name())
                            || unsafeBlocks.contains(block.getType().name());
                    // The name test covers every leaves type, in the block stood on and the one below.
                    boolean isLeaves = block.getType().name().contains("LEAVES")
                            || below.getType().name().contains("LEAVES");

                    if (isSolid && !isUnsafeBlock && !isLeaves) {
                        // Centres the player on the block. In the overworld they stand one above
                        // the surface y; in the Nether their feet go in the air block y.
                        int standY = (w.getEnvironment() == World.Environment.NETHER) ? y : y + 1;
                        future.complete(new Location(w, x + 0.5, standY, z + 0.5));
                        cancel();
                        return;
                    }

                    // if using pre-generated chunks, stop after one full block check per tick
                    if (plugin.getConfig().getBoolean("use-pre-generated-chunks", true)) {
                        // Candidates rejected by the border or chunk checks let the loop continue.
                        // One that reaches the block checks ends this tick.
                        return;
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);

        return future;
    }

    // pull a pre-found location from the cache
    public Location getCachedLocation(String destKey) {
        // poll() removes the location, so each cached spot is handed out at most once. Returns
        // null when the cache is disabled or empty.
        if (!cacheEnabled)
            return null;
        Queue<Location> queue = locationCache.get(destKey);
        return queue != null ? queue.poll() : null;
    }
}
