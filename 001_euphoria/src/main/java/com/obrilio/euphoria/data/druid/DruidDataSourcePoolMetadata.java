/*
 * Exposes a Druid connection pool through Spring Boot's pool-metadata abstraction by reading each
 * figure straight from the live pool, so every value reflects the pool at the moment of the call.
 */
package com.obrilio.euphoria.data.druid;

import com.alibaba.druid.pool.DruidDataSource;

import org.springframework.boot.autoconfigure.jdbc.metadata.AbstractDataSourcePoolMetadata;

public class DruidDataSourcePoolMetadata extends AbstractDataSourcePoolMetadata<DruidDataSource> {

	/**
	 * Create a new instance with the underlying data source to use.
	 */
	protected DruidDataSourcePoolMetadata(DruidDataSource dataSource) {
		super(dataSource);
	}
	@Override
	public Integer getActive() {
		return getDataSource().getActiveCount();
	}

	@Override
	public Integer getMax() {
		return getDataSource().getMaxActive();
	}

	@Override
	public Integer getMin() {
		// Reports the pool's minimum idle setting as the pool minimum.
		return getDataSource().getMinIdle();
	}

	@Override
	public String getValidationQuery() {
		return getDataSource().getValidationQuery();
	}
}
