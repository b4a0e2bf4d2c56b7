/*
 * Binds the settings under the euphoria.data.beetlsql prefix that configure BeetlSQL: the DAO
 * package and suffix, the naming rule class, the SQL file root, and the debug and timing
 * interceptors. @Validated makes binding fail when basePackage is missing.
 */
package com.obrilio.euphoria.data.beetlsql;

import com.google.common.collect.Lists;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.validation.annotation.Validated;

@Validated
@ConfigurationProperties("euphoria.data.beetlsql")
@Data
public class BeetlSQLProperties {

    /**
     * dao接口所在包路径
     */
    @NotNull
    private String basePackage;

    /**
     * dao接口名称的后缀
     */
    private String daoSuffix = "Dao";

    /**
     * 数据库命名规则
     */
    private String nameConversion = "org.beetl.sql.core.UnderlinedNameConversion";

    /**
     * sql文件的根目录
     */
    private String sqlLoaderRoot = "/sql";

    /**
     * Debug模式
     */
    private boolean debugEnabled = false;

    /**
     * 需要Debug接口列表
     */
    private List<String> debugIncludes;

    /**
     * 耗时统计模式
     */
    private boolean timeStatEnabled = false;

    /**
     * 超过该毫秒则打印耗时信息
     */
    private long timeStatMax = 2000L;

    /**
     * Starts as an empty list rather than null, and is handed to the timing interceptor together
     * with timeStatMax.
     */
    private List<String> timeStatExcludes = Lists.newArrayList();

}
