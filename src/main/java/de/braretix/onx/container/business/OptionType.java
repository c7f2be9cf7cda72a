package de.braretix.onx.container.business;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.ConfJsonNode;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;
import de.braretix.onx.common.business.configfile.nodes.ListNode;
import de.braretix.onx.common.business.configfile.nodes.MapNode;
import de.braretix.onx.common.business.configfile.nodes.NullNode;
import de.braretix.onx.common.business.configfile.nodes.StringNode;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * represents a single module configuration option, describing the type of the option.
 *
 * @param <T>
 *     this type should be immutable
 */
public abstract class OptionType<T> {

  public static final OptionType<Boolean> BOOL_TYPE =
      new OptionType<Boolean>() {

        @Override
        public Boolean convertInternal(final ConfJsonNode o) {
          return o.assertBoolean().getValue();
        }
      };

  public static final OptionType<Long> LONG_TYPE =
      new OptionType<Long>() {

        @Override
        public Long convertInternal(final ConfJsonNode o) {
          // The number is narrowed with longValue(). Fractional parts are not rejected here.
          return o.assertNumber().getValue().longValue();
        }
      };

  public static final OptionType<Integer> INT_TYPE =
      new OptionType<Integer>() {

        @Override
        public Integer convertInternal(final ConfJsonNode o) {
          // The number is narrowed with intValue(). Fractions and values outside the int range are
          // not rejected here.
          return o.assertNumber().getValue().intValue();
        }
      };

  public static final OptionType<String> STRING_TYPE =
      new OptionType<String>() {

        @Override
        public String convertInternal(final ConfJsonNode o) {
          return o.assertString().getValue();
        }
      };

  public static final OptionType<PersonRole> PERSON_ROLE =
      new OptionType<PersonRole>() {

        @Override
        protected PersonRole convertInternal(final ConfJsonNode o) {
          final String s = STRING_TYPE.convert(o);
          final PersonRole result = PersonRole.getPersonRoleByName(s);
          // A null from getPersonRoleByName means the name is unknown. It is reported at this
          // node's position.
          if (result == null) {
            throw new OptionTypeException(o.getPos(), "Invalid person role: " + s);
          }
          return result;
        }
      };
  private static final Logger LOG = LoggerFactory.getLogger(OptionType.class);

  private static final String ID = "ID";

  @CheckForNull
  private final OptionValidator<T> _validator;

  /**
   * Without a validator, convert returns the converted value unchecked.
   */
  public OptionType() {
    _validator = null;
  }

  public OptionType(@Nullable final OptionValidator<T> validator) {
    _validator = validator;
  }

  /**
   * @param key
   *     option key, not null
   * @param type
   *     type, not null
   * @param mapNode
   *     global option map, not null
   *
   * @return read option, or <code>null</code> if not found
   */
  @CheckForNull
  public static <T> T readOptionalFromMap(
      @Nonnull final String key,
      @Nonnull final OptionType<T> type,
      @Nonnull final MapNode mapNode)
      throws OptionTypeException {

    // A key can appear several times in the map, and the last occurrence wins. An absent key gives
    // an empty list, so getLast returns null and the method returns null.
    final List<ConfJsonNode> l = mapNode.get(StringNode.create(key));
    @CheckForNull
    final ConfJsonNode v = Iterables.getLast(l, null);
    return v != null ? type.convert(v) : null;
  }

  /**
   * @param key
   *     option key, not null
   * @param type
   *     type, not null
   * @param mapNode
   *     global option map, not null
   *
   * @return read option, or the default value
   */
  @Nonnull
  public static <T> T readFromMapWithDefault(@Nonnull final String key,
                                             @Nonnull final OptionType<T> type,
                                             @Nonnull final MapNode mapNode,
                                             @Nonnull final T defaultValue) throws OptionTypeException {
    final T v = readOptionalFromMap(key, type, mapNode);
    // The default is used only when the key is missing. A present value that fails conversion
    // still throws.
    return MoreObjects.firstNonNull(v, defaultValue);
  }

