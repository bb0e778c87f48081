/*
 * Reflection helpers that resolve classes under net.minecraft and pick out constructors, fields
 * and methods on them, making each found member accessible before returning it. Helpers named
 * optional or OrNull turn lookup failures into null, while minecraftClass, minecraftClassAny, ctor
 * and the OrThrow search throw, so callers decide whether a missing member is fatal. Several
 * helpers match by shape (static modifier, parameter count, return type, a predicate or a score)
 * instead of by name, and return the first hit in the order reflection reports members.
 */
package dev.lorvaro.protocol;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

final class NmsLookup {
    private NmsLookup() {
    }

    /**
     * The suffix is appended after net.minecraft. with a dot, for example network.protocol.Packet;
     * a missing class becomes an unchecked IllegalStateException.
     */
    static Class<?> minecraftClass(String suffix) {
        try {
            return Class.forName("net.minecraft." + suffix);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Failed to resolve NMS class: " + suffix, e);
        }
    }

    /**
     * Names are tried in the given order and the first that loads wins; if none load, or none are
     * given, it throws listing all of them.
     */
    static Class<?> minecraftClassAny(String... suffixes) {
        for (String suffix : suffixes) {
            try {
                return minecraftClass(suffix);
            } catch (Exception ignored) {
                // try the next name
            }
        }
        throw new IllegalStateException("Failed to resolve NMS class (any of): " + String.join(", ", suffixes));
    }

    static Class<?> minecraftClassAnyOrNull(String... suffixes) {
        for (String suffix : suffixes) {
            try {
                return minecraftClass(suffix);
            } catch (Exception ignored) {
                // try the next name
            }
        }
        return null;
    }

    /**
     * A declared lookup also finds non-public constructors but not inherited ones, and params must
     * match exactly.
     */
    static Constructor<?> ctor(Class<?> type, Class<?>... params) throws NoSuchMethodException {
        Constructor<?> c = type.getDeclaredConstructor(params);
        c.setAccessible(true);
        return c;
    }

    static Constructor<?> optionalCtor(Class<?> type, Class<?>... params) {
        try {
            return ctor(type, params);
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }

    static Field optionalField(Class<?> type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException ignored) {
            return null;
        }
    }

    /**
     * Only the class's own fields are searched, not superclasses; the first match in
     * getDeclaredFields order is returned, and an exception from the predicate or setAccessible
     * also yields null.
     */
    static Field optionalFieldWhere(Class<?> type, Predicate<Field> predicate) {
        try {
            for (Field f : type.getDeclaredFields()) {
                if (!predicate.test(f)) continue;
                f.setAccessible(true);
                return f;
            }
            return null;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Meant for static fields: on an instance field get(null) throws and null comes back, so null
     * can mean missing, non-static, or a field that holds null.
     */
    static Object optionalStaticFieldValue(Class<?> type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception ignored) {
            return null;
        }
    }

    static Method optionalDeclaredMethod(Class<?> type, String name, Class<?>... params) {
        try {
            Method m = type.getDeclaredMethod(name, params);
            m.setAccessible(true);
            return m;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Unlike the single-result helpers, this returns every static method of that arity, possibly
     * none, in reflection order; sortMethodsByName gives a stable order.
     */
    static List<Method> staticMethods(Class<?> type, int paramCount) {
        List<Method> out = new ArrayList<>();
        for (Method m : type.getDeclaredMethods()) {
            if (!Modifier.isStatic(m.getModifiers())) continue;
            if (m.getParameterCount() != paramCount) continue;
            m.setAccessible(true);
            out.add(m);
        }
        return out;
    }

    /**
     * The return check uses isAssignableFrom, so a method declaring a subtype of returnType also
     * matches; overloads with the same name and arity resolve to whichever reflection lists first.
     */
    static Method staticFactoryByNameOrNull(
            Class<?> type,
            Class<?> returnType,
            String methodName,
            int parameterCount
    ) {
        for (Method m : type.getDeclaredMethods()) {
            if (!m.getName().equals(methodName)) continue;
            if (!Modifier.isStatic(m.getModifiers())) continue;
            if (m.getParameterCount() != parameterCount) continue;
            if (!returnType.isAssignableFrom(m.getReturnType())) continue;
            m.setAccessible(true);
            return m;
        }
        return null;
    }

    /**
     * Matches on signature alone and ignores the method name; debugName only appears in the
     * exception message.
     */
    static Method staticFactoryAnyBySignatureOrThrow(
            Class<?> type,
            Class<?> returnType,
            int parameterCount,
            Predicate<Class<?>[]> paramTypesPredicate,
            String debugName
    ) throws NoSuchMethodException {
        for (Method m : type.getDeclaredMethods()) {
            if (!Modifier.isStatic(m.getModifiers())) continue;
            if (m.getParameterCount() != parameterCount) continue;
            if (!returnType.isAssignableFrom(m.getReturnType())) continue;

            Class<?>[] params = m.getParameterTypes();
            if (!paramTypesPredicate.test(params)) continue;

            m.setAccessible(true);
            return m;
        }
        throw new NoSuchMethodException("Factory method not found: " + type.getName() + "#" + debugName);
    }

    /**
     * The highest score wins and ties keep the earlier class; returns null when there are no inner
     * classes or every score equals Integer.MIN_VALUE, since nothing beats the starting bestScore.
     */
    static Class<?> bestDeclaredInnerClass(Class<?> outer, ToIntFunction<Class<?>> scorer) {
        Class<?> best = null;
        int bestScore = Integer.MIN_VALUE;
        for (Class<?> c : outer.getDeclaredClasses()) {
            int score = scorer.applyAsInt(c);
            if (score > bestScore) {
                bestScore = score;
                best = c;
            }
        }
        return best;
    }

    /**
     * Sorts in place; List.sort is stable, so overloads sharing a name keep their incoming
     * relative order.
     */
    static void sortMethodsByName(List<Method> methods) {
        methods.sort(Comparator.comparing(Method::getName));
    }
}
