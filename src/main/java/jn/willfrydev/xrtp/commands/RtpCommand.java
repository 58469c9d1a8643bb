/*
 * Runs the /rtp command: it checks the configured permission, reloads the config files for admins
 * on "reload", and otherwise opens a chest menu built from the menu config. startRtp drives one
 * timed random teleport. It checks the cooldown, fires PreRtpEvent, then takes a cached location
 * or starts an async search, and runs a per-tick countdown. The teleport happens once both the
 * delay has passed and the search has finished. The bossBars map, shared by createBossBar and
 * removeBossBar, keeps one bar per player UUID, and every chat message goes through sendMsg.
 */
package jn.willfrydev.xrtp.commands;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import jn.willfrydev.xrtp.XRtp;
import jn.willfrydev.xrtp.api.PostRtpEvent;
import jn.willfrydev.xrtp.api.PreRtpEvent;
import jn.willfrydev.xrtp.utils.ChatUtils;
import jn.willfrydev.xrtp.utils.HeadUtils;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * XRtpAPI reaches startRtp by casting the executor registered for /rtp to this type, so /rtp must
 * keep an instance of this class as its executor.
 */
public class RtpCommand implements CommandExecutor, TabCompleter {

    private final XRtp plugin;
    /**
     * Holds the bar shown during a running countdown, keyed by player UUID; entries are dropped
     * when the countdown ends, is cancelled or the player goes offline.
     */
    private final Map<UUID, BossBar> bossBars = new HashMap<>();

    public RtpCommand(XRtp plugin) {
        this.plugin = plugin;
    }

    /**
     * Reads the node from permissions.<key>; a missing, empty or "false" value means no permission
     * is required, so for example permissions.admin: false lets every player reload.
     */
    private boolean checkPerm(Player p, String key) {
        String perm = plugin.getConfig().getString("permissions." + key);
        if (perm == null || perm.isEmpty() || perm.equalsIgnoreCase("false")) return true;
        return p.hasPermission(perm);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Console and other non-player senders are ignored; returning true stops Bukkit from
        // printing the usage text.
        if (!(sender instanceof Player p)) return true;

        if (!checkPerm(p, "use")) {
            sendMsg(p, "messages.no-permission", null);
            return true;
        }

        // Only the first argument is inspected; any other argument, or none, falls through to
        // opening the menu.
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            if (!checkPerm(p, "admin")) {
                sendMsg(p, "messages.no-permission", null);
                return true;
            }
            // The main config, lang and menu files are reloaded in that order, so the success
            // message below already comes from the new lang file.
            plugin.reloadConfig();
            plugin.loadLangConfig();
            plugin.loadMenuConfig();
            sendMsg(p, "messages.reload-success", null);
            return true;
        }

