// Stand-in for the Bukkit server API.
package org.bukkit;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/** Every ban here is permanent and lasts until the server stops. */
public class BanList {
    public enum Type { NAME }

    private final Set<String> banned = new HashSet<>();

    /**
     * Expiry, reason and source are ignored; Bukkit lifts a ban once its expiry date passes.
     */
    public void addBan(String target, String reason, Date expires, String source) {
        banned.add(target);
    }

    public boolean isBanned(String target) {
        return banned.contains(target);
    }
}
