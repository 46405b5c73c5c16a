/*
 * Fetches the plugin's published versions from the Modrinth API and tells a player or command
 * sender whether the running version is older than, equal to or newer than the latest one. Each
 * checkFor call starts its own thread, which calls fetchVersionsBlocking, takes the first parsed
 * version as the latest, compares it with the plugin's description version and sends a message.
 * The version list and latest value are cached in volatile fields for five minutes, since worker
 * threads write them. For an outdated player, the clickable download button is scheduled back onto
 * the main server thread.
 */
package fr.valrirex.neoantixray;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Version checker based on Modrinth.
 * Uses /project/{slug}/version and parses the version_number entries.
 */
public final class UpdateChecker {
    private static final String MODRINTH_URL = "https://modrinth.com/plugin/neoantixray";
    private static final String API_URL = "https://api.modrinth.com/v2/project/neoantixray/version";
    private final NeoAntiXrayPlugin plugin;
    /**
     * Last known latest version, kept so that a failed refresh can still report something.
     */
    private volatile String cachedLatest = null;
    /**
     * Parsed version list in the order the API returned it. The list is replaced whole and never
     * changed in place, and callers get copies.
     */
    private volatile List<String> cachedVersions = new ArrayList<String>();
    /**
     * Time in epoch milliseconds of the last fetch attempt, which sets the five-minute cache
     * window.
     */
    private volatile long lastCheck = 0L;

    public UpdateChecker(NeoAntiXrayPlugin plugin) { this.plugin = plugin; }

    public void checkFor(final Player player) {
        // Players without the admin permission get nothing, and no thread is started for them.
        if (player == null || !player.hasPermission(plugin.adminPermission())) return;
        // The HTTP request blocks, so it runs on a dedicated named thread instead of the caller's
        // thread.
        new Thread(new Runnable() { public void run() { notifyPlayer(player, fetchLatest()); } }, "NeoAntiXray Update Check").start();
    }

    /**
     * Unlike the Player overload, this one does no permission check, so callers must filter
     * senders themselves.
     */
    public void checkFor(final CommandSender sender) {
        new Thread(new Runnable() { public void run() { notifySender(sender, fetchLatest()); } }, "NeoAntiXray Update Check").start();
    }

    public List<String> fetchVersionsBlocking() {
        long now = System.currentTimeMillis();
        // With a fetch at time t, a call at t+4min returns a copy of the cache, while a call at
        // t+6min fetches again. An empty cache always fetches.
        if (!cachedVersions.isEmpty() && now - lastCheck < 5 * 60 * 1000L) return new ArrayList<String>(cachedVersions);
        // The timestamp is set before the request. When versions are already cached, a failed
        // refresh therefore still waits five minutes before the next attempt.
        lastCheck = now;
        try {
            // The config key update-check.url can point at another endpoint, and the built-in API
            // URL is the default.
            List<String> versions = parseVersions(request(plugin.getConfig().getString("update-check.url", API_URL)));
            // An empty parse result leaves the previous cache and latest value untouched.
            if (!versions.isEmpty()) { cachedVersions = versions; cachedLatest = versions.get(0); }
            return new ArrayList<String>(cachedVersions);
        } catch (Exception e) {
            // On any exception the caller gets at most one entry, the last known latest, or an
            // empty list if none was ever fetched.
            List<String> fallback = new ArrayList<String>();
            if (cachedLatest != null) fallback.add(cachedLatest);
            return fallback;
        }
    }

    /**
     * Returns null when no version is known, and the notify methods show that as a failed check.
     */
    private String fetchLatest() { List<String> versions = fetchVersionsBlocking(); return versions.isEmpty() ? null : versions.get(0); }

