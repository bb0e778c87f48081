/*
 * Handles the player-facing waypoint command and its tab completion. A sender must be a player
 * holding the use permission. The lowercased first argument then picks a handler on one of three
 * helper objects built in the constructor: personal, global and appearance. All three share the
 * same storage, messages and locator bar. Any unrecognised subcommand, or none at all, shows help.
 */
package dev.lorvaro;

import java.util.List;
import java.util.Objects;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

final class WaypointsCommand implements CommandExecutor, TabCompleter {
  private final Messages messages;
  private final WaypointsConfig config;
  private final WaypointPersonalCommands personal;
  private final WaypointGlobalCommands global;
  private final WaypointAppearanceCommands appearance;
  private final dev.lorvaro.storage.SqliteStorage storage;
  private final ResourcePackManager resourcePack;

  /**
   * The menu and locator bar are null-checked here but not kept as fields. They only reach the
   * helpers, so a null fails with its parameter name before any helper is built.
   */
  WaypointsCommand(
      dev.lorvaro.storage.SqliteStorage storage,
      WaypointsConfig config,
      Messages messages,
      GlobalWaypointsMenu menu,
      LocatorBar locatorBar,
      ResourcePackManager resourcePack) {
    this.storage = Objects.requireNonNull(storage, "storage");
    this.config = Objects.requireNonNull(config, "config");
    this.messages = Objects.requireNonNull(messages, "messages");
    Objects.requireNonNull(menu, "menu");
    Objects.requireNonNull(locatorBar, "locatorBar");
    this.resourcePack = Objects.requireNonNull(resourcePack, "resourcePack");

    this.personal = new WaypointPersonalCommands(storage, config, messages, locatorBar);
    this.global = new WaypointGlobalCommands(storage, config, messages, menu, locatorBar);
    this.appearance = new WaypointAppearanceCommands(storage, messages, locatorBar);
  }

  @Override
  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    // Senders such as the console get the "only-player" message. Returning true stops Bukkit from
    // printing the command's usage text.
    if (!(sender instanceof Player player)) {
      messages.send(sender, "only-player");
      return true;
    }

    if (!PermissionNode.USE.has(player)) {
      messages.noPermission(player, PermissionNode.USE);
      return true;
    }

    // A bare command with no arguments shows help, the same as "help".
    if (args.length == 0) {
      sendHelp(player, label);
      return true;
    }

    // Lowercasing makes "SET" and "set" reach the same case. Each arrow case lists aliases that
    // share one handler, e.g. "tp" and "teleport".
    String sub = args[0].toLowerCase();
    switch (sub) {
      case "set" -> personal.set(player, label, args);
      case "tp", "teleport" -> personal.tp(player, label, args);
      case "del", "delete", "remove" -> personal.del(player, label, args);
      case "list" -> personal.list(player);

      case "gset", "setglobal" -> global.set(player, label, args);
      case "gtp", "tpglobal", "globaltp" -> global.tp(player, label, args);
      case "gdel", "delglobal", "globaldel" -> global.del(player, label, args);
      case "glist", "listglobal" -> global.list(player);
      case "globals", "gmenu" -> global.menu(player);

        // A single hide method covers both directions: true hides and false shows. The all
        // variants take no arguments beyond the player.
        case "ghide" -> global.hide(player, label, args, true);
        case "gshow" -> global.hide(player, label, args, false);
        case "ghideall" -> global.hideAll(player, true);
        case "gshowall" -> global.hideAll(player, false);

      case "color" -> appearance.personalColor(player, label, args);
      case "gcolor" -> appearance.globalColor(player, label, args);
      case "colors" -> appearance.colors(player);

      case "style" -> appearance.personalStyle(player, label, args);
      case "gstyle" -> appearance.globalStyle(player, label, args);
      case "styles" -> appearance.styles(player);

      case "radius" -> appearance.personalRadius(player, label, args);
      case "gradius" -> appearance.globalRadius(player, label, args);

      case "rp" -> handleResourcePack(player);
      case "help" -> sendHelp(player, label);
      // Unknown subcommands fall back to help, and every path returns true.
      default -> sendHelp(player, label);
    }

    return true;
  }

  @Override
  public List<String> onTabComplete(
      CommandSender sender, Command command, String alias, String[] args) {
    // Completion is given the raw sender without the player or permission checks that onCommand
    // applies.
    return WaypointTabCompletion.complete(sender, storage, config, args);
  }

  /**
   * The header goes through messages.send, while each later line is fetched with messages.get and
   * sent directly. The GUI help line appears only when the GUI is enabled in config.
   */
  private void sendHelp(Player player, String label) {
    messages.send(player, "help-header");
    player.sendMessage(messages.get("help-personal-set"));
    player.sendMessage(messages.get("help-personal-tp"));
    player.sendMessage(messages.get("help-personal-del"));
    player.sendMessage(messages.get("help-personal-list"));
    player.sendMessage(messages.get("help-global-set"));
    player.sendMessage(messages.get("help-global-tp"));
    player.sendMessage(messages.get("help-global-del"));
    player.sendMessage(messages.get("help-global-list"));
    if (config.guiEnabled()) {
      player.sendMessage(messages.get("help-global-ui"));
    }

    player.sendMessage(messages.get("help-color"));
    player.sendMessage(messages.get("help-gcolor"));
    player.sendMessage(messages.get("help-colors"));

    player.sendMessage(messages.get("help-style"));
    player.sendMessage(messages.get("help-gstyle"));
    player.sendMessage(messages.get("help-styles"));

    player.sendMessage(messages.get("help-radius"));
    player.sendMessage(messages.get("help-gradius"));

    player.sendMessage(messages.get("help-rp"));
  }

  private void handleResourcePack(Player player) {
    // Both the enabled flag and a non-blank URL are required. For example, an enabled pack with a
    // URL of "  " still reports not configured.
    if (!config.resourcePackEnabled() || config.resourcePackUrl().isBlank()) {
      messages.send(player, "rp-not-configured");
      return;
    }
    // The "rp-offered" message follows this call whatever the call does.
    resourcePack.offerIfConfigured(player);
    messages.send(player, "rp-offered");
  }
}
