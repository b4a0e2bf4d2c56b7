package com.obrilio.euphoria.test;

import org.springframework.context.annotation.Configuration;

/**
 * <p>
 * 测试生效配置类
 * </p>
 */
@Configuration
public class TestConfiguration {

}
