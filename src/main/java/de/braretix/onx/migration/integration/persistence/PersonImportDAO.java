package de.braretix.onx.migration.integration.persistence;

import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Retrieves import model
 */
@ParametersAreNonnullByDefault
public interface PersonImportDAO {
    /**
     * Returns all import models in db
     */
    @Nonnull
    List<Map<String, Object>> getImportModels();

    /**
     * Returns the corresponding import model for the provided email
     */
    @CheckForNull
    Map<String, Object> getImportModelByMail(String email);
}
