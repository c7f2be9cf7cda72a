/*
 * Builds links into the web application. App paths become complete paths under the HTML page base,
 * and can be made absolute with the system domain prefix. Whether browser history is enabled
 * decides both the base path and whether the app path follows a '#'. Profile links come from
 * persons looked up through the person service, and there is no link for missing or deleted
 * persons.
 */
package de.braretix.onx.common.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.annotations.VisibleForTesting;

import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;

import java.net.MalformedURLException;
import java.net.URL;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * This class is here to compute internal links. The implementation uses PersonService to help with it,
 * but that is not exposed through the interface.
 */
@Service("internalLinkService")
@ParametersAreNonnullByDefault
public class InternalLinkServiceImpl implements InternalLinkService {

	private final ServerUrlUtil _serverUrlUtil;
	private final PersonService _personService;
	private final Settings _settings;

	@Autowired
	public InternalLinkServiceImpl(final ServerUrlUtil serverUrlUtil, final PersonService personService, final Settings settings) {
		this._serverUrlUtil = serverUrlUtil;
		this._personService = personService;
		_settings = settings;
	}

	@Override
	public String makeURL(final String appPath) {
		return makeAbsolute(appPath);
	}

	@Override
	public String makeURL(final String appPath, @Nullable final String subdomain) {
		return _serverUrlUtil.getSystemDomainPrefix(subdomain) + makeCompletePath(appPath);
	}

	@Override
	public String makeCompletePath(final String appPath) {
		// Example: "/people" gives "/just/people" with browser history, otherwise
		// "/toro/resource/html#/people".
		return getAppBasePath() + (_settings.isBrowserHistoryEnabled() ? appPath : '#' + appPath);
	}

	@Override
	public String addHost(final String path) {
		// A leading slash is added when missing, so "img/a.png" and "/img/a.png" give the same
		// result.
		final String pathWithSlash = path.startsWith("/") ? path : "/" + path;
		return _serverUrlUtil.getSystemDomainPrefix() + pathWithSlash;
	}

	@Override
	public String addHostWithContextPath(final String path) {
		final String pathWithSlash = path.startsWith("/") ? path : "/" + path;
		return hostWithContextPath(_serverUrlUtil) + pathWithSlash;
	}

	@Override
	public String makeAbsolute(final String appPath) {
		final String completePath = makeCompletePath(appPath);
		return _serverUrlUtil.getSystemDomainPrefix() + completePath;
	}

	@VisibleForTesting
	@Nonnull
	static String hostWithContextPath(ServerUrlUtil serverUrlUtil) {
		final String basePath = serverUrlUtil.getSystemDomainPrefix();
		// The context path is fixed as "/toro" after the domain prefix.
		return basePath + '/' + "toro";
	}

	private String getAppBasePath() {
		if (_settings.isBrowserHistoryEnabled()) {
			return "/just"; // the HTML page base path
		} else {
			return "/toro/resource/html";
		}
	}

	@Nonnull
	private String createLinkForAppPath(final LinkType linkType, final String appPath) {
		final String s;
		switch (linkType) {
		case URL:
			s = makeURL(appPath);
			break;
		case PATH:
			s = makeCompletePath(appPath);
			break;
		default:
			// Reached only for a LinkType constant not handled above; it fails loudly instead of
			// returning the wrong kind of link.
			throw new IncompatibleClassChangeError();
		}
		return s;
	}

	@Override
	public String getProfileUrl(@Nullable final PersonId personId, final LinkType linkType)
	{
		if (personId == null) {
			// No person id means no link, so callers must accept null.
			return null;
		}

		final DBPerson person = _personService.getPersonById(personId);
		return getProfileUrl(person, linkType);
	}

	@Override
	public String getProfileUrl(@Nullable final DBPerson person, final LinkType linkType) {

		// A deleted person gets no profile link, just like an unknown one.
		if (person == null || person.isDeleted()) {
			return null;
		}

		return createLinkForAppPath(linkType, "/people/profile/" + person.getId());
	}

	@Override
	public String makeRelativeUrlAbsolute(final String url) throws MalformedURLException {
	  // Resolves the given URL against the dynamic resource prefix by java.net.URL rules: a
	  // relative path is joined to that base, and an absolute URL is kept as given.
	  return new URL(new URL(_serverUrlUtil.getDynamicResourcePrefixWithSystemDomain()), url).toExternalForm();
	}
}
