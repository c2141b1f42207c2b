package com.calneno.common.framework.environment;

/**
 * 应用环境配置
 */
public final class AppEnvironment {

}
