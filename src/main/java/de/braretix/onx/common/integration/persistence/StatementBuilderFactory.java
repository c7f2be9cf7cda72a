package de.braretix.onx.common.integration.persistence;

import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;

import javax.annotation.Nonnull;

/**
 * Creates statement builders for the statements of one namespace.
 */
public interface StatementBuilderFactory
{
    @Nonnull
    IbatisStatementBuilder ibatistStatementBuilder(@Nonnull String namespace);
}
