package com.ellebex.toro.common.integration.persistence;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The languages the program knows (table language).
 */
public interface LanguageDAO {

    /**
     * The id of the language, or null if there is no language with that id.
     */
    @CheckForNull
    String getById(@Nonnull String id);
}
