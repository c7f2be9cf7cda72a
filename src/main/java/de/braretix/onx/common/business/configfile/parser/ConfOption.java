/*
 * One option line of an options-for block: a name, a modifier and a boolean expression. The static
 * functions and predicates let Guava collections map or filter options; GET_AUTHORITY_MODEL,
 * GET_OPTION_NAME and the four IS_ predicates give null or false for a null option. The modifier
 * decides the derived flags: FORCED and HIDDEN both count as forced, every modifier but NONE
 * counts as preselected, and only HIDDEN makes an option invisible.
 */
package de.braretix.onx.common.business.configfile.parser;

import com.google.common.base.Function;
import com.google.common.base.Predicate;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;

public class ConfOption extends ConfFileNode {

    /**
     * Turns the option's name and its modifier, converted by toAuthorityModelModifier, into an
     * AuthorityModel.
     */
    public static final Function<ConfOption, AuthorityModel> GET_AUTHORITY_MODEL = new Function<ConfOption, AuthorityModel>() {
        @Override
        public AuthorityModel apply(final ConfOption o) {
            return o != null ? new AuthorityModel(o.getName(), o.getModifier().toAuthorityModelModifier()) : null;
        }
    };

    public static final Function<ConfOption, String> GET_OPTION_NAME = new Function<ConfOption, String>() {
        @Override
        public String apply(final ConfOption o) {
            return o != null ? o.getName() : null;
        }
    };

    public static final Function<ConfOption, BoolExpr> GET_EXPR = new NullPermeableFunction<ConfOption, BoolExpr>() {
        @Override
        protected BoolExpr applySafe(final ConfOption confOption) {
            return confOption.getExpr();
        };
    };

    public static final Predicate<ConfOption> IS_FORCED = new Predicate<ConfOption>() {

        @Override
        public boolean apply(final ConfOption input) {
            return input != null && input.isForced();
        }
    };

    public static final Predicate<ConfOption> IS_DEFAULT = new Predicate<ConfOption>() {

        @Override
        public boolean apply(final ConfOption input) {
            return input != null && input.isDefault();
        }
    };

    public static final Predicate<ConfOption> IS_PRE_SELECTED = new Predicate<ConfOption>() {

        @Override
        public boolean apply(final ConfOption input) {
            return input != null && input.isPreSelected();
        }
    };

    public static final Predicate<ConfOption> IS_VISIBLE = new Predicate<ConfOption>() {

        @Override
        public boolean apply(final ConfOption input) {
            return input != null && input.isVisible();
        }
    };

    private final ConfOptionModifier _modifier;
    private final String _name;
    /**
     * Not final: setExpr can replace the expression after parsing, which also changes toString and
     * isComposed.
     */
    private BoolExpr _expr;

    public ConfOption(@Nonnull final ConfFilePosition pos, @Nonnull final ConfOptionModifier modifier,
            @Nonnull final String name, @Nonnull final BoolExpr expr) {
        super(pos);
        _modifier = modifier;
        _name = name;
        _expr = expr;
    }

    @Nonnull
    public ConfOptionModifier getModifier() {
        return _modifier;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    @Nonnull
    public BoolExpr getExpr() {
        return _expr;
    }

    public void setExpr(@Nonnull final BoolExpr expr) {
        _expr = expr;
    }

    @Override
    public String toString() {
        // Prints as name=expr, e.g. an option d8e whose expression prints as X gives "d8e=X".
        return _name + "=" + _expr;
    }

    public boolean isComposed() {
        // Compares the name with the printed expression: an option named "a" whose expression
        // prints as "a" is not composed; any other printed form is.
        return !_name.equals(_expr.toString());
    }

    public boolean isForced() {
        return _modifier == ConfOptionModifier.FORCED || _modifier == ConfOptionModifier.HIDDEN;
    }

    public boolean isDefault() {
        return _modifier == ConfOptionModifier.DEFAULT;
    }

    public boolean isPreSelected() {
        // DEFAULT, FORCED and HIDDEN all count as preselected here; only NONE does not.
        return _modifier != ConfOptionModifier.NONE;
    }

    public boolean isVisible() {
        return _modifier != ConfOptionModifier.HIDDEN;
    }
}
