/*
 * Produces tab-completion suggestions for the waypoint command, offering only choices the sender's
 * permissions allow. Non-players get nothing, and the first argument is matched against a
 * permission-filtered subcommand list. Later arguments dispatch on the lowercased subcommand,
 * either to waypoint names read from storage or to fixed option lists built from the color and
 * style keys. Every candidate list passes through a case-insensitive prefix filter.
 */
package dev.lorvaro;

import dev.lorvaro.storage.SqliteStorage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

final class WaypointTabCompletion {
  private WaypointTabCompletion() {}

  static List<String> complete(
      CommandSender sender, SqliteStorage storage, WaypointsConfig config, String[] args) {
    if (!(sender instanceof Player player)) {
      return Collections.emptyList();
    }

    try {
      if (args.length == 1) {
        return prefixMatches(args[0], subcommandsFor(player, config));
      }

      String sub = args[0].toLowerCase();
      // This is tested before the length-2 and length-3 branches, so set and gset offer key:value
      // options for every argument from the third onward. Each further option is completed against
      // the same list.
      if (args.length >= 3 && ("set".equals(sub) || "gset".equals(sub))) {
        if ("set".equals(sub) && !PermissionNode.PERSONAL.has(player)) {
          return Collections.emptyList();
        }
        if ("gset".equals(sub) && !PermissionNode.GLOBAL_MANAGE.has(player)) {
          return Collections.emptyList();
        }
        // Only the argument being typed is matched. For example, "st" as the fourth argument of
        // set suggests style:reset and each style:<key>.
        return prefixMatches(args[args.length - 1], setOptionSuggestions());
      }

      if (args.length == 2) {
        return completeSecondArg(player, storage, args);
      }
      if (args.length == 3) {
        return completeThirdArg(player, storage, args);
      }

      // After the bound choice offered at the third argument, only "reset" is suggested here.
      // Anything else falls through to the empty list.
      if (args.length == 4) {
        if ("radius".equals(sub) && PermissionNode.PERSONAL.has(player)) {
          return prefixMatches(args[3], List.of("reset"));
        }
        if ("gradius".equals(sub) && PermissionNode.GLOBAL_MANAGE.has(player)) {
          return prefixMatches(args[3], List.of("reset"));
        }
      }
    } catch (SQLException ignored) {
      // Only the storage name lookups throw this, so a failing database shows no suggestions
      // instead of an error.
      return Collections.emptyList();
    }

    return Collections.emptyList();
  }

  /**
   * The second argument is a waypoint name. Personal subcommands list the player's own names, and
   * global teleport lists global names visible to the player. Global management and hide/show list
   * every global name. Each alias group is gated by its own permission node, and an unknown
   * subcommand gives nothing.
   */
  private static List<String> completeSecondArg(
      Player player, SqliteStorage storage, String[] args) throws SQLException {
    String sub = args[0].toLowerCase();
    switch (sub) {
      case "tp", "teleport" -> {
        if (!PermissionNode.PERSONAL_TP.has(player)) {
          return Collections.emptyList();
        }
        return prefixMatches(args[1], storage.listPersonalNames(player.getUniqueId()));
      }
      case "del", "delete", "remove" -> {
        if (!PermissionNode.PERSONAL.has(player)) {
          return Collections.emptyList();
        }
        return prefixMatches(args[1], storage.listPersonalNames(player.getUniqueId()));
      }
      case "gtp", "tpglobal", "globaltp" -> {
        if (!PermissionNode.GLOBAL_TP.has(player)) {
          return Collections.emptyList();
        }
        return prefixMatches(args[1], storage.listGlobalNamesVisibleTo(player.getUniqueId()));
      }
      case "gdel", "delglobal", "globaldel" -> {
        if (!PermissionNode.GLOBAL_MANAGE.has(player)) {
          return Collections.emptyList();
        }
        return prefixMatches(args[1], storage.listGlobalNames());
      }
      case "ghide", "gshow" -> {
        if (!PermissionNode.GLOBAL_USE.has(player)) {
          return Collections.emptyList();
        }
        return prefixMatches(args[1], storage.listGlobalNames());
      }
      case "color", "style", "radius" -> {
        if (!PermissionNode.PERSONAL.has(player)) {
          return Collections.emptyList();
        }
        return prefixMatches(args[1], storage.listPersonalNames(player.getUniqueId()));
      }
      case "gcolor", "gstyle", "gradius" -> {
        if (!PermissionNode.GLOBAL_MANAGE.has(player)) {
          return Collections.emptyList();
        }
        return prefixMatches(args[1], storage.listGlobalNames());
      }
      default -> {
        return Collections.emptyList();
      }
    }
  }

