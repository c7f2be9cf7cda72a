/*
 * Turns the values of one LDAP attribute into a set of ids. Each value is either reduced to a
 * slash path built from the parts whose prefix is configured, or passed whole when no prefixes are
 * set. The IdMapper then resolves that string to ids. The IdMapper and the attribute name must be
 * set, as afterPropertiesSet checks; prefixes may stay unset.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.base.Predicates;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

public class LDAPPathValueExtractor<T> implements LDAPValueExtractor<T>, InitializingBean {
  /**
   * Lets each raw attribute value be fed to transformAndConcat; the value is converted with
   * toString before lookup.
   */
  private final class AttributeValueToIdMapper extends NullPermeableFunction<Object, ImmutableSet<T>> {

    @Override
    protected ImmutableSet<T> applySafe(Object input) {
      return getIdsForAttributeValue(input.toString());
    }

  }

  private final AttributeValueToIdMapper _attributeValueToIdMapper = new AttributeValueToIdMapper();

  private String _attributeFieldName;
  private IdMapper<T> _idMapper;
  /**
   * Null or empty means no filtering: values reach the IdMapper unchanged.
   */
  private ImmutableSet<String> _prefixes;

  public void setAttributeFieldName(@Nonnull String ldapFieldName) {
    _attributeFieldName = ldapFieldName;
  }

  @Override
  public String getAttributeFieldName() {
    return _attributeFieldName;
  }

  /**
   * The id mapper used to convert the external ids found in the path to server ids.
   * 
   * @param idMapper
   */
  public void setIdMapper(@Nonnull IdMapper<T> idMapper) {
    _idMapper = idMapper;
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    Assert.notNull(_idMapper, "Property 'idMapper' is required.");
    Assert.notNull(_attributeFieldName, "Property 'ldapFieldName' is required.");
  }

  public void setPrefixes(@Nonnull List<String> prefixes) {
    // Copied into a set, so duplicate prefixes collapse.
    _prefixes = ImmutableSet.copyOf(prefixes);
  }

  @Override
  public ImmutableSet<T> getValues(Attributes attributes) {
    // Each attribute value yields zero or more ids, and null results are dropped. The union
    // becomes the set, so an id found under several values appears once. A missing or unreadable
    // attribute gives an empty set.
    return FluentIterable.from(getAttributeList(attributes)).filter(Object.class).transformAndConcat(_attributeValueToIdMapper).filter(Predicates.notNull()).toSet();
  }

  @Nonnull
  private List<?> getAttributeList(@Nonnull Attributes attributes) {
    Attribute attribute = attributes.get(_attributeFieldName);
    
    try {
      if (attribute != null) {
        return Collections.list(attribute.getAll());
      } else {
        PersonImportService.IMPORT_LOG.warn("Attribute {} does not exist.", _attributeFieldName);
      }
    } catch (NamingException e) {
      PersonImportService.IMPORT_LOG.error("Could not access attribute " + _attributeFieldName, e);
    }
    
    return ImmutableList.of();
  }

  @Nonnull
  private ImmutableSet<T> getIdsForAttributeValue(@Nullable String attributeValue) {
    // Null or empty values give no ids without calling the IdMapper.
    return !Strings.isNullOrEmpty(attributeValue) ? _idMapper.getIdsByExternalKeys(getAttributeValuesByPrefix(attributeValue)) : ImmutableSet.<T> of();
  }

  @Nonnull
  private String getAttributeValuesByPrefix(@Nonnull String attributeValue) {
    if (_prefixes == null || _prefixes.size() == 0) {
      return attributeValue;
    } else {
      StringBuilder builder = new StringBuilder();
      // Splits the value on commas, then each part on '='; pieces are trimmed and empty ones
      // skipped.
      Iterator<String> valuesWithPrefixesIt = Splitter.on(",").trimResults().omitEmptyStrings().split(attributeValue).iterator();
      while (valuesWithPrefixesIt.hasNext()) {
        Iterator<String> splittedValueWithPrefixIt = Splitter.on("=").trimResults().omitEmptyStrings().split(valuesWithPrefixesIt.next()).iterator();

        if (splittedValueWithPrefixIt.hasNext()) {
          String prefix = splittedValueWithPrefixIt.next();

          // Prefixes match case-insensitively, so 'OU' matches a configured 'ou'.
          if (_prefixes.stream().anyMatch(prefix::equalsIgnoreCase)) {
            // This is the value with matching prefix. Use it. The ids can be /concated to /1/2/3/...
            if (splittedValueWithPrefixIt.hasNext()) {
              // Each match is put in front, which reverses the order: 'ou=3,ou=2,o=1' with
              // prefixes ou and o becomes '/1/2/3', root first. A part like 'ou=' has no value and
              // adds nothing.
              builder.insert(0, splittedValueWithPrefixIt.next());
              builder.insert(0, "/");
            }
          }
        }
      }

      // If no part matches, this is the empty string, and it is still passed to the IdMapper.
      return builder.toString();
    }
  }
}
