/*
 * Handles clicks in the random-teleport menu. It recognises the menu by comparing the open view's
 * title with the configured title after colour translation, then cancels every click there. The
 * clicked top-inventory slot is matched against configured entries. Special items are scanned
 * first and run their action; destinations are checked only when no special item claims the slot.
 * A matching destination closes the menu and passes its key, world and radii to the command's
 * startRtp.
 */
package jn.willfrydev.xrtp.listeners;

import java.util.List;

import jn.willfrydev.xrtp.XRtp;
import jn.willfrydev.xrtp.commands.RtpCommand;
import jn.willfrydev.xrtp.utils.ChatUtils;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

public class RtpMenuListener implements Listener {

    private final XRtp plugin;
    private final RtpCommand rtpCommand;

    public RtpMenuListener(XRtp plugin, RtpCommand rtpCommand) {
        this.plugin = plugin;
        this.rtpCommand = rtpCommand;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // guard: must be a player
        if (!(event.getWhoClicked() instanceof Player player))
            return;

        FileConfiguration menuConfig = plugin.getMenuConfig();
        String title = ChatUtils.translateHexCodes(menuConfig.getString("menu-settings.title", "RTP"));

        // The title is the only menu check, so any other inventory whose title equals the
        // translated string is handled as this menu too.
        if (!event.getView().getTitle().equals(title))
            return;

        // prevent item movement while the menu is open
        event.setCancelled(true);

        // ignore clicks on the player's own bottom inventory
        if (event.getClickedInventory() != event.getView().getTopInventory())
            return;
        // Clicks on empty slots end here, so a configured slot acts only while an item is shown in
        // it.
        if (event.getCurrentItem() == null)
            return;

        int slot = event.getSlot();

        // special items take priority over destinations
        ConfigurationSection specialSection = menuConfig.getConfigurationSection("special-items");
        if (specialSection != null) {
            for (String key : specialSection.getKeys(false)) {
                ConfigurationSection itemSec = specialSection.getConfigurationSection(key);
                if (itemSec == null)
                    continue;

                boolean slotMatch = false;
                // The "slots" list is tested before the single "slot" value, and a list that lacks
                // the slot still lets "slot" match. For example, with slots [10, 11] and slot 12,
                // a click on slot 12 matches.
                if (itemSec.contains("slots") && itemSec.getIntegerList("slots").contains(slot)) {
                    slotMatch = true;
                } else if (itemSec.contains("slot") && itemSec.getInt("slot") == slot) {
                    slotMatch = true;
                }

                if (slotMatch) {
                    // A missing or unknown action type falls through to the key test. A section
                    // named "close", in any letter case, still closes the menu; any other such
                    // match only returns.
                    String actionType = itemSec.getString("action-type", "NONE").toUpperCase();
                    if (actionType.equals("CLOSE")) {
                        player.closeInventory();
                    } else if (actionType.equals("MESSAGE")) {
                        // send each configured line to the player
                        List<String> messages = itemSec.getStringList("action-value");
                        for (String msg : messages) {
                            player.sendMessage(ChatUtils.translateHexCodes(msg));
                        }
                        player.closeInventory();
                    } else if (actionType.equals("COMMAND")) {
                        List<String> commands = itemSec.getStringList("action-value");
                        for (String cmdString : commands) {
                            // Each line runs as if the player typed it, with the player's own
                            // permissions, after %player% is replaced with their name.
                            player.chat("/" + cmdString.replace("%player%", player.getName()));
                        }
                        player.closeInventory();
                    } else if (actionType.equals("CONSOLE")) {
                        List<String> commands = itemSec.getStringList("action-value");
                        for (String cmdString : commands) {
                            // runs with full server permissions; %player% is replaced with the clicker's name
                            Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                                    cmdString.replace("%player%", player.getName()));
                        }
                        player.closeInventory();
                    } else if (key.equalsIgnoreCase("close")) {
                        player.closeInventory();
                    }
                    // Returning on the first match skips later sections that share the slot, and
                    // skips all destinations.
                    return;
                }
            }
        }

        // check destinations for a matching slot
        ConfigurationSection destSection = menuConfig.getConfigurationSection("destinations");
        if (destSection != null) {
            for (String key : destSection.getKeys(false)) {
                ConfigurationSection destSec = destSection.getConfigurationSection(key);
                if (destSec == null)
                    continue;

                boolean slotMatch = false;
                if (destSec.contains("slots") && destSec.getIntegerList("slots").contains(slot)) {
                    slotMatch = true;
                    // fallback to single slot if present
                } else if (destSec.contains("slot") && destSec.getInt("slot") == slot) {
                    slotMatch = true;
                }

                if (slotMatch) {
                    String worldName = destSec.getString("world");
                    World destWorld = Bukkit.getWorld(worldName);

                    // An unknown world sends a message and returns without closing the menu.
                    if (destWorld == null) {
                        player.sendMessage(ChatUtils.translateHexCodes("&cEl mundo '" + worldName + "' no existe."));
                        return;
                    }

                    // Absent radius keys read as 0 and are passed to startRtp unchanged.
                    int min = destSec.getInt("min-radius");
                    int max = destSec.getInt("max-radius");

                    player.closeInventory();
                    // The section key is passed along as the destination's identifier.
                    rtpCommand.startRtp(player, key, destWorld, min, max);
                    return;
                }
            }
        }
    }
}