  /**
   * The third argument is a value for the named waypoint: set options, color keys, style keys, or
   * a radius bound. Each case uses the same permission as the matching second-argument branch, and
   * no storage is read.
   */
  private static List<String> completeThirdArg(
      Player player, SqliteStorage storage, String[] args) {
    String sub = args[0].toLowerCase();
    switch (sub) {
      case "set" -> {
        if (!PermissionNode.PERSONAL.has(player)) {
          return Collections.emptyList();
        }
        return prefixMatches(args[2], setOptionSuggestions());
      }
      case "gset" -> {
        if (!PermissionNode.GLOBAL_MANAGE.has(player)) {
          return Collections.emptyList();
        }
        return prefixMatches(args[2], setOptionSuggestions());
      }
      case "color" -> {
        if (!PermissionNode.PERSONAL.has(player)) {
          return Collections.emptyList();
        }
        return prefixMatches(args[2], colorArgSuggestions());
      }
      case "gcolor" -> {
        if (!PermissionNode.GLOBAL_MANAGE.has(player)) {
          return Collections.emptyList();
        }
        return prefixMatches(args[2], colorArgSuggestions());
      }
      case "style" -> {
        if (!PermissionNode.PERSONAL.has(player)) {
          return Collections.emptyList();
        }
        return prefixMatches(args[2], styleArgSuggestions());
      }
      case "gstyle" -> {
        if (!PermissionNode.GLOBAL_MANAGE.has(player)) {
          return Collections.emptyList();
        }
        return prefixMatches(args[2], styleArgSuggestions());
      }
      case "radius", "gradius" -> {
        if (sub.equals("radius") && !PermissionNode.PERSONAL.has(player)) {
          return Collections.emptyList();
        }
        if (sub.equals("gradius") && !PermissionNode.GLOBAL_MANAGE.has(player)) {
          return Collections.emptyList();
        }
        return prefixMatches(args[2], List.of("min", "max", "reset"));
      }
      default -> {
        return Collections.emptyList();
      }
    }
  }

  /**
   * Suggestions appear in the order they are added here. "rp" and "help" are offered regardless of
   * permissions, and "globals" also requires the GUI to be enabled in config.
   */
  private static List<String> subcommandsFor(Player player, WaypointsConfig config) {
    List<String> subs = new ArrayList<>();
    if (PermissionNode.PERSONAL.has(player)) {
      subs.add("set");
      subs.add("del");
      subs.add("list");
    }
    if (PermissionNode.PERSONAL_TP.has(player)) {
      subs.add("tp");
    }
    if (PermissionNode.GLOBAL_USE.has(player)) {
      subs.add("glist");
    }
    if (PermissionNode.GLOBAL_TP.has(player)) {
      subs.add("gtp");
    }
    if (PermissionNode.GLOBAL_MANAGE.has(player)) {
      subs.add("gset");
      subs.add("gdel");
    }
    if (PermissionNode.GLOBAL_USE.has(player)) {
      subs.add("ghide");
      subs.add("gshow");
      subs.add("ghideall");
      subs.add("gshowall");
    }

    if (config.guiEnabled() && PermissionNode.GLOBAL_USE.has(player)) {
      subs.add("globals");
    }

    if (PermissionNode.PERSONAL.has(player)) {
      subs.add("color");
      subs.add("colors");
      subs.add("style");
      subs.add("styles");
      subs.add("radius");
    }
    if (PermissionNode.GLOBAL_MANAGE.has(player)) {
      subs.add("gcolor");
      subs.add("gstyle");
      subs.add("gradius");
    }
    subs.add("rp");
    subs.add("help");
    return subs;
  }

  /**
   * Options keep their given order and original casing, because lowercasing is applied only for
   * the comparison. For example, prefix "GS" matches "gset" and "gshow". A null prefix matches
   * every option.
   */
  private static List<String> prefixMatches(String prefix, List<String> options) {
    if (options.isEmpty()) {
      return Collections.emptyList();
    }
    String p = prefix == null ? "" : prefix.toLowerCase();
    List<String> out = new ArrayList<>();
    for (String option : options) {
      if (option.toLowerCase().startsWith(p)) {
        out.add(option);
      }
    }
    return out;
  }

  private static List<String> colorArgSuggestions() {
    List<String> out = new ArrayList<>();
    out.addAll(WaypointColor.keys());
    out.add("reset");
    out.add("hex");
    return out;
  }

  /**
   * The entries are literal key:value templates, and "color:#RRGGBB" and the radius numbers serve
   * as examples. "radius:max=-1" corresponds to the negative maximum that the visibility filter
   * treats as no upper limit.
   */
  private static List<String> setOptionSuggestions() {
    List<String> out = new ArrayList<>();
    out.add("color:reset");
    out.add("color:#RRGGBB");
    for (String key : WaypointColor.keys()) {
      out.add("color:" + key);
    }
    out.add("style:reset");
    for (String key : WaypointStyle.keys()) {
      out.add("style:" + key);
    }
    out.add("radius:reset");
    out.add("radius:min=reset");
    out.add("radius:max=reset");
    out.add("radius:min=16");
    out.add("radius:max=128");
    out.add("radius:max=-1");
    return out;
  }

  private static List<String> styleArgSuggestions() {
    List<String> out = new ArrayList<>();
    out.addAll(WaypointStyle.keys());
    out.add("reset");
    return out;
  }
}
