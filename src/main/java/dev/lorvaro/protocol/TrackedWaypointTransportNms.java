/*
 * Builds Minecraft server tracked-waypoint packets through reflection, so callers get add, update
 * and remove packet objects without compiling against server classes. The constructor resolves the
 * packet, position, icon and style classes and the static packet factories once, trying names
 * first and then searching by signature. It throws IllegalStateException if a required piece
 * cannot be found. Each create method then builds an icon from an optional RGB colour and style
 * id, converts a Bukkit Location to a block position, and invokes the chosen static factory,
 * adapting the id argument to the factory's first parameter type. After construction, failures are
 * logged as warnings and returned as null rather than thrown.
 */
package dev.lorvaro.protocol;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.ToIntFunction;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Location;

/**
 * The constructor resolves every reflective handle into a final field, and the instance only reads
 * them afterwards.
 */
final class TrackedWaypointTransportNms {
    private final Logger logger;

    private final Class<?> packetClass;
    private final Class<?> blockPosClass;
    private final Class<?> resourceLocationClass;
    private final Class<?> waypointClass;
    private final Class<?> iconClass;

    private final Constructor<?> blockPosCtor;
    private final Constructor<?> iconNoArgsCtor;
    private final Constructor<?> iconStyleColorCtor;

    private final Field iconColorField;
    private final Field iconStyleField;

    private final Object defaultStyleKey;
    private final Object styleRootKey;
    private final Method styleKeyFromString;
    private final Method resourceKeyCreate;

    private final Method addWaypointPosition;
    private final Method updateWaypointPosition;
    private final Method removeWaypoint;

    /**
     * The order of steps matters: findIconClass reads packetClass, blockPosClass and
     * waypointClass; the icon constructor and field lookups need iconClass; resourceKeyCreate
     * needs styleRootKey; and the factory search needs iconClass and blockPosClass.
     */
    TrackedWaypointTransportNms(Logger logger) {
        this.logger = logger;
        try {
            this.packetClass = NmsLookup.minecraftClass("network.protocol.game.ClientboundTrackedWaypointPacket");
            this.blockPosClass = NmsLookup.minecraftClassAny("core.BlockPos", "core.BlockPosition");
            // May be null; resolveStyleKey then has no way to build a ResourceLocation, so
            // namespaced style ids fall back to the default key.
            this.resourceLocationClass = NmsLookup.minecraftClassAnyOrNull("resources.ResourceLocation", "resources.MinecraftKey");
            this.waypointClass = NmsLookup.minecraftClass("world.waypoints.Waypoint");
            this.iconClass = findIconClass();

            this.blockPosCtor = NmsLookup.ctor(blockPosClass, int.class, int.class, int.class);
            this.iconNoArgsCtor = NmsLookup.optionalCtor(iconClass);
            this.iconStyleColorCtor = findIconStyleColorCtorOrNull();

            Class<?> resourceKeyClass = findResourceKeyClass();
            Field byNameColor = NmsLookup.optionalField(iconClass, "color");
            Field byNameStyle = NmsLookup.optionalField(iconClass, "style");
            // The by-name lookup is tried first. Otherwise the colour field is a field typed
            // Optional, and the style field is one whose type is assignable to ResourceKey. If
            // ResourceKey cannot be loaded, findResourceKeyClass yields Object.class, so that
            // second predicate accepts any reference-typed field.
            this.iconColorField = byNameColor != null ? byNameColor
                : NmsLookup.optionalFieldWhere(iconClass, f -> f.getType() == Optional.class);
            this.iconStyleField = byNameStyle != null ? byNameStyle
                : NmsLookup.optionalFieldWhere(iconClass, f -> resourceKeyClass.isAssignableFrom(f.getType()));

            // Either key may be null here; a null defaultStyleKey reaches the icon as a null
            // style.
            StyleKeyResolution styleKeyResolution = findStyleKeyResolution();
            this.defaultStyleKey = styleKeyResolution.defaultStyleKey;
            this.styleRootKey = styleKeyResolution.styleRootKey;
            this.styleKeyFromString = styleKeyResolution.fromString;
            this.resourceKeyCreate = findResourceKeyCreateMethodOrNull(styleRootKey);

            var factories = findWaypointPositionFactories();
            this.addWaypointPosition = factories.add();
            this.updateWaypointPosition = factories.update();
            this.removeWaypoint = findRemoveFactory();

            logger.log(Level.FINE,
                "NMS waypoint reflection resolved: blockPos={0}, resourceLocation={1}, icon={2}, addFactory={3}, updateFactory={4}",
                new Object[]{
                    blockPosClass.getName(),
                    resourceLocationClass == null ? "<none>" : resourceLocationClass.getName(),
                    iconClass.getName(),
                    addWaypointPosition.getName(),
                    updateWaypointPosition == null ? "<none>" : updateWaypointPosition.getName()
                });
        } catch (Exception e) {
            // Any checked or runtime failure during resolution ends here, so a caller constructing
            // this class must be ready for IllegalStateException.
            throw new IllegalStateException("Failed to init NMS waypoint reflection", e);
        }
    }

