/*
 * Static helpers used across the plugin: colour-code translation, building named items and player
 * heads, opening inventories, reading display names back as plain text, and small number, time and
 * name utilities. Most item, meta and inventory calls try a reflective lookup first, catch every
 * Throwable and fall back to a direct call or the next option, so a method missing from the
 * running server API skips that step instead of failing. Head ownership goes through a chain:
 * owning player, then the legacy name setter, then a profile built by reflection, stopping at the
 * first success. Name reading turns either String or Adventure component results into plain text,
 * and cleanPlayerName pulls a likely player name out of such text.
 */
package fr.valrirex.neoantixray;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

final class Util {
    private Util() { }

    /**
     * Null text becomes an empty string, and '&' codes are turned into the section-sign form.
     */
    static String colorize(String text) {
        return ChatColor.translateAlternateColorCodes('&', text == null ? "" : text);
    }

    /**
     * A null material falls back to STONE.
     */
    static ItemStack item(Material type, String name, String... lore) {
        ItemStack item = new ItemStack(type == null ? Material.STONE : type);
        applyMeta(item, name, lore);
        return item;
    }

    /**
     * If anything fails, the plain head is returned without owner, name or lore. The owner is
     * applied before the name and lore.
     */
    static ItemStack playerHead(UUID owner, String ownerName, String name, String... lore) {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        try {
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                tryApplyHeadOwner(meta, owner, ownerName);
                meta.setDisplayName(colorize(name));
                List<String> lines = new ArrayList<String>();
                for (String line : lore) lines.add(colorize(line));
                meta.setLore(lines);
                setMeta(item, meta);
            }
        } catch (Throwable ignored) {
        }
        return item;
    }

    private static void tryApplyHeadOwner(ItemMeta meta, UUID owner, String ownerName) {
        // The name may be serialized component text, so it is reduced to a bare player name first.
        String clean = cleanPlayerName(ownerName);
        OfflinePlayer offline = null;
        OfflinePlayer byName = null;
        Player online = null;
        // Each lookup has its own try, so one failing lookup does not stop the others.
        try { if (clean.length() > 0) online = Bukkit.getPlayerExact(clean); } catch (Throwable ignored) {}
        try { if (owner == null && clean.length() > 0) byName = Bukkit.getOfflinePlayer(clean); } catch (Throwable ignored) {}
        try { if (owner != null) offline = Bukkit.getOfflinePlayer(owner); } catch (Throwable ignored) {}

        // Prefer the stored UUID; the name is looked up only without one.
        if (trySetOfflinePlayer(meta, offline)) return;
        // An online player matched by exact name comes before the name-only offline lookup.
        if (trySetOfflinePlayer(meta, online)) return;
        if (trySetOfflinePlayer(meta, byName)) return;

        // Fall back to the legacy setOwner(String).
        if (clean.length() > 0 && trySetOwnerString(meta, clean)) return;

        // Last resort: a profile object created and applied through reflection.
        Object profile = createProfile(owner, clean);
        // The setter names are tried in order, and only the first one that accepts the profile's
        // class is used.
        if (profile != null) {
            if (trySetProfile(meta, "setOwnerProfile", profile)) return;
            if (trySetProfile(meta, "setPlayerProfile", profile)) return;
            if (trySetProfile(meta, "setProfile", profile)) return;
        }
    }

    /**
     * Uses the first public one-argument method named setOwningPlayer. If invoking it throws, the
     * catch sits outside the loop, so later overloads are not tried and false is returned.
     */
    private static boolean trySetOfflinePlayer(ItemMeta meta, OfflinePlayer player) {
        if (player == null) return false;
        try {
            for (Method method : meta.getClass().getMethods()) {
                if (method.getName().equals("setOwningPlayer") && method.getParameterTypes().length == 1) {
                    method.invoke(meta, player);
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    private static boolean trySetOwnerString(ItemMeta meta, String name) {
        try {
            for (Method method : meta.getClass().getMethods()) {
                // The parameter type must accept a String, such as String, CharSequence or Object.
                if (method.getName().equals("setOwner") && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isAssignableFrom(String.class)) {
                    method.invoke(meta, name);
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Tries the static Bukkit methods createProfile and then createPlayerProfile with (UUID,
     * String), passing an empty name as null. Returns null if neither can be found or run.
     */
    private static Object createProfile(UUID owner, String clean) {
        try {
            Method createProfile = Bukkit.class.getMethod("createProfile", UUID.class, String.class);
            return createProfile.invoke(null, owner, clean == null || clean.length() == 0 ? null : clean);
        } catch (Throwable ignored) {
        }
        try {
            Method createPlayerProfile = Bukkit.class.getMethod("createPlayerProfile", UUID.class, String.class);
            return createPlayerProfile.invoke(null, owner, clean == null || clean.length() == 0 ? null : clean);
        } catch (Throwable ignored) {
        }
        return null;
    }

    private static boolean trySetProfile(ItemMeta meta, String methodName, Object profile) {
        if (profile == null) return false;
        try {
            for (Method method : meta.getClass().getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isAssignableFrom(profile.getClass())) {
                    method.invoke(meta, profile);
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    private static void applyMeta(ItemStack item, String name, String... lore) {
        try {
            ItemMeta meta = item.getItemMeta();
            // An item without meta is left unnamed.
            if (meta == null) return;
            meta.setDisplayName(colorize(name));
            List<String> lines = new ArrayList<String>();
            for (String line : lore) lines.add(colorize(line));
            meta.setLore(lines);
            setMeta(item, meta);
        } catch (Throwable ignored) {
        }
    }

    static void setMeta(ItemStack item, ItemMeta meta) {
        try {
            // The reflective call is tried first and the direct setItemMeta second, and errors
            // from both are swallowed.
            item.getClass().getMethod("setItemMeta", ItemMeta.class).invoke(item, meta);
            return;
        } catch (Throwable ignored) {
        }
        try {
            item.setItemMeta(meta);
        } catch (Throwable ignored) {
        }
    }

    static void open(Player player, Inventory inv) {
        try {
            // Same two-step pattern as setMeta: a reflective openInventory first, then the direct
            // call, and a failure leaves no inventory open.
            Method open = player.getClass().getMethod("openInventory", Inventory.class);
            open.invoke(player, inv);
            return;
        } catch (Throwable ignored) {
        }
        try {
            player.openInventory(inv);
        } catch (Throwable ignored) {
        }
    }

    static String metaName(ItemStack item) {
        // Resolves a readable name whether the API returns a String or an Adventure component.
        if (item == null) return "";
        try {
            ItemMeta meta = item.getItemMeta();
            if (meta == null) return "";
            // The accessor names are tried in this order, and the first result that is not blank
            // after conversion is returned.
            String[] methodNames = new String[] {"displayName", "itemName", "getItemName", "getDisplayName"};
            for (String methodName : methodNames) {
                for (Method m : meta.getClass().getMethods()) {
                    if (m.getName().equals(methodName) && m.getParameterTypes().length == 0) {
                        Object result = m.invoke(meta);
                        String plain = componentToPlain(result);
                        if (plain != null && plain.trim().length() > 0) return plain;
                    }
                }
            }
            return "";
        } catch (Throwable ignored) {
            return "";
        }
    }

    private static String componentToPlain(Object value) {
        if (value == null) return "";
        if (value instanceof String) return stripColor((String) value);
        try {
            // The Adventure plain-text serializer is looked up by class name, so this works
            // whether or not Adventure is present.
            Class<?> serializerClass = Class.forName("net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer");
            Method plainText = serializerClass.getMethod("plainText");
            Object serializer = plainText.invoke(null);
            for (Method method : serializer.getClass().getMethods()) {
                if (method.getName().equals("serialize") && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isAssignableFrom(value.getClass())) {
                    Object result = method.invoke(serializer, value);
                    return result == null ? "" : stripColor(String.valueOf(result));
                }
            }
        } catch (Throwable ignored) {
        }
        try {
            // Second attempt: a content() accessor on the component itself.
            Method content = value.getClass().getMethod("content");
            Object out = content.invoke(value);
            if (out != null) return stripColor(String.valueOf(out));
        } catch (Throwable ignored) {
        }
        String raw = String.valueOf(value);
        // Last attempt: pulls the quoted content value from the toString text. For example, raw
        // text containing content="Steve" returns Steve, and up to 64 characters are taken.
        Matcher m = Pattern.compile("content=\\\"([^\\\"]{1,64})\\\"").matcher(raw);
        if (m.find()) return stripColor(m.group(1));
        m = Pattern.compile("content='([^']{1,64})'").matcher(raw);
        if (m.find()) return stripColor(m.group(1));
        // With no pattern match, the whole toString text is returned without colour codes.
        return stripColor(raw);
    }

    static List<String> list(String... values) {
        // Arrays.asList gives a fixed-size list backed by the array, so adding or removing
        // elements throws.
        return Arrays.asList(values);
    }

    /**
     * A negative expiry means permanent, and a time already in the past gives "0m". For example,
     * 90,061,000 ms left is 90,061 s, which is 1 day, 1 hour and 1 minute, shown as "1d 1h".
     * Seconds are always dropped, so 59 s shows as "0m".
     */
    static String duration(long expiresAtMillis) {
        if (expiresAtMillis < 0L) return "Permanent";
        long seconds = Math.max(0L, expiresAtMillis - System.currentTimeMillis()) / 1000L;
        long days = seconds / 86400L;
        long hours = (seconds % 86400L) / 3600L;
        long minutes = (seconds % 3600L) / 60L;
        if (days > 0) return days + "d " + hours + "h";
        if (hours > 0) return hours + "h " + minutes + "m";
        return minutes + "m";
    }

    static int parseInt(String value, int fallback) {
        try {
            // Null, non-numeric text and values outside the int range all return the fallback.
            return Integer.parseInt(value);
        } catch (Exception ignored) {
            return fallback;
        }
    }

    static int clamp(int value, int min, int max) {
        // clamp(12, 0, 9) gives 9. If min is greater than max, min wins.
        return Math.max(min, Math.min(max, value));
    }

    static String cleanPlayerName(String raw) {
        // Extracts a player name from plain text or a serialized component string,
        // skipping tokens that belong to the component's own structure.
        String value = stripColor(raw);
        if (value == null) return "";
        // Names are 3 to 16 letters, digits or underscores, and the first pattern that matches
        // wins. For example, TextComponentImpl{content="Notch"} gives Notch.
        String[] patterns = new String[] {
                "content=\"([A-Za-z0-9_]{3,16})\"",
                "content='([A-Za-z0-9_]{3,16})'",
                "text=\"([A-Za-z0-9_]{3,16})\"",
                "text='([A-Za-z0-9_]{3,16})'",
                "literal\\(([A-Za-z0-9_]{3,16})\\)"
        };
        for (String pattern : patterns) {
            Matcher m = Pattern.compile(pattern).matcher(value);
            if (m.find()) return m.group(1);
        }
        // Otherwise the first standalone name-like word that is not a component keyword is taken,
        // so "&aSteve" gives Steve once the colour code is stripped.
        Matcher token = Pattern.compile("\\b[A-Za-z0-9_]{3,16}\\b").matcher(value);
        while (token.find()) {
            String candidate = token.group();
            String lower = candidate.toLowerCase();
            if (lower.equals("italic") || lower.equals("false") || lower.equals("true") || lower.equals("style")
                    || lower.equals("content") || lower.equals("textcomponent") || lower.equals("styleimpl")) continue;
            return candidate;
        }
        // Reached only when no 3-to-16-character word is left. Keywords and non-name characters
        // are removed and the result is cut to 16 characters, which can leave a short or empty
        // name.
        value = value.replaceAll("(?i)italic", "")
                .replaceAll("(?i)textcomponent", "")
                .replaceAll("(?i)styleimpl", "")
                .replaceAll("[^A-Za-z0-9_]", "")
                .trim();
        if (value.length() > 16) value = value.substring(0, 16);
        return value;
    }

    static String stripColor(String value) {
        if (value == null) return "";
        // Removes both section-sign and ampersand colour and format codes, one character pair at a
        // time.
        return value.replaceAll("§[0-9A-FK-ORa-fk-or]", "").replaceAll("&[0-9A-FK-ORa-fk-or]", "");
    }

}
