package com.obrilio.euphoria.test;

import org.springframework.boot.SpringBootConfiguration;

/**
 * <p>
 * 测试基类
 * </p>
 */
@SpringBootConfiguration
public class TestApplication {

}
