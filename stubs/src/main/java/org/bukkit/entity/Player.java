// Stand-in for the Bukkit server API: an online player, who prints what he is sent.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final Server server;
    private final String name;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Offline-mode style: derived from the name. */
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** An op has every permission, anyone else none. */
    @Override
    public boolean hasPermission(String permission) {
        return server.ops.contains(name);
    }

    @Override
    public void sendMessage(String message) {
        server.out.println(name + " <- " + message);
    }

    public void kickPlayer(String message) {
        server.out.println(name + " kicked: " + message);
        server.quit(this);
    }

    public Spigot spigot() {
        return new Spigot();
    }

    /**
     * Only prints the sound; location, volume and pitch are ignored, where Bukkit plays it.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.out.println(name + " <- sound " + sound);
    }

    /**
     * A new empty Location each call, unlike Bukkit's player position.
     */
    public Location getLocation() {
        return new Location();
    }

    public class Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            server.out.println(name + " <- " + position + " " + BaseComponent.toLegacyText(components));
        }
    }
}