    /**
     * Returns null when the icon cannot be built. A failed block position is not checked here:
     * null is passed on to the factory, which may then fail and log.
     */
    Object createAddPacket(String id, Location location, Integer colorRgb, String styleId) {
        Object icon = createIcon(id, colorRgb, styleId);
        if (icon == null) {
            return null;
        }
        Object pos = createBlockPos(location);
        return invokeFactory(addWaypointPosition, id, icon, pos);
    }

    /**
     * Prefers the update factory. If it is missing or its call fails (invokeFactory returns null),
     * the add factory is used with the same arguments.
     */
    Object createUpdatePacket(String id, Location location, Integer colorRgb, String styleId) {
        Object icon = createIcon(id, colorRgb, styleId);
        if (icon == null) {
            return null;
        }
        Object pos = createBlockPos(location);
        if (updateWaypointPosition != null) {
            Object packet = invokeFactory(updateWaypointPosition, id, icon, pos);
            if (packet != null) {
                return packet;
            }
        }
        return invokeFactory(addWaypointPosition, id, icon, pos);
    }

    /**
     * The single argument is the id, so coerceIdentifierArg can turn a String into a UUID if the
     * factory expects one.
     */
    Object createRemovePacket(String id) {
        return invokeFactory(removeWaypoint, id);
    }

    /**
     * Bukkit's getBlock accessors floor the coordinates, so x = -0.5 becomes block -1, not 0.
     */
    private Object createBlockPos(Location loc) {
        try {
            int x = loc.getBlockX();
            int y = loc.getBlockY();
            int z = loc.getBlockZ();
            return blockPosCtor.newInstance(x, y, z);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Failed to create BlockPos for waypoint packet", e);
            return null;
        }
    }

    private Object createIcon(String idForHashColor, Integer colorRgb, String styleId) {
        try {
            Object styleKey = resolveStyleKey(styleId);
            // A custom icon is needed when a colour is given or the style differs from the default
            // by reference. Example: colorRgb null and styleId "" give defaultStyleKey, so
            // needsCustom is false and the no-arg constructor is used.
            boolean needsCustom = colorRgb != null || (styleKey != null && styleKey != defaultStyleKey);

            Object icon;
            if (needsCustom && iconStyleColorCtor != null) {
                // Index 1 is safe because findIconStyleColorCtorOrNull only accepts two-parameter
                // constructors whose second parameter is one of the colour types coerceColorValue
                // handles.
                Class<?> colorParam = iconStyleColorCtor.getParameterTypes()[1];
                icon = iconStyleColorCtor.newInstance(styleKey, coerceColorValue(colorParam, colorRgb));
            } else if (iconNoArgsCtor != null) {
                icon = iconNoArgsCtor.newInstance();
            } else if (iconStyleColorCtor != null) {
                Class<?> colorParam = iconStyleColorCtor.getParameterTypes()[1];
                icon = iconStyleColorCtor.newInstance(styleKey, coerceColorValue(colorParam, colorRgb));
            } else {
                throw new IllegalStateException("No usable Waypoint.Icon constructor found");
            }

            // Both fields are written after construction whatever constructor ran, so they
            // override the constructor's values; a null colour becomes an empty Optional or
            // OptionalInt, or null or 0 for the boxed and primitive int types.
            if (iconColorField != null) {
                iconColorField.set(icon, coerceColorValue(iconColorField.getType(), colorRgb));
            }
            if (iconStyleField != null) {
                iconStyleField.set(icon, styleKey);
            }
            return icon;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Failed to create Waypoint.Icon for waypoint packet", e);
            return null;
        }
    }

