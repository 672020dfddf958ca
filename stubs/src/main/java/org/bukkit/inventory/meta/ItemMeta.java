// Stand-in for the Bukkit server API.
package org.bukkit.inventory.meta;

/**
 * Unlike Bukkit's interface, this has no methods.
 */
public class ItemMeta {
}