    private String request(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connect and read each time out after 2.5 seconds, which limits how long the worker
        // thread can hang.
        connection.setConnectTimeout(2500); connection.setReadTimeout(2500);
        connection.setRequestProperty("User-Agent", "NeoAntiXray/4.5 (plugin-dev)");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            StringBuilder builder = new StringBuilder(); String line;
            while ((line = reader.readLine()) != null) builder.append(line);
            return builder.toString();
        }
    }

    /**
     * Scans the raw JSON text for "version_number":" markers instead of parsing it, so the marker
     * only matches when there is no whitespace around the colon. The LinkedHashSet drops
     * duplicates and keeps API order: {"version_number":"4.5"},{"version_number":"4.4"} gives
     * [4.5, 4.4].
     */
    private List<String> parseVersions(String body) {
        LinkedHashSet<String> values = new LinkedHashSet<String>();
        String marker = "\"version_number\":\"";
        int from = 0;
        while (true) {
            int start = body.indexOf(marker, from);
            if (start < 0) break;
            start += marker.length();
            int end = body.indexOf('"', start);
            if (end > start) values.add(body.substring(start, end));
            // If the value is empty (end == start) or has no closing quote (end == -1), the search
            // resumes just past the marker, so the loop still moves forward and ends.
            from = end > start ? end + 1 : start;
        }
        return new ArrayList<String>(values);
    }

    /**
     * Returns a negative number when current is older. Every character except digits and dots is
     * stripped, and the parts are compared as numbers, with missing parts counting as 0. For
     * example, "4.5" against "v4.10-beta" becomes [4,5] against [4,10] and gives -1, while "4.5"
     * equals "4.5.0". Either side being null counts as equal.
     */
    private int compare(String current, String latest) {
        if (current == null || latest == null) return 0;
        String[] left = current.replaceAll("[^0-9.]", "").split("\\.");
        String[] right = latest.replaceAll("[^0-9.]", "").split("\\.");
        int max = Math.max(left.length, right.length);
        for (int i = 0; i < max; i++) {
            // Empty parts, as from "4..5", count as 0, and Util.parseInt also gives 0 for a part
            // too large for an int.
            int a = i < left.length && left[i].length() > 0 ? Util.parseInt(left[i], 0) : 0;
            int b = i < right.length && right[i].length() > 0 ? Util.parseInt(right[i], 0) : 0;
            if (a != b) return Integer.compare(a, b);
        }
        return 0;
    }

    public void sendDownloadButton(Player player, String latest) {
        if (player == null) return;
        player.sendMessage(Util.colorize("&8&m------------------------------------------------"));
        player.sendMessage(Util.colorize("&8[&bNeoAntiXray&8] &fUpdate available: &a" + latest));
        player.sendMessage(Util.colorize("&8[&bNeoAntiXray&8] &7Click the green button below to open Modrinth."));
        String json = "{\"text\":\"[NeoAntiXray] Click here to download the update\",\"color\":\"green\",\"bold\":true,\"underlined\":true,"
                + "\"clickEvent\":{\"action\":\"open_url\",\"value\":\"" + MODRINTH_URL + "\"},"
                + "\"hoverEvent\":{\"action\":\"show_text\",\"contents\":{\"text\":\"Open NeoAntiXray on Modrinth\",\"color\":\"aqua\"}}}";
        // Sends a clickable JSON text component through a console tellraw command. If dispatching
        // throws, the player gets the plain URL instead, and the direct-URL line below is sent in
        // both cases.
        try { Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "tellraw " + player.getName() + " " + json); }
        catch (Throwable ignored) { player.sendMessage(Util.colorize("&a" + MODRINTH_URL)); }
        player.sendMessage(Util.colorize("&8[&bNeoAntiXray&8] &7Direct URL: &b" + MODRINTH_URL));
        player.sendMessage(Util.colorize("&8&m------------------------------------------------"));
    }

    /**
     * Runs on the worker thread. Only the button is moved to the main thread through runTask,
     * because it dispatches a server command.
     */
    private void notifyPlayer(final Player player, final String latest) {
        String current = plugin.getDescriptionVersion();
        if (latest == null) { player.sendMessage(Util.colorize("&8[&bNeoAntiXray&8] &cUpdate check failed. Please try again later.")); return; }
        int cmp = compare(current, latest);
        if (cmp < 0) { player.sendMessage(Util.colorize("&8[&bNeoAntiXray&8] &cYour plugin is outdated. &7Latest: &f" + latest)); Bukkit.getScheduler().runTask(plugin, new Runnable() { public void run() { sendDownloadButton(player, latest); } }); }
        else if (cmp == 0) player.sendMessage(Util.colorize("&8[&bNeoAntiXray&8] &aYou are running the latest version. &7Current: &f" + current));
        else player.sendMessage(Util.colorize("&8[&bNeoAntiXray&8] &dDev mode detected. &7Local version &f" + current + " &7is newer than Modrinth &f" + latest));
    }

    /**
     * Gives the same three-way result as notifyPlayer, in one line of text with the URL inline and
     * no button.
     */
    private void notifySender(CommandSender sender, String latest) {
        String current = plugin.getDescriptionVersion();
        if (latest == null) { sender.sendMessage(Util.colorize("&8[&bNeoAntiXray&8] &cUpdate check failed.")); return; }
        int cmp = compare(current, latest);
        if (cmp < 0) sender.sendMessage(Util.colorize("&8[&bNeoAntiXray&8] &cOutdated. &7Latest: &f" + latest + " &7Download: &b" + MODRINTH_URL));
        else if (cmp == 0) sender.sendMessage(Util.colorize("&8[&bNeoAntiXray&8] &aLatest version installed. &7Current: &f" + current));
        else sender.sendMessage(Util.colorize("&8[&bNeoAntiXray&8] &dDev mode. &7Local: &f" + current + " &7Modrinth: &f" + latest));
    }
}