    /**
     * Maps the nullable RGB to the shape the target expects. Example: rgb 0xFF0000 becomes
     * Optional.of(0xFF0000) for Optional, OptionalInt.of(16711680) for OptionalInt, and 16711680
     * for int. Null becomes 0 for int, and any other type receives an Optional.
     */
    private static Object coerceColorValue(Class<?> expected, Integer rgb) {
        if (expected == Optional.class) {
            return Optional.ofNullable(rgb);
        }
        if (expected == OptionalInt.class) {
            return rgb == null ? OptionalInt.empty() : OptionalInt.of(rgb);
        }
        if (expected == Integer.class) {
            return rgb;
        }
        if (expected == int.class) {
            return rgb == null ? 0 : rgb;
        }
        return Optional.ofNullable(rgb);
    }

    /**
     * Resolution order: a blank id gives the default key; an id without a colon goes through the
     * string lookup method when one was found; otherwise the id becomes a ResourceLocation
     * combined with the root key. Every failure path returns defaultStyleKey instead of throwing.
     */
    private Object resolveStyleKey(String styleId) {
        if (styleId == null || styleId.isBlank()) {
            return defaultStyleKey;
        }

        // An id without a colon still reaches the ResourceLocation branch when no string lookup
        // method was found, where createResourceLocation gives it the "minecraft" namespace.
        boolean isNamespaced = styleId.indexOf(':') >= 0;
        if (!isNamespaced && styleKeyFromString != null) {
            try {
                Object key = styleKeyFromString.invoke(null, styleId.trim());
                return key == null ? defaultStyleKey : key;
            } catch (Exception e) {
                logger.log(Level.WARNING, "Failed to resolve style key: " + styleId, e);
                return defaultStyleKey;
            }
        }

        if (styleRootKey == null) {
            return defaultStyleKey;
        }

        try {
            Object rl = createResourceLocation(styleId.trim());
            if (rl == null) {
                return defaultStyleKey;
            }
            if (resourceKeyCreate != null) {
                return resourceKeyCreate.invoke(null, styleRootKey, rl);
            }
            // Looked up again on each call when no create method was cached. getDeclaredMethod
            // needs an exact match on the runtime classes of the root key and location, and a
            // mismatch throws NoSuchMethodException, which the catch below turns into the default
            // key.
            Class<?> resourceKeyClass = NmsLookup.minecraftClass("resources.ResourceKey");
            Method create = resourceKeyClass.getDeclaredMethod("create", styleRootKey.getClass(), rl.getClass());
            create.setAccessible(true);
            return create.invoke(null, styleRootKey, rl);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Failed to resolve style key: " + styleId, e);
            return defaultStyleKey;
        }
    }