        openMenu(p);
        return true;
    }

    private void openMenu(Player p) {
        FileConfiguration menuConfig = plugin.getMenuConfig();

        String title = ChatUtils.translateHexCodes(menuConfig.getString("menu-settings.title", "&8RTP Menu"));
        int rows = menuConfig.getInt("menu-settings.rows", 6);
        // A row count outside 1 to 6 is forced to 6; rows: 0 or rows: 7 both give a 54-slot
        // inventory.
        if (rows <= 0 || rows > 6) rows = 6;

        Inventory inv = Bukkit.createInventory(null, rows * 9, title);

        // 1. Llenar destinos
        ConfigurationSection dests = menuConfig.getConfigurationSection("destinations");
        if (dests != null) {
            for (String key : dests.getKeys(false)) {
                ConfigurationSection sec = dests.getConfigurationSection(key);
                // Bukkit's getInt returns 0 for a missing key, so a destination section without a
                // slot lands in slot 0; non-section entries and slots outside the inventory are
                // skipped.
                int slot = sec != null ? sec.getInt("slot") : -1;
                if (slot >= 0 && slot < inv.getSize()) {
                    inv.setItem(slot, createItemFromSection(sec));
                }
            }
        }

        // 2. Llenar items especiales
        ConfigurationSection special = menuConfig.getConfigurationSection("special-items");
        // Special items are placed after destinations and overwrite any destination on the same
        // slot; a "slots" list wins over a single "slot", and each listed slot gets its own clone.
        if (special != null) {
            for (String key : special.getKeys(false)) {
                ConfigurationSection sec = special.getConfigurationSection(key);
                if (sec != null) {
                    ItemStack item = createItemFromSection(sec);
                    if (sec.contains("slots")) {
                        for (int s : sec.getIntegerList("slots")) {
                            if (s >= 0 && s < inv.getSize()) inv.setItem(s, item.clone());
                        }
                    } else if (sec.contains("slot")) {
                        int slot = sec.getInt("slot");
                        if (slot >= 0 && slot < inv.getSize()) inv.setItem(slot, item);
                    }
                }
            }
        }

        // 3. Relleno (Filler)
        boolean autoFill = menuConfig.getBoolean("filler.enabled", true);
        // The filler only takes empty or air slots, so it never replaces configured items; it must
        // stay the last step of the fill.
        if (autoFill) {
            String fillerMatName = menuConfig.getString("filler.material", "BLACK_STAINED_GLASS_PANE");
            Material fillerMat;
            try {
                // valueOf needs the exact enum name; any unknown name falls back to the legacy
                // STAINED_GLASS_PANE and then to GLASS, and the configured name is not retried
                // with matchMaterial.
                fillerMat = Material.valueOf(fillerMatName);
            } catch (IllegalArgumentException e) {
                // Usamos matchMaterial para compatibilidad con versiones antiguas
                fillerMat = Material.matchMaterial("STAINED_GLASS_PANE");
                if (fillerMat == null) fillerMat = Material.GLASS;
            }
            String fillerName = menuConfig.getString("filler.name", " ");

            ItemStack fillerItem = new ItemStack(fillerMat);
            ItemMeta fillerMeta = fillerItem.getItemMeta();
            if (fillerMeta != null) {
                fillerMeta.setDisplayName(ChatUtils.translateHexCodes(fillerName));
                fillerItem.setItemMeta(fillerMeta);
            }

            for (int i = 0; i < inv.getSize(); i++) {
                if (inv.getItem(i) == null || inv.getItem(i).getType() == Material.AIR) {
                    inv.setItem(i, fillerItem.clone());
                }
            }
        } else {
            // With auto fill off, only the listed manual items are placed, and they overwrite
            // whatever is already on their slots.
            ConfigurationSection manualFillers = menuConfig.getConfigurationSection("filler.manual-items");
            if (manualFillers != null) {
                for (String key : manualFillers.getKeys(false)) {
                    ConfigurationSection sec = manualFillers.getConfigurationSection(key);
                    if (sec != null) {
                        ItemStack item = createItemFromSection(sec);
                        if (sec.contains("slots")) {
                            for (int s : sec.getIntegerList("slots")) {
                                if (s >= 0 && s < inv.getSize()) inv.setItem(s, item.clone());
                            }
                        } else if (sec.contains("slot")) {
                            int slot = sec.getInt("slot");
                            if (slot >= 0 && slot < inv.getSize()) inv.setItem(slot, item.clone());
                        }
                    }
                }
            }
        }

        p.openInventory(inv);
        sendMsg(p, "messages.menu-open-success", null);
    }

    /**
     * A non-empty texture takes precedence over the material and yields a custom head. Otherwise
     * the material defaults to PLAYER_HEAD, and an unknown name becomes BEDROCK. Name and lore
     * pass through color translation, and when they are empty the item keeps its default meta.
     */
    private ItemStack createItemFromSection(ConfigurationSection sec) {
        if (sec == null) return new ItemStack(Material.AIR);

        String matName = sec.getString("material", "PLAYER_HEAD");
        String texture = sec.getString("texture");
        String name = sec.getString("name");
        // getStringList returns an empty list for a missing key, which is why only emptiness is
        // checked below.
        List<String> lore = sec.getStringList("lore");

        ItemStack item;

        // COMPATIBILIDAD DE CABEZAS
        if (texture != null && !texture.isEmpty()) {
            item = HeadUtils.getCustomHead(texture);
        } else {
            Material mat = Material.matchMaterial(matName);
            if (mat == null) mat = Material.BEDROCK; // Fallback por si el material escrito está mal
            item = new ItemStack(mat);
        }

        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            if (name != null && !name.isEmpty()) {
                meta.setDisplayName(ChatUtils.translateHexCodes(name));
            }
            if (lore != null && !lore.isEmpty()) {
                meta.setLore(lore.stream()
                        .map(ChatUtils::translateHexCodes)
                        .collect(Collectors.toList()));
            }
            item.setItemMeta(meta);
        }

        return item;
    }

    // --- Sistema RTP ---
    public void startRtp(Player p, String destKey, World w, int min, int max) {
        // Players without the bypass permission are stopped while their stored expiry time is in
        // the future. Remaining time is whole seconds by integer division, so an expiry 30,500 ms
        // ahead shows 30, while one 900 ms ahead gives 0 and the player goes through.
        if (!checkPerm(p, "bypass-cooldown") && plugin.getCooldowns().containsKey(p.getName())) {
            Long time = plugin.getCooldowns().get(p.getName());
            if (time != null) {
                long left = (time - System.currentTimeMillis()) / 1000;
                if (left > 0) {
                    sendMsg(p, "rtp-process.cooldown.chat", Map.of("%time%", String.valueOf(left)));
                    return;
                }
            }
        }

        // The start message is sent before PreRtpEvent, so a player whose teleport is cancelled by
        // a listener sees both the start and the cancel message.
        sendMsg(p, "rtp-process.start.chat", Map.of("%world%", w.getName()));

        PreRtpEvent preEvent = new PreRtpEvent(p, w, min, max);
        Bukkit.getPluginManager().callEvent(preEvent);

        if (preEvent.isCancelled()) {
            sendMsg(p, "rtp-process.cancelled.chat", null);
            return;
        }

        // The radii are read back from the event, so listeners can widen or narrow the search
        // range.
        int finalMin = preEvent.getMinRadius();
        int finalMax = preEvent.getMaxRadius();
        // A delay of 0 gives zero target ticks, and the timer goes straight to the teleport branch
        // on its first run.
        int delaySeconds = plugin.getConfig().getInt("teleport-delay-seconds", 5);

        BossBar bar = createBossBar(p);
        Location startLoc = p.getLocation();

        // One-element arrays let the async callback and the timer share mutable results, because
        // captured locals must be effectively final.
        final Location[] finalSafeLocation = {null};
        final boolean[] searchFinished = {false};

        List<String> unsafeList = plugin.getConfig().getStringList("unsafe-blocks");

        // Limita el radio máximo a 100 bloques dentro del borde del mundo
        WorldBorder border = w.getWorldBorder();
        // The limit is half the border size minus 100. With a border of 10,000, the limit is
        // 4,900, so a max of 6,000 becomes 4,900 while a max of 3,000 is kept. Only the maximum is
        // clamped.
        double borderLimit = (border.getSize() / 2.0) - 100;
        int maxR = finalMax > borderLimit ? (int) borderLimit : finalMax;

        // The cache is looked up by destination key; XRtpAPI always passes "default".
        Location cachedLoc = plugin.getLocationCacheManager().getCachedLocation(destKey);

        if (cachedLoc != null) {
            // A target location set by a PreRtpEvent listener overrides the cached location.
            if (preEvent.getTargetLocation() != null) {
                finalSafeLocation[0] = preEvent.getTargetLocation();
            } else {
                finalSafeLocation[0] = cachedLoc;
            }
            searchFinished[0] = true;
        } else {
            // The future only fills the shared arrays; teleporting is left to the timer, which
            // checks searchFinished each tick.
            plugin.getLocationCacheManager().findSafeLocationAsync(w, finalMin, maxR, unsafeList, 0)
                    .thenAccept(loc -> {
                        if (loc != null) {
                            // The listener's target location is used only when the search found a
                            // location; if the search returns null, the target is ignored too.
                            if (preEvent.getTargetLocation() != null) {
                                finalSafeLocation[0] = preEvent.getTargetLocation();
                            } else {
                                finalSafeLocation[0] = loc;
                            }
                        }
                        // The flag is set even when no location was found, so the timer reports
                        // failure instead of waiting forever.
                        searchFinished[0] = true;
                    });
        }

        // Runs every tick starting immediately; each run advances the countdown by one tick.
        new BukkitRunnable() {
            int ticksElapsed = 0;
            int targetTicks = delaySeconds * 20;

            @Override
            public void run() {
                // A player who logs out loses the bar and no cooldown is recorded.
                if (!p.isOnline()) {
                    removeBossBar(p);
                    cancel();
                    return;
                }
                if (plugin.getConfig().getBoolean("on-move-cancel-enabled")) {
                    // Any movement over half a block from the start position cancels the teleport
                    // when the option is on.
                    if (startLoc.distance(p.getLocation()) > 0.5) {
                        sendMsg(p, "rtp-process.cancelled.chat", null);
                        removeBossBar(p);
                        cancel();
                        return;
                    }
                }

                if (ticksElapsed < targetTicks) {
                    // Updates once per second, at ticks 0, 20, 40 and so on. With a 5 second
                    // delay, tick 0 shows 5 and progress 1.0, and tick 80 shows 1 and progress
                    // 0.2. Math.max keeps the divisor at least 1.
                    if (ticksElapsed % 20 == 0) {
                        int time = (targetTicks - ticksElapsed) / 20;
                        if (bar != null) {
                            bar.setProgress((double) time / Math.max(1, delaySeconds));
                            String bossBarText = plugin.getLang().getString("bossbar.progress-title", "&a&lRTP en %time%s...");
                            bar.setTitle(ChatUtils.translateHexCodes(bossBarText.replace("%time%", String.valueOf(time))));
                        }
                        ConfigurationSection titleSec = plugin.getLang().getConfigurationSection("rtp-process.delay.title");
                        if (titleSec != null && titleSec.getBoolean("enabled", false)) {
                            String main = titleSec.getString("main");
                            String sub = titleSec.getString("sub");
                            if (main != null && sub != null) {
                                // Fade-in 0, stay 25 and fade-out 0 ticks keep the title up
                                // slightly longer than the one-second refresh, so it does not
                                // flicker between updates.
                                p.sendTitle(ChatUtils.translateHexCodes(main),
                                        ChatUtils.translateHexCodes(sub.replace("%seconds%", String.valueOf(time))), 0, 25, 0);
                            }
                        }
                    }
                    // Particles spawn every 10 ticks, twice a second; an unknown particle name
                    // throws in valueOf and is swallowed, so nothing appears.
                    if (ticksElapsed % 10 == 0 && plugin.getConfig().getBoolean("particles.enabled")) {
                        try {
                            Particle particle = Particle.valueOf(plugin.getConfig().getString("particles.type", "FIREWORKS_SPARK"));
                            p.spawnParticle(particle, p.getLocation().add(0, 1, 0), 5, 0.2, 0.5, 0.2, 0);
                        } catch (Exception ignored) {}
                    }
                    ticksElapsed++;
                } else {
                    // After the delay, the teleport waits for the search to finish; until then it
                    // only shows the action bar message.
                    if (searchFinished[0]) {
                        if (finalSafeLocation[0] != null) {
                            p.teleport(finalSafeLocation[0]);
                            // Coordinates in the message are cast to int, which truncates toward
                            // zero.
                            sendMsg(p, "rtp-process.success.chat", Map.of("%x%", String.valueOf((int) finalSafeLocation[0].getX()), "%z%", String.valueOf((int) finalSafeLocation[0].getZ())));
                            Bukkit.getPluginManager().callEvent(new PostRtpEvent(p, startLoc, finalSafeLocation[0]));
                            // The cooldown is recorded only after a successful teleport, as now
                            // plus cooldown-seconds times 1000 as a long. A setting of 60 stores
                            // now plus 60,000 ms.
                            plugin.getCooldowns().put(p.getName(), System.currentTimeMillis() + plugin.getConfig().getInt("cooldown-seconds", 60) * 1000L);
                            p.playSound(p.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 1f);
                        } else {
                            sendMsg(p, "rtp-process.no-safe-location.chat", null);
                        }
                        removeBossBar(p);
                        cancel();
                    } else {
                        if (ticksElapsed % 20 == 0) {
                            // The reminder is sent once a second while ticksElapsed keeps counting
                            // past the delay.
                            p.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(ChatUtils.translateHexCodes("&e&lGenerando terreno seguro...")));
                        }
                        ticksElapsed++;
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * A missing or empty lang entry sends nothing, so blanking a message disables it. Placeholders
     * are replaced first, then {prefix}, then color codes; for example %time% becomes 12.
     */
    private void sendMsg(Player p, String path, Map<String, String> holders) {
        String msg = plugin.getLang().getString(path);
        if (msg == null || msg.isEmpty()) return;
        if (holders != null) {
            for (Map.Entry<String, String> e : holders.entrySet()) msg = msg.replace(e.getKey(), e.getValue());
        }
        // Reemplaza {prefix} por el prefijo coloreado
        p.sendMessage(ChatUtils.translateHexCodes(msg.replace("{prefix}", plugin.getColoredPrefix())));
    }

    private BossBar createBossBar(Player p) {
        // Returns null when bars are disabled, the boss bar API is absent, or the color or style
        // name is invalid; every caller checks for null before using the bar.
        if (!plugin.getLang().getBoolean("bossbar.enabled", false)) return null;
        try {
            Class.forName("org.bukkit.boss.BossBar");
        } catch (ClassNotFoundException e) {
            return null;
        }
        try {
            String title = plugin.getLang().getString("bossbar.title", "RTP");
            String colorStr = plugin.getLang().getString("bossbar.color", "GREEN");
            String styleStr = plugin.getLang().getString("bossbar.style", "SEGMENTED_10");

            BossBar bar = Bukkit.createBossBar(
                    ChatUtils.translateHexCodes(title),
                    BarColor.valueOf(colorStr),
                    BarStyle.valueOf(styleStr));
            bar.addPlayer(p);
            // Stored by UUID so removeBossBar can find the bar without keeping a reference to it.
            // A bar it replaces, from a countdown still running, is taken off the screen.
            BossBar old = bossBars.put(p.getUniqueId(), bar);
            if (old != null) old.removePlayer(p);
            return bar;
        } catch (Exception e) {
            return null;
        }
    }

    private void removeBossBar(Player p) {
        // Only the bar stored for this player is removed, both from the player's screen and from
        // the map.
        BossBar bar = bossBars.get(p.getUniqueId());
        if (bar != null) {
            bar.removePlayer(p);
            bossBars.remove(p.getUniqueId());
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender s, Command c, String l, String[] args) {
        // "reload" is suggested only for the first argument and only to players who pass the admin
        // permission check.
        if (args.length == 1 && s instanceof Player p && checkPerm(p, "admin")) {
            return List.of("reload");
        }
        return List.of();
    }
}
