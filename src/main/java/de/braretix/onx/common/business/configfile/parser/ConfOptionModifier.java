/*
 * Maps each modifier parsed after an option onto the matching AuthorityModel.Modifier. This lets
 * config parsing and the authority model share the same four cases.
 */
package de.braretix.onx.common.business.configfile.parser;

import de.braretix.onx.common.shared.model.AuthorityModel;

import javax.annotation.Nonnull;

/**
 * Modifier written after an option: {@code / default}, {@code / forced}, {@code / hidden}, or none.
 */
public enum ConfOptionModifier {
    NONE(AuthorityModel.Modifier.NONE),
    DEFAULT(AuthorityModel.Modifier.DEFAULT),
    FORCED(AuthorityModel.Modifier.FORCED),
    HIDDEN(AuthorityModel.Modifier.HIDDEN);

    /**
     * Fixed per constant when the class loads. toAuthorityModelModifier only returns it, so
     * HIDDEN, for example, always yields AuthorityModel.Modifier.HIDDEN.
     */
    private final AuthorityModel.Modifier _authorityModelModifier;

    ConfOptionModifier(@Nonnull final AuthorityModel.Modifier authorityModelModifier) {
        _authorityModelModifier = authorityModelModifier;
    }

    @Nonnull
    public AuthorityModel.Modifier toAuthorityModelModifier() {
        return _authorityModelModifier;
    }
}
