// Stand-in for the Bukkit API: a position in a world.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;

public class Location {
    private final World world;
    private double x, y, z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double distance(Location o) {
        // Bukkit throws IllegalArgumentException for locations in different worlds; this stub
        // doesn't check.
        return Math.sqrt((x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z));
    }

    public Location add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    public Map<String, Object> serialize() {
        // Bukkit also writes yaw and pitch; this stub has neither.
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("world", world.getName());
        data.put("x", x);
        data.put("y", y);
        data.put("z", z);
        return data;
    }

    public static Location deserialize(Map<String, Object> args) {
        World world = Bukkit.getWorld((String) args.get("world"));
        if (world == null) throw new IllegalArgumentException("unknown world");
        return new Location(world, ((Number) args.get("x")).doubleValue(), ((Number) args.get("y")).doubleValue(),
                ((Number) args.get("z")).doubleValue());
    }

    @Override
    public String toString() {
        return world.getName() + " " + x + " " + y + " " + z;
    }
}
