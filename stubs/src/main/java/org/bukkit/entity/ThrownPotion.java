// Stand-in for the Bukkit server API.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public class ThrownPotion {
    private final ItemStack item;

    public ThrownPotion(ItemStack item) {
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }
}