    /**
     * Splits at the first colon: "ns:a:b" gives namespace "ns" and path "a:b", while "foo" gives
     * "minecraft" and "foo". The candidate factories and constructors are tried in a fixed order,
     * and only NoSuchMethodException moves on to the next one. A candidate that exists but throws
     * ends the search through the outer catch, returning null.
     */
    private Object createResourceLocation(String id) {
        if (resourceLocationClass == null) {
            return null;
        }
        try {
            String namespace = "minecraft";
            String path = id;
            int idx = id.indexOf(':');
            if (idx >= 0) {
                namespace = id.substring(0, idx);
                path = id.substring(idx + 1);
            }

            try {
                Method m = resourceLocationClass.getDeclaredMethod("fromNamespaceAndPath", String.class, String.class);
                m.setAccessible(true);
                return m.invoke(null, namespace, path);
            } catch (NoSuchMethodException ignored) {
                // Try next mapping
            }

            try {
                Method m = resourceLocationClass.getDeclaredMethod("tryBuild", String.class, String.class);
                m.setAccessible(true);
                return m.invoke(null, namespace, path);
            } catch (NoSuchMethodException ignored) {
                // Try next mapping
            }

            try {
                Method m = resourceLocationClass.getDeclaredMethod("a", String.class, String.class);
                m.setAccessible(true);
                return m.invoke(null, namespace, path);
            } catch (NoSuchMethodException ignored) {
                // Try next mapping
            }

            try {
                Method m = resourceLocationClass.getDeclaredMethod("b", String.class);
                m.setAccessible(true);
                return m.invoke(null, namespace + ":" + path);
            } catch (NoSuchMethodException ignored) {
                // Try next mapping
            }

            try {
                Method m = resourceLocationClass.getDeclaredMethod("a", String.class);
                m.setAccessible(true);
                return m.invoke(null, namespace + ":" + path);
            } catch (NoSuchMethodException ignored) {
                // Try next mapping
            }

            try {
                Constructor<?> ctor = resourceLocationClass.getDeclaredConstructor(String.class, String.class);
                ctor.setAccessible(true);
                return ctor.newInstance(namespace, path);
            } catch (NoSuchMethodException ignored) {
                // Try next mapping
            }

            // Last candidate, with no inner catch: if it is missing, its NoSuchMethodException
            // reaches the outer catch and the result is null.
            Constructor<?> ctor = resourceLocationClass.getDeclaredConstructor(String.class);
            ctor.setAccessible(true);
            return ctor.newInstance(namespace + ":" + path);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Failed to create ResourceLocation: " + id, e);
            return null;
        }
    }

    /**
     * Factories are static, hence the null receiver. Any reflective or argument-type failure is
     * logged and reported as a null packet.
     */
    private Object invokeFactory(Method factory, Object... args) {
        try {
            Object[] actual = coerceIdentifierArg(factory, args);
            return factory.invoke(null, actual);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Failed to construct tracked waypoint packet", e);
            return null;
        }
    }

    /**
     * Only the first argument is adapted, and a copy is made so the caller's array is never
     * changed. Example: id "abc" with a UUID parameter fails to parse, so the original array is
     * returned and the invoke fails later, logging and returning null.
     */
    private static Object[] coerceIdentifierArg(Method factory, Object[] args) {
        if (args.length == 0) {
            return args;
        }
        Class<?> expected = factory.getParameterTypes()[0];
        Object id = args[0];
        if (id == null) {
            return args;
        }
        if (expected.isInstance(id)) {
            return args;
        }
        if (expected == String.class) {
            Object[] copy = Arrays.copyOf(args, args.length);
            copy[0] = id.toString();
            return copy;
        }
        if (expected == UUID.class && id instanceof String s) {
            try {
                Object[] copy = Arrays.copyOf(args, args.length);
                copy[0] = UUID.fromString(s);
                return copy;
            } catch (IllegalArgumentException ignored) {
                // Not a UUID; pass the original arguments through
            }
        }
        return args;
    }

    /**
     * Prefers a one-parameter static factory named removeWaypoint that returns the packet type;
     * otherwise any static one-parameter factory returning the packet type is taken, and it throws
     * if there is none.
     */
    private Method findRemoveFactory() throws NoSuchMethodException {
        Method named = NmsLookup.staticFactoryByNameOrNull(packetClass, packetClass, "removeWaypoint", 1);
        if (named != null) {
            return named;
        }
        return NmsLookup.staticFactoryAnyBySignatureOrThrow(packetClass, packetClass, 1, params -> params.length == 1,
            "removeWaypoint");
    }

    /**
     * Object.class stands in when ResourceKey cannot be loaded, so later isAssignableFrom checks
     * pass for any non-primitive type.
     */
    private static Class<?> findResourceKeyClass() {
        try {
            return NmsLookup.minecraftClass("resources.ResourceKey");
        } catch (Exception e) {
            return Object.class;
        }
    }

    /**
     * Carries the three style lookups out of findStyleKeyResolution so the constructor can assign
     * its final fields from one call.
     */
    private static final class StyleKeyResolution {
        final Object defaultStyleKey;
        final Object styleRootKey;
        final Method fromString;

        StyleKeyResolution(Object defaultStyleKey, Object styleRootKey, Method fromString) {
            this.defaultStyleKey = defaultStyleKey;
            this.styleRootKey = styleRootKey;
            this.fromString = fromString;
        }
    }

