/*
 * Parses and validates waypoint command arguments: a free-text name followed by optional color:,
 * style: and radius: tokens, plus separate checks for names, hex colors, strict integers and
 * namespaced ids. parseSetArgs finds the first option token, passes every token before it to
 * parseName, and then reads the remaining tokens from left to right, so a later token overrides an
 * earlier one. Errors come back as a key string in the result instead of being thrown, and the
 * values parsed up to that point are kept. All methods are static and hold no state.
 */
package dev.lorvaro;

import java.util.Arrays;
import java.util.Locale;

final class WaypointCommandParsers {

    /**
     * Prevents instantiation, since every member is static.
     */
    private WaypointCommandParsers() {
    }

    /**
     * Each Specified flag separates "not mentioned" from "explicitly reset", because a null value
     * by itself could mean either. errorKey is null on success and otherwise holds color-invalid,
     * style-invalid, radius-invalid or option-invalid.
     */
    record ParsedSetArgs(
            String name,
            boolean colorSpecified,
            Integer colorRgb,
            boolean styleSpecified,
            String styleId,
            boolean radiusResetAll,
            boolean radiusMinSpecified,
            Integer radiusMinBlocks,
            boolean radiusMaxSpecified,
            Integer radiusMaxBlocks,
            String errorKey
    ) {
    }

