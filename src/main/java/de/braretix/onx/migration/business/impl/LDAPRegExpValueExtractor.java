package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableSet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.ldap.support.AttributeValueCallbackHandler;
import org.springframework.ldap.support.LdapUtils;
import org.springframework.util.Assert;

/**
 * Takes ids from the values of one attribute that match the pattern as a whole. Capture group 1 is
 * the external key.
 */
public class LDAPRegExpValueExtractor<T> implements LDAPValueExtractor<T>, InitializingBean {
  private Pattern _matchingPattern;
  private String _attributeFieldName;
  private IdMapper<T> _idMapper;

  public void setAttributeFieldName(@Nonnull String ldapFieldName) {
    _attributeFieldName = ldapFieldName;
  }

  @Override
  public String getAttributeFieldName() {
    return _attributeFieldName;
  }

  /**
   * The regular expression used to find the reference ids.<br/>
   * <br/>
   * Example: 'memberOf=.*cn=(admins),ou=groups,o=onx.*'
   * 
   * @param matchingPattern
   */
  public void setMatchingPattern(@Nonnull String matchingPattern) {
    _matchingPattern = Pattern.compile(matchingPattern);
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    Assert.notNull(_matchingPattern, "Property 'matchingPattern' is required.");
    Assert.notNull(_attributeFieldName, "Property 'attributeFieldName' is required.");
  }

  /**
   * The id mapper is used to map the match of the regular expression to a JuCo id.<br/>
   * <br/>
   * Example regular expression:'memberOf=.*cn=(admins),ou=groups,o=onx.*'<br/>
   * If the role with external id 'admins' is matched by the regular expression<br/>
   * The role id for external id 'admins' will be returned by this mapper.
   * 
   * @param idMapper
   */
  public void setIdMapper(@Nonnull IdMapper<T> idMapper) {
    _idMapper = idMapper;
  }

  @Override
  public ImmutableSet<T> getValues(Attributes attributes) {
    Attribute attribute = attributes.get(_attributeFieldName);

    if (attribute == null) {
      // A missing attribute gives an empty set.
      return ImmutableSet.of();
    }

    // The set builder removes duplicate ids that come from different values.
    final ImmutableSet.Builder<T> result = ImmutableSet.builder();

    LdapUtils.iterateAttributeValues(attribute, new AttributeValueCallbackHandler() {
      @Override
      public void handleAttributeValue(String attributeName, Object attributeValue, int index) {
        // A null value becomes "", so the pattern is still applied to it.
        Matcher matcher = _matchingPattern.matcher(ObjectUtils.toString(attributeValue));

        // matches() needs the whole value to match. A pattern without a capture group adds
        // nothing, and only group 1 is used.
        if (matcher.matches() && matcher.groupCount() > 0) {
          result.addAll(_idMapper.getIdsByExternalKeys(matcher.group(1)));
        }
      }
    });

    return result.build();
  }
}
