// Stand-in for the Bukkit server API.
package org.bukkit.potion;

public enum PotionType {
    /**
     * Bukkit defines many more.
     */
    WATER, STRENGTH, STRONG_STRENGTH
}