    /**
     * Null args or an out-of-range fromIndex give an empty name, nothing specified and no error.
     * For example, ["home","base","color:#FF0000","radius:max=-1"] from index 0 gives name "home
     * base", colorRgb 0xFF0000 and radiusMaxBlocks -1.
     */
    static ParsedSetArgs parseSetArgs(String[] args, int fromIndex) {
        if (args == null || fromIndex < 0 || fromIndex >= args.length) {
            return new ParsedSetArgs("", false, null, false, null, false, false, null, false, null, null);
        }

        // A value of -1 means there are no option tokens, so the name runs to the end of args.
        int optionStart = -1;
        for (int i = fromIndex; i < args.length; i++) {
            if (isSetOptionToken(args[i])) {
                optionStart = i;
                break;
            }
        }

        // After the first option token, every later token must also be an option. A plain word
        // after an option falls through to option-invalid.
        String name = parseName(args, fromIndex, optionStart < 0 ? args.length : optionStart);

        boolean colorSpecified = false;
        Integer colorRgb = null;
        boolean styleSpecified = false;
        String styleId = null;
        boolean radiusResetAll = false;
        boolean radiusMinSpecified = false;
        Integer radiusMinBlocks = null;
        boolean radiusMaxSpecified = false;
        Integer radiusMaxBlocks = null;

        if (optionStart >= 0) {
            for (int i = optionStart; i < args.length; i++) {
                String raw = args[i];
                // The lowercase copy is used only for prefix matching. Values are cut from raw, so
                // keys keep their original case when they reach the preset lookups.
                String lower = raw.toLowerCase(Locale.ROOT);

                if (lower.startsWith("color:")) {
                    colorSpecified = true;
                    // Takes everything after the first colon, so "color:#ff00ff" gives "#ff00ff".
                    String value = raw.substring(raw.indexOf(':') + 1).trim();
                    // A reset sets the flag but leaves the value null, which means the caller
                    // should restore the default.
                    if ("reset".equalsIgnoreCase(value) || "default".equalsIgnoreCase(value)) {
                        colorRgb = null;
                        continue;
                    }

                    // Hex is tried before presets, so a preset key made of six hex digits would be
                    // read as an RGB value.
                    Integer rgb = parseHexRgb(value);
                    if (rgb != null) {
                        colorRgb = rgb;
                        continue;
                    }

                    WaypointColor preset = WaypointColor.fromKey(value);
                    if (preset != null) {
                        colorRgb = preset.rgb();
                        continue;
                    }
                    // Fields set by earlier tokens are kept in the error result.
                    return new ParsedSetArgs(name, colorSpecified, colorRgb, styleSpecified, styleId, radiusResetAll, radiusMinSpecified, radiusMinBlocks, radiusMaxSpecified, radiusMaxBlocks, "color-invalid");
                }

                if (lower.startsWith("style:")) {
                    styleSpecified = true;
                    String value = raw.substring(raw.indexOf(':') + 1).trim();
                    if ("reset".equalsIgnoreCase(value) || "default".equalsIgnoreCase(value)) {
                        styleId = null;
                        continue;
                    }

                    WaypointStyle preset = WaypointStyle.fromKey(value);
                    if (preset != null) {
                        styleId = preset.styleId();
                        continue;
                    }
                    return new ParsedSetArgs(name, colorSpecified, colorRgb, styleSpecified, styleId, radiusResetAll, radiusMinSpecified, radiusMinBlocks, radiusMaxSpecified, radiusMaxBlocks, "style-invalid");
                }

                if (lower.startsWith("radius:")) {
                    // Radius has no flag of its own. A bare reset clears both sides and sets
                    // radiusResetAll instead.
                    String value = raw.substring(raw.indexOf(':') + 1).trim();
                    if ("reset".equalsIgnoreCase(value) || "default".equalsIgnoreCase(value)) {
                        radiusResetAll = true;
                        radiusMinSpecified = false;
                        radiusMinBlocks = null;
                        radiusMaxSpecified = false;
                        radiusMaxBlocks = null;
                        continue;
                    }

                    int eq = value.indexOf('=');
                    // Requires a non-empty key before '=' and something after it, so "=5" and
                    // "min=" both fail.
                    if (eq <= 0 || eq == value.length() - 1) {
                        return new ParsedSetArgs(name, colorSpecified, colorRgb, styleSpecified, styleId, radiusResetAll, radiusMinSpecified, radiusMinBlocks, radiusMaxSpecified, radiusMaxBlocks, "radius-invalid");
                    }

                    String which = value.substring(0, eq).trim().toLowerCase(Locale.ROOT);
                    String rhs = value.substring(eq + 1).trim();
                    if (!"min".equals(which) && !"max".equals(which)) {
                        return new ParsedSetArgs(name, colorSpecified, colorRgb, styleSpecified, styleId, radiusResetAll, radiusMinSpecified, radiusMinBlocks, radiusMaxSpecified, radiusMaxBlocks, "radius-invalid");
                    }

                    // A per-side reset clears radiusResetAll, so "radius:reset radius:min=reset"
                    // ends with only the min side marked as reset.
                    if ("reset".equalsIgnoreCase(rhs) || "default".equalsIgnoreCase(rhs)) {
                        radiusResetAll = false;
                        if ("min".equals(which)) {
                            radiusMinSpecified = true;
                            radiusMinBlocks = null;
                        } else {
                            radiusMaxSpecified = true;
                            radiusMaxBlocks = null;
                        }
                        continue;
                    }

                    Integer blocks = parseIntStrict(rhs);
                    if (blocks == null) {
                        return new ParsedSetArgs(name, colorSpecified, colorRgb, styleSpecified, styleId, radiusResetAll, radiusMinSpecified, radiusMinBlocks, radiusMaxSpecified, radiusMaxBlocks, "radius-invalid");
                    }
                    // min must be 0 or more, while max also accepts -1. For example, "max=-1"
                    // passes and "max=-2" fails.
                    if ("min".equals(which) && blocks < 0) {
                        return new ParsedSetArgs(name, colorSpecified, colorRgb, styleSpecified, styleId, radiusResetAll, radiusMinSpecified, radiusMinBlocks, radiusMaxSpecified, radiusMaxBlocks, "radius-invalid");
                    }
                    if ("max".equals(which) && blocks < -1) {
                        return new ParsedSetArgs(name, colorSpecified, colorRgb, styleSpecified, styleId, radiusResetAll, radiusMinSpecified, radiusMinBlocks, radiusMaxSpecified, radiusMaxBlocks, "radius-invalid");
                    }

                    // Setting a specific side cancels an earlier radius:reset while keeping the
                    // other side's state.
                    radiusResetAll = false;
                    if ("min".equals(which)) {
                        radiusMinSpecified = true;
                        radiusMinBlocks = blocks;
                    } else {
                        radiusMaxSpecified = true;
                        radiusMaxBlocks = blocks;
                    }
                    continue;
                }

                return new ParsedSetArgs(name, colorSpecified, colorRgb, styleSpecified, styleId, radiusResetAll, radiusMinSpecified, radiusMinBlocks, radiusMaxSpecified, radiusMaxBlocks, "option-invalid");
            }
        }

        return new ParsedSetArgs(name, colorSpecified, colorRgb, styleSpecified, styleId, radiusResetAll, radiusMinSpecified, radiusMinBlocks, radiusMaxSpecified, radiusMaxBlocks, null);
    }

