package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;
import javax.naming.directory.Attributes;

/**
 * Reads values from one attribute of an LDAP entry.
 */
public interface LDAPValueExtractor<T> {

  @Nonnull
  ImmutableSet<T> getValues(@Nonnull Attributes attributes);

  @Nonnull
  String getAttributeFieldName();
}
