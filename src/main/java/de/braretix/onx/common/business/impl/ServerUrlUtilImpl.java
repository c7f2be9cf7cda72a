/*
 * Answers URL questions about the system domain, built from configured properties: the static and
 * dynamic resource prefixes as given, and the domain's host, full prefix and protocol. The domain
 * prefix is parsed once at construction. When a subdomain is passed and the settings enable
 * subdomains, a copy with the subdomain prepended to the host is built on each call; otherwise the
 * base URL is returned.
 */
package de.braretix.onx.common.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.common.business.ServerUrlUtil;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service("serverUrlUtil")
public class ServerUrlUtilImpl implements ServerUrlUtil
{
	private final String _staticResourcePrefix;
	private final String _dynamicResourcePrefix;
	private final URL _systemDomainUrl;

	public ServerUrlUtilImpl(final Settings settings,
			@Value("${just.common.system.domainprefix}") final String systemDomainPrefix,
			@Value("${dynamicresourceprefix}") final String dynamicResourcePrefix,
			@Value("${staticresourceprefix}") final String staticResourcePrefix) throws MalformedURLException
	{
		_settings = settings;
		// Construction fails with IllegalArgumentException or MalformedURLException if the
		// property is not an absolute, parsable URL.
		_systemDomainUrl = URI.create(systemDomainPrefix).toURL();

		this._staticResourcePrefix = staticResourcePrefix;
		this._dynamicResourcePrefix = dynamicResourcePrefix;
	}

	@Override
	public String getStaticResourcePrefix()
	{
		return _staticResourcePrefix;
	}

	@Override
	public String getDynamicResourcePrefix()
	{
		return _dynamicResourcePrefix;
	}

	@Override
	public String getSystemDomain(@Nullable final String subdomain)
	{
		// Host only: for base host "base" and subdomain "a", with subdomains enabled, this yields
		// "a.base".
		return getSystemDomainUrl(subdomain).getHost();
	}

	@Override
	public String getSystemDomainPrefix(@Nullable final String subdomain)
	{
		return getSystemDomainUrl(subdomain).toExternalForm();
	}

	@Override
	public String getDynamicResourcePrefixWithSystemDomain()
	{
		// A relative prefix such as "/just" is resolved against the system domain.
		return URI.create(getSystemDomainPrefix()).resolve(_dynamicResourcePrefix).toString();
	}

	@Override
	public String getSystemProtocol()
	{
		return _systemDomainUrl.getProtocol();
	}

	private URL getSystemDomainUrl(@Nullable final String subdomain)
	{
		if (subdomain != null && _settings.isSubdomainsEnabled())
		{
			try
			{
				final URI baseUri = _systemDomainUrl.toURI();
				return new URI(
						baseUri.getScheme(),
						baseUri.getUserInfo(),
						subdomain + "." + baseUri.getHost(),
						baseUri.getPort(),
						baseUri.getPath(),
						baseUri.getQuery(),
						baseUri.getFragment())
						.toURL();
			}
			catch (URISyntaxException | MalformedURLException e)
			{
				// Wraps the checked exceptions so callers need not handle them.
				throw new ServiceException("Error while adding subdomain to url", e);
			}
		}
		return _systemDomainUrl;
	}

	private final Settings _settings;
}
