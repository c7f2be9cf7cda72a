/*
 * Implements a Jackson custom type id resolver that leaves the id-to-subclass mapping to the
 * abstract toId and fromId. A null from either method becomes an IllegalStateException. Jackson
 * calls init with the base type first, and idFromBaseType, typeFromId and getDescForKnownTypeIds
 * all read that stored type afterwards.
 */
package de.braretix.onx.common.server.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DatabindContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.jsontype.TypeIdResolver;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.google.common.base.MoreObjects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class AbstractTypeIdResolver<T> implements TypeIdResolver {

  private JavaType _baseType;

  @Override
  public void init(final JavaType baseType) {
    _baseType = baseType;
  }

  @Override
  public String idFromValue(final Object value) {
    // The value must not be null, because getClass is called on it.
    return idFromValueAndType(value, value.getClass());
  }

  @Override
  public String idFromValueAndType(final Object value, final Class<?> suggestedType) {
    @SuppressWarnings("unchecked")
    final String id = toId((T) value, (Class<? extends T>) suggestedType);
    if (id == null) {
      throw new IllegalStateException("Unable to find custom type id for class " + suggestedType.getName());
    }
    return id;
  }

  /**
   * Return null when no id matches; the caller then throws.
   */
  @CheckForNull
  public abstract String toId(@Nullable final T value, @Nonnull final Class<? extends T> suggestedType);

  @Override
  public String idFromBaseType() {
    // Passes a null value, so toId implementations must be able to choose an id from the class
    // alone.
    return idFromValueAndType(null, _baseType.getRawClass());
  }

  @Override
  public JavaType typeFromId(final DatabindContext context, final String id) {
    return typeFromId(context.getTypeFactory(), id);
  }

  @Nonnull
  private JavaType typeFromId(@Nonnull final TypeFactory typeFactory, @Nonnull final String id) {
    final Class<? extends T> clazz = fromId(id);
    if (clazz == null) {
      throw new IllegalStateException("cannot find matching class for type id value '" + id + "' and basic class "
          + getDescForKnownTypeIds());
    }

    // Narrows the base type recorded by init to the subclass that was found.
    return typeFactory.constructSpecializedType(_baseType, clazz);
  }

  @Override
  public String getDescForKnownTypeIds() {
    // This name also appears in the error thrown when an id is unknown.
    return _baseType.getRawClass().getName();
  }

  /**
   * Return null for an unknown id; typeFromId then throws.
   */
  @CheckForNull
  public abstract Class<? extends T> fromId(@Nonnull final String id);

  @Override
  public JsonTypeInfo.Id getMechanism() {
    return JsonTypeInfo.Id.CUSTOM;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("baseType", _baseType).toString();
  }
}
