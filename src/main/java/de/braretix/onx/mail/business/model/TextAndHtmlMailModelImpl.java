/*
 * Immutable holder of one mail body in plain-text and HTML form.
 */
package de.braretix.onx.mail.business.model;

import com.google.common.base.MoreObjects;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang3.StringUtils;

public class TextAndHtmlMailModelImpl implements TextAndHtmlMailModel {

  private final String  _text;
  private final String _html;

  @ParametersAreNonnullByDefault
  public TextAndHtmlMailModelImpl(final String text, final String html) {
    _html = html;
    _text = text;
  }

  @Override
  public String getText() {
    return _text;
  }

  @Override
  public String getHtml() {
    return _html;
  }

  @Override
  public String toString() {
    // StringUtils.abbreviate cuts both bodies to 50 characters and ends a shortened one with
    // "...", which keeps this output short. For example, a 200-character HTML body appears as its
    // first 47 characters followed by the ellipsis.
    return MoreObjects.toStringHelper(TextAndHtmlMailModelImpl.class)
            .add("text", StringUtils.abbreviate(_text, 50))
            .add("html", StringUtils.abbreviate(_html, 50))
            .toString();
  }
}
