/*
 * Mutable row model for one stored profile attribute value: the owning person, the attribute name,
 * one value, its value position, its block position, the creation date and an optional id. The
 * static functions project a model to its id, name, value or block order. Equality is not
 * overridden, so sets of these models, such as the ones the attribute DAO builds, compare by
 * object identity.
 */
package de.braretix.onx.profile.integration.persistence.ibatis;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class ProfileAttributeIbatisModel implements Serializable {

  /**
   * Returns the model's id, which is null for models constructed or set without one.
   */
  public static final Function<ProfileAttributeIbatisModel, ProfileAttributeId> TO_ID = //
      new NullPermeableFunction<ProfileAttributeIbatisModel, ProfileAttributeId>() {
        @Override
        protected ProfileAttributeId applySafe(final ProfileAttributeIbatisModel input) {
          return input.getId();
        }
      };

  public static final Function<ProfileAttributeIbatisModel, String> TO_NAME = //
      new NullPermeableFunction<ProfileAttributeIbatisModel, String>() {
        @Override
        protected String applySafe(final ProfileAttributeIbatisModel input) {
          return input.getName();
        }
      };

  public static final Function<ProfileAttributeIbatisModel, String> TO_VALUE = //
      new NullPermeableFunction<ProfileAttributeIbatisModel, String>() {
        @Override
        protected String applySafe(final ProfileAttributeIbatisModel input) {
          return input.getValue();
        }
      };

  /**
   * The int block order is boxed to Integer to fit the Function type.
   */
  public static final Function<ProfileAttributeIbatisModel, Integer> TO_BLOCK_ORDER = //
      new NullPermeableFunction<ProfileAttributeIbatisModel, Integer>() {
        @Override
        protected Integer applySafe(final ProfileAttributeIbatisModel input) {
          return input.getBlockOrder();
        }
      };

  private static final long serialVersionUID = 1L;

  /**
   * Nullable, unlike the other object fields, as the constructor and setter annotations allow.
   */
  private ProfileAttributeId _id;

  private PersonId _personId;

  private String _name;

  private String _value;

  /**
   * Position of this value, kept apart from the block position in the next field; both are 0 after
   * the no-argument constructor.
   */
  private int _valueOrder;

  private int _blockOrder;

  private DateTime _createDate;

  @Deprecated
  protected ProfileAttributeIbatisModel() {
    // serialization
  }

  /**
   * Stores the arguments as given. Only the id may be null; the class's non-null default covers
   * the rest, but nothing checks it at runtime.
   */
  public ProfileAttributeIbatisModel(@Nullable final ProfileAttributeId id, final PersonId personId,
      final String name, final String value, final int valueOrder, final int blockOrder, final DateTime createDate) {
    _id = id;
    _personId = personId;
    _name = name;
    _value = value;
    _valueOrder = valueOrder;
    _blockOrder = blockOrder;
    _createDate = createDate;
  }

  @CheckForNull
  public ProfileAttributeId getId() {
    return _id;
  }

  public void setId(@Nullable final ProfileAttributeId id) {
    _id = id;
  }

  @Nonnull
  public PersonId getPersonId() {
    return _personId;
  }

  public void setPersonId(final PersonId personId) {
    _personId = personId;
  }

  @Nonnull
  public String getName() {
    return _name;
  }

  public void setName(final String name) {
    _name = name;
  }

  @Nonnull
  public String getValue() {
    return _value;
  }

  public void setValue(final String value) {
    _value = value;
  }

  public int getValueOrder() {
    return _valueOrder;
  }

  public void setValueOrder(final int valueOrder) {
    _valueOrder = valueOrder;
  }

  public int getBlockOrder() {
    return _blockOrder;
  }

  public void setBlockOrder(final int blockOrder) {
    _blockOrder = blockOrder;
  }

  @Nonnull
  public DateTime getCreateDate() {
    return _createDate;
  }

  public void setCreateDate(final DateTime createDate) {
    _createDate = createDate;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this) //
        .add("id", _id) //
        .add("name", _name) //
        .add("value", _value) //
        .add("valueOrder", _valueOrder) //
        .add("blockOrder", _blockOrder) //
        .add("createDate", _createDate) //
        .toString();
  }

}
