/*
 * Maps the attributes of an import source to person fields and back, with optional parameters for
 * each attribute.
 */
package de.braretix.onx.migration.business;

import com.google.common.collect.ImmutableSet;

import java.util.Properties;
import java.util.Set;

import javax.annotation.CheckForNull;

/**
 * Maps the attributes of an import source to person fields.
 */
public interface FieldMapping {

  Set<String> getSourceAttributeNames();

  /**
   * One source attribute can yield several fields.
   */
  Iterable<String> getJuCoField(String sourceAttributeName);

  ImmutableSet<String> getJuCoFieldNames();

  @CheckForNull
  Properties getAttributeParameters(String sourceAttributeName);

  /**
   * Null when no source attribute maps to the field.
   */
  @CheckForNull
  String getSourceAttributeNameByJucoField(String jucoFieldName);
}