  /**
   * @param key
   *     option key, not null
   * @param type
   *     type, not null
   * @param mapNode
   *     global option map, not null
   *
   * @return read option, never <code>null</code>
   *
   * @throws OptionTypeException
   *     if option not found
   */
  @Nonnull
  public static <T> T readRequiredFromMap(
      @Nonnull final String key,
      @Nonnull final OptionType<T> type,
      @Nonnull final MapNode mapNode)
      throws OptionTypeException {
    T t = readOptionalFromMap(key, type, mapNode);
    if (t == null) {
      // The key is absent, so the error points at the enclosing map's position.
      throw new OptionTypeException(mapNode.getPos(),
                                    "didn't find required key " + key + " in map: " + mapNode);
    }
    return t;
  }

  /**
   * @param enumClass
   *     to be converted
   *
   * @return a new enum type, not <code>null</code>
   */
  @Nonnull
  public static <E extends Enum<E>> OptionType<E> enumType(@Nonnull final Class<E> enumClass) {
    return new OptionType<E>() {


      @Override
      public E convertInternal(final ConfJsonNode o) throws OptionTypeException {
        final String s = STRING_TYPE.convert(o);
        try {

          // Enum.valueOf only accepts the exact constant name, including case. For example, "foo"
          // does not match FOO.
          return Enum.valueOf(enumClass, s);

        } catch (IllegalArgumentException e) {
          throw new OptionTypeException(o.getPos(), "The value \"" + s + "\" is not allowed here");
        }
      }

    };
  }

  @Nonnull
  public static <E extends Enum<E>> OptionType<Optional<E>> optionalEnumType(
      @Nonnull final Class<E> enumClass,
      final Set<String> deprecatedOptions) {
    return new OptionType<Optional<E>>() {


      @Override
      public Optional<E> convertInternal(final ConfJsonNode o) throws OptionTypeException {
        final String s = STRING_TYPE.convert(o);
        // A value that is both a valid constant and listed as deprecated converts normally,
        // because valueOf is tried first. The deprecated set is consulted only on failure, so it
        // must not be null once an invalid value appears.
        try {

          return Optional.of(Enum.valueOf(enumClass, s));

        } catch (IllegalArgumentException e) {
          if (deprecatedOptions.contains(s)) {
            LOG.info("The value \"" + s + "\" is deprecated and ignored. " +
                         "Please remove this value from configuration.");
            return Optional.absent();
          } else {
            throw new OptionTypeException(o.getPos(), "The value \"" + s + "\" is not allowed here");
          }
        }
      }

    };
  }

  /**
   * parses a set of enums, skipping ignored enum values
   *
   * @param enumClass
   *     enum class
   * @param ignoreOptions
   *     values that are skipped instead of being rejected
   * @param <E>
   *     enum type
   *
   * @return set of enums
   */
  @Nonnull
  public static <E extends Enum<E>> OptionType<ImmutableSet<E>> presentEnumSetType(
      @Nonnull final Class<E> enumClass,
      final Set<String> ignoreOptions) {
    return new OptionType<ImmutableSet<E>>() {


      @Override
      public ImmutableSet<E> convertInternal(final ConfJsonNode o) throws OptionTypeException {
        final ListNode l = o.assertList();
        final ImmutableSet.Builder<E> result = ImmutableSet.builder();
        for (ConfJsonNode i : l) {
          // Each element is converted on its own. Deprecated values are dropped and logged, and
          // duplicates collapse, with the first occurrence setting the order.
          final Optional<E> convertedEnum =
              optionalEnumType(enumClass, ignoreOptions).convert(i);
          if (convertedEnum.isPresent()) {
            result.add(convertedEnum.get());
          }
        }

        return result.build();
      }

    };
  }

  /**
   * parses a set of enums, skipping ignored enum values
   *
   * @param enumClass
   *     enum class
   * @param ignoreOptions
   *     values that are skipped instead of being rejected
   * @param <E>
   *     enum type
   *
   * @return set of enums
   */
  @Nonnull
  public static <E extends Enum<E>> OptionType<ImmutableSet<E>> presentListType(
      @Nonnull final Class<E> enumClass,
      final Set<String> ignoreOptions) {
    return new OptionType<ImmutableSet<E>>() {


      @Override
      public ImmutableSet<E> convertInternal(final ConfJsonNode o) throws OptionTypeException {
        final ListNode l = o.assertList();
        final ImmutableSet.Builder<E> result = ImmutableSet.builder();
        for (ConfJsonNode i : l) {
          // Behaves like presentEnumSetType: deprecated values are dropped, and duplicate values
          // collapse into one set entry.
          final Optional<E> convertedEnum =
              optionalEnumType(enumClass, ignoreOptions).convert(i);
          if (convertedEnum.isPresent()) {
            result.add(convertedEnum.get());
          }
        }

        return result.build();
      }

    };
  }


