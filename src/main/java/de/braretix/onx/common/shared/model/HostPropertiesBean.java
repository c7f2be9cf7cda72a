/*
 * Mutable serializable bean carrying host settings: a testing-system flag, an optional maximum
 * image size and a maximum image dimension. Each field is set and read on its own, with no
 * validation or link between them.
 */
package de.braretix.onx.common.shared.model;

import java.io.Serializable;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * attributes of the host.
 */
@ParametersAreNonnullByDefault
public class HostPropertiesBean implements Serializable {

	private static final long serialVersionUID = 3L;

	/** is this a Testing system?. */
	private boolean _testingSystem;

	/**
	 * Boxed, so it stays null until set, unlike the primitive fields beside it, which start as
	 * false and 0.
	 */
	private Long _maxImageSize;

	private int _maxImageDimensions;

	public boolean isTestingSystem() {
		return _testingSystem;
	}

	public void setTestingSystem(final boolean testingSystem) {
		this._testingSystem = testingSystem;
	}

	public Long getMaxImageSize() {
		return _maxImageSize;
	}

	public void setMaxImageSize(final Long maxImageSize) {
		_maxImageSize = maxImageSize;
	}

	public int getMaxImageDimensions() {
		return _maxImageDimensions;
	}

	public void setMaxImageDimensions(final int maxImageDimensions) {
		_maxImageDimensions = maxImageDimensions;
	}
}
