/*
 * Listens for join, quit and resource-pack status events to offer a configured resource pack and
 * to track which players have loaded it. On join, offerIfConfigured reads the URL, SHA-1 hex and
 * prompt from the config and tries up to three ways to send the pack, in order: a reflective
 * overload with an Adventure prompt, a reflective URL-plus-hash overload, and finally the plain
 * URL call. Status events add the player's UUID to the accepted set on a successful load and
 * remove it on decline or failed download, and quitting also removes it. After each successful
 * load the optional onLoaded callback runs, and any exception it throws is logged as a warning.
 */
package dev.lorvaro;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;

/**
 * Offers a configured resource pack at join time and reports acceptance state.
 */
final class ResourcePackManager implements Listener {
    private final Logger logger;
    private final WaypointsConfig config;

    /**
     * UUIDs of players with a successful load; only SUCCESSFULLY_LOADED adds an entry, and
     * DECLINED, FAILED_DOWNLOAD or quitting removes it.
     */
    private final Set<UUID> accepted = new HashSet<>();
    /**
     * Null until setOnLoaded is called, and passing null clears it again, in which case no
     * callback runs.
     */
    private Consumer<Player> onLoaded;

    ResourcePackManager(Logger logger, WaypointsConfig config) {
        this.logger = Objects.requireNonNull(logger, "logger");
        this.config = Objects.requireNonNull(config, "config");
    }

    boolean hasAccepted(Player player) {
        // A null player yields false instead of throwing.
        return player != null && accepted.contains(player.getUniqueId());
    }

    void setOnLoaded(Consumer<Player> onLoaded) {
        this.onLoaded = onLoaded;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        offerIfConfigured(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // A player who rejoins counts as not accepted until a new successful-load status arrives.
        accepted.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onStatus(PlayerResourcePackStatusEvent event) {
        Player player = event.getPlayer();
        PlayerResourcePackStatusEvent.Status status = event.getStatus();
        UUID id = player.getUniqueId();

        switch (status) {
            case SUCCESSFULLY_LOADED -> accepted.add(id);
            case DECLINED, FAILED_DOWNLOAD -> accepted.remove(id);
            default -> {
                // other statuses leave the acceptance state unchanged
            }
        }

        // Runs on every successful-load event, even when the player was already in the set;
        // catching here keeps a failing callback from escaping the event handler.
        if (status == PlayerResourcePackStatusEvent.Status.SUCCESSFULLY_LOADED && onLoaded != null) {
            try {
                onLoaded.accept(player);
            } catch (Exception e) {
                logger.log(Level.WARNING, "Resource pack loaded callback failed for " + player.getName(), e);
            }
        }
    }

    void offerIfConfigured(Player player) {
        if (player == null) {
            return;
        }
        if (!config.resourcePackEnabled()) {
            return;
        }
        String url = config.resourcePackUrl();
        // A blank URL means nothing is sent to the player.
        if (url.isBlank()) {
            return;
        }

        try {
            String sha1Hex = config.resourcePackSha1();
            // Null when the configured SHA-1 is absent or malformed; the prompt variant is still
            // called with that null hash.
            byte[] hash = parseSha1OrNull(sha1Hex);
            String prompt = config.resourcePackPrompt();

            // Prefer the (url, hash, prompt, forced) overload when the server offers it.
            if (trySendWithPrompt(player, url, hash, prompt)) {
                return;
            }
            // Otherwise send URL+hash when a valid hash is configured.
            if (hash != null && trySendWithHash(player, url, hash)) {
                return;
            }
            // Last resort: URL only.
            player.setResourcePack(url);
        } catch (Exception e) {
            // Any failure while offering is logged, and the join itself proceeds normally.
            logger.log(Level.WARNING, "Failed to offer resource pack to " + player.getName(), e);
        }
    }

    private static boolean trySendWithPrompt(Player player, String url, byte[] hash, String prompt) {
        // Looked up reflectively, since the Adventure-based overload may not exist on every server.
        try {
            Class<?> component = Class.forName("net.kyori.adventure.text.Component");
            // Builds Component.text(prompt) without a compile-time dependency on the Adventure
            // classes.
            Object text = component.getMethod("text", String.class).invoke(null, prompt);
            // The pack is offered as not forced.
            player.getClass()
                    .getMethod("setResourcePack", String.class, byte[].class, component, boolean.class)
                    .invoke(player, url, hash, text, false);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean trySendWithHash(Player player, String url, byte[] hash) {
        // setResourcePack(url, hash)
        try {
            player.getClass()
                    .getMethod("setResourcePack", String.class, byte[].class)
                    .invoke(player, url, hash);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static byte[] parseSha1OrNull(String sha1Hex) {
        if (sha1Hex == null) {
            return null;
        }
        // Lowercasing lets uppercase hex digits pass, because hexDigit accepts only lowercase
        // letters.
        String s = sha1Hex.trim().toLowerCase();
        if (s.isEmpty()) {
            return null;
        }
        // A SHA-1 digest is 20 bytes, which is 40 hex characters; any other length is rejected.
        if (s.length() != 40) {
            return null;
        }
        byte[] out = new byte[20];
        for (int i = 0; i < 20; i++) {
            int hi = hexDigit(s.charAt(i * 2));
            int lo = hexDigit(s.charAt(i * 2 + 1));
            if (hi < 0 || lo < 0) {
                return null;
            }
            // Two characters form one byte, high nibble first: for "a5", hi is 10 and lo is 5,
            // giving 0xA5.
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    private static int hexDigit(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        if (c >= 'a' && c <= 'f') {
            return 10 + (c - 'a');
        }
        // -1 marks a non-hex character, which makes parseSha1OrNull reject the whole string.
        return -1;
    }
}