  /**
   * Base for list-backed collection types. The validator given here checks the whole collection,
   * not each element.
   */
  private static abstract class AbstractImmutableCollectionOptionType<T, C extends ImmutableCollection<T>>
      extends OptionType<C> {

    /**
     * the element type
     */
    private final OptionType<T> _elementType;

    private AbstractImmutableCollectionOptionType(@Nonnull final OptionType<T> listType,
                                                  @Nullable final OptionValidator<C> validator) {
      super(validator);
      _elementType = listType;
    }


    /**
     * This is final, so subclasses only ever receive a list node. Any other node fails in
     * assertList.
     */
    @Override
    public final C convertInternal(final ConfJsonNode o) throws OptionTypeException {

      final ListNode l = o.assertList();
      return convertInternalList(l);
    }

    @Nonnull
    protected abstract C convertInternalList(@Nonnull ListNode l)
        throws OptionTypeException;

    protected final <B extends ImmutableCollection.Builder<T>> B fill(@Nonnull final ListNode l,
                                                                      @Nonnull final B result)
        throws OptionTypeException {
      // With an empty deprecated set, every element failure propagates.
      return fill(l, result, Set.of());
    }

    @Nonnull
    protected final <B extends ImmutableCollection.Builder<T>> B fill(@Nonnull final ListNode l,
                                                                      @Nonnull final B result,
                                                                      @Nonnull final Set<String> deprecatedOptions)
        throws OptionTypeException {

      // A failing element is skipped only if the deprecated set is non-empty and the element's
      // string value is in that set. If the element is not a string, STRING_TYPE.convert throws,
      // and that exception propagates instead of the original.
      for (ConfJsonNode i : l) {
        try {
          result.add(_elementType.convert(i));
        } catch (RuntimeException e) {
          if (!deprecatedOptions.isEmpty()) {
            final String s = STRING_TYPE.convert(i);
            if (deprecatedOptions.contains(s)) {
              LOG.info("deprecated Option {}, please remove at pos {}", s, i.getPos());
              continue;
            }
          }
          throw e;
        }
      }
      // Returns the same builder it was given, so callers can chain build().
      return result;
    }
  }

  /**
   * @param elementType
   *     type of elements in the list, not null
   *
   * @return new list option type, not null
   */
  @Nonnull
  public static <T> OptionType<ImmutableList<T>> listType(@Nonnull final OptionType<T> elementType) {

    // No validator and no deprecated values, so any invalid element fails the whole list.
    return listType(elementType, null, Set.of());
  }

  /**
   * @param elementType
   *     type of elements in the list, not null
   *
   * @return new list option type, not null
   */
  @Nonnull
  public static <T> OptionType<ImmutableList<T>> listType(@Nonnull final OptionType<T> elementType,
                                                          @Nonnull final Set<String> deprecatedOptions) {

    return listType(elementType, null, deprecatedOptions);
  }

  /**
   * @param elementType
   *     type of elements in the list, not null
   * @param validator
   *     an optional validator, might be <code>null</code>
   *
   * @return new list option type, not null
   */
  @Nonnull
  public static <T> OptionType<ImmutableList<T>> listType(@Nonnull final OptionType<T> elementType,
                                                          @Nullable final OptionValidator<ImmutableList<T>> validator,
                                                          @Nonnull final Set<String> deprecatedOptions) {
    // Keeps every element, including duplicates, in input order.
    return new AbstractImmutableCollectionOptionType<T, ImmutableList<T>>(elementType, validator) {

      @Override
      protected ImmutableList<T> convertInternalList(final ListNode l) throws OptionTypeException {

        return fill(l, ImmutableList.builder(), deprecatedOptions).build();
      }
    };
  }

  /**
   * @param elementType
   *     type of elements in the set, not null
   *
   * @return new set option type, not null
   */
  @Nonnull
  public static <T> OptionType<ImmutableSet<T>> setType(@Nonnull final OptionType<T> elementType) {

    // No validator and no deprecated values, so any invalid element fails the whole set.
    return setType(elementType, Set.of());
  }