    /**
     * Whitespace runs are collapsed to single spaces before the length check, so the name must be
     * 1 to 32 characters. Letters and digits follow Character's Unicode rules, and only space,
     * underscore and hyphen are also allowed.
     */
    static boolean isValidName(String name) {
        if (name == null) {
            return false;
        }
        String trimmed = name.trim().replaceAll("\\s+", " ");
        if (trimmed.isEmpty() || trimmed.length() > 32) {
            return false;
        }
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            boolean ok = Character.isLetterOrDigit(c) || c == ' ' || c == '_' || c == '-';
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /**
     * Joins from fromIndex to the end of args.
     */
    static String parseName(String[] args, int fromIndex) {
        return parseName(args, fromIndex, args == null ? 0 : args.length);
    }

    static String parseName(String[] args, int fromIndex, int toExclusive) {
        if (args == null || fromIndex < 0 || fromIndex >= args.length) {
            return "";
        }
        // Clamps the end to at least one token and at most args.length. For example, fromIndex 2
        // with toExclusive 1 still copies the range [2,3).
        int safeTo = Math.min(args.length, Math.max(fromIndex + 1, toExclusive));
        String joined = String.join(" ", Arrays.copyOfRange(args, fromIndex, safeTo)).trim();
        if (joined.length() >= 2) {
            char first = joined.charAt(0);
            char last = joined.charAt(joined.length() - 1);
            // Strips one matching pair of outer quotes, so "\"my base\"" becomes "my base".
            // Mismatched quotes such as "\"x'" are kept.
            if ((first == '"' && last == '"') || (first == '\'' && last == '\'')) {
                joined = joined.substring(1, joined.length() - 1).trim();
            }
        }
        // Collapses whitespace inside the name, including any left by the joined tokens.
        return joined.replaceAll("\\s+", " ");
    }

    static Integer parseHexRgb(String input) {
        if (input == null) {
            return null;
        }
        String s = input.trim();
        if (s.startsWith("#")) {
            s = s.substring(1);
        }
        // Needs exactly six characters after an optional '#', so shorthand like "#fff" returns
        // null.
        if (s.length() != 6) {
            return null;
        }
        try {
            // The mask keeps the result within 24 bits, between 0 and 0xFFFFFF.
            return Integer.parseInt(s, 16) & 0xFFFFFF;
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Trims the input first. It returns null for non-numeric text and for values outside the int
     * range, such as "3000000000".
     */
    static Integer parseIntStrict(String input) {
        if (input == null) {
            return null;
        }
        try {
            return Integer.parseInt(input.trim());
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Trims, lowercases and splits at the first colon. Both parts must be non-empty keys, so "
     * Minecraft:Stone " becomes "minecraft:stone". A second colon fails because ':' is not an
     * allowed key character.
     */
    static String normalizeNamespacedId(String input) {
        if (input == null) {
            return null;
        }
        String s = input.trim().toLowerCase(Locale.ROOT);
        if (s.isEmpty()) {
            return null;
        }
        int idx = s.indexOf(':');
        if (idx <= 0 || idx == s.length() - 1) {
            return null;
        }
        String ns = s.substring(0, idx);
        String path = s.substring(idx + 1);
        if (!isValidKey(ns) || !isValidKey(path)) {
            return null;
        }
        return ns + ":" + path;
    }

    /**
     * Allows only lowercase a-z, digits, underscore, hyphen, dot and slash. An empty string
     * returns false.
     */
    private static boolean isValidKey(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            boolean ok = (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.' || c == '/';
            if (!ok) {
                return false;
            }
        }
        return !s.isEmpty();
    }

    /**
     * Matching ignores case and surrounding spaces. The three prefixes here must stay in line with
     * the branches in parseSetArgs, or tokens would be split between the name and the options in
     * the wrong place.
     */
    private static boolean isSetOptionToken(String arg) {
        if (arg == null) {
            return false;
        }
        String s = arg.trim().toLowerCase(Locale.ROOT);
        return s.startsWith("color:") || s.startsWith("style:") || s.startsWith("radius:");
    }
}
