/*
 * Update builder whose two execution paths both return the count produced by IbatisDAOUtil, either
 * for a single parameter object or for a set processed in partitions.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.base.Function;

import java.util.Set;

import javax.annotation.Nonnull;

public class IbatisUpdateParamBuilder
extends IbatisParamBuilder<Integer, Integer> {

	IbatisUpdateParamBuilder(@Nonnull final IbatisStatementBuilder ibatisStatementBuilder, @Nonnull final String name) {
		super(ibatisStatementBuilder, name);
	}

	/**
	 * parameterFunction turns each partition of data into the statement parameter, and
	 * wrappedPartitionUpdate supplies the Integer result.
	 */
	@Override
	public <T> Integer partition(final Set<? extends T> data, final Function<Iterable<? extends T>, ?> parameterFunction) {
		return IbatisDAOUtil.wrappedPartitionUpdate(_sqlMapClient, _name, data, parameterFunction);
	}

	@Override
	public Integer param(final Object param) {
		return IbatisDAOUtil.wrappedUpdate(_sqlMapClient, _name, param);
	}

}
