/*
 * Blocks Strength at level II or higher. Drinking such a potion, or a splash of one, is cancelled
 * by one shared metadata check. Any Strength effect with amplifier 1 or more that is about to be
 * applied to an entity is also cancelled. The plugin registers itself as the listener when
 * enabled.
 */
package com.zennotor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;

public class Main extends JavaPlugin implements Listener {

    @Override
    public void onEnable() {
        // The plugin object is also the listener, so this one call registers all three handlers.
        Bukkit.getPluginManager().registerEvents(this, this);
    }

    private boolean isStrength2(PotionMeta pm) {
        PotionType baseType = pm.getBasePotionType();

        // Базовый тип STRONG_STRENGTH (Strength II):
        if (baseType == PotionType.STRONG_STRENGTH) {
            return true;
        }

        // Аналогично проверяем в пользовательских эффектах:
        for (PotionEffect eff : pm.getCustomEffects()) {
            // Amplifiers are zero-based: 1 is level II, and 2 (level III) also matches here.
            if (eff.getType().equals(PotionEffectType.STRENGTH) && eff.getAmplifier() >= 1) {
                return true;
            }
        }
        return false;
    }

    @EventHandler
    public void onConsume(PlayerItemConsumeEvent event) {
        ItemStack item = event.getItem();
        if (item == null)
            return;

        Material t = item.getType();
        if (t != Material.POTION && t != Material.SPLASH_POTION && t != Material.LINGERING_POTION)
            return;

        ItemMeta im = item.getItemMeta();
        if (!(im instanceof PotionMeta))
            return;
        PotionMeta pm = (PotionMeta) im;
        if (isStrength2(pm)) {
            // Cancelling the consume event means the potion's effects are not applied.
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onSplash(PotionSplashEvent event) {
        ThrownPotion tp = event.getPotion();
        ItemStack item = tp.getItem();
        ItemMeta im = item.getItemMeta();
        if (!(im instanceof PotionMeta))
            return;
        PotionMeta pm = (PotionMeta) im;
        if (isStrength2(pm)) {
            // Cancelling the splash means no entity in range receives any of the potion's effects.
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEffectAdd(EntityPotionEffectEvent event) {
        PotionEffect newEff = event.getNewEffect();
        // A null new effect means an existing effect is being removed, which is never blocked.
        if (newEff == null)
            return;

        // This catches Strength II from any cause, not only potions, using the same zero-based
        // amplifier rule.
        if (newEff.getType().equals(PotionEffectType.STRENGTH) && newEff.getAmplifier() >= 1) {
            event.setCancelled(true);
        }
    }

}
