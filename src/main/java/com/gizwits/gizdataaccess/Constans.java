package com.gizwits.gizdataaccess;

/**
 * The SDK's shared settings. APPID and PHONE_ID are set by GizDataAccess.startWithAppId.
 */
public class Constans {

	/** SDK版本号 */
	public static final String VERSION = "1.0.0";

	/**
	 * 数据接入云端地址. Every request starts with it; an app points it at its cloud before the first
	 * call. By default it names the cloud server's replacement in stubs/ on this machine.
	 */
	public static String API_DOMIN_NAME = "http://127.0.0.1:8080";

	/** 应用id */
	public static String APPID;

	/** 手机唯一标识 */
	public static String PHONE_ID;
}