    /**
     * Reads the named DEFAULT and ROOT_ID static fields first. If either is present it returns at
     * once without a string lookup method, so the other can stay null. Otherwise it tries the
     * static fields b then c for the default, static field a for the root, and declared method
     * a(String) for string lookup. Any exception gives all nulls.
     */
    private StyleKeyResolution findStyleKeyResolution() {
        try {
            Class<?> assets = NmsLookup.minecraftClass("world.waypoints.WaypointStyleAssets");
            Object defaultKey = NmsLookup.optionalStaticFieldValue(assets, "DEFAULT");
            Object rootKey = NmsLookup.optionalStaticFieldValue(assets, "ROOT_ID");

            if (defaultKey != null || rootKey != null) {
                return new StyleKeyResolution(defaultKey, rootKey, null);
            }

            Method fromString = NmsLookup.optionalDeclaredMethod(assets, "a", String.class);
            Object fallbackB = NmsLookup.optionalStaticFieldValue(assets, "b");
            Object fallbackC = NmsLookup.optionalStaticFieldValue(assets, "c");
            if (defaultKey == null) {
                defaultKey = fallbackB != null ? fallbackB : fallbackC;
            }
            if (rootKey == null) {
                rootKey = NmsLookup.optionalStaticFieldValue(assets, "a");
            }
            return new StyleKeyResolution(defaultKey, rootKey, fromString);
        } catch (Exception e) {
            logger.log(Level.FINE, "Failed to resolve WaypointStyleAssets keys", e);
            return new StyleKeyResolution(null, null, null);
        }
    }

    /**
     * Three strategies in turn: the nested class by name, the type most used as the middle
     * parameter of the packet's position factories, and the best-scoring declared inner class of
     * Waypoint. A score of 0 means neither expected constructor exists, so that candidate is
     * rejected.
     */
    private Class<?> findIconClass() {
        try {
            return NmsLookup.minecraftClass("world.waypoints.Waypoint$Icon");
        } catch (Exception ignored) {
            // Continue with fallback discovery
        }

        Class<?> fromPacket = findIconClassFromPacketFactoriesOrNull();
        if (fromPacket != null) {
            return fromPacket;
        }

        var scorer = scoreWaypointIconInnerClass();
        var best = NmsLookup.bestDeclaredInnerClass(waypointClass, scorer);
        if (best != null && scorer.applyAsInt(best) > 0) {
            return best;
        }
        throw new IllegalStateException("Failed to discover Waypoint icon class via reflection");
    }

