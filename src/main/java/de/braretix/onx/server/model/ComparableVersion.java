package de.braretix.onx.server.model;

import javax.annotation.Nonnull;

/**
 * A version string compared the Maven way ("13.2.0" &lt; "13.10", "1.0-rc1" &lt; "1.0").
 */
public class ComparableVersion extends org.apache.maven.artifact.versioning.ComparableVersion {

	public ComparableVersion(@Nonnull final String version) {
		super(version);
	}
}
