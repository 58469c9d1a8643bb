// Stand-in for the Bukkit API: an item with its meta.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {
    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
        this.meta = type == Material.AIR ? null : type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
    }

    public Material getType() {
        return type;
    }

    public ItemMeta getItemMeta() {
        // Unlike Bukkit, meta is never copied here, by this getter, setItemMeta or clone.
        return meta;
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta;
        return true;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type);
        copy.meta = meta;
        return copy;
    }

    @Override
    public String toString() {
        return type + (meta == null ? "" : meta.toString());
    }
}
