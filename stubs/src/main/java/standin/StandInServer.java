// Stand-in for a Minecraft server: loads the plug-in named by plugin.yml, keeps two worlds and the player
// Steve, runs the scheduler's ticks and takes Steve's actions from standard input, printing what he is shown.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Simulates a server for a single plug-in. start reads plugin.yml from the class path, registers
 * its commands and permission defaults, builds two worlds and Steve, and enables the plug-in. main
 * then passes each input line to handle until stop, which disables the plug-in. Game time advances
 * only when a tick line is typed, at up to 20 ticks a second, whereas a real server ticks on its
 * own.
 */
public final class StandInServer {
    /** Every line printed since the server started. */
    public static final List<String> shown = new ArrayList<>();
    public static final Map<String, World> worlds = new LinkedHashMap<>();
    public static final Map<String, PluginCommand> commands = new HashMap<>();
    public static final ConsoleCommandSender console = new ConsoleCommandSender();
    private static final Map<String, String> permissionDefaults = new HashMap<>();
    public static PluginManager pluginManager;
    public static BukkitScheduler scheduler;
    public static JavaPlugin plugin;
    public static Player steve;

    public static void main(String[] args) throws Exception {
        start(new File("."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                handle(line);
            } catch (RuntimeException e) {
                show("[server] " + e);
            }
        }
        stop();
    }

    /** Starts afresh: creates the worlds and Steve, then loads and enables the plug-in under root/plugins. */
    public static void start(File root) throws Exception {
        shown.clear();
        worlds.clear();
        commands.clear();
        permissionDefaults.clear();
        pluginManager = new PluginManager();
        scheduler = new BukkitScheduler();
        worlds.put("world", new World("world", World.Environment.NORMAL));
        worlds.put("world_nether", new World("world_nether", World.Environment.NETHER));
        World world = worlds.get("world");
        steve = new Player("Steve", new Location(world, 0.5, world.getHighestBlockYAt(0, 0) + 1, 0.5));

        ClassLoader loader = StandInServer.class.getClassLoader();
        YamlConfiguration description = YamlConfiguration.loadConfiguration(
                new InputStreamReader(loader.getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8));
        String name = description.getString("name");
        if (description.get("commands") instanceof Map<?, ?> declared) {
            // Only command names are registered here, not the aliases declared in plugin.yml,
            // whereas Bukkit also registers each alias.
            for (Object command : declared.keySet()) commands.put((String) command, new PluginCommand((String) command));
        }
        if (description.get("permissions") instanceof Map<?, ?> declared) {
            declared.forEach((permission, properties) -> permissionDefaults.put((String) permission,
                    String.valueOf(((Map<?, ?>) properties).get("default"))));
        }
        plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getConstructor().newInstance();
        plugin.init(new File(root, "plugins/" + name), new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                show("[" + name + "] " + record.getLevel() + ": " + record.getMessage());
            }
        });
        show("[server] Enabling " + name + " v" + description.getString("version"));
        plugin.onEnable();
        show("[server] Done. Steve stands in " + steve.getLocation());
    }

    public static void stop() {
        show("[server] Stopping: disabling the plug-in");
        plugin.onDisable();
    }

    /** Takes one line of input, as typed on the server's standard input. */
    public static void handle(String line) throws InterruptedException {
        String[] words = line.trim().split("\\s+");
        if (!steve.isOnline() && !words[0].equals("tick")) {
            show("[server] Steve is not online");
        } else if (line.startsWith("/")) {
            steve.chat(line);
        } else if (line.startsWith("tab /")) {
            String[] parts = line.substring(5).split(" ", -1);
            PluginCommand command = commands.get(parts[0].toLowerCase());
            show("[tab] " + (command == null || command.getTabCompleter() == null ? List.of()
                    : command.getTabCompleter().onTabComplete(steve, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length))));
        } else {
            switch (words[0]) {
                case "click" -> click(Integer.parseInt(words[1]));
                case "tick" -> tick(Integer.parseInt(words[1]));
                case "move" -> steve.location = new Location(steve.getWorld(), Double.parseDouble(words[1]),
                        Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                case "op" -> {
                    steve.setOp(true);
                    show("[server] Made Steve a server operator");
                }
                case "quit" -> {
                    steve.online = false;
                    show("[server] Steve left the game");
                }
                case "" -> { }
                default -> show("[server] Type /<command> [args], tab /<command> [args], click <slot>, tick <n>, "
                        + "move <x> <y> <z>, op, quit or stop");
            }
        }
    }

    private static void click(int rawSlot) {
        InventoryView view = steve.getOpenInventory();
        if (view == null || rawSlot < 0 || rawSlot >= view.getTopInventory().getSize() + view.getBottomInventory().getSize()) {
            show("[click] Steve has no such slot open");
            return;
        }
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot);
        pluginManager.callEvent(event);
        show("[click] slot " + rawSlot + (event.isCancelled() ? " cancelled" : " not cancelled"));
    }

    /** Runs n ticks at 20 a second. */
    public static void tick(int n) throws InterruptedException {
        long start = System.nanoTime();
        for (int i = 1; i <= n; i++) {
            scheduler.tick();
            long wait = start + i * 50_000_000L - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000);
        }
    }

    public static boolean dispatch(CommandSender sender, String commandLine) {
        show("[server] " + sender.getName() + " issued server command: /" + commandLine);
        String[] parts = commandLine.split(" ");
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.getExecutor().onCommand(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    public static boolean hasPermission(Player player, String permission) {
        // Any default other than true, false or not op grants only to operators, so spellings that
        // Bukkit also accepts, such as notop or !op, behave as op here.
        return switch (permissionDefaults.getOrDefault(permission, "op")) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !player.isOp();
            default -> player.isOp();
        };
    }

    public static void show(String line) {
        shown.add(line);
        System.out.println(line);
    }
}
