package de.braretix.onx.migration.business.impl;

import de.braretix.onx.migration.business.model.ExternalIdField;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.naming.directory.SearchControls;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.util.Assert;

/**
 * Settings for one LDAP search. Defaults: subtree scope, external id field "uid", page size 1000,
 * paging on.
 */
@ParametersAreNonnullByDefault
public class LDAPSearchContext implements InitializingBean {
  public static final int DEFAULT_PAGE_SIZE = 1000;
  
  private LdapTemplate _ldapTemplate;
  private List<String> _baseDNList;
  private int _searchScope = SearchControls.SUBTREE_SCOPE;
  private String _filter;
  private ExternalIdField _externalIdField = new ExternalIdField("uid");
  private int _pageSize = DEFAULT_PAGE_SIZE;
  private boolean _pagingEnabled = true;

  /**
   * A template to perform LDAP operations.
   * 
   * @param ldapTemplate
   */
  public void setLdapTemplate(LdapTemplate ldapTemplate) {
    _ldapTemplate = ldapTemplate;
  }

  /**
   * The baseDNs the search is executed for.
   * 
   * @param baseDNList
   */
  public void setBaseDNList(List<String> baseDNList) {
    _baseDNList = baseDNList;
  }

  /**
   * The LDAP filter to use.
   * 
   * @param filter
   */
  public void setFilter(String filter) {
    _filter = filter;
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    Assert.notNull(_ldapTemplate, "Property 'ldapTemplate' is required.");
    Assert.notNull(_baseDNList, "Property 'baseDNList' is required.");
    // Only the template, base DNs and filter are required. The other properties fall back to their
    // field defaults.
    Assert.notNull(_filter, "Property 'filter' is required.");
  }

  /**
   * The SearchScope to use.
   * 
   * @param searchScope
   *          one of<br>
   *          <li>{@link SearchControls#OBJECT_SCOPE}<br>
   *          <li>{@link SearchControls#ONELEVEL_SCOPE}<br>
   *          <li>{@link SearchControls#SUBTREE_SCOPE} (default)
   */
  public void setSearchScope(int searchScope) {
    // The value is stored unchecked, so it must be one of the SearchControls scope constants.
    _searchScope = searchScope;
  }

  /**
   * Replaces the default "uid" external id field.
   */
  public void setExternalIdField(ExternalIdField externalIdField) {
    _externalIdField = externalIdField;
  }

  @Nonnull
  public LdapTemplate getLdapTemplate() {
    return _ldapTemplate;
  }

  @Nonnull
  public List<String> getBaseDNList() {
    return _baseDNList;
  }

  public int getSearchScope() {
    return _searchScope;
  }

  @Nonnull
  public String getFilter() {
    return _filter;
  }

  @Nonnull
  public ExternalIdField getExternalIdField() {
    return _externalIdField;
  }

  public int getPageSize() {
    return _pageSize;
  }

  /**
   * Page size to use when using paged result.
   * 
   * @param pageSize
   */
  public void setPageSize(int pageSize) {
    _pageSize = pageSize;
  }

  public boolean isPagingEnabled() {
    return _pagingEnabled;
  }

  /**
   * Set to {@code false} to disable LDAP result paging.
   * 
   * @param pagingEnabled
   */
  public void setPagingEnabled(boolean pagingEnabled) {
    // When false, each base DN is read with one unpaged search.
    _pagingEnabled = pagingEnabled;
  }
}
