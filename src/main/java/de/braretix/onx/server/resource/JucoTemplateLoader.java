/*
 * Resolves FreeMarker template names to URLs by joining each name to an optional prefix. The
 * result is looked up first as a class-path resource and then as a file on disk. When neither
 * exists it returns null, which FreeMarker's URLTemplateLoader treats as template not found.
 */
package de.braretix.onx.server.resource;

import de.braretix.onx.common.shared.util.StringUtil;

import freemarker.cache.URLTemplateLoader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Template loader that first tries to load the given template name through the
 * class loader, and if that fails, falls back to a file system location.
 */
public class JucoTemplateLoader extends URLTemplateLoader {
	
	private static final String SLASH = "/";
	private static final Logger LOG = LoggerFactory.getLogger(JucoTemplateLoader.class);
	/**
	 * Put before every template name. An empty prefix leaves names unchanged, so with prefix "tpl"
	 * both "a.ftl" and "/a.ftl" become "tpl/a.ftl".
	 */
	private final String _prefix;
	
	public JucoTemplateLoader() {
		this("");
	}
	
	public JucoTemplateLoader(@Nonnull final String prefix) {
		_prefix = prefix;
	}
	
	@Override
	protected URL getURL(final String name) {
		final String templatePath = createTemplatePath(name);
		final URL configFileUrl = JucoTemplateLoader.class.getClassLoader().getResource(templatePath);
		if (configFileUrl != null) {
			return configFileUrl;
		}
		// A relative path resolves against the process working directory, and a directory or a
		// missing file gives null.
		final File file = new File(templatePath);
		if (!file.isFile()) {
			return null;
		}
		try {
			return file.toURI().toURL();
		} catch (final MalformedURLException e) {
			LOG.error(String.format("Failed to load template %s ", templatePath), e);
			return null;
		}
	}
	
	@Nonnull
	private String createTemplatePath(@Nonnull final String name) {
		if (StringUtil.isEmpty(_prefix)) {
			return name;
		}
		return name.startsWith(SLASH) ? _prefix + name : _prefix + SLASH + name;
	}
	
}
