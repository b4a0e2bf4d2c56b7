/*
 * CDI portable extension that observes every injection point whose type is a CommonDataSource
 * subtype and passes it to delegateTo with EuphoriaDefault.INSTANCE and Named.class; @Vetoed keeps
 * the container from treating this class as a bean.
 */
package com.obrilio.euphoria.datasource;

import com.obrilio.euphoria.common.EuphoriaExtension;
import com.obrilio.euphoria.support.EuphoriaDefault;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.Vetoed;
import javax.enterprise.inject.spi.ProcessInjectionPoint;
import javax.inject.Named;
import javax.sql.CommonDataSource;

/**
 * dataSource和xaDataSource扩展
 */
@Vetoed
public class DataSourceExtension extends EuphoriaExtension{

    <T, X extends CommonDataSource> void processInjectionPoint(@Observes ProcessInjectionPoint<T, X> pip) {
        delegateTo(pip, EuphoriaDefault.INSTANCE, Named.class);
    }
}
