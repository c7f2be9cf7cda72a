/*
 * Deep-copies object graphs by picking a copy strategy per runtime class and caching it in the
 * shared static TYPE_INFO map. The public copy and copyNullable start each run with a fresh
 * identity map from source objects to their copies, which every strategy fills so that shared and
 * cyclic references resolve to one copy. getCopyCommand looks up or builds a strategy, and
 * createCopyCommand classifies a class as immutable only when it is a primitive or enum, or when
 * every field is final with a final-immutable type. Otherwise the copy is made with a public
 * clone(), Java serialization, or a no-arg constructor followed by recursive field-by-field
 * copying, in that order of preference.
 */
package de.braretix.common.fastcopy;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.SerializationUtils;

public class FastCopyUtils {
    /**
     * Wraps every reflective, runtime or cloning failure raised during a copy, so callers handle
     * one checked type.
     */
    public static final class FastCopyException extends Exception {
        private static final long serialVersionUID = 1L;

        public FastCopyException(@Nonnull final Exception e) {
            super(e);
        }
    }

    /**
     * Seeded with common final value types and filled lazily with each newly classified class;
     * later lookups for a class reuse its stored command.
     */
    @VisibleForTesting
    static final Map<Class<?>, ClassCopyCommand<?>> TYPE_INFO = createDefaultMap();

    private static final class CloneClassCopyCommand<T> implements ClassCopyCommand<T> {
        private final Method _cloneMethod;

        private CloneClassCopyCommand(@Nonnull final Method cloneMethod) {
            _cloneMethod = cloneMethod;
        }

        @Override
        @Nonnull
        public T copy(final T src, final Map<Object, Object> objects) throws FastCopyException {
            try {
                // Registered after clone() returns, so the clone is not searched by the identity
                // map while being made; its field contents are whatever clone() produced, with no
                // further copying here.
                return insertNewObjectAndReturn(src, (T) _cloneMethod.invoke(src), objects);
            } catch (final RuntimeException e) {
                throw new FastCopyException(e);
            } catch (final IllegalAccessException e) {
                throw new FastCopyException(e);
            } catch (final InvocationTargetException e) {
                throw new FastCopyException(e);
            }
        }

        @Override
        public String toString() {
            return getClass().getSimpleName();
        }
    }

    private interface ClassCopyCommand<O> {
        @Nonnull
        O copy(@Nonnull O src, @Nonnull Map<Object, Object> objects) throws FastCopyException;
    }

    @Nonnull
    private static <T> T insertNewObjectAndReturn(@Nonnull final Object src, @Nonnull final T newObject,
            @Nonnull final Map<Object, Object> objects) {
        objects.put(src, newObject);
        return newObject;
    }

    /**
     * IMMUTABLE and IMMUTABLE_FINAL both hand back the source instance, but only IMMUTABLE_FINAL
     * lets a field of that type count as immutable, because a non-final class may have mutable
     * subclasses.
     */
    private static enum ClassCopyCommands implements ClassCopyCommand<Object> {
        IMMUTABLE {
            @Override
            public Object copy(final Object src, final Map<Object, Object> objects) {
                return insertNewObjectAndReturn(src, src, objects);
            }
        },
        IMMUTABLE_FINAL {
            @Override
            public Object copy(final Object src, final Map<Object, Object> objects) {
                return insertNewObjectAndReturn(src, src, objects);
            }
        },
        ARRAY {
            @Override
            public Object copy(final Object src, final Map<Object, Object> objects) throws FastCopyException {
                try {
                    final Class<?> componentType = src.getClass()
                            .getComponentType();
                    final int length = Array.getLength(src);

                    // The new array is put into the identity map before its elements are copied,
                    // so an array that contains itself ends up containing its copy.
                    final Object result = insertNewObjectAndReturn(src, Array.newInstance(componentType, length),
                            objects);
                    for (int i = 0; i < length; i++) {
                        // Primitive arrays work too: for an int[3], each element comes back boxed
                        // as an Integer, is returned unchanged as IMMUTABLE_FINAL, and is unboxed
                        // again by Array.set.
                        Array.set(result, i, copyNullable(Array.get(src, i), objects));
                    }
                    return result;
                } catch (final RuntimeException e) {
                    throw new FastCopyException(e);
                }
            }
        },
        SERIALIZE {
            @Override
            public Object copy(final Object src, final Map<Object, Object> objects) {
                // The serialized subgraph gets its own fresh objects, independent of copies
                // already recorded in the identity map, so sharing with the rest of the graph is
                // not kept.
                return insertNewObjectAndReturn(src, SerializationUtils.clone((Serializable) src), objects);
            }
        };

