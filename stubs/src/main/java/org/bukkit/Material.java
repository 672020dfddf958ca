// Stand-in for the Bukkit server API.
package org.bukkit;

public enum Material {
    POTION, SPLASH_POTION, LINGERING_POTION, MILK_BUCKET
}
