package de.braretix.onx.common.business.configfile.boolexpr;

/**
 * A {@link BoolContext} whose values never change, so it can be compared and used as a key.
 */
public interface ImmutableBoolContext extends BoolContext {

    @Override
    default boolean isImmutable() {
        return true;
    }

}
