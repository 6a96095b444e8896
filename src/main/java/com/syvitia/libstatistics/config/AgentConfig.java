/*
 * Static settings: preferences file name, manifest app-key meta-data name, debug logging switch.
 */
package com.syvitia.libstatistics.config;

public final class AgentConfig {
	/**
	 * 保存后台参数
	 */
	public static String prefsName = "IGG_Agent";

	/**
	 * 保存AppKey值的键名
	 */
	public static String appKeyName = "IGG_APPKEY";

	/**
	 * 是否打开调试模式
	 */
	public static boolean debugEnabled = true;

}