        /**
         * Unchecked cast, so the shared enum constants can serve as a command for any element
         * type.
         */
        @Nonnull
        <T> ClassCopyCommand<T> cast() {
            return (ClassCopyCommand<T>) this;
        }
    }

    private static class MutableCopyCommand<T> implements ClassCopyCommand<T> {
        private final ImmutableList<Field> _fields;
        private final Constructor<? extends T> _constructor;

        MutableCopyCommand(@Nonnull final Constructor<? extends T> constructor,
                @Nonnull final ImmutableList<Field> fields) {
            _constructor = constructor;
            // Access is opened once when the command is built, so each later copy can read and
            // write private fields directly.
            _fields = setAccessible(fields);
        }

        @Nonnull
        private static ImmutableList<Field> setAccessible(@Nonnull final ImmutableList<Field> fields) {
            for (final Field f : fields) {
                f.setAccessible(true);
            }
            return fields;
        }

        @Override
        public T copy(final T src, final Map<Object, Object> objects) throws FastCopyException {
            try {
                // Registered before the fields are copied, so a field pointing back to src or to
                // an ancestor gets this new result instead of recursing forever.
                final T result = insertNewObjectAndReturn(src, _constructor.newInstance(), objects);
                for (final Field f : _fields) {
                    f.set(result, copyNullable(f.get(src), objects));
                }
                return result;
            } catch (final RuntimeException e) {
                throw new FastCopyException(e);
            } catch (final IllegalAccessException e) {
                throw new FastCopyException(e);
            } catch (final InvocationTargetException e) {
                throw new FastCopyException(e);
            } catch (final InstantiationException e) {
                throw new FastCopyException(e);
            }
        }

        @Override
        public String toString() {
            return getClass().getSimpleName();
        }
    }

    @Nonnull
    private static Map<Class<?>, ClassCopyCommand<?>> createDefaultMap() {
        final Map<Class<?>, ClassCopyCommand<?>> result = Maps.newConcurrentMap();
        for (final Class<?> clz : ImmutableList.of(String.class, Boolean.class, Class.class, Character.class,
                Byte.class, Integer.class, Short.class, Long.class, Double.class, Float.class, Enum.class,
                BigDecimal.class, BigInteger.class)) {
            result.put(clz, ClassCopyCommands.IMMUTABLE_FINAL);
        }
        return result;
    }

    @CheckForNull
    public static <T> T copyNullable(@Nullable final T object) throws FastCopyException {
        // The identity map compares sources by reference, not equals(), so two equal but distinct
        // objects are copied separately.
        return copyNullable(object, Maps.newIdentityHashMap());
    }

    @CheckForNull
    private static <T> T copyNullable(@Nullable final T object, @Nonnull final Map<Object, Object> objects)
            throws FastCopyException {
        return object != null ? copy(object, objects) : null;
    }

    @Nonnull
    public static <T> T copy(@Nonnull final T object) throws FastCopyException {
        return copy(object, Maps.newIdentityHashMap());
    }

    @Nonnull
    private static <T> T copy(@Nonnull final T object, @Nonnull final Map<Object, Object> objects)
            throws FastCopyException {
        // A source already copied in this run returns its earlier copy; this keeps shared
        // references shared and ends cycles.
        final T existing = (T) objects.get(object);
        if (existing != null) {
            return existing;
        }
        return FastCopyUtils.<T> getCopyCommand(object).copy(object, objects);
    }

    @Nonnull
    private static <T> ClassCopyCommand<T> getCopyCommand(@Nonnull final T object) {
        final Class<? extends T> clz = (Class<? extends T>) object.getClass();
        // A fresh set per top-level lookup tracks the classes currently under analysis, for the
        // recursion guard in createCopyCommand.
        final Set<Class<?>> currentClasses = Sets.newHashSet();
        return getCopyCommand(clz, currentClasses);
    }

