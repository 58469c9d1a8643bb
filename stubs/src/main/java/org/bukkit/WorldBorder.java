// Stand-in for the Bukkit API: a square world border centred on 0, 0.
package org.bukkit;

public class WorldBorder {
    private double size = 20000;

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public boolean isInside(Location location) {
        return Math.abs(location.getX()) <= size / 2 && Math.abs(location.getZ()) <= size / 2;
    }
}