  /**
   * @param elementType
   *     type of elements in the set, not null
   *
   * @return new set option type, not null
   */
  @Nonnull
  public static <T> OptionType<ImmutableSet<T>> setType(@Nonnull final OptionType<T> elementType,
                                                        final Set<String> deprecatedOptions) {

    return setType(elementType, null, deprecatedOptions);
  }

  /**
   * @param elementType
   *     type of elements in the set, not null
   * @param validator
   *     an optional validator, might be <code>null</code>
   *
   * @return new set option type, not null
   */
  @Nonnull
  public static <T> OptionType<ImmutableSet<T>> setType(@Nonnull final OptionType<T> elementType,
                                                        @Nullable final OptionValidator<ImmutableSet<T>> validator,
                                                        @Nonnull final Set<String> deprecatedOptions) {
    return new AbstractImmutableCollectionOptionType<T, ImmutableSet<T>>(elementType, validator) {
      @Override
      protected ImmutableSet<T> convertInternalList(final ListNode l) throws OptionTypeException {
        // ImmutableSet.builder drops duplicates and keeps first-seen order. For example, [a, b, a]
        // gives [a, b].
        return fill(l, ImmutableSet.builder(), deprecatedOptions).build();
      }
    };
  }

  /**
   * @param keyType
   *     type of keys, not null
   * @param valueType
   *     type of values, not null
   *
   * @return new map option type, not null
   */
  @Nonnull
  public static <K, V> OptionType<ImmutableMap<K, V>> mapType(@Nonnull final OptionType<K> keyType,
                                                              @Nonnull final OptionType<V> valueType) {
    return new OptionType<ImmutableMap<K, V>>() {

      @Override
      public ImmutableMap<K, V> convertInternal(final ConfJsonNode o)
          throws OptionTypeException {
        // ImmutableMap.builder rejects duplicate keys when built. This includes distinct config
        // keys that keyType converts to equal values. convert reports that as an
        // OptionTypeException.
        final ImmutableMap.Builder<K, V> result = ImmutableMap.builder();
        for (Map.Entry<StringNode, ConfJsonNode> e : o.assertMap().entryList()) {
          final K k = keyType.convert(e.getKey());
          final V v = valueType.convert(e.getValue());
          result.put(k, v);
        }
        return result.build();
      }
    };
  }

  /**
   * @param elementType
   *     type of the wrapped value, not null
   *
   * @return new optional option type, not null
   */
  @Nonnull
  public static <T> OptionType<Optional<T>> optionalType(@Nonnull final OptionType<T> elementType) {
    return new OptionType<Optional<T>>() {

      @Override
      protected Optional<T> convertInternal(final ConfJsonNode o) throws OptionTypeException {

        // Only an explicit null value yields absent. A missing key is handled by the map readers,
        // which return null without calling this.
        if (o instanceof NullNode) {
          return Optional.absent();
        }
        return Optional.of(elementType.convert(o));
      }


    };
  }

  /**
   * Any RuntimeException from conversion or validation becomes an OptionTypeException at this
   * node's position. LoadConfigFileException is rethrown unchanged, so an error from a nested
   * element keeps that element's position. The validator runs only after conversion succeeds.
   */
  @Nonnull
  public final T convert(@Nonnull final ConfJsonNode o) throws OptionTypeException {
    try {

      final T converted = convertInternal(o);
      final OptionValidator<T> validator = _validator;
      if (validator != null) {
        validator.validate(o.getPos(), converted);
      }
      return converted;
    } catch (LoadConfigFileException e) {
      throw e;
    } catch (RuntimeException e) {
      throw new OptionTypeException(o.getPos(), "Failed to convert option type: " + e.getMessage());
    }
  }

  /**
   * Implementations may throw any RuntimeException; convert attaches the node position.
   */
  @Nonnull
  protected abstract T convertInternal(@Nonnull ConfJsonNode o) throws OptionTypeException;

  public static class OptionTypeException extends LoadConfigFileException {
    private static final long serialVersionUID = 3669392981517366702L;

    /**
     * pos may be null when no file position is known.
     */
    public OptionTypeException(@Nullable final ConfFilePosition pos, @Nonnull final String message) {
      super(pos, message);
    }

    public OptionTypeException(@Nullable final ConfFilePosition pos, @Nonnull final Throwable cause) {
      super(pos, cause);
    }


  }

}
