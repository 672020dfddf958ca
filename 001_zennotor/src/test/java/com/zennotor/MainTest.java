/*
 * Checks that strength reaching Steve at amplifier 1 or 2 is cancelled, whether he drinks it, it
 * splashes, or it arrives as an effect, while amplifier 0, other effects and non-potions pass.
 * Each test types a console line and compares the single line it prints: the fired event's class
 * name and whether a listener cancelled it. start builds a fresh Server in a temporary folder for
 * every test, loads the plug-in from the test class path and joins Steve.
 */
package com.zennotor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.bukkit.Server;
import org.bukkit.ServerConsole;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loads the plug-in from its plugin.yml into the stand-in server and drives it with console lines.
 */
class MainTest {
    @TempDir
    File dir;
    /**
     * Collects everything the server prints; type resets it first so that each call returns only
     * its own line.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;
    private ServerConsole console;

    @BeforeEach
    void start() throws Exception {
        server = new Server(dir, new PrintStream(out, true));
        server.load(getClass().getClassLoader());
        console = new ServerConsole(server);
        // consume and effect look the player up by name and print an error line instead of firing
        // when he is not online.
        console.line("join Steve");
    }

    private String type(String line) {
        out.reset();
        console.line(line);
        // trim drops the trailing newline so the result equals one event line.
        return out.toString().trim();
    }

    @Test
    void drinkingStrengthTwoIsCancelled() {
        assertEquals("PlayerItemConsumeEvent cancelled", type("consume Steve POTION STRONG_STRENGTH"));
        // A WATER base with a custom STRENGTH:1 effect counts like the strong base, even when it
        // follows another effect.
        assertEquals("PlayerItemConsumeEvent cancelled", type("consume Steve POTION WATER SPEED:0 STRENGTH:1"));
        assertEquals("PlayerItemConsumeEvent not cancelled", type("consume Steve POTION STRENGTH"));
        // A high amplifier on another effect does not trigger the cancel; only strength's
        // amplifier matters.
        assertEquals("PlayerItemConsumeEvent not cancelled", type("consume Steve POTION WATER STRENGTH:0 SPEED:2"));
        // With no further words the item gets a plain ItemMeta instead of a PotionMeta.
        assertEquals("PlayerItemConsumeEvent not cancelled", type("consume Steve MILK_BUCKET"));
    }

    @Test
    void splashOfStrengthTwoIsCancelled() {
        assertEquals("PotionSplashEvent cancelled", type("splash Steve STRONG_STRENGTH"));
        assertEquals("PotionSplashEvent cancelled", type("splash Steve WATER STRENGTH:2"));
        assertEquals("PotionSplashEvent not cancelled", type("splash Steve STRENGTH"));
    }

    @Test
    void strengthTwoFromAnyOtherSourceIsCancelled() {
        assertEquals("EntityPotionEffectEvent cancelled", type("effect Steve STRENGTH 1"));
        assertEquals("EntityPotionEffectEvent not cancelled", type("effect Steve STRENGTH 0"));
        assertEquals("EntityPotionEffectEvent not cancelled", type("effect Steve SPEED 3"));
        // A null new effect, as when an effect is removed, is expected to leave the event
        // uncancelled.
        assertFalse(server.getPluginManager().callEvent(new EntityPotionEffectEvent(null)).isCancelled());
    }
}
