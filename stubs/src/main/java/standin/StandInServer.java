// Stand-in for a Paper server: run in a folder, it loads the plug-in jars in plugins/ the way Paper does
// (plugin.yml, a child class loader, the data folder plugins/<name>/, onEnable and onDisable), keeps their
// commands, permission defaults and listeners, runs their scheduled tasks as ticks pass, and reads lines from
// standard input that say what players do. Everything that reaches a player, and every plug-in log line, is
// printed. It reports Bukkit version 26.1 unless the system property standin.bukkit-version names another.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

import standin.entity.CraftPlayer;

public final class StandInServer implements Server, PluginManager, BukkitScheduler, CommandSender {
    private static final String LINES = "lines: join <name> | quit <name> | op <name> | tick <n> | stop | /<command>"
            + " | <name> /<command> | <name> tab /<command> | <name> move <x> <y> <z> | <name> world <world>"
            + " | <name> give <material> | <name> hold <slot> | <name> swap | <name> click <slot>"
            + " | <name> pack loaded|declined|failed";

    private final File folder;
    private final PrintStream out;
    private final List<String> printed = new ArrayList<>();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, CraftPlayer> players = new LinkedHashMap<>();
    private final Set<String> operators = new HashSet<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Registration> listeners = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private boolean stopped;

    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        for (String name : List.of("world", "world_nether")) {
            worlds.put(name, new World(name, UUID.nameUUIDFromBytes(("world:" + name).getBytes(StandardCharsets.UTF_8))));
        }
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), System.out);
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        Arrays.sort(jars == null ? new File[0] : jars);
        for (File jar : jars == null ? new File[0] : jars) {
            try {
                server.load(jar);
            } catch (Exception e) {
                server.print("[Server] Could not load " + jar + ": " + e);
            }
        }
        server.print("[Server] Ready; " + LINES);
        boolean echo = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!server.stopped && (line = in.readLine()) != null) {
            if (echo) {
                System.out.println("> " + line);
            }
            server.handle(line);
        }
        server.stop();
    }

    /** Loads a plug-in jar (or a folder of its classes) as Paper does, and enables it. */
    public JavaPlugin load(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{file.toURI().toURL()}, StandInServer.class.getClassLoader());
        URL descriptionUrl = loader.findResource("plugin.yml");
        if (descriptionUrl == null) {
            throw new IllegalArgumentException("no plugin.yml in " + file);
        }
        Map<String, Object> description;
        try (InputStream in = descriptionUrl.openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name), loader, logger(name));
        // Only each command's own name goes into the map, not the aliases a plugin.yml lists;
        // Bukkit also registers those aliases and a plug-in-name-prefixed form of each command.
        for (Object command : section(description.get("commands")).keySet()) {
            commands.put(command.toString().toLowerCase(), new PluginCommand(plugin));
        }
        section(description.get("permissions")).forEach((node, permission) ->
                permissionDefaults.put(node.toString(), String.valueOf(section(permission).get("default"))));
        plugins.add(plugin);
        print("[Server] Enabling " + name + " v" + description.get("version"));
        plugin.setEnabled(true);
        try {
            plugin.onEnable();
        } catch (Throwable e) {
            print("[Server] Error occurred while enabling " + name + ": " + e);
            disablePlugin(plugin);
        }
        return plugin;
    }

    /** Runs one console line and returns what it printed. */
    public List<String> handle(String line) {
        int from = printed.size();
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> {
                }
                case "join" -> join(words[1]);
                case "quit" -> quit(words[1]);
                case "op" -> {
                    operators.add(words[1].toLowerCase());
                    print("[Server] Made " + words[1] + " a server operator");
                }
                case "tick" -> {
                    for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                        tick();
                    }
                }
                case "stop" -> stop();
                default -> {
                    if (words[0].startsWith("/")) {
                        dispatch(this, line.trim().substring(1));
                    } else {
                        playerLine(words, line.stripLeading().substring(words[0].length()).stripLeading());
                    }
                }
            }
        } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
            print("[Server] Cannot read \"" + line + "\"; " + LINES);
        }
        return new ArrayList<>(printed.subList(from, printed.size()));
    }

    private void playerLine(String[] words, String rest) {
        CraftPlayer player = players.get(words[0].toLowerCase());
        if (player == null) {
            print("[Server] " + words[0] + " is not online");
            return;
        }
        if (rest.startsWith("/")) {
            dispatch(player, rest.substring(1));
            return;
        }
        Location at = player.getLocation();
        PlayerInventory inventory = player.getInventory();
        switch (words[1]) {
            case "tab" -> tabComplete(player, rest.substring(3).stripLeading().substring(1));
            case "move" -> player.moveTo(new Location(at.getWorld(), Double.parseDouble(words[2]),
                    Double.parseDouble(words[3]), Double.parseDouble(words[4]), at.getYaw(), at.getPitch()));
            case "world" -> {
                World world = getWorld(words[2]);
                if (world == null) {
                    throw new IllegalArgumentException("no world " + words[2]);
                }
                player.teleport(new Location(world, at.getX(), at.getY(), at.getZ(), at.getYaw(), at.getPitch()));
            }
            case "give" -> inventory.setItemInMainHand(new ItemStack(Material.valueOf(words[2].toUpperCase())));
            case "hold" -> {
                int slot = Integer.parseInt(words[2]);
                callEvent(new PlayerItemHeldEvent(player, slot));
                inventory.setHeldItemSlot(slot);
            }
            case "swap" -> {
                ItemStack main = inventory.getItemInMainHand();
                callEvent(new PlayerSwapHandItemsEvent(player, inventory.getItemInOffHand(), main));
                inventory.setItemInMainHand(inventory.getItemInOffHand());
                inventory.setItemInOffHand(main);
            }
            case "click" -> player.click(Integer.parseInt(words[2]));
            case "pack" -> callEvent(new PlayerResourcePackStatusEvent(player, switch (words[2]) {
                case "loaded" -> PlayerResourcePackStatusEvent.Status.SUCCESSFULLY_LOADED;
                case "declined" -> PlayerResourcePackStatusEvent.Status.DECLINED;
                case "failed" -> PlayerResourcePackStatusEvent.Status.FAILED_DOWNLOAD;
                default -> throw new IllegalArgumentException(words[2]);
            }));
            default -> throw new IllegalArgumentException(words[1]);
        }
    }

    private void join(String name) {
        if (players.containsKey(name.toLowerCase())) {
            print("[Server] " + name + " is already online");
            return;
        }
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        CraftPlayer player = new CraftPlayer(this, name, id, new Location(worlds.get("world"), 0.5, 64, 0.5));
        players.put(name.toLowerCase(), player);
        print("[Server] " + name + " joined the game");
        callEvent(new PlayerJoinEvent(player));
    }

    private void quit(String name) {
        CraftPlayer player = players.get(name.toLowerCase());
        if (player == null) {
            print("[Server] " + name + " is not online");
            return;
        }
        callEvent(new PlayerQuitEvent(player));
        players.remove(name.toLowerCase());
        print("[Server] " + name + " left the game");
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else if (!command.getPlugin().isEnabled() || command.getExecutor() == null) {
            sender.sendMessage("Cannot execute command '" + parts[0] + "' in plugin " + command.getPlugin().getName()
                    + " - plugin is disabled.");
        } else {
            // The boolean onCommand returns is dropped, and no permission from plugin.yml is
            // checked; Bukkit sends the command's usage text when it gets false and refuses a
            // sender that lacks the command's permission.
            command.getExecutor().onCommand(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        }
    }

    private void tabComplete(CraftPlayer player, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase());
        List<String> options = command == null || command.getTabCompleter() == null || !command.getPlugin().isEnabled()
                ? List.of()
                : command.getTabCompleter().onTabComplete(player, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        // A completer that returns null prints an empty list here; Bukkit instead offers the names
        // of online players that match the last argument.
        print("[" + player.getName() + "] tab: " + String.join(", ", options == null ? List.of() : options));
    }

    private void tick() {
        currentTick++;
        for (Task task : List.copyOf(tasks)) {
            if (task.nextTick <= currentTick && task.plugin.isEnabled()) {
                task.nextTick += task.period;
                task.runnable.run();
            }
        }
    }

    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        print("[Server] Stopping the server");
        for (int i = plugins.size() - 1; i >= 0; i--) {
            disablePlugin(plugins.get(i));
        }
    }

    public void print(String line) {
        out.println(line);
        printed.add(line);
    }

    /** Applies plugin.yml's permission defaults: true, false, op (the default) or not op. */
    public boolean hasPermission(CraftPlayer player, String node) {
        boolean op = operators.contains(player.getName().toLowerCase());
        // Only the exact texts true, false and not op are told apart, and anything else counts as
        // op, so notop or !op act as op here while Bukkit reads them as not op. A permission with
        // no default is stored as the text null and a node with no entry gets op, both matching
        // Bukkit's op default.
        return switch (permissionDefaults.getOrDefault(node, "op")) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    /** Calls each registered listener's @EventHandler methods that take this event's type. */
    public void callEvent(Object event) {
        for (Registration registration : List.copyOf(listeners)) {
            // Only public methods are looked at, so a private @EventHandler is never called, while
            // Bukkit also registers a listener's declared private methods. Handlers run in
            // listener registration order with no EventPriority sorting, and a handler whose
            // parameter is a supertype of the event is called as well.
            for (Method method : registration.listener.getClass().getMethods()) {
                if (!method.isAnnotationPresent(EventHandler.class) || method.getParameterCount() != 1
                        || !method.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    method.invoke(registration.listener, event);
                } catch (InvocationTargetException | IllegalAccessException e) {
                    Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                    print("[Server] Could not pass " + event.getClass().getSimpleName() + " to "
                            + registration.plugin.getName() + ": " + cause);
                }
            }
        }
    }

    private Logger logger(String name) {
        Logger logger = new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                String level = record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ";
                print("[" + name + "] " + level + new SimpleFormatter().formatMessage(record));
                for (Throwable cause = record.getThrown(); cause != null; cause = cause.getCause()) {
                    print("[" + name + "]   caused by " + cause);
                }
            }
        };
        logger.setLevel(Level.INFO);
        return logger;
    }

    private static Map<?, ?> section(Object value) {
        return value instanceof Map<?, ?> map ? map : Map.of();
    }

    @Override
    public String getBukkitVersion() {
        return System.getProperty("standin.bukkit-version", "26.1-R0.1-SNAPSHOT");
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableCollection(players.values());
    }

    @Override
    public World getWorld(UUID id) {
        return worlds.values().stream().filter(world -> world.getUID().equals(id)).findFirst().orElse(null);
    }

    @Override
    public World getWorld(String name) {
        return worlds.get(name);
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    @Override
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        listeners.add(new Registration(plugin, listener));
    }

    @Override
    public void disablePlugin(JavaPlugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        print("[Server] Disabling " + plugin.getName());
        plugin.setEnabled(false);
        try {
            plugin.onDisable();
        } catch (Throwable e) {
            print("[Server] Error occurred while disabling " + plugin.getName() + ": " + e);
        }
        listeners.removeIf(registration -> registration.plugin == plugin);
        tasks.removeIf(task -> task.plugin == plugin);
    }

    @Override
    public void runTaskTimer(JavaPlugin plugin, Runnable runnable, long delayTicks, long periodTicks) {
        tasks.add(new Task(plugin, runnable, currentTick + Math.max(1, delayTicks), Math.max(1, periodTicks)));
    }

    /** The console as a command sender: it may do anything, and what it is told is printed. */
    @Override
    public void sendMessage(String message) {
        print("[Console] " + org.bukkit.ChatColor.stripColor(message));
    }

    @Override
    public boolean hasPermission(String node) {
        // Always true, even for a node whose plugin.yml default is false; in Bukkit the console
        // counts as an operator, so such a node is refused to it.
        return true;
    }

    private record Registration(JavaPlugin plugin, Listener listener) {
    }

    private static final class Task {
        final JavaPlugin plugin;
        final Runnable runnable;
        final long period;
        long nextTick;

        Task(JavaPlugin plugin, Runnable runnable, long nextTick, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.nextTick = nextTick;
            this.period = period;
        }
    }
}
