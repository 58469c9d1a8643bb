// Stand-in for the Bukkit API: a world of plain generated terrain, a border and the chunks generated so far.
package org.bukkit;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.block.Block;

public class World {
    public enum Environment { NORMAL, NETHER, THE_END }

    private final String name;
    private final Environment environment;
    private final WorldBorder border = new WorldBorder();
    private final Set<List<Integer>> generatedChunks = new HashSet<>();
    private final Map<List<Integer>, Material> placedBlocks = new HashMap<>();

    public World(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
        // The chunks pre-generated around spawn: blocks -1024 to 1023 on each axis.
        for (int x = -64; x < 64; x++) {
            for (int z = -64; z < 64; z++) loadChunk(x, z);
        }
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public WorldBorder getWorldBorder() {
        return border;
    }

    public boolean isChunkGenerated(int x, int z) {
        return generatedChunks.contains(List.of(x, z));
    }

    public void loadChunk(int x, int z) {
        generatedChunks.add(List.of(x, z));
    }

    public int getHighestBlockYAt(int x, int z) {
        int y = 255;
        while (y > 0 && getType(x, y, z) == Material.AIR) y--;
        return y;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public void setType(int x, int y, int z, Material type) {
        placedBlocks.put(List.of(x, y, z), type);
    }

    public Material getType(int x, int y, int z) {
        Material placed = placedBlocks.get(List.of(x, y, z));
        if (placed != null) return placed;
        if (y <= 0) return Material.BEDROCK;
        if (environment == Environment.NETHER) {
            // Under a roof up to y 127, columns 0-6 of every 10 hold a cave at y 41-50 over a floor at
            // y 40: netherrack in 0-4, lava in 5-6; columns 7-9 are solid rock.
            int column = Math.floorMod(x * 3 + z * 7, 10);
            if (y > 127) return Material.AIR;
            if (column < 7 && y > 40 && y <= 50) return Material.AIR;
            return column >= 5 && column < 7 && y == 40 ? Material.LAVA : Material.NETHERRACK;
        }
        // Rolling ground around y 64 with water on top where it dips below y 60.
        int ground = 64 + (int) (4 * Math.sin(x / 16.0) + 4 * Math.cos(z / 16.0));
        if (y > ground) return Material.AIR;
        if (y == ground) return ground < 60 ? Material.WATER : Material.GRASS_BLOCK;
        return y > ground - 4 ? Material.DIRT : Material.STONE;
    }
}
