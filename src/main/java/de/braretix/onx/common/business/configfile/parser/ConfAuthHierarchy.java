/*
 * Records a parsed statement that names one authority together with a list of other names. The
 * authority text is parsed once, when the object is built. The names stay raw strings that callers
 * fill through getIs, and the statement registers itself with a ConfFileNode through
 * addAuthHierarchy.
 */
package de.braretix.onx.common.business.configfile.parser;

import com.google.common.collect.Lists;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.shared.model.NameAndParam;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ConfAuthHierarchy extends ConfStatement {

  private final NameAndParam _authority;

  private final List<String> _is = new LinkedList<>();

  public ConfAuthHierarchy(@Nullable final ConfFilePosition pos,
                           @Nonnull final String authority) {
    super(pos);
    this._authority = NameAndParam.FROM_STRING_NO_PARAM.apply(authority);
  }

  @Nonnull
  public List<String> getIs() {
    return _is;
  }

  @Nonnull
  public List<NameAndParam> getIsNameParam() {
    // The result is a lazy view: each read parses the strings again and reflects any later changes
    // to the list.
    return Lists.transform(_is, NameAndParam.FROM_STRING_NO_PARAM);
  }

  @Override
  public void addTo(final ConfFileNode n) {
    n.addAuthHierarchy(this);
  }

  @Nonnull
  public NameAndParam getNameAndParam() {
    return _authority;
  }

}