    @Nonnull
    private static <T> ClassCopyCommand<T> getCopyCommand(@Nonnull final Class<? extends T> clz,
            @Nonnull final Set<Class<?>> currentClasses) {
        final ClassCopyCommand<T> result = (ClassCopyCommand<T>) TYPE_INFO.get(clz);
        if (result != null) {
            return result;
        }

        final ClassCopyCommand<T> newResult = createCopyCommand(clz, currentClasses);
        // The check-then-put is not atomic, so concurrent callers may both build a command for the
        // same class and the later put wins.
        TYPE_INFO.put(clz, newResult);
        return newResult;
    }

    @Nonnull
    private static ImmutableList<Field> getAllfields(@Nonnull final Class<?> clz) {
        final ImmutableList.Builder<Field> result = ImmutableList.builder();
        // Walks up to and including Object, so inherited private fields are copied too; static
        // fields are skipped because they are not per-instance.
        for (Class<?> current = clz; current != null; current = current.getSuperclass()) {
            for (final Field f : current.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    result.add(f);
                }
            }
        }
        return result.build();
    }

    @Nonnull
    private static <T> ClassCopyCommand<T> createCopyCommand(@Nonnull final Class<? extends T> clz,
            @Nonnull final Set<Class<?>> currentClasses) {
        if (clz.isArray()) {
            return ClassCopyCommands.ARRAY.cast();
        }

        if (clz.isPrimitive() || Enum.class.isAssignableFrom(clz)) {
            return ClassCopyCommands.IMMUTABLE_FINAL.cast();
        }

        final ImmutableList<Field> allfields = getAllfields(clz);
        // Built before the immutability check, so a class with no usable clone, Serializable or
        // no-arg constructor throws here even if all its fields are final.
        final ClassCopyCommand<T> mutableCopyCommand = createMutableCopyCommand(clz, allfields);

        // Endlessrecursion otherwise
        if (!currentClasses.add(clz)) {
            return mutableCopyCommand;
        }

        for (final Field f : allfields) {
            if (!Modifier.isFinal(f.getModifiers())) {
                return mutableCopyCommand;
            }
            // An interface-typed field can hold any implementation, so it always makes the class
            // mutable. For example, a class whose only fields are a final int and a final String
            // qualifies as immutable, because both types resolve to IMMUTABLE_FINAL.
            if (f.getType()
                    .isInterface()
                    || !ClassCopyCommands.IMMUTABLE_FINAL.equals(getCopyCommand(f.getType(), currentClasses))) {
                return mutableCopyCommand;
            }
        }

        // Even a class that qualifies is IMMUTABLE_FINAL only when it is final; otherwise it is
        // IMMUTABLE, which lets its own instances be shared but does not mark fields of this type
        // as immutable.
        return (Modifier.isFinal(clz.getModifiers()) ? ClassCopyCommands.IMMUTABLE_FINAL
                : ClassCopyCommands.IMMUTABLE).cast();
    }

    @Nonnull
    private static <T> ClassCopyCommand<T> createMutableCopyCommand(@Nonnull final Class<? extends T> clz,
            @Nonnull final ImmutableList<Field> allfields) {
        if (Cloneable.class.isAssignableFrom(clz)) {
            try {
                // getMethod finds only public methods, and Object.clone is protected, so this
                // succeeds only for a class or superclass that declares a public clone();
                // otherwise the code falls through to the next strategy.
                final Method cloneMethod = clz.getMethod("clone");
                cloneMethod.setAccessible(true);
                return new CloneClassCopyCommand<T>(cloneMethod);
            } catch (final SecurityException e) {
                // ignore
            } catch (final NoSuchMethodException e) {
                // ignore
            }
        }

        if (Serializable.class.isAssignableFrom(clz)) {
            return ClassCopyCommands.SERIALIZE.cast();
        }

        try {
            // getDeclaredConstructor also finds private no-arg constructors, which setAccessible
            // then opens up.
            final Constructor<? extends T> constructor = clz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return new MutableCopyCommand<T>(constructor, allfields);
        } catch (final SecurityException e) {
            // fall through
        } catch (final NoSuchMethodException e) {
            // fall through
        }

        throw new UnsupportedOperationException("No Copy implementation found for " + clz);
    }
}
