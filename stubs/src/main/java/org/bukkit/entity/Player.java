// Stand-in for the Bukkit API: a player, whose screen the stand-in server prints line by line.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import standin.StandInServer;
import static standin.StandInServer.show;

public class Player implements HumanEntity {
    private final String name;
    private final Inventory ownInventory = new Inventory(36, "Inventory");
    private boolean op;
    private InventoryView openInventory;
    /** Set by the stand-in server when the player walks or leaves. */
    public Location location;
    public boolean online = true;

    public Player(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public boolean hasPermission(String name) {
        return StandInServer.hasPermission(this, name);
    }

    public void sendMessage(String message) {
        show("[chat] " + message);
    }

    public boolean isOnline() {
        return online;
    }

    public Location getLocation() {
        return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ());
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(Location to) {
        // Always succeeds and fires no event here; in Bukkit a cancelled PlayerTeleportEvent makes
        // teleport return false.
        location = to;
        to.getWorld().loadChunk((int) Math.floor(to.getX()) >> 4, (int) Math.floor(to.getZ()) >> 4);
        show("[teleport] " + to);
        return true;
    }

    public void chat(String message) {
        if (message.startsWith("/")) StandInServer.dispatch(this, message.substring(1));
        else show("[chat] <" + name + "> " + message);
    }

    public InventoryView getOpenInventory() {
        return openInventory;
    }

    public InventoryView openInventory(Inventory inventory) {
        // No InventoryOpenEvent is fired, and an open view is replaced without the close event
        // Bukkit would send.
        openInventory = new InventoryView(inventory, ownInventory, this);
        show("[menu] open \"" + openInventory.getTitle() + "\" size " + inventory.getSize());
        // Equal items are folded into one line with all their slots.
        Map<String, List<Integer>> items = new LinkedHashMap<>();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) {
                items.computeIfAbsent(inventory.getItem(slot).toString(), k -> new ArrayList<>()).add(slot);
            }
        }
        items.forEach((item, slots) -> show("[menu] slot " + (slots.size() == 1 ? slots.get(0) : slots) + ": " + item));
        return openInventory;
    }

    public void closeInventory() {
        if (openInventory == null) return;
        // Fires no InventoryCloseEvent, unlike Bukkit.
        openInventory = null;
        show("[menu] closed");
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // Fade and stay times are ignored.
        show("[title] " + title + " | " + subtitle);
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra) {
        show("[particle] " + particle + " x" + count);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        show("[sound] " + sound);
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            show((position == ChatMessageType.ACTION_BAR ? "[actionbar] " : "[chat] ")
                    + BaseComponent.toLegacyText(components));
        }
    }
}
