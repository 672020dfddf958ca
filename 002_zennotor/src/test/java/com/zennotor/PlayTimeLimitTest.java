/*
 * Exercises the play-time limiter end to end: each test fixes the local clock through the default
 * time zone, loads the plug-in into a fresh Server in a temporary folder, types join, wait, quit,
 * stop and command lines, then checks the printed text or Steve's saved YAML file. config is the
 * plug-in's live configuration, so set calls change limits, resets and warnings without a reload.
 * A wait of n advances n × 1200 ticks, and the first counted minute also performs the first
 * resets, so the period counters stay one below the total.
 */
package com.zennotor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.ServerConsole;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loads the plug-in from its plugin.yml into the stand-in server and drives it with console lines.
 * The default time zone sets the local time, so that no reset moment falls inside a test.
 */
class PlayTimeLimitTest {
    /**
     * clock changes the JVM-wide default zone, so the zone from before the tests is kept here for
     * restoreZone to put back.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    @TempDir
    File dir;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private ServerConsole console;
    private FileConfiguration config;

    @BeforeEach
    void start() throws Exception {
        clock(12);
        Server server = new Server(dir, new PrintStream(out, true));
        config = server.load(getClass().getClassLoader()).getConfig();
        console = new ServerConsole(server);
    }

    @AfterEach
    void restoreZone() {
        TimeZone.setDefault(ZONE);
    }

    /** Makes the local time now hour:00 (12 and 14 on the same date). */
    private static void clock(int hour) {
        // Epoch seconds modulo 86400 is the UTC time of day; for UTC 10:30:00 (37800 s) and hour
        // 12 the offset is 43200 - 37800 = 5400 s, +01:30.
        long offset = hour * 3600 - Instant.now().getEpochSecond() % 86400;
        // A zone offset must lie within ±18 hours (±64800 s); a day added keeps the clock time. At
        // UTC 23:00 and hour 2, -75600 becomes 10800, +03:00.
        offset = offset < -64800 ? offset + 86400 : offset;
        // Integer division truncates toward zero to whole minutes, so the local time lands within
        // 59 s of hour:00; an offset of 5389 s becomes 5340 s, 11:59:11 instead of 12:00:00.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((int) offset / 60 * 60)));
    }

    private String type(String... lines) {
        out.reset();
        for (String line : lines) {
            console.line(line);
        }
        return out.toString();
    }

