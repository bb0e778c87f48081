/*
 * Loads messages.yml from the data folder and renders its entries as coloured chat text with {key}
 * placeholders filled in. Until load runs the configuration is empty, so every key renders as an
 * empty string and send sends nothing. get looks up the raw text, replaces each placeholder and
 * then translates & colour codes. send puts the rendered "prefix" entry in front and skips empty
 * messages. The mapOf helpers build placeholder maps, turning null values into empty strings.
 */
package dev.lorvaro;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

final class Messages {
    private final File file;
    private final boolean showPermissionNode;
    private YamlConfiguration yaml;

    Messages(File dataFolder, boolean showPermissionNode) {
        this.file = new File(Objects.requireNonNull(dataFolder, "dataFolder"), "messages.yml");
        this.showPermissionNode = showPermissionNode;
        this.yaml = new YamlConfiguration();
    }

    void load() {
        // Each call replaces the whole configuration, so calling it again picks up edits to the
        // file.
        this.yaml = YamlConfiguration.loadConfiguration(file);
    }

    void send(CommandSender sender, String key) {
        send(sender, key, Collections.emptyMap());
    }

    void send(CommandSender sender, String key, Map<String, String> placeholders) {
        String prefix = color(getRaw("prefix"));
        String message = get(key, placeholders);
        // Setting a key to empty text in the file silences that message entirely, prefix included.
        if (message == null || message.isEmpty()) {
            return;
        }
        sender.sendMessage(prefix + message);
    }

    void noPermission(CommandSender sender, PermissionNode permissionNode) {
        if (showPermissionNode) {
            send(sender, "no-permission-node", mapOf("perm", permissionNode.node()));
            return;
        }
        send(sender, "no-permission");
    }

    String get(String key) {
        return get(key, Collections.emptyMap());
    }

    String get(String key, Map<String, String> placeholders) {
        String raw = getRaw(key);
        if (raw == null) {
            return null;
        }
        String rendered = raw;
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            // Placeholders are substituted before colour translation, so & codes inside a value
            // also become colours. The values are applied in the map's iteration order.
            rendered = rendered.replace("{" + entry.getKey() + "}", Objects.toString(entry.getValue(), ""));
        }
        return color(rendered);
    }

    Map<String, String> mapOf(String k1, Object v1) {
        Map<String, String> map = new HashMap<>();
        map.put(k1, Objects.toString(v1, ""));
        return map;
    }

    Map<String, String> mapOf(String k1, Object v1, String k2, Object v2) {
        Map<String, String> map = new HashMap<>();
        map.put(k1, Objects.toString(v1, ""));
        map.put(k2, Objects.toString(v2, ""));
        return map;
    }

    Map<String, String> mapOf(String k1, Object v1, String k2, Object v2, String k3, Object v3) {
        Map<String, String> map = new HashMap<>();
        map.put(k1, Objects.toString(v1, ""));
        map.put(k2, Objects.toString(v2, ""));
        map.put(k3, Objects.toString(v3, ""));
        return map;
    }

    private String getRaw(String key) {
        // Missing keys default to an empty string, so callers get "" rather than an error.
        return yaml.getString(key, "");
    }

    private static String color(String input) {
        return ChatColor.translateAlternateColorCodes('&', input == null ? "" : input);
    }
}
