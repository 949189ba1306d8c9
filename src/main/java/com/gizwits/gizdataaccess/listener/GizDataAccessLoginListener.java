package com.gizwits.gizdataaccess.listener;

import com.gizwits.gizdataaccess.entity.GizDataAccessErrorCode;

/**
 * 账户操作结果的回调. The app overrides the callbacks of the calls it makes; each result comes on
 * the thread that made the call.
 */
public abstract class GizDataAccessLoginListener {

	/** 登录结果: uid and token are set on success */
	public void didLogin(String uid, String token,
			GizDataAccessErrorCode result, String message) {
	}

	/** 注册结果: uid and token are set on success */
	public void didRegisterUser(String uid, String token,
			GizDataAccessErrorCode result, String message) {
	}

	/** 请求发送验证码结果 */
	public void didRequestSendVerifyCode(GizDataAccessErrorCode result,
			String message) {
	}

	/** 修改或重置密码结果 */
	public void didChangeUserPassword(GizDataAccessErrorCode result,
			String message) {
	}

	/** 修改用户信息结果 */
	public void didChangeUserInfo(GizDataAccessErrorCode result,
			String message) {
	}

	/** 匿名用户转换结果 */
	public void didTransAnonymousUser(GizDataAccessErrorCode result,
			String message) {
	}
}
