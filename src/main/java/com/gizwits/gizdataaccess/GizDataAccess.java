package com.gizwits.gizdataaccess;

import android.content.Context;

public class GizDataAccess {

	private static GizDataAccess shareInstance = null;
	
	protected static Context context;

	private GizDataAccess() {
	}
	/**
	 * 数据接入云端初始化
	 * @param context 上下文对象
	 * @param AppId 接入云端的应用id，从数据接入云端申请的应用id
	 * @return GizDataAccess 返回当前对象
	 */
	public static GizDataAccess startWithAppId(Context context, String AppId) {
		// Only the first call initializes. Later calls return the same instance and ignore their
		// context and AppId.
		if (shareInstance != null) {
			return shareInstance;
		}
		shareInstance = new GizDataAccess();
		// The login and source classes read this static context on every request.
		GizDataAccess.context=context;
		Constans.APPID=AppId;
		Constans.PHONE_ID=PhoneIdUtils.getPhoneId(context);
		return shareInstance;
	}
	
	/**
	 * 获取当前SDK版本号
	 * @return String 版本号
	 */
	public static String getVersion(){
		return Constans.VERSION;
	}
}
