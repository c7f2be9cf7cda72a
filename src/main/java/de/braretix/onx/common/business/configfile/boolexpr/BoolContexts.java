/*
 * Supplies fixed boolean contexts that give a value for each NameAndParam variable. EMPTY_CONTEXT
 * rejects every lookup with EvalException and ALWAYS_TRUE answers true for all. multiMatch and
 * singleMatch build a context that is true exactly for the variables in a given set and false for
 * the rest.
 */
package de.braretix.onx.common.business.configfile.boolexpr;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.NameAndParam;

import javax.annotation.Nonnull;

/**
 * Factory for immutable boolean contexts.
 */
public enum BoolContexts implements ImmutableBoolContext {
    
    EMPTY_CONTEXT{
        @Override
        public boolean getValueOf(NameAndParam variableName) throws EvalException {
            throw new EvalException("EMPTY_CONTEXT has no variables"); //$NON-NLS-1$
        }
    },
    
    ALWAYS_TRUE {
        @Override
        public boolean getValueOf(NameAndParam variableName) throws EvalException {
            return true;
        }        
    };

    private static final class SetBoolContext implements ImmutableBoolContext {

        private final ImmutableSet<NameAndParam> _set;

        public SetBoolContext( @Nonnull ImmutableSet<NameAndParam> set) {
            this._set = set;
        }

        @Override
        public boolean getValueOf(NameAndParam variableName) throws EvalException {
            return _set.contains(variableName);
        }

        /**
         * Only another SetBoolContext holding an equal set is equal, and hashCode follows the set,
         * so the two stay consistent.
         */
        @Override
        public final boolean equals(Object obj) {
            return this == obj
                || (obj != null
                    // Caution: getClass based equality
                    && getClass().equals(obj.getClass())
                    && _set.equals(((SetBoolContext) obj)._set));
        }

        @Override
        public final int hashCode() {
            return _set.hashCode();
        }

        @Override
        public String toString() {
            // Prints the set as a bracketed, comma-separated list, for example [x, y] for two
            // variables whose toString gives x and y.
            return "["+Joiner.on(", ").join(_set) +"]"; //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
    
    @Nonnull
    public static final ImmutableBoolContext multiMatch( @Nonnull ImmutableSet<NameAndParam> matches){
        return new SetBoolContext(matches);
    }    

    /**
     * The string is turned into a NameAndParam by FROM_STRING_NO_PARAM and wrapped in a
     * one-element set, so the context is true for that variable only.
     */
    @Nonnull 
    public static final ImmutableBoolContext singleMatch( @Nonnull String match){
        return singleMatch(NameAndParam.FROM_STRING_NO_PARAM.apply(match));
    }
    
    @Nonnull
    private static ImmutableBoolContext singleMatch(@Nonnull NameAndParam nameAndParam) {
        return multiMatch(ImmutableSet.of(nameAndParam));
    }

}
