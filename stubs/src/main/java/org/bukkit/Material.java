// Stand-in for the Bukkit API: the materials that the shipped configs and the stand-in terrain use.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE, GRASS_BLOCK, DIRT, BEDROCK, WATER, LAVA, NETHERRACK, OAK_LEAVES, CACTUS, MAGMA_BLOCK, FIRE, GLASS,
    BLACK_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE, PLAYER_HEAD, BARRIER, BOOK;

    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
