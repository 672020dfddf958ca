// Stand-in for the Bukkit server API.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

/** A task for the Server's tick scheduler. */
public abstract class BukkitRunnable implements Runnable {

    public void runTask(JavaPlugin plugin) {
        // Bukkit throws if already scheduled; this does not.
        plugin.getServer().schedule(this, 0, 0);
    }

    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        plugin.getServer().schedule(this, delay, period);
    }
}
