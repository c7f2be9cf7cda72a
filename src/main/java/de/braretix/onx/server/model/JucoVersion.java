package de.braretix.onx.server.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.Identifiable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A version id paired with its version string, with helpers that compare it against other version
 * strings.
 */
@ParametersAreNonnullByDefault
public class JucoVersion implements Identifiable<JucoVersionId> {

	public JucoVersion(final JucoVersionId id, final String versionString) {
		_id = id;
		_versionString = versionString;
	}

	@Override
	public JucoVersionId getId() {
		return _id;
	}

	@Nonnull
	public String getVersionString() {
		return _versionString;
	}

	/**
	 * True when this version sorts before otherVersion or equal to it.
	 */
	public boolean isLowerThanOrEqualTo(final String otherVersion) {
		return compareTo(otherVersion) <= 0;
	}

	public boolean isEqualTo(final String otherVersion) {
		return compareTo(otherVersion) == 0;
	}

	public boolean isEqualToOrHigherThan(final String otherVersion) {
		return compareTo(otherVersion) >= 0;
	}

	/**
	 * Both sides are parsed into a new ComparableVersion on every call. The result is negative
	 * when this version is lower than otherVersion.
	 */
	public int compareTo(final String otherVersion) {
		return new ComparableVersion(_versionString).compareTo(new ComparableVersion(otherVersion));
	}

	/**
	 * Compares only the version part of the versions, build numbers (after the first '-') are ignored.
	 *
	 * @param version First version to compare
	 * @param otherVersion Second version to compare
	 * @return negative, zero or positive if version is lower than, equal to or higher than otherVersion
	 */
	public static int compareWithoutBuildNumber(final String version, final String otherVersion) {
		return new ComparableVersion(getVersionWithoutBuildNumber(version))
		                              .compareTo(new ComparableVersion(getVersionWithoutBuildNumber(otherVersion)));
	}

	@Nonnull
	private static String getVersionWithoutBuildNumber(final String version) {
		// Only the first '-' counts: "2.4.1-57" and "2.4.1-rc-3" both give "2.4.1". A string
		// without '-' is returned unchanged.
		final int buildNumberIndex = version.indexOf('-');
		return buildNumberIndex < 0 ? version : version.substring(0, buildNumberIndex);
	}

	private final JucoVersionId _id;

	private final String _versionString;

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
		                  .add("id", _id)
		                  .add("versionString", _versionString)
		                  .toString();
	}
}
