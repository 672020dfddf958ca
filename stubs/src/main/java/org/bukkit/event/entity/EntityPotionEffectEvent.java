// Stand-in for the Bukkit server API.
package org.bukkit.event.entity;

import org.bukkit.event.Event;
import org.bukkit.potion.PotionEffect;

public class EntityPotionEffectEvent extends Event {
    /**
     * Bukkit's event also carries the entity, old effect, cause and action.
     */
    private final PotionEffect newEffect;

    /** @param newEffect the effect being added, or null when one is removed */
    public EntityPotionEffectEvent(PotionEffect newEffect) {
        this.newEffect = newEffect;
    }

    public PotionEffect getNewEffect() {
        return newEffect;
    }
}
