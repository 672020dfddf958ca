// Stand-in for the Bukkit server API.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionType;

public class PotionMeta extends ItemMeta {
    private final PotionType basePotionType;
    private final List<PotionEffect> customEffects;

    public PotionMeta(PotionType basePotionType, List<PotionEffect> customEffects) {
        this.basePotionType = basePotionType;
        this.customEffects = customEffects;
    }

    public PotionType getBasePotionType() {
        return basePotionType;
    }

    public List<PotionEffect> getCustomEffects() {
        // Returns the constructor's list itself, unlike Bukkit, which gives an immutable list.
        return customEffects;
    }
}
