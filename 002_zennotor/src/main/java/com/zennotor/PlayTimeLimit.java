package com.zennotor;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Die Hauptklasse des PlaytimeLimiter-Plugins.
 * Sie überwacht die Spielzeit, erzwingt konfigurierte ZeitLimits und speichert die Spielerdaten.
 */
@SuppressWarnings("deprecation")
public class PlayTimeLimit extends JavaPlugin implements Listener, CommandExecutor {

    // Speichert die Daten der Spieler im Arbeitsspeicher.
    private final Map<UUID, PlayerData> playerDataCache = new HashMap<>();
    private File playerDataFolder;
    private FileConfiguration config;

    /**
     * Wird beim Aktivieren des Plugins ausgeführt.
     */
    @Override
    public void onEnable() {
        // Erstellt die Standard-Konfigurationsdatei, falls sie nicht existiert.
        saveDefaultConfig();
        config = getConfig();

        // Stellt sicher, dass der Ordner für die Spielerdaten existiert.
        playerDataFolder = new File(getDataFolder(), "playerdata");
        // mkdirs also creates the plugin folder if it does not exist yet.
        if (!playerDataFolder.exists()) {
            playerDataFolder.mkdirs();
        }

        // Registriert die Befehlsausführung und die Ereignis-Listener.
        getCommand("playtime").setExecutor(this);
        getServer().getPluginManager().registerEvents(this, this);

        // Startet einen wiederkehrenden Task, der jede Minute die Spielzeit aktualisiert.
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    checkPlayerPlaytime(player);
                }
            }
        }.runTaskTimer(this, 20L * 60, 20L * 60); // Verzögerung 60 Sekunden, Wiederholung alle 60 Sekunden.
        getLogger().info("PlaytimeLimiter has been successfully enabled!");
    }

    /**
     * Wird beim Deaktivieren des Plugins ausgeführt.
     */
    @Override
    public void onDisable() {
        // Stellt sicher, dass alle Spielerdaten beim Serverstopp gespeichert werden.
        saveAllPlayers();
        getLogger().info("PlaytimeLimiter has been successfully disabled!");
    }

    /**
     * Verarbeitet den /playtime-Befehl.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Logik für den '/playtime reload'-Befehl.
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            // Only the reload subcommand needs this permission. Any other argument list shows the
            // sender's own playtime.
            if (!sender.hasPermission("playtime.command.admin")) {
                sender.sendMessage(ChatColor.RED + "You do not have permission for this.");
                return true;
            }

            reloadConfig();
            // After reloadConfig the field has to be fetched again, because getConfig then returns
            // a new configuration object.
            config = getConfig();
            sender.sendMessage(ChatColor.GREEN + "Playtime configuration reloaded!");
            return true;
        }

        // Logik für den '/playtime'-Befehl, um die Spielzeit anzuzeigen.
        if (sender instanceof Player) {
            Player player = (Player) sender;
            PlayerData data = playerDataCache.get(player.getUniqueId());

            if (data == null) {
                sender.sendMessage(ChatColor.RED + "Your playtime data could not be loaded.");
                return true;
            }

            sender.sendMessage(ChatColor.DARK_GRAY + "---------------------------------------");
            sender.sendMessage(ChatColor.AQUA + "Your total playtime: " + ChatColor.WHITE + data.totalMinutes + " minutes");
            
            // Zeigt die verbleibende Spielzeit für die täglichen, wöchentlichen und monatlichen Grenzen an.
            if (config.getBoolean("daily-limit.enabled")) {
                // Negative values, after the limit is passed or lowered by a reload, are shown as
                // 0.
                int remaining = config.getInt("daily-limit.minutes") - data.dailyMinutes;
                sender.sendMessage(ChatColor.GOLD + "Daily remaining time: " + ChatColor.WHITE + Math.max(0, remaining) + " minutes");
            }
            if (config.getBoolean("weekly-limit.enabled")) {
                int remaining = config.getInt("weekly-limit.minutes") - data.weeklyMinutes;
                sender.sendMessage(ChatColor.GOLD + "Weekly remaining time: " + ChatColor.WHITE + Math.max(0, remaining) + " minutes");
            }
            if (config.getBoolean("monthly-limit.enabled")) {
                int remaining = config.getInt("monthly-limit.minutes") - data.monthlyMinutes;
                sender.sendMessage(ChatColor.GOLD + "Monthly remaining time: " + ChatColor.WHITE + Math.max(0, remaining) + " minutes");
            }
            sender.sendMessage(ChatColor.DARK_GRAY + "---------------------------------------");

        } else {
            sender.sendMessage(ChatColor.RED + "This command is only for players!");
        }
        return true;
    }

    /**
     * Wird ausgeführt, wenn ein Spieler dem Server beitritt.
     * @param event Das PlayerJoinEvent.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        loadPlayerData(event.getPlayer().getUniqueId());
    }

    /**
     * Wird ausgeführt, wenn ein Spieler den Server verlässt.
     * @param event Das PlayerQuitEvent.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        savePlayerData(event.getPlayer().getUniqueId());
    }

    /**
     * Überprüft die Spielzeit eines Spielers und erzwingt, falls erforderlich, die Grenzen.
     * @param player Der zu prüfende Spieler.
     */
    private void checkPlayerPlaytime(Player player) {
        PlayerData data = playerDataCache.get(player.getUniqueId());
        // Players without a cache entry are not counted or checked. Their data is loaded only on
        // join.
        if (data == null) return;

        // Erhöht alle Zeitzähler um eine Minute.
        data.totalMinutes++;
        data.dailyMinutes++;
        data.weeklyMinutes++;
        data.monthlyMinutes++;

        // Setzt die Spielzeit zurück, wenn der Rücksetzzeitpunkt erreicht ist.
        checkAndPerformResets(data);

        // Überprüft, ob eine der Grenzen überschritten wurde.
        checkAndEnforceLimits(player, data);
    }

    /**
     * Überprüft, ob es an der Zeit ist, tägliche, wöchentliche oder monatliche Zeiten zurückzusetzen.
     * @param data Die Spielerdaten, die aktualisiert werden sollen.
     */
    private void checkAndPerformResets(PlayerData data) {
        ZonedDateTime now = ZonedDateTime.now(ZoneId.systemDefault());

        // Daily reset logic
        if (config.getBoolean("daily-limit.enabled")) {
            String resetTimeStr = config.getString("daily-limit.reset-time");
            int resetHour = Integer.parseInt(resetTimeStr.split(":")[0]);
            int resetMinute = Integer.parseInt(resetTimeStr.split(":")[1]);
            
            // reset-time is read as "hour:minute" split on ":", so "4:30" gives hour 4 and minute
            // 30. This is the latest reset moment at or before now: today's, or yesterday's while
            // today's still lies ahead.
            ZonedDateTime latestDailyReset = now.withHour(resetHour).withMinute(resetMinute).withSecond(0).withNano(0);
            if (latestDailyReset.isAfter(now)) latestDailyReset = latestDailyReset.minusDays(1);
            // A reset fires at most once per reset time. It needs both that the reset moment has
            // passed and that the stored stamp is older than it. Example: with reset-time "04:00",
            // the run at 04:01 clears the counter and stores today's 04:00. Every later run that
            // day sees an equal stamp and skips.
            if (now.isAfter(latestDailyReset) && data.lastDailyReset < latestDailyReset.toInstant().toEpochMilli()) {
                data.dailyMinutes = 0;
                data.lastDailyReset = latestDailyReset.toInstant().toEpochMilli();
            }
        }

        // Weekly reset logic
        if (config.getBoolean("weekly-limit.enabled")) {
            DayOfWeek resetDay = DayOfWeek.valueOf(config.getString("weekly-limit.reset-day").toUpperCase());
            String resetTimeStr = config.getString("weekly-limit.reset-time");
            int resetHour = Integer.parseInt(resetTimeStr.split(":")[0]);
            int resetMinute = Integer.parseInt(resetTimeStr.split(":")[1]);

            // with(DayOfWeek) moves within the current Monday-to-Sunday week. Where that moment
            // still lies ahead, the one of the week before is the latest reset moment.
            ZonedDateTime latestWeeklyReset = now.with(resetDay).withHour(resetHour).withMinute(resetMinute).withSecond(0).withNano(0);
            if (latestWeeklyReset.isAfter(now)) latestWeeklyReset = latestWeeklyReset.minusWeeks(1);
            if (now.isAfter(latestWeeklyReset) && data.lastWeeklyReset < latestWeeklyReset.toInstant().toEpochMilli()) {
                data.weeklyMinutes = 0;
                data.lastWeeklyReset = latestWeeklyReset.toInstant().toEpochMilli();
            }
        }

        // Monthly reset logic
        if (config.getBoolean("monthly-limit.enabled")) {
            int resetDayOfMonth = config.getInt("monthly-limit.reset-day");
            String resetTimeStr = config.getString("monthly-limit.reset-time");
            int resetHour = Integer.parseInt(resetTimeStr.split(":")[0]);
            int resetMinute = Integer.parseInt(resetTimeStr.split(":")[1]);

            // In a month that lacks reset-day, such as 31 in a 30-day month, its last day is used.
            ZonedDateTime latestMonthlyReset = withResetDay(now, resetDayOfMonth).withHour(resetHour).withMinute(resetMinute).withSecond(0).withNano(0);
            if (latestMonthlyReset.isAfter(now)) latestMonthlyReset = withResetDay(latestMonthlyReset.minusMonths(1), resetDayOfMonth);
            if (now.isAfter(latestMonthlyReset) && data.lastMonthlyReset < latestMonthlyReset.toInstant().toEpochMilli()) {
                data.monthlyMinutes = 0;
                data.lastMonthlyReset = latestMonthlyReset.toInstant().toEpochMilli();
            }
        }
    }

    /**
     * Setzt den Rücksetztag im Monat des Zeitpunkts. Hat der Monat weniger Tage, gilt sein letzter Tag.
     * @param time Ein Zeitpunkt im gewünschten Monat.
     * @param resetDayOfMonth Der konfigurierte Rücksetztag.
     */
    private static ZonedDateTime withResetDay(ZonedDateTime time, int resetDayOfMonth) {
        return time.withDayOfMonth(Math.min(resetDayOfMonth, time.toLocalDate().lengthOfMonth()));
    }

    /**
     * Überprüft, ob ein Spieler sein Zeitlimit überschritten hat.
     * @param player Der Spieler.
     * @param data Die Spielerdaten.
     */
    private void checkAndEnforceLimits(Player player, PlayerData data) {
        boolean kickRequired = false;
        long nextResetMillis = 0;

        // Überprüft zuerst das tägliche Limit.
        if (config.getBoolean("daily-limit.enabled") && data.dailyMinutes >= config.getInt("daily-limit.minutes")) {
            kickRequired = true;
            ZonedDateTime now = ZonedDateTime.now(ZoneId.systemDefault());
            String resetTimeStr = config.getString("daily-limit.reset-time");
            int resetHour = Integer.parseInt(resetTimeStr.split(":")[0]);
            int resetMinute = Integer.parseInt(resetTimeStr.split(":")[1]);
            // The next daily reset is the first reset-time after now: at 22:15 with "04:00" it is
            // tomorrow, at 02:00 today.
            ZonedDateTime nextReset = now.withHour(resetHour).withMinute(resetMinute).withSecond(0).withNano(0);
            nextResetMillis = (nextReset.isAfter(now) ? nextReset : nextReset.plusDays(1)).toInstant().toEpochMilli();
        } 
        // Überprüft dann das wöchentliche Limit.
        else if (config.getBoolean("weekly-limit.enabled") && data.weeklyMinutes >= config.getInt("weekly-limit.minutes")) {
            kickRequired = true;
            ZonedDateTime now = ZonedDateTime.now(ZoneId.systemDefault());
            DayOfWeek resetDay = DayOfWeek.valueOf(config.getString("weekly-limit.reset-day").toUpperCase());
            String resetTimeStr = config.getString("weekly-limit.reset-time");
            int resetHour = Integer.parseInt(resetTimeStr.split(":")[0]);
            int resetMinute = Integer.parseInt(resetTimeStr.split(":")[1]);
            // The first reset moment after now: on a Wednesday with reset-day MONDAY the Monday of
            // next week, with FRIDAY this Friday.
            ZonedDateTime nextReset = now.with(resetDay).withHour(resetHour).withMinute(resetMinute).withSecond(0).withNano(0);
            nextResetMillis = (nextReset.isAfter(now) ? nextReset : nextReset.plusWeeks(1)).toInstant().toEpochMilli();
        }
        // Überprüft schließlich das monatliche Limit.
        else if (config.getBoolean("monthly-limit.enabled") && data.monthlyMinutes >= config.getInt("monthly-limit.minutes")) {
            kickRequired = true;
            ZonedDateTime now = ZonedDateTime.now(ZoneId.systemDefault());
            int resetDayOfMonth = config.getInt("monthly-limit.reset-day");
            String resetTimeStr = config.getString("monthly-limit.reset-time");
            int resetHour = Integer.parseInt(resetTimeStr.split(":")[0]);
            int resetMinute = Integer.parseInt(resetTimeStr.split(":")[1]);
            // The first reset moment after now: this month's, or next month's once it has passed.
            ZonedDateTime nextReset = withResetDay(now, resetDayOfMonth).withHour(resetHour).withMinute(resetMinute).withSecond(0).withNano(0);
            nextResetMillis = (nextReset.isAfter(now) ? nextReset : withResetDay(nextReset.plusMonths(1), resetDayOfMonth)).toInstant().toEpochMilli();
        }

        // The message text is fixed here in the timer run. The kick or ban itself is handed on
        // with runTask and happens in the next tick on the main thread.
        if (kickRequired) {
            // Erzeugt die Kick-Nachricht mit dem Datum des nächsten Resets.
            String kickMessage = ChatColor.translateAlternateColorCodes('&', config.getString("kick-message")
                    .replace("%date%", new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH).format(Date.from(Instant.ofEpochMilli(nextResetMillis))))
                    .replace("%reset_time%", new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(Date.from(Instant.ofEpochMilli(nextResetMillis)))));
            
            // Bannt den Spieler, falls konfiguriert, und kickt ihn.
            new BukkitRunnable() {
                @Override
                public void run() {
                    if (config.getBoolean("permanent-ban")) {
                        BanList banList = Bukkit.getBanList(BanList.Type.NAME);
                        // A ban by name with a null expiry date does not expire.
                        banList.addBan(player.getName(), kickMessage, null, "Server");
                    }
                    player.kickPlayer(kickMessage);
                }
            }.runTask(this);

        } else if (config.getBoolean("warnings.enabled")) {
            // Überprüft, ob eine Warnung gesendet werden muss.
            int remainingMinutes = 0;
            if (config.getBoolean("daily-limit.enabled")) {
                remainingMinutes = config.getInt("daily-limit.minutes") - data.dailyMinutes;
            } else if (config.getBoolean("weekly-limit.enabled")) {
                remainingMinutes = config.getInt("weekly-limit.minutes") - data.weeklyMinutes;
            } else if (config.getBoolean("monthly-limit.enabled")) {
                remainingMinutes = config.getInt("monthly-limit.minutes") - data.monthlyMinutes;
            }

            // A warning is sent only when the remaining minutes equal a listed value exactly. The
            // counters rise by one per run, so each listed value is reached at most once per
            // period.
            if (config.getIntegerList("warnings.warning-times").contains(remainingMinutes)) {
                String warningMessage = ChatColor.translateAlternateColorCodes('&', config.getString("warnings.message")
                        .replace("%remaining_minutes%", String.valueOf(remainingMinutes)));
                
                // Sendet die Warnung als Chat oder Action-Bar.
                if (config.getString("warnings.location").equalsIgnoreCase("ACTIONBAR")) {
                    player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(warningMessage));
                } else {
                    player.sendMessage(warningMessage);
                }

                // Spielt einen Sound ab, falls in der Konfiguration angegeben.
                String soundName = config.getString("warnings.sound");
                // A missing or empty sound entry means no sound. An unknown name is only logged,
                // so the warning itself is still sent.
                if (soundName != null && !soundName.isEmpty()) {
                    try {
                        Sound sound = Sound.valueOf(soundName.toUpperCase());
                        player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
                    } catch (IllegalArgumentException e) {
                        getLogger().warning("Invalid sound name in config: " + soundName);
                    }
                }
            }
        }
    }

    /**
     * Lädt die Spielerdaten aus einer YAML-Datei in den Cache.
     * @param uuid Die UUID des Spielers.
     */
    private void loadPlayerData(UUID uuid) {
        File playerFile = new File(playerDataFolder, uuid + ".yml");
        PlayerData data;
        if (playerFile.exists()) {
            data = new PlayerData(YamlConfiguration.loadConfiguration(playerFile));
        } else {
            data = new PlayerData();
        }
        // A second load for the same UUID replaces the cached entry with the file contents.
        playerDataCache.put(uuid, data);
    }

    /**
     * Speichert die Spielerdaten in einer YAML-Datei und entfernt sie aus dem Cache.
     * @param uuid Die UUID des Spielers.
     */
    private void savePlayerData(UUID uuid) {
        PlayerData data = playerDataCache.get(uuid);
        // Nothing is written for a UUID that was never loaded.
        if (data == null) return;

        File playerFile = new File(playerDataFolder, uuid + ".yml");
        YamlConfiguration playerConfig = new YamlConfiguration();
        playerConfig.set("totalMinutes", data.totalMinutes);
        playerConfig.set("dailyMinutes", data.dailyMinutes);
        playerConfig.set("weeklyMinutes", data.weeklyMinutes);
        playerConfig.set("monthlyMinutes", data.monthlyMinutes);
        playerConfig.set("lastDailyReset", data.lastDailyReset);
        playerConfig.set("lastWeeklyReset", data.lastWeeklyReset);
        playerConfig.set("lastMonthlyReset", data.lastMonthlyReset);
        
        // The YAML file is rewritten completely with the seven values above.
        try {
            playerConfig.save(playerFile);
        } catch (IOException e) {
            getLogger().severe("Could not save data for player " + uuid + "!");
            e.printStackTrace();
        }
        // The entry is removed even if saving failed. In that case the in-memory minutes of that
        // session are not kept.
        playerDataCache.remove(uuid);
    }

    /**
     * Speichert die Daten aller Spieler, die sich im Cache befinden.
     */
    private void saveAllPlayers() {
        // Über eine Kopie iterieren, da savePlayerData Einträge aus dem Cache entfernt.
        for (UUID uuid : new ArrayList<>(playerDataCache.keySet())) {
            savePlayerData(uuid);
        }
    }

    /**
     * Eine einfache Klasse, um die Spielerdaten im Arbeitsspeicher zu speichern.
     */
    private static class PlayerData {
        private int totalMinutes;
        private int dailyMinutes;
        private int weeklyMinutes;
        private int monthlyMinutes;
        private long lastDailyReset;
        private long lastWeeklyReset;
        private long lastMonthlyReset;

        /**
         * A new player starts with all counters and reset stamps at 0.
         */
        public PlayerData() {}

        /**
         * Any missing key loads as 0. A reset stamp of 0 is older than every reset moment, so the
         * next check after a reset time clears that counter.
         */
        public PlayerData(YamlConfiguration config) {
            this.totalMinutes = config.getInt("totalMinutes", 0);
            this.dailyMinutes = config.getInt("dailyMinutes", 0);
            this.weeklyMinutes = config.getInt("weeklyMinutes", 0);
            this.monthlyMinutes = config.getInt("monthlyMinutes", 0);
            this.lastDailyReset = config.getLong("lastDailyReset", 0L);
            this.lastWeeklyReset = config.getLong("lastWeeklyReset", 0L);
            this.lastMonthlyReset = config.getLong("lastMonthlyReset", 0L);
        }
    }
}
