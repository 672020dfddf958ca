// Stand-in for the Bukkit/Spigot server: it loads plug-ins from their plugin.yml, holds the players
// and bans, fires events and runs a scheduler driven by ticks (20 a second).
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    /** Each plug-in's data folder is plugins/NAME/ in here. */
    public final File pluginsFolder;
    /** Where players' messages, kicks and the plug-ins' log lines are printed. */
    public final PrintStream out;
    public final Set<String> ops = new HashSet<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final BanList banList = new BanList();
    private final PluginManager pluginManager = new PluginManager();
    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    private record Task(Runnable runnable, long at, long period) {
    }

    public Server(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        Bukkit.server = this;
    }

    /** Creates and enables the plug-in whose plugin.yml the loader holds. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, description);
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        for (JavaPlugin plugin : plugins) {
            plugin.onDisable();
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(online.values());
    }

    public BanList getBanList() {
        return banList;
    }

    /** @return the online player of that name, or null */
    public Player getPlayer(String name) {
        return online.get(name);
    }

    /** A banned name, or one that is online, is refused. */
    public void join(String name) {
        // A real server kicks the earlier session instead of refusing a second join.
        String refused = online.containsKey(name) ? "online" : banList.isBanned(name) ? "banned" : null;
        if (refused != null) {
            out.println(name + " refused: " + refused);
            return;
        }
        Player player = new Player(this, name);
        online.put(name, player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    public void quit(Player player) {
        online.remove(player.getName());
        pluginManager.callEvent(new PlayerQuitEvent(player));
    }

    /** Runs a command line such as "playtime reload", without its slash. */
    public void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        for (JavaPlugin plugin : plugins) {
            Command command = plugin.getCommand(words[0].toLowerCase());
            if (command != null) {
                command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
                return;
            }
        }
        out.println("Unknown command: " + words[0]);
    }

    /** Runs the task delay ticks from now, then every period ticks when period is above 0. */
    public void schedule(Runnable runnable, long delay, long period) {
        tasks.add(new Task(runnable, tick + delay, period));
    }

    /** Runs that many ticks; a task scheduled while one runs is due in the same tick at the earliest. */
    public void advance(long ticks) {
        for (long end = tick + ticks; tick < end; ) {
            tick++;
            for (int i = 0; i < tasks.size(); i++) {
                Task task = tasks.get(i);
                if (task.at() <= tick) {
                    tasks.remove(i--);
                    if (task.period() > 0) {
                        tasks.add(new Task(task.runnable(), task.at() + task.period(), task.period()));
                    }
                    task.runnable().run();
                }
            }
        }
    }
}
