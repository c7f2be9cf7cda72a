/*
 * Holds a link's text, href and optional target as a mutable serializable bean. The display
 * helpers choose between text and href by what StringUtil.isBlank reports, so
 * getTextOrHref(fallback) prefers the text, then the href, then the fallback. superToStringHelper
 * lets subclasses extend the toString output with their own fields.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;

import de.braretix.onx.common.shared.util.StringUtil;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Bean for a link with text, href and target.
 */
public class Link implements Serializable {

	private static final long serialVersionUID = 6403960779691254600L;

	private String _text;

	private String _href;

	private String _target = null;

	public Link() {
	}

	public Link(@Nullable final String text, @Nullable final String href) {
		this._text = text;
		this._href = href;
	}

	public Link(final String text, final String href, final String target) {
		this._text = text;
		_href = href;
		_target = target;
	}

	@CheckForNull
	public String getText() {
		return _text;
	}

	@CheckForNull
	public String getHref() {
		return _href;
	}

	public void setText(final String text) {
		this._text = text;
	}

	public void setHref(final String href) {
		_href = href;
	}

	public String getTarget() {
		return _target;
	}

	public void setTarget(final String target) {
		_target = target;
	}

	/**
	 * Returns the href whenever the text is blank, even if the href itself is null or blank, so
	 * the result may be null.
	 */
	public String getTextOrHref() {
		return StringUtil.isBlank(_text) ? _href : _text;
	}

	@Nonnull
	public String getTextOrHref(@Nonnull final String fallback) {
		final String textOrHref = getTextOrHref();
		// The combined result is checked again, so the fallback is used when both the text and the
		// href are blank.
		return StringUtil.isBlank(textOrHref) ? fallback : textOrHref;
	}

	public boolean hasLink() {
		return !StringUtil.isBlank(_href);
	}

	/**
	 * @return Returns the href, or if the href-value is {@code null}, returns the empty string.
	 */
	@Nonnull
	public String getHrefOrEmpty() {
		return Strings.nullToEmpty(_href);
	}

	/**
	 * Protected so a subclass can add its own fields to the helper before calling toString on it.
	 */
	@Nonnull
	protected MoreObjects.ToStringHelper superToStringHelper() {
		return MoreObjects.toStringHelper(this)
			.add("text", _text)
			.add("href", _href)
			.add("target", _target);
	}

	@Override
	public String toString() {
		return superToStringHelper().toString();
	}

}
