/*
 * Immutable pair of a link text and a link target for an unsubscribe link in a mail. Both values
 * are stored as given and returned unchanged.
 */
package de.braretix.onx.mail.business.model;

import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class UnsubscribeLinkModel {

  private final String _text;
  private final String _link;

  /**
   * Constructor.
   */
  public UnsubscribeLinkModel(final String text, final String link) {
    super();
    _text = text;
    _link = link;
  }

  @Nonnull
  public String getText() {
    return _text;
  }

  @Nonnull
  public String getLink() {
    return _link;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
            .add("text", _text)
            .add("link", _link)
            .toString();
  }
}
