/*
 * Declares how paths become links inside the system: full URLs, optionally on a subdomain,
 * context-complete paths, absolute forms and profile links for a person.
 */
package de.braretix.onx.common.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.model.DBPerson;

import java.net.MalformedURLException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface InternalLinkService {
  public enum LinkType {
    URL, PATH;
  }

  @Nonnull
  String makeURL(String path);

  /**
   * Like makeURL(path), on the given subdomain of the system domain (when subdomains are enabled).
   */
  @Nonnull
  String makeURL(String path, @Nullable String subdomain);

  @Nonnull
  String makeCompletePath(String pathWithoutContext);

  /**
   * May return null, so callers must check the result; the person id may itself be null, and
   * LinkType picks between the URL and PATH forms.
   */
  @CheckForNull
  String getProfileUrl(@Nullable PersonId personId, LinkType linkType);

  @CheckForNull
  String getProfileUrl(@Nullable DBPerson person, LinkType linkType);

  /**
   * Callers must handle the checked MalformedURLException.
   */
  @Nonnull
  String makeRelativeUrlAbsolute(String relativeUrl)
      throws MalformedURLException;

  @Nonnull
  String makeAbsolute(String path);

  @Nonnull
  String addHost(String url);
  
  @Nonnull
  String addHostWithContextPath(String url);
  
}
