package com.gizwits.gizdataaccess.listener;

import com.gizwits.gizdataaccess.GizDataAccessSource;
import com.gizwits.gizdataaccess.entity.GizDataAccessErrorCode;

import org.json.JSONArray;

/**
 * 数据操作结果的回调. The app overrides the callbacks of the calls it makes; each result comes on
 * the thread that made the call.
 */
public abstract class GizDataAccessSourceListener {

	/** 保存数据结果 */
	public void didSaveData(GizDataAccessSource source,
			GizDataAccessErrorCode result, String message) {
	}

	/** 加载数据结果: data is null on failure */
	public void didLoadData(GizDataAccessSource source, JSONArray data,
			GizDataAccessErrorCode result, String message) {
	}
}
