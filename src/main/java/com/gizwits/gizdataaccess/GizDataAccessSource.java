package com.gizwits.gizdataaccess;

import com.gizwits.gizdataaccess.listener.GizDataAccessSourceListener;

import java.util.List;

/**
 * This class follows the same pattern as GizDataAccessLogin: each call forwards to NetWorkBase
 * with the static context, and results come back through the listener.
 */
public class GizDataAccessSource {

	private GizDataAccessSourceListener accessSourceListener;
	
	/**
	 * 构造方法初始化，用原始数据监听器
	 * @param accessSourceListener 数据操作结果的回调监听器
	 */
	public GizDataAccessSource(
			GizDataAccessSourceListener accessSourceListener) {
		super();
		this.accessSourceListener = accessSourceListener;
	}

	/**
	 * 保存数据接入数据
	 * @param token 用户登录的token，由登录操作获得
	 * @param productKey 设备类产品productkey
	 * @param deviceSN 设备序列号
	 * @param data 数据
	 */
	public void saveData(String token, String productKey, String deviceSN, List<String> data) {
		NetWorkBase.getInstance().saveData(GizDataAccess.context, token,
				productKey, deviceSN, data, accessSourceListener);
	};

	/**
	 * 加载数据接入原始数据
	 * @param token 用户登录的token，由登录操作获得
	 * @param productKey 设备类产品 productKey
	 * @param deviceSN 设备序列号
	 * @param startTime 起始时间
	 * @param endTime 结束时间
	 * @param limit 查询结果条数
	 * @param skip 查询结果开始位置
	 */
	public void loadData(String token, String productKey, String deviceSN, long startTime, long endTime, int limit, int skip){
		// The limit and skip values page through the results. For example, a limit of 20 with a
		// skip of 40 asks for the third page of twenty.
		NetWorkBase.getInstance().loadData(GizDataAccess.context, token, productKey, deviceSN, startTime, endTime, limit,skip,accessSourceListener);
	};
	
}
