// Stand-in for the Bukkit/Spigot server's console: loads the plug-in jars it is given into one Server
// and runs the typed lines the README lists.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;

public class ServerConsole {
    private final Server server;
    private final CommandSender console = new CommandSender() {
        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public void sendMessage(String message) {
            server.out.println("console <- " + message);
        }
    };

    public ServerConsole(Server server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"), System.out);
        for (String jar : args) {
            server.load(new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, ServerConsole.class.getClassLoader()));
        }
        ServerConsole console = new ServerConsole(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!console.line(line)) {
                return;
            }
        }
        server.stop();
    }

    /** Runs one typed line; returns false once the server has stopped. */
    public boolean line(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "stop" -> {
                    server.stop();
                    return false;
                }
                case "join" -> server.join(words[1]);
                case "quit" -> server.quit(player(words[1]));
                // Unlike the server's op command, this prints no confirmation.
                case "op" -> server.ops.add(words[1]);
                case "wait" -> server.advance(Long.parseLong(words[1]) * 60 * 20);
                case "consume" -> fire(new PlayerItemConsumeEvent(player(words[1]),
                        new ItemStack(Material.valueOf(words[2]), words.length > 3 ? potion(words, 3) : new ItemMeta())));
                case "splash" -> fire(new PotionSplashEvent(new ThrownPotion(new ItemStack(Material.SPLASH_POTION, potion(words, 2)))));
                case "effect" -> fire(new EntityPotionEffectEvent(effect(words[2] + ":" + words[3])));
                default -> {
                    if (words.length > 1 && words[1].startsWith("/")) {
                        server.dispatch(words[0].equals("console") ? console : player(words[0]), line.substring(line.indexOf('/') + 1));
                    } else {
                        server.out.println("Unknown line: " + line);
                    }
                }
            }
        } catch (RuntimeException e) {
            server.out.println("Error: " + e);
        }
        return true;
    }

    private Player player(String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private void fire(Event event) {
        server.out.println(event.getClass().getSimpleName() + (server.getPluginManager().callEvent(event).isCancelled() ? " cancelled" : " not cancelled"));
    }

    /** A potion from words[at]: its base type, then its custom effects as EFFECT:AMPLIFIER. */
    private static PotionMeta potion(String[] words, int at) {
        List<PotionEffect> effects = new ArrayList<>();
        for (int i = at + 1; i < words.length; i++) {
            effects.add(effect(words[i]));
        }
        return new PotionMeta(PotionType.valueOf(words[at]), effects);
    }

    private static PotionEffect effect(String typeAndAmplifier) {
        String[] parts = typeAndAmplifier.split(":");
        return new PotionEffect(PotionEffectType.valueOf(parts[0]), Integer.parseInt(parts[1]));
    }
}
