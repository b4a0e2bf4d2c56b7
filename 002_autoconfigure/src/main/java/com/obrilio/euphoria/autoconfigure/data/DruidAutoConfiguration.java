package com.obrilio.euphoria.autoconfigure.data;

import com.obrilio.euphoria.data.druid.DruidConfiguration;

import javax.sql.DataSource;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;

/**
 * alibaba的DRUID数据库连接池的添加自动配置
 *
 */
@Configuration
@ConditionalOnClass({ DataSource.class, EmbeddedDatabaseType.class })
@Import(DruidConfiguration.class)
@AutoConfigureAfter(DataSourceAutoConfiguration.class)
public class DruidAutoConfiguration {

}
