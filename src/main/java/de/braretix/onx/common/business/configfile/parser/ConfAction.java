/*
 * Records a parsed statement that ties a path of elements to a boolean expression. When the
 * statement is added to a ConfFileNode, it registers itself there through addAction. GET_EXPR lets
 * callers map actions to their expressions with Guava's function utilities.
 */
package de.braretix.onx.common.business.configfile.parser;

import com.google.common.base.Function;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ConfAction extends ConfStatement {

  public static final Function<ConfAction, BoolExpr> GET_EXPR =
      new NullPermeableFunction<ConfAction, BoolExpr>() {

        @Override
        protected BoolExpr applySafe(final ConfAction action) {
          return action.getExpr();
        }
      };

  private final List<ConfPathElement> _path;
  private final BoolExpr _expr;

  public ConfAction(@Nullable final ConfFilePosition pos,
                    @Nonnull final List<ConfPathElement> path,
                    @Nonnull final BoolExpr expr) {
    super(pos);
    // The path and the expression are stored as given, and getPath returns that same list object.
    this._path = path;
    this._expr = expr;
  }

  @Nonnull
  public List<ConfPathElement> getPath() {
    return _path;
  }

  @Nonnull
  public BoolExpr getExpr() {
    return _expr;
  }

  @Override
  public void addTo(final ConfFileNode n) {
    n.addAction(this);
  }

}
