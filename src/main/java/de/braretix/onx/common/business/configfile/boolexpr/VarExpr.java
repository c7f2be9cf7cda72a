/*
 * Variable node naming a value by a name and an optional parameter. Evaluation delegates to the
 * evaluation context, and variable checking rejects names outside the allowed set. Equality and
 * hashing use only the name and parameter, not the position.
 */
package de.braretix.onx.common.business.configfile.boolexpr;

import com.google.common.base.Objects;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;
import de.braretix.onx.common.business.configfile.parser.ConfFileNode;
import de.braretix.onx.common.shared.model.NameAndParam;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class VarExpr extends BoolExpr {
  final NameAndParam _nameAndParam;

  VarExpr(@Nullable final ConfFilePosition pos, @Nonnull final NameAndParam nameAndParam) {
    super(pos);
    _nameAndParam = nameAndParam;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(_nameAndParam);
  }

  @Override
  public boolean equals(final Object obj) {
    return this == obj || (obj != null && obj instanceof VarExpr
        && Objects.equal(_nameAndParam, ((VarExpr) obj)._nameAndParam));
  }

  @Override
  public String toString() {
    // Rendered as the name alone, or with a quoted parameter when one is set; e.g. name x with
    // parameter p prints as x("p").
    final String param = _nameAndParam.getParam();
    if (param == null) {
      return _nameAndParam.getName();
    }
    return new StringBuilder(_nameAndParam.getName()).append("(\"").append(param).append("\")").toString();
  }

  @Override
  public void checkVariables(final Set<String> allowedVariables) throws LoadConfigFileException {
    // Only the name is checked; the parameter plays no part. Names in
    // ConfFileNode.IGNORED_VARIABLES pass even when they are not in the allowed set.
    final String param = _nameAndParam.getName();
    if (!allowedVariables.contains(param) && !ConfFileNode.IGNORED_VARIABLES.contains(param)) {
      // The error carries this node's position, so the message points at the offending spot in the
      // config file.
      throw new LoadConfigFileException(getPos(),
          String.format("Variable '%s' is not allowed here. Allowed is %s", param, allowedVariables));
    }
  }

  @Override
  public <T> T accept(final BoolExprVisitor<T> visitor) {
    return visitor.visit(this);
  }

  @Nonnull
  public NameAndParam getVarName() {
    return _nameAndParam;
  }

  @Override
  public BoolExpr eval(final EvalContext context) throws EvalException {
    return context.eval(this);
  }

}
