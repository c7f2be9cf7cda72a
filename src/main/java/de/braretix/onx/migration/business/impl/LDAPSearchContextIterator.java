/*
 * Streams LDAP search results as pages of mapped entries, with one iterator per base DN joined
 * into a single iterator. With paging enabled, each base DN gets its own connection, opened when
 * its iterator is built. That connection serves successive paged searches, each passing the
 * previous page's cookie. Without paging, one unpaged search runs through the context's own
 * template. Connections are released at the end of a base DN, or for all paged base DNs when a
 * search fails.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.base.Predicates;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;

import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.PersonImportService;

import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.naming.directory.SearchControls;

import org.springframework.ldap.NameNotFoundException;
import org.springframework.ldap.NamingException;
import org.springframework.ldap.control.PagedResultsCookie;
import org.springframework.ldap.control.PagedResultsDirContextProcessor;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.core.support.AbstractContextMapper;
import org.springframework.ldap.core.support.SingleContextSource;
import org.springframework.ldap.filter.Filter;

public final class LDAPSearchContextIterator<T> extends AbstractIterator<List<T>> {
  private final SingleContextSource _singleContextSource;
  /**
   * Null until the first page is fetched; its cookie decides whether another page is requested.
   */
  private JuCoPagedResult<T> _previousResult;
  private final LdapTemplate _ldapTemplate;
  private final InternalLDAPSearchContext _searchContext;
  private final String _baseDN;
  private final AbstractContextMapper<T> _attributeMapper;

  private LDAPSearchContextIterator(@Nonnull String baseDN, @Nonnull InternalLDAPSearchContext searchContext, @Nonnull AbstractContextMapper<T> attributeMapper) {
    _searchContext = searchContext;
    _baseDN = baseDN;
    _attributeMapper = attributeMapper;

    // The connection is opened here, when the iterator is built, not on the first call to next().
    // It is released when the end is reached or on a NamingException, here or for another base DN.
    _singleContextSource = new SingleContextSource(searchContext.getLdapTemplate().getContextSource().getReadOnlyContext());
    _ldapTemplate = new LdapTemplate(_singleContextSource);
    // A PartialResultException from the server then does not abort the search.
    _ldapTemplate.setIgnorePartialResultException(true);
    
    if (PersonImportService.IMPORT_LOG.isInfoEnabled()) {
      PersonImportService.IMPORT_LOG.info("* Starting ldap search with BaseDN {} and filter {}", baseDN, searchContext.getFilter());
    }
  }

  /**
   * Compute next only returns valid entries. If it encounters an entry without an external identifier, it skips it.
   */
  @Override
  protected List<T> computeNext() {
    // A page is fetched on the first call and while the last cookie's getCookie() is non-null.
    // Example: with page size 1000 and 2500 matching entries, a server obeying the control returns
    // 1000, 1000 and 500 entries, and then the cookie ends the iteration.
    if (_previousResult == null || _previousResult.getCookie().getCookie() != null) {
      try {
        JuCoPagedResult<T> pagedResult = searchNextPage(_baseDN, _searchContext.getFilter(), _searchContext.getSearchControl(), _ldapTemplate, _searchContext.getPageSize());
        List<T> importedResultList = pagedResult.getResultList();
        _previousResult = pagedResult;
        // A page can be empty when every entry in it mapped to null; it is still returned.
        return importedResultList;
      } catch (NameNotFoundException e) {
        // A missing base DN is logged and ends only this iterator; other base DNs go on.
        PersonImportService.IMPORT_LOG.error("Could not find BaseDN " + _baseDN + ". Skipping this DN.", e);
        // Continue and will now stop at the end
      } catch (NamingException e) {
        // Abort processing for this DN: release the connection and propagate the error
        PersonImportService.IMPORT_LOG.error("Error while retrieving next batch for " + " " + _baseDN + " and filter " + _searchContext.getFilter() + ". Abort processing for this DN.", e);
        closeContext();
        throw e;
      }
    }

    if (PersonImportService.IMPORT_LOG.isInfoEnabled()) {
      PersonImportService.IMPORT_LOG.info("* No more results with baseDN {} and filter {}", _baseDN, _searchContext.getFilter());
    }
    // endOfData() means computeNext is not called again, so this path releases the connection only once.
    closeContext();
    return endOfData();
  }
  
  private void closeContext() {
    if (_singleContextSource != null) {
      _singleContextSource.destroy();
    }
  }
  
  @Nonnull
  private JuCoPagedResult<T> searchNextPage(@Nonnull String baseDN, @Nullable Filter filter, @Nonnull SearchControls searchControls, @Nonnull LdapTemplate ldapTemplate, int pageSize) {
    // A null cookie on the first call starts the search from the beginning.
    PagedResultsCookie cookie = _previousResult != null ? _previousResult.getCookie() : null;
    PagedResultsDirContextProcessor processor = new PagedResultsDirContextProcessor(pageSize, cookie);

    String filterString = filter != null ? filter.encode() : null;
    
    // Null mapper results are dropped, so a page holds only mapped entries. The processor's cookie
    // is read after the search fills it.
    ImmutableList<T> importedResultList = FluentIterable.from(ldapTemplate.search(baseDN, filterString, searchControls, _attributeMapper, processor)).filter(Predicates.notNull()).toList();
    return new JuCoPagedResult<T>(importedResultList, processor.getCookie());
  }

  /**
   * Creates a list of persons from the given baseDNs and filters by configured query. The total number of persons returned is not known.
   * 
   * @param searchContext
   * @param attributeMapper
   * @return iterator over the result pages of all baseDNs
   * @throws ImportException
   */
  @Nonnull
  public static <T> Iterator<List<T>> getImportModelsFromContext(@Nonnull InternalLDAPSearchContext searchContext, @Nonnull AbstractContextMapper<T> attributeMapper) throws ImportException {
    PersonImportService.IMPORT_LOG.info("Number of baseDN: " + searchContext.getBaseDNs().size());
    PersonImportService.IMPORT_LOG.info("Search scope: " + searchContext.getSearchControl().getSearchScope());
    PersonImportService.IMPORT_LOG.info("Paging: {} (page size {}) ", searchContext.isPagingEnabled(), searchContext.getPageSize());
    PersonImportService.IMPORT_LOG.info("Filter: {}", searchContext.getFilter());

    final List<Iterator<List<T>>> sources = Lists.<Iterator<List<T>>> newArrayList();

    // Each base DN becomes its own source. The paged constructor opens a connection at once, so a
    // failure here must close those opened for earlier DNs.
    for (String baseDN : searchContext.getBaseDNs()) {
      try {
        // paged search if possible
        if (searchContext.isPagingEnabled()) {
          sources.add(new LDAPSearchContextIterator<>(baseDN, searchContext, attributeMapper));
        } else {
          sources.add(new LDAPSearchContextNoPagingIterator<>(baseDN, searchContext, attributeMapper));
        }
      } catch (RuntimeException ex) {
        closeAll(sources);
        throw new ImportException("Import of baseDn " + baseDN + " failed", ex);
      }
    }

    // Base DNs are read one after another, in configured order.
    final Iterator<List<T>> pages = Iterators.concat(sources.iterator());
    return new AbstractIterator<List<T>>() {
      @Override
      protected List<T> computeNext() {
        try {
          return pages.hasNext() ? pages.next() : endOfData();
        } catch (NamingException e) {
          closeAll(sources);
          throw e;
        }
      }
    };
  }

  private static <T> void closeAll(@Nonnull List<Iterator<List<T>>> sources) {
    for (Iterator<List<T>> source : sources) {
      // Only paged iterators own a connection; unpaged ones use the shared template.
      if (source instanceof LDAPSearchContextIterator) {
        ((LDAPSearchContextIterator<?>) source).closeContext();
      }
    }
  }

  /**
   * Runs one search for its base DN and returns all results as a single page.
   */
  private final static class LDAPSearchContextNoPagingIterator<T> extends AbstractIterator<List<T>> {
    private final InternalLDAPSearchContext _searchContext;
    private final String _baseDN;
    private final AbstractContextMapper<T> _attributeMapper;
    private boolean _executed = false;

    private LDAPSearchContextNoPagingIterator(@Nonnull String baseDN, @Nonnull InternalLDAPSearchContext searchContext, @Nonnull AbstractContextMapper<T> attributeMapper) {
      _searchContext = searchContext;
      _baseDN = baseDN;
      _attributeMapper = attributeMapper;
      if (PersonImportService.IMPORT_LOG.isInfoEnabled()) {
        PersonImportService.IMPORT_LOG.info("* Starting unpaged ldap search with BaseDN {} and filter {}", baseDN, searchContext.getFilter());
      }
    }

    @Override
    protected List<T> computeNext() {
      if (!_executed) {
        try {
          String filterString = null;
          Filter filter = _searchContext.getFilter();
          if (filter != null) {
            filterString = filter.encode();
          }
          // Only the scope is taken from the search controls.
          return _searchContext.getLdapTemplate().search(_baseDN, filterString, _searchContext.getSearchControl().getSearchScope(), _attributeMapper);
        } catch (NameNotFoundException e) {
          PersonImportService.IMPORT_LOG.error("Could not find BaseDN " + _baseDN + ". Skipping this DN.", e);
          // Continue and will now stop at the end
        } finally {
          // Set in finally, so the next call ends the iteration even if the search threw.
          _executed = true;
        }
      }
      return endOfData();
    }
  }
}
