package com.obrilio.euphoria.test;

/**
 * 常用项目配置的测试用例
 */
@TestPlainConfiguration
public class TestPlainApplication {

}
