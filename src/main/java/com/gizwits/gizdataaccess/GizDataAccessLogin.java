package com.gizwits.gizdataaccess;

import com.gizwits.gizdataaccess.entity.GizDataAccessAccountType;
import com.gizwits.gizdataaccess.entity.GizDataAccessThirdAccountType;
import com.gizwits.gizdataaccess.listener.GizDataAccessLoginListener;

/**
 * Every method forwards to the NetWorkBase singleton with the context stored by
 * GizDataAccess.startWithAppId. Results come back through the listener, not as a return value.
 */
public class GizDataAccessLogin {
	
	private GizDataAccessLoginListener dataAccessLoginListener;
	
	/**
	 * 构造方法初始化，用账户监听器
	 * @param dataAccessLoginListener 账户操作结果的回调监听器
	 */
	public GizDataAccessLogin(GizDataAccessLoginListener dataAccessLoginListener) {
		super();
		// All requests made through this object report to this one listener.
		this.dataAccessLoginListener = dataAccessLoginListener;
	}
	
	/**
	 * 使用匿名用户登录
	 */
	public void loginAnonymous() {
		// Call GizDataAccess.startWithAppId first, because until then GizDataAccess.context is
		// still null.
		NetWorkBase.getInstance().loginAnonymous(GizDataAccess.context,
				dataAccessLoginListener);
	};

	/**
	 * 指定账号密码登录
	 * @param username 用户名
	 * @param password 密码
	 */
	public void login(String username, String password) {
		NetWorkBase.getInstance().login(GizDataAccess.context, username,
				password, dataAccessLoginListener);
	};
	
	/**
	 * 注册用户
	 * @param username 注册用户名
	 * @param password 用户密码
	 * @param code 短信验证码
	 * @param accountType 注册用户是手机用户还是邮箱用户
	 */
	public void registerUser(String username, String password, String code,
			GizDataAccessAccountType accountType) {
		// The code is the SMS verification code, which requestSendVerifyCode asks to have sent.
		NetWorkBase.getInstance().registerUser(GizDataAccess.context, username,
				password, code, accountType, dataAccessLoginListener);
	};

	/**
	 * 请求发送验证码
	 * @param phone 验证发送的手机号
	 */
	public void requestSendVerifyCode(String phone) {
		NetWorkBase.getInstance().requestSendVerifyCode(GizDataAccess.context,
				phone, dataAccessLoginListener);
	};
	
	/**
	 * 修改用户密码
	 * @param token 用户token,用户登录之后返回的token
	 * @param oldPassword 当前密码
	 * @param newPassword 新密码
	 */
	public void changeUserPassword(String token, String oldPassword,
			String newPassword) {
		// The token is the one returned by an earlier login.
		NetWorkBase.getInstance().changeUserPassword(GizDataAccess.context,
				token, oldPassword, newPassword, dataAccessLoginListener);
	};
	
	/**
	 * 重置密码
	 * @param username 手机号
	 * @param code 校验码
	 * @param newPassword 新密码
	 * @param accountType 手机用户
	 */
	public void resetPassword(String username, String code, String newPassword,
			GizDataAccessAccountType accountType) {
		NetWorkBase.getInstance().resetPassword(GizDataAccess.context,
				username, code, newPassword, accountType, dataAccessLoginListener);
	};
	
	/**
	 * 修改用户信息
	 * @param token 用户token,用户登录之后返回的token
	 * @param username 用户名
	 * @param code 验证码
	 * @param accountType 用户类型
	 */
	public void changeUserInfo(String token, String username, String code,
			GizDataAccessAccountType accountType) {
		NetWorkBase.getInstance().changeUserInfo(GizDataAccess.context, token,
				username, code, accountType, dataAccessLoginListener);
	};
	
	/**
	 * 使用第三方用户登录
	 * @param thirdAccountType 第三方类型
	 * @param uid 用户识别号
	 * @param token 登录认证token
	 */
	public void loginWithThirdAccountType(GizDataAccessThirdAccountType thirdAccountType, String uid, String token) {
		NetWorkBase.getInstance().loginWithThirdAccountType(GizDataAccess.context,thirdAccountType,uid,token,dataAccessLoginListener);
	};
	
	/**
	 * 匿名用户转换成手机用户
	 * @param token 匿名用户登录的token
	 * @param phone 要绑定的手机号
	 * @param code 验证码
	 * @param password 密码
	 */
	public void transAnonymousUserToPhoneUser(String token,String phone,String code,String password){
		// The token must come from an anonymous login.
		NetWorkBase.getInstance().transAnonymousUserToPhoneUser(GizDataAccess.context, token, phone, code, password, dataAccessLoginListener);
	};
	
	/**
	 * 匿名用户转换成普通用户
	 * @param token 匿名用户登录的token
	 * @param username 自定义用户名
	 * @param password 密码
	 */
	public void transAnonymousUserToNormalUser(String token,String username,String password){
		NetWorkBase.getInstance().transAnonymousUserToNormalUser(GizDataAccess.context, token, username, password, dataAccessLoginListener);
	};
	
}