    private File playerFile() {
        // The same name-derived UUID the Player reports, so this is the file the plug-in writes
        // for Steve.
        return new File(dir, "PlaytimeLimiter/playerdata/" + UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes()) + ".yml");
    }

    /** Steve plays until the daily limit of 2 minutes kicks him. */
    private String kickAt(int hour) {
        clock(hour);
        config.set("daily-limit.minutes", 2);
        // Minute 1 performs the resets, minutes 2 and 3 bring the daily counter to 2, so the kick
        // lands inside the 3-minute wait.
        return type("join Steve", "wait 3");
    }

    private static String date(ZonedDateTime time) {
        return time.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
    }

    /** Enables all three limits with their resets at that time of today. */
    private void resetsToday(String time) {
        ZonedDateTime now = ZonedDateTime.now();
        config.set("daily-limit.reset-time", time);
        config.set("weekly-limit.enabled", true);
        // Reset day set to today's weekday and day of month, so all three resets fall today at the
        // given time.
        config.set("weekly-limit.reset-day", now.getDayOfWeek().name());
        config.set("weekly-limit.reset-time", time);
        config.set("monthly-limit.enabled", true);
        config.set("monthly-limit.reset-day", now.getDayOfMonth());
        config.set("monthly-limit.reset-time", time);
    }

    private static void assertAllCleared(String shown) {
        // The full limits of 120, 600 and 2400 minutes show only when all three counters are zero.
        assertTrue(shown.contains("Daily remaining time: §f120 ") && shown.contains("Weekly remaining time: §f600 ")
                && shown.contains("Monthly remaining time: §f2400 "), shown);
    }

    @Test
    void enableWritesDefaultsAndDisableSavesEveryPlayer() {
        assertTrue(new File(dir, "PlaytimeLimiter/config.yml").isFile());
        assertTrue(new File(dir, "PlaytimeLimiter/playerdata").isDirectory());
        assertTrue(type("join Steve", "wait 2", "stop").contains("PlaytimeLimiter has been successfully disabled!"));
        // stop calls onDisable, which saves Steve, who is still online, with 2 counted minutes.
        assertEquals(2, YamlConfiguration.loadConfiguration(playerFile()).getInt("totalMinutes"));
    }

    @Test
    void dataIsSavedOnQuitAndGoesOnAfterARestart() throws Exception {
        type("join Steve", "wait 2", "quit Steve");
        assertEquals(2, YamlConfiguration.loadConfiguration(playerFile()).getInt("totalMinutes"));
        type("stop");
        // A new Server over the same folder, so the plug-in reads the saved file again.
        start();
        // 2 saved minutes plus 1 after the restart give 3.
        assertTrue(type("join Steve", "wait 1", "Steve /playtime").contains("Your total playtime: §f3 minutes"));
    }

    @Test
    void eachMinuteCountsInEveryCounter() {
        config.set("weekly-limit.enabled", true);
        config.set("monthly-limit.enabled", true);
        type("join Steve", "wait 4", "quit Steve");
        YamlConfiguration data = YamlConfiguration.loadConfiguration(playerFile());
        // The first minute also performs the first resets, which clear the three period counters.
        assertEquals(List.of(4, 3, 3, 3), List.of(data.getInt("totalMinutes"), data.getInt("dailyMinutes"),
                data.getInt("weeklyMinutes"), data.getInt("monthlyMinutes")));
    }

    @Test
    void countersResetAtTheConfiguredTimeDayAndDayOfMonth() {
        resetsToday("13:00");
        type("join Steve", "wait 3");
        // Moves past 13:00 on the same date, so the next minute finds the resets due and clears
        // the counters.
        clock(14);
        assertAllCleared(type("wait 1", "Steve /playtime"));
    }

    @Test
    void reachingTheLimitKicksWithTheNextReset() {
        String shown = kickAt(12);
        // At 12:00 the default 04:00 reset has passed today, so the kick names tomorrow's date.
        assertTrue(shown.contains("Steve kicked: §cYou have reached your playtime limit. It resets on "
                + date(ZonedDateTime.now().plusDays(1)) + " at 04:00."), shown);
        // The kick fires a quit, which saves the 2 counted minutes.
        assertEquals(2, YamlConfiguration.loadConfiguration(playerFile()).getInt("dailyMinutes"));
    }

    @Test
    void permanentBanKicksAndRefusesTheName() {
        config.set("permanent-ban", true);
        // After the kick the name is on the ban list, so the join prints a refusal instead of
        // joining.
        String shown = kickAt(12) + type("join Steve");
        assertTrue(shown.contains("Steve kicked: ") && shown.contains("Steve refused: banned"), shown);
    }

    @Test
    void kickBeforeTheDaysResetTimeNamesToday() {
        // At 02:00 today's 04:00 reset still lies ahead, so today's date is named.
        assertTrue(kickAt(2).contains(" It resets on " + date(ZonedDateTime.now()) + " at 04:00."));
    }

    @Test
    void resetsMissedSinceTheStoredStampArePerformed() throws IOException {
        // At 02:00 today's 04:00 resets are still ahead, so the clearing must come from earlier
        // periods' resets done on the first minute, with no stamp in the file.
        clock(2);
        resetsToday("04:00");
        Files.writeString(playerFile().toPath(), "dailyMinutes: 50\nweeklyMinutes: 50\nmonthlyMinutes: 50\n");
        assertAllCleared(type("join Steve", "wait 1", "Steve /playtime"));
    }

    @Test
    void warningsGoToChatOrActionBarWithSound() {
        config.set("daily-limit.minutes", 5);
        config.set("warnings.warning-times", List.of(3, 2));
        String shown = type("join Steve", "wait 3");
        // After 3 minutes the daily counter is 2, leaving 5 - 2 = 3; the warning is the last chat
        // line and its sound follows it.
        assertTrue(shown.endsWith("Steve <- §eYou have 3 minutes of playtime left.\nSteve <- sound BLOCK_NOTE_BLOCK_PLING\n"), shown);
        config.set("warnings.location", "ACTIONBAR");
        // The unknown sound is logged, and the next warning, 2 minutes left, still goes to the
        // action bar.
        config.set("warnings.sound", "NO_SUCH_SOUND");
        shown = type("wait 1");
        assertTrue(shown.contains("Steve <- ACTION_BAR §eYou have 2 minutes of playtime left.")
                && shown.contains("Invalid sound name in config: NO_SUCH_SOUND"), shown);
    }

    @Test
    void playtimeShowsTotalAndRemainingNeverBelowZero() {
        config.set("weekly-limit.enabled", true);
        type("join Steve", "wait 3");
        config.set("daily-limit.minutes", 1);
        String line = "Steve <- §8---------------------------------------\n";
        // Daily 1 - 2 would be -1 and shows 0; weekly 600 - 2 = 598; the total of 3 also counts
        // the first minute.
        assertEquals(line + "Steve <- §bYour total playtime: §f3 minutes\nSteve <- §6Daily remaining time: §f0 minutes\n"
                + "Steve <- §6Weekly remaining time: §f598 minutes\n" + line + "console <- §cThis command is only for players!\n",
                type("Steve /playtime", "console /playtime"));
    }

    @Test
    void reloadNeedsThePermissionAndUsesTheNewValues() throws IOException {
        Path file = dir.toPath().resolve("PlaytimeLimiter/config.yml");
        // Edits only the file on disk; the loaded configuration keeps 120 until a reload.
        Files.writeString(file, Files.readString(file).replace("minutes: 120", "minutes: 7"));
        String shown = type("join Steve", "Steve /playtime reload", "Steve /playtime");
        // Steve is not an op, so the reload is refused and the old value of 120 stays.
        assertTrue(shown.contains("You do not have permission for this.") && shown.contains("Daily remaining time: §f120 "), shown);
        shown = type("op Steve", "Steve /playtime reload", "Steve /playtime");
        assertTrue(shown.contains("Playtime configuration reloaded!") && shown.contains("Daily remaining time: §f7 "), shown);
    }
}
