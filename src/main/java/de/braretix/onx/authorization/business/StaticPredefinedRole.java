/*
 * Three predefined roles. Each constant routes visitors to its own visit method and exposes a
 * boolean-expression variable named after itself, together with that variable's negation.
 */
package de.braretix.onx.authorization.business;

import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.common.shared.model.Role;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.annotation.Nonnull;

@SuppressFBWarnings(value = {"SE_BAD_FIELD", "SE_BAD_FIELD_STORE"}, justification = "members of enums aren't serialized")
public enum StaticPredefinedRole implements StaticRole {
  ALL {
    @Override
    public <T> T accept(final Role.RoleVisitor<T> visitor) {
      return visitor.visitAll(this);
    }
  },
  LOGGED_IN {
    @Override
    public <T> T accept(final Role.RoleVisitor<T> visitor) {
      return visitor.visitLoggedIn(this);
    }
  },
  PROFILE_OWNER {
    @Override
    public <T> T accept(final Role.RoleVisitor<T> visitor) {
      return visitor.visitProfileOwner(this);
    }
  };

  // Initializers run for each constant during enum construction, when name() is already set, so
  // ALL gets a variable named "ALL".
  private final BoolExpr _boolExpr = BoolExpr.var(name());

  // Depends on _boolExpr being declared above it. Field initializers run in textual order, so
  // swapping the two would pass null to BoolExpr.not.
  private final BoolExpr _notExpr = BoolExpr.not(this._boolExpr);

  @Override
  public NameAndParam getNameAndParam() {
    return new NameAndParam(this, null);
  }

  public @Nonnull BoolExpr expr() {
    return this._boolExpr;
  }

  public @Nonnull BoolExpr notExpr() {
    return this._notExpr;
  }

  @Override
  public String getName() {
    return name();
  }

  @Override
  public StaticRole create(final String param) {
    return this;
  }
}