    /**
     * Counts the second parameter type of static three-argument factories that return the packet,
     * take a String or UUID first, and accept a block position third. Example: two factories using
     * Icon and one using another type make Icon win with count 2. Equal counts are settled by
     * HashMap iteration order, and no match returns null.
     */
    private Class<?> findIconClassFromPacketFactoriesOrNull() {
        Map<Class<?>, Integer> counts = new HashMap<>();
        for (Method m : NmsLookup.staticMethods(packetClass, 3)) {
            if (!packetClass.isAssignableFrom(m.getReturnType())) {
                continue;
            }
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 3) {
                continue;
            }
            if (params[0] != String.class && params[0] != UUID.class) {
                continue;
            }
            if (!params[2].isAssignableFrom(blockPosClass)) {
                continue;
            }
            counts.merge(params[1], 1, Integer::sum);
        }
        Class<?> best = null;
        int bestCount = 0;
        for (var e : counts.entrySet()) {
            if (e.getValue() > bestCount) {
                bestCount = e.getValue();
                best = e.getKey();
            }
        }
        return best;
    }

    private record WaypointPositionFactories(Method add, Method update) {
    }

    /**
     * Named factories win when addWaypointPosition exists, and the update factory may then be
     * null. The signature search below does not check the first parameter. Among its matches,
     * methods named a and b become add and update. Otherwise the first two after sorting by name
     * are used, so with one match there is no update factory.
     */
    private WaypointPositionFactories findWaypointPositionFactories() throws NoSuchMethodException {
        Method addByName = NmsLookup.staticFactoryByNameOrNull(packetClass, packetClass, "addWaypointPosition", 3);
        Method updateByName = NmsLookup.staticFactoryByNameOrNull(packetClass, packetClass, "updateWaypointPosition", 3);
        if (addByName != null) {
            return new WaypointPositionFactories(addByName, updateByName);
        }

        List<Method> candidates = new ArrayList<>();
        for (Method m : NmsLookup.staticMethods(packetClass, 3)) {
            if (!packetClass.isAssignableFrom(m.getReturnType())) {
                continue;
            }
            Class<?>[] params = m.getParameterTypes();
            if (!params[1].isAssignableFrom(iconClass)) {
                continue;
            }
            if (!params[2].isAssignableFrom(blockPosClass)) {
                continue;
            }
            candidates.add(m);
        }

        if (candidates.isEmpty()) {
            throw new NoSuchMethodException(
                "Factory method not found: " + packetClass.getName() + "#(add/update position)");
        }

        Method namedA = null;
        Method namedB = null;
        for (Method m : candidates) {
            if ("a".equals(m.getName())) {
                namedA = m;
            } else if ("b".equals(m.getName())) {
                namedB = m;
            }
        }

        if (namedA != null) {
            return new WaypointPositionFactories(namedA, namedB);
        }
        NmsLookup.sortMethodsByName(candidates);
        Method add = candidates.get(0);
        Method update = candidates.size() >= 2 ? candidates.get(1) : null;
        return new WaypointPositionFactories(add, update);
    }

    /**
     * Scores 2 for a no-arg constructor plus 3 for a (ResourceKey, Optional) constructor, so the
     * maximum is 5. findResourceKeyClass is called again for each candidate.
     */
    private ToIntFunction<Class<?>> scoreWaypointIconInnerClass() {
        return candidate -> {
            int score = 0;
            if (NmsLookup.optionalCtor(candidate) != null) {
                score += 2;
            }
            if (NmsLookup.optionalCtor(candidate, findResourceKeyClass(), Optional.class) != null) {
                score += 3;
            }
            return score;
        };
    }

    /**
     * Takes the first two-parameter constructor whose first parameter accepts a ResourceKey and
     * whose second is a colour type coerceColorValue can produce. getDeclaredConstructors returns
     * them in no guaranteed order, so among several matches the choice is not fixed.
     */
    private Constructor<?> findIconStyleColorCtorOrNull() {
        Class<?> resourceKeyClass = findResourceKeyClass();
        try {
            for (Constructor<?> ctor : iconClass.getDeclaredConstructors()) {
                Class<?>[] params = ctor.getParameterTypes();
                if (params.length != 2) {
                    continue;
                }
                if (!resourceKeyClass.isAssignableFrom(params[0])) {
                    continue;
                }
                if (params[1] == Optional.class || params[1] == OptionalInt.class || params[1] == Integer.class || params[1] == int.class) {
                    ctor.setAccessible(true);
                    return ctor;
                }
            }
            return null;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Looks for create, then a, each taking the root key's exact runtime class and Object. Failing
     * both, it takes the first static two-parameter method returning a ResourceKey whose first
     * parameter accepts the root key; the second parameter is not checked. A null root key or an
     * unloadable ResourceKey gives null.
     */
    private static Method findResourceKeyCreateMethodOrNull(Object rootKey) {
        if (rootKey == null) {
            return null;
        }
        final Class<?> resourceKeyClass;
        try {
            resourceKeyClass = NmsLookup.minecraftClass("resources.ResourceKey");
        } catch (Exception e) {
            return null;
        }
        Method byName = NmsLookup.optionalDeclaredMethod(resourceKeyClass, "create", rootKey.getClass(), Object.class);
        if (byName != null) {
            return byName;
        }

        Method aMethod = NmsLookup.optionalDeclaredMethod(resourceKeyClass, "a", rootKey.getClass(), Object.class);
        if (aMethod != null) {
            return aMethod;
        }

        for (Method m : resourceKeyClass.getDeclaredMethods()) {
            if (!Modifier.isStatic(m.getModifiers())) {
                continue;
            }
            if (m.getParameterCount() != 2) {
                continue;
            }
            if (!resourceKeyClass.isAssignableFrom(m.getReturnType())) {
                continue;
            }
            Class<?>[] params = m.getParameterTypes();
            if (!params[0].isAssignableFrom(rootKey.getClass())) {
                continue;
            }
            m.setAccessible(true);
            return m;
        }
        return null;
    }
}
