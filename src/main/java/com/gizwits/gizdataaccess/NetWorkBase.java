/*
 * Sends account and data requests to the cloud REST API through one shared asynchronous HTTP
 * client, and turns each reply into a listener callback that carries an error code and a message.
 * Entry points such as registerUser, changeUserInfo and resetPassword first check their inputs
 * with RegexUtils. A rejected value is reported straight to the listener and no request is made;
 * otherwise they hand off to a per-type method that builds a JSON body and posts or puts it. Those
 * methods map a success to code 0, and a JSON error body to its error_code and error_message. The
 * singleton client holds the content type, application id and a 60 second timeout. Methods that
 * need a user token add it as a client-wide header before sending, so it stays on later requests
 * from this instance. Callbacks arrive asynchronously, after the calling method has returned.
 */
package com.gizwits.gizdataaccess;

import android.content.Context;

import com.gizwits.gizdataaccess.entity.GizDataAccessAccountType;
import com.gizwits.gizdataaccess.entity.GizDataAccessErrorCode;
import com.gizwits.gizdataaccess.entity.GizDataAccessThirdAccountType;
import com.gizwits.gizdataaccess.listener.GizDataAccessLoginListener;
import com.gizwits.gizdataaccess.listener.GizDataAccessSourceListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NetWorkBase {

	/**
	 * Created lazily by getInstance, so every caller shares one client and one set of default
	 * headers.
	 */
	private static NetWorkBase instance = null;
	/**
	 * Used by every request in this class. Headers added to it, such as X-Gizwits-User-token,
	 * belong to the client rather than to one call, so they also go out on every later request.
	 */
	private AsyncHttpClient asyncHttpClient = null;

	/**
	 * Messages passed as the second callback argument when a local check or JSON building fails.
	 * When the server answers with a JSON error, its own error_message is passed instead.
	 */
	private static final String ERROR_SERVER = "Error: server error";
	private static final String ERROR_INVALID_PHONEID = "Error: invalid phoneId";
	private static final String ERROR_INVALID_USERNAME = "Error: invalid username";
	private static final String ERROR_INVALID_PASSWORD = "Error: invalid password";
	private static final String ERROR_INVALID_VERIFYCODE = "Error: invalid verify code";
	private static final String ERROR_INVALID_PHONENUMBER = "Error: invalid phone number";
	private static final String ERROR_INVALID_EMAIL = "Error: invalid email";
	private static final String ERROR_INVALID_THIRDACCOUNTTYPE = "Error: invalid third account type";
	private static final String ERROR_INVALID_UID = "Error: invalid uid";
	private static final String ERROR_INVALID_TOKEN = "Error: invalid token";
	private static final String ERROR_INVALID_ACCOUNTTYPE = "Error: invalid account type";
	private static final String ERROR_INVALID_JSON = "Error: invalid json";

	/**
	 * Synchronized so that two threads calling at the same moment before the first creation still
	 * get the same instance and share one client.
	 */
	public synchronized static NetWorkBase getInstance() {
		if (instance == null) {
			instance = new NetWorkBase();
		}
		return instance;
	}

	/**
	 * Hands a failure whose body is not JSON, such as an error page, on as one without a body, so
	 * that it is reported as 9999 with "unknow error".
	 */
	private static class JsonHandler extends JsonHttpResponseHandler {
		/**
		 * Library overload used when a failure body cannot be parsed as JSON; responseString holds
		 * the raw text.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			// The cast selects the JSONObject overload, which each anonymous subclass below
			// overrides. Without this call, a non-JSON failure would never reach their listener
			// calls and the caller would get no callback.
			onFailure(statusCode, headers, throwable, (JSONObject) null);
		}
	}

	/**
	 * Private, so getInstance is the only way to obtain the client and its headers are set exactly
	 * once.
	 */
	private NetWorkBase() {
		asyncHttpClient = new AsyncHttpClient();
		// Set as a client default because the post and put calls below pass null as their content
		// type argument.
		asyncHttpClient.addHeader("Content-Type", "application/json");
		asyncHttpClient.addHeader("X-Gizwits-Application-Id", Constans.APPID);
		// 60 * 1000 milliseconds: a request that stalls longer than 60 seconds goes down the
		// failure path with no JSON body and is reported as 9999.
		asyncHttpClient.setTimeout(60 * 1000);
	}

	/**
	 * 注册用户 *
	 */
	public void registerUser(Context mContext, String username,
			String password, String verifyCode,
			GizDataAccessAccountType accountType,
			GizDataAccessLoginListener listener) {

		// A null accountType throws NullPointerException here, because Java's switch on an enum
		// dereferences it; the listener is not called.
		switch (accountType) {
		/** 手机号注册 **/
		case kGizDataAccessAccountTypePhone:
			// Checks run in order phone, code, password, and only the first failure is reported.
			// For example, a malformed number sent with an empty code gives 8003 with the
			// phone-number message, not 9010.
			if (!RegexUtils.checkCellphone(username)) {
				listener.didRegisterUser(null, null,
						GizDataAccessErrorCode.valueOf(8003),
						ERROR_INVALID_PHONENUMBER);
				return;
			}
			if (RegexUtils.isEmpty(verifyCode)) {
				listener.didRegisterUser(null, null,
						GizDataAccessErrorCode.valueOf(9010),
						ERROR_INVALID_VERIFYCODE);
				return;
			}
			// An empty password and one that fails checkPassword both give 8003 with the same
			// password message.
			if (RegexUtils.isEmpty(password)
					|| !RegexUtils.checkPassword(password)) {
				listener.didRegisterUser(null, null,
						GizDataAccessErrorCode.valueOf(8003),
						ERROR_INVALID_PASSWORD);
				return;
			}
			registerUserByPhoneAndCode(mContext, username, password,
					verifyCode, listener);

			break;
		/** 邮箱注册 **/
		case kGizDataAccessAccountTypeEmail:
			if (!RegexUtils.checkEmail(username)) {
				listener.didRegisterUser(null, null,
						GizDataAccessErrorCode.valueOf(8003), ERROR_INVALID_EMAIL);
				return;
			}
			if (RegexUtils.isEmpty(password)
					|| !RegexUtils.checkPassword(password)) {
				listener.didRegisterUser(null, null,
						GizDataAccessErrorCode.valueOf(8003),
						ERROR_INVALID_PASSWORD);
				return;
			}
			registerUserByEmail(mContext, username, password, listener);

			break;
		/** 普通用户名注册 **/
		default:
			// Any type other than phone or email lands here. Only the password is checked; the
			// username goes to the server unchecked.
			if (RegexUtils.isEmpty(password)
					|| !RegexUtils.checkPassword(password)) {
				listener.didRegisterUser(null, null,
						GizDataAccessErrorCode.valueOf(8003),
						ERROR_INVALID_PASSWORD);
				return;
			}
			registerUserByNormal(mContext, username, password, listener);
			break;
		}
	}

	/**
	 * Public and performs no checks itself, so callers that skip registerUser send the values as
	 * given. Posts {"username","password"} to /app/users.
	 */
	public void registerUserByNormal(Context mContext, String username,
			String password, final GizDataAccessLoginListener listener) {
		JSONObject postData = new JSONObject();
		try {
			postData.put("username", username);
			postData.put("password", password);

			// UTF-8 is a charset every JVM must support, so the empty UnsupportedEncodingException
			// catch at the end is not reached in practice.
			StringEntity entity = new StringEntity(postData.toString(), "UTF-8");
			System.out.println("entity="+entity.toString());
			// The same /app/users path also serves phone and email registration, anonymous login
			// and third-party login; only the body fields differ.
			String url = Constans.API_DOMIN_NAME + "/app/users";
			asyncHttpClient.post(mContext, url, entity, null,
					new JsonHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// The handler delivers null when the body parses to no object; in that
							// case no callback is made.
							if (response != null) {
								try {
									// getString throws when uid or token is missing. The catch
									// below then swallows it, so the listener hears nothing for
									// such a reply.
									listener.didRegisterUser(response
											.getString("uid"), response
											.getString("token"),
											GizDataAccessErrorCode.valueOf(0),
											"success");
								} catch (JSONException e) {

								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							// errorResponse is null when the failure carries no JSON body, for
							// example a connection timeout or an error page. That case is reported
							// as 9999.
							if (errorResponse != null) {

								System.out.println("onFailure="
										+ errorResponse.toString());

								try {
									// error_code is converted through
									// GizDataAccessErrorCode.valueOf. If either field is absent,
									// the JSONException is caught and no callback follows.
									listener.didRegisterUser(
											"",
											"",
											GizDataAccessErrorCode
													.valueOf(errorResponse
															.getInt("error_code")),
											errorResponse
													.getString("error_message"));
								} catch (JSONException e) {

								}
							} else {
								listener.didRegisterUser("", "",
										GizDataAccessErrorCode.valueOf(9999),
										"unknow error");
							}
						}
					});
		} catch (JSONException e1) {
			// Reached only when building the body throws, before any request is sent; empty uid
			// and token are passed as on a server failure.
			listener.didRegisterUser("", "",
					GizDataAccessErrorCode.valueOf(8003), ERROR_INVALID_JSON);
		} catch (UnsupportedEncodingException e) {

		}
	}

	/**
	 * Phone registration: posts phone, password and the verification code to /app/users. Its
	 * callbacks match registerUserByNormal.
	 */
	public void registerUserByPhoneAndCode(Context mContext, String phone,
			String password, String code,
			final GizDataAccessLoginListener listener) {
		JSONObject postData = new JSONObject();
		try {
			postData.put("phone", phone);
			postData.put("password", password);
			// The code field travels with the phone and password in one request; there is no
			// separate verification call here.
			postData.put("code", code);

			StringEntity entity = new StringEntity(postData.toString(), "UTF-8");
			System.out.println("entity="+entity.toString());
			String url = Constans.API_DOMIN_NAME + "/app/users";
			asyncHttpClient.post(mContext, url, entity, null,
					new JsonHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response != null) {
								try {
									listener.didRegisterUser(response
											.getString("uid"), response
											.getString("token"),
											GizDataAccessErrorCode.valueOf(0),
											"success");
								} catch (JSONException e) {

								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							if (errorResponse != null) {

								System.out.println("onFailure="
										+ errorResponse.toString());

								try {
									listener.didRegisterUser(
											"",
											"",
											GizDataAccessErrorCode
													.valueOf(errorResponse
															.getInt("error_code")),
											errorResponse
													.getString("error_message"));
								} catch (JSONException e) {

								}
							} else {
								listener.didRegisterUser("", "",
										GizDataAccessErrorCode.valueOf(9999),
										"unknow error");
							}
						}
					});
		} catch (JSONException e1) {
			listener.didRegisterUser("", "",
					GizDataAccessErrorCode.valueOf(8003), ERROR_INVALID_JSON);
		} catch (UnsupportedEncodingException e) {

		}
	}

	/**
	 * Email registration: posts email and password, with no verification code, to /app/users. Its
	 * callbacks match registerUserByNormal.
	 */
	public void registerUserByEmail(Context mContext, String email,
			String password, final GizDataAccessLoginListener listener) {
		JSONObject postData = new JSONObject();
		try {
			postData.put("email", email);
			postData.put("password", password);

			StringEntity entity = new StringEntity(postData.toString(), "UTF-8");
			System.out.println("entity="+entity.toString());
			String url = Constans.API_DOMIN_NAME + "/app/users";
			asyncHttpClient.post(mContext, url, entity, null,
					new JsonHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response != null) {
								try {
									listener.didRegisterUser(response
											.getString("uid"), response
											.getString("token"),
											GizDataAccessErrorCode.valueOf(0),
											"success");
								} catch (JSONException e) {

								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							if (errorResponse != null) {

								System.out.println("onFailure="
										+ errorResponse.toString());

								try {
									listener.didRegisterUser(
											"",
											"",
											GizDataAccessErrorCode
													.valueOf(errorResponse
															.getInt("error_code")),
											errorResponse
													.getString("error_message"));
								} catch (JSONException e) {

								}
							} else {
								listener.didRegisterUser("", "",
										GizDataAccessErrorCode.valueOf(9999),
										"unknow error");
							}
						}
					});
		} catch (JSONException e1) {
			listener.didRegisterUser("", "",
					GizDataAccessErrorCode.valueOf(8003), ERROR_INVALID_JSON);
		} catch (UnsupportedEncodingException e) {

		}
	}

	/**
	 * 向Cloud后台请求发送验证码 *
	 */
	public void requestSendVerifyCode(Context mContext, String phoneNum,
			final GizDataAccessLoginListener listener) {
		JSONObject postData = new JSONObject();
		try {
			postData.put("phone", phoneNum);
			System.out.println("postData="
					+ postData);

			StringEntity entity = new StringEntity(postData.toString(), "UTF-8");
			// 直接提交数据到服务器
			asyncHttpClient.post(mContext, Constans.API_DOMIN_NAME
					+ "/app/codes", entity, null,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// The success body is ignored; any successful status, whether the body
							// is an object, an array or plain text, reports code 0.
							listener.didRequestSendVerifyCode(
									GizDataAccessErrorCode.valueOf(0),
									"success");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray response) {
							super.onSuccess(statusCode, headers, response);
							listener.didRequestSendVerifyCode(
									GizDataAccessErrorCode.valueOf(0),
									"success");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							super.onSuccess(statusCode, headers, responseString);
							listener.didRequestSendVerifyCode(
									GizDataAccessErrorCode.valueOf(0),
									"success");
						}

						// JsonHttpResponseHandler comes here when a failure body is not JSON. A 201
						// is reported from this path as success, any other status as 9999.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							if (statusCode == 201) {
								listener.didRequestSendVerifyCode(
										GizDataAccessErrorCode.valueOf(0),
										"success");
							} else {
								listener.didRequestSendVerifyCode(
										GizDataAccessErrorCode.valueOf(9999),
										"unknow error");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							// A 201 reaching this JSON failure path is still reported as success.
							// Other statuses take error_code and error_message from the body, or
							// 9999 when there is no body.
							if (statusCode != 201) {
								if (errorResponse != null) {
									try {
										listener.didRequestSendVerifyCode(
												GizDataAccessErrorCode
														.valueOf(errorResponse
																.getInt("error_code")),
												errorResponse
														.getString("error_message"));
									} catch (JSONException e) {

									}
								} else {
									listener.didRequestSendVerifyCode(
											GizDataAccessErrorCode.valueOf(9999),
											"unknow error");
								}
							} else {
								listener.didRequestSendVerifyCode(
										GizDataAccessErrorCode.valueOf(0),
										"success");
							}
						}
					});
		} catch (JSONException e1) {
			// Reports 8003 only when the body cannot be built; no request is sent in that case.
			listener.didRequestSendVerifyCode(
					GizDataAccessErrorCode.valueOf(8003), ERROR_INVALID_JSON);
		} catch (UnsupportedEncodingException e) {

		}
	}

	/**
	 * 匿名登录 *
	 */
	public void loginAnonymous(Context mContext,
			final GizDataAccessLoginListener listener) {
		JSONObject postData = new JSONObject();
		try {
			postData.put("phone_id", Constans.PHONE_ID);
			System.out.println("postData="+postData);

			StringEntity entity = new StringEntity(postData.toString(), "UTF-8");
			System.out.println("entity="+entity.toString());
			String url = Constans.API_DOMIN_NAME + "/app/users";
			System.out.println("uri="+url);
			asyncHttpClient.post(mContext, url, entity, null,
					new JsonHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// No callback is made when the body is empty or lacks uid or token, as
							// with registration.
							if (response != null) {
								try {
									listener.didLogin(
											response.getString("uid"),
											response.getString("token"),
											GizDataAccessErrorCode.valueOf(0),
											"success");
								} catch (JSONException e) {

								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							if (errorResponse != null) {
								System.out.println("onFailure="
										+ errorResponse.toString());

								try {
									listener.didLogin(
											"",
											"",
											GizDataAccessErrorCode
													.valueOf(errorResponse
															.getInt("error_code")),
											errorResponse
													.getString("error_message"));
								} catch (JSONException e) {

								}
							} else {
								listener.didLogin("", "",
										GizDataAccessErrorCode.valueOf(9999),
										"unknow error");
							}
						}
					});
		} catch (JSONException e1) {
			listener.didLogin("", "", GizDataAccessErrorCode.valueOf(8003),
					ERROR_INVALID_JSON);
		} catch (UnsupportedEncodingException e) {

		}
	}

	/**
	 * 修改密码 *
	 */
	public void changeUserPassword(final Context mContext, String token,
			String oldPassword, String newPassword,
			final GizDataAccessLoginListener listener) {
		// Both passwords must be non-empty, but only the new one is checked for format. Password
		// checks come before the token check, so an empty token together with an empty new
		// password reports 8003, not 9004.
		if (RegexUtils.isEmpty(newPassword) || RegexUtils.isEmpty(oldPassword)
				|| !RegexUtils.checkPassword(newPassword)) {
			listener.didChangeUserPassword(
					GizDataAccessErrorCode.valueOf(8003), ERROR_INVALID_PASSWORD);
			return;
		}
		if (RegexUtils.isEmpty(token)) {
			listener.didChangeUserPassword(GizDataAccessErrorCode.valueOf(9004),
					ERROR_INVALID_TOKEN);
			return;
		}
		// Added before the body is built, so the header stays on the shared client even if
		// building fails and nothing is sent.
		asyncHttpClient.addHeader("X-Gizwits-User-token", token);

		JSONObject postData = new JSONObject();
		try {
			postData.put("old_pwd", oldPassword);
			postData.put("new_pwd", newPassword);

			StringEntity entity = new StringEntity(postData.toString(), "UTF-8");
			System.out.println("entity="+entity.toString());
			String url = Constans.API_DOMIN_NAME + "/app/users";
			System.out.println("uri="+url);
			// PUT to /app/users, the same path and verb that changeUserToPhone, changeUserToEmail
			// and both anonymous-user conversions use; the body fields select the change.
			asyncHttpClient.put(mContext, url, entity, null,
					new JsonHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// Success is reported only when the body parses to an object; its
							// contents are not read.
							if (response != null) {
								listener.didChangeUserPassword(
										GizDataAccessErrorCode.valueOf(0),
										"success");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							if (errorResponse != null) {
								System.out.println("onFailure="
										+ errorResponse.toString());

								try {
									listener.didChangeUserPassword(
											GizDataAccessErrorCode
													.valueOf(errorResponse
															.getInt("error_code")),
											errorResponse
													.getString("error_message"));
								} catch (JSONException e) {

								}
							} else {
								listener.didChangeUserPassword(
										GizDataAccessErrorCode.valueOf(9999),
										"unknow error");
							}
						}
					});
		} catch (JSONException e1) {
			// Reached only when building the body fails, after the token header has already been
			// added.
			listener.didChangeUserPassword(
					GizDataAccessErrorCode.valueOf(8003), ERROR_INVALID_JSON);
		} catch (UnsupportedEncodingException e) {

		}
	}

	/**
	 * 更改用户信息 *
	 */
	public void changeUserInfo(Context mContext, String token, String username,
			String verifyCode, GizDataAccessAccountType accountType,
			GizDataAccessLoginListener listener) {
		// A null accountType throws NullPointerException here. Any type other than phone or email
		// is rejected below with 8003 and the account-type message.
		switch (accountType) {
		/** 更换手机号 **/
		case kGizDataAccessAccountTypePhone:
			if (!RegexUtils.checkCellphone(username)) {
				listener.didChangeUserInfo(
						GizDataAccessErrorCode.valueOf(8003),
						ERROR_INVALID_PHONENUMBER);
				return;
			}
			if (RegexUtils.isEmpty(verifyCode)) {
				listener.didChangeUserInfo(
						GizDataAccessErrorCode.valueOf(9010),
						ERROR_INVALID_VERIFYCODE);
				return;
			}
			// The token is checked last, so a bad number or an empty code is reported before a
			// missing token.
			if (RegexUtils.isEmpty(token)) {
				listener.didChangeUserInfo(
						GizDataAccessErrorCode.valueOf(9004), ERROR_INVALID_TOKEN);
				return;
			}
			// On success the reply goes through didChangeUserInfo, the same callback the email
			// branch uses.
			changeUserToPhone(mContext, token, username, verifyCode, listener);
			break;
		/** 更换邮箱 **/
		case kGizDataAccessAccountTypeEmail:
			if (!RegexUtils.checkEmail(username)) {
				listener.didChangeUserInfo(
						GizDataAccessErrorCode.valueOf(8003), ERROR_INVALID_EMAIL);
				return;
			}
			if (RegexUtils.isEmpty(token)) {
				listener.didChangeUserInfo(
						GizDataAccessErrorCode.valueOf(9004), ERROR_INVALID_TOKEN);
				return;
			}
			// Email changes send no verification code; only the address format and the token are
			// checked.
			changeUserToEmail(mContext, token, username, listener);
			break;
		/** 错误类型 **/
		default:
			listener.didChangeUserInfo(GizDataAccessErrorCode.valueOf(8003),
					ERROR_INVALID_ACCOUNTTYPE);
			break;
		}
	}

	/**
	 * Public and unchecked: it sends the phone and code as given, and sets the token header even
	 * when the token is empty.
	 */
	public void changeUserToPhone(final Context mContext, String token,
			final String phone, String code,
			final GizDataAccessLoginListener listener) {
		asyncHttpClient.addHeader("X-Gizwits-User-token", token);

		JSONObject postData = new JSONObject();
		try {
			postData.put("phone", phone);
			postData.put("code", code);
			System.out.println("postData="+postData);

			StringEntity entity = new StringEntity(postData.toString(), "UTF-8");
			System.out.println("entity="+entity.toString());
			String url = Constans.API_DOMIN_NAME + "/app/users";
			System.out.println("uri="+url);
			asyncHttpClient.put(mContext, url, entity, null,
					new JsonHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response != null) {
								// Like the other PUT handlers, success requires an object body,
								// whose contents are not read.
								listener.didChangeUserInfo(
										GizDataAccessErrorCode.valueOf(0),
										"success");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							if (errorResponse != null) {

								System.out.println("onFailure="
										+ errorResponse.toString());

								try {
									listener.didChangeUserInfo(
											GizDataAccessErrorCode
													.valueOf(errorResponse
															.getInt("error_code")),
											errorResponse
													.getString("error_message"));
								} catch (JSONException e) {

								}
							} else {
								listener.didChangeUserInfo(
										GizDataAccessErrorCode.valueOf(9999),
										"unknow error");
							}
						}
					});
		} catch (JSONException e1) {
			listener.didChangeUserInfo(GizDataAccessErrorCode.valueOf(8003),
					ERROR_INVALID_JSON);
		} catch (UnsupportedEncodingException e) {

		}
	}

	/** 把匿名用户改成普通用户 **/
	public void transAnonymousUserToNormalUser(final Context mContext,
			String token, String username, String password,
			final GizDataAccessLoginListener listener) {
		// Checks in order: token, empty username, username that looks like a phone number,
		// password format. Each check reports on its own and stops.
		if (RegexUtils.isEmpty(token)) {
			listener.didTransAnonymousUser(
					GizDataAccessErrorCode.valueOf(9004), ERROR_INVALID_TOKEN);
			return;
		}
		if (RegexUtils.isEmpty(username)) {
			listener.didTransAnonymousUser(
					GizDataAccessErrorCode.valueOf(9019), ERROR_INVALID_USERNAME);
			return;
		}
		// A username that passes checkCellphone is rejected with 9019, so a phone number cannot
		// become a plain username; transAnonymousUserToPhoneUser handles phone numbers.
		if (RegexUtils.checkCellphone(username)) {
			listener.didTransAnonymousUser(
					GizDataAccessErrorCode.valueOf(9019), ERROR_INVALID_USERNAME);
			return;
		}
		if (!RegexUtils.checkPassword(password)) {
			listener.didTransAnonymousUser(
					GizDataAccessErrorCode.valueOf(8003), ERROR_INVALID_PASSWORD);
			return;
		}
		// Set only after every check passes, unlike changeUserToPhone and changeUserToEmail, which
		// set it with no checks.
		asyncHttpClient.addHeader("X-Gizwits-User-token", token);

		JSONObject postData = new JSONObject();
		try {
			postData.put("username", username);
			postData.put("password", password);

			StringEntity entity = new StringEntity(postData.toString(), "UTF-8");
			System.out.println("entity="+entity.toString());
			String url = Constans.API_DOMIN_NAME + "/app/users";
			System.out.println("uri="+url);
			// Puts username and password to /app/users under the anonymous user's token; the
			// outcome goes through didTransAnonymousUser.
			asyncHttpClient.put(mContext, url, entity, null,
					new JsonHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response != null) {
								listener.didTransAnonymousUser(
										GizDataAccessErrorCode.valueOf(0),
										"success");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							if (errorResponse != null) {
								System.out.println("onFailure="
										+ errorResponse.toString());

								try {
									listener.didTransAnonymousUser(
											GizDataAccessErrorCode
													.valueOf(errorResponse
															.getInt("error_code")),
											errorResponse
													.getString("error_message"));
								} catch (JSONException e) {

								}
							} else {
								listener.didTransAnonymousUser(
										GizDataAccessErrorCode.valueOf(9999),
										"unknow error");
							}
						}
					});
		} catch (JSONException e1) {
			listener.didTransAnonymousUser(
					GizDataAccessErrorCode.valueOf(8003), ERROR_INVALID_JSON);
		} catch (UnsupportedEncodingException e) {

		}
	}

	/** 把匿名用户改成手机用户 **/
	public void transAnonymousUserToPhoneUser(Context mContext, String token,
			String phone, String code, String newPassword,
			final GizDataAccessLoginListener listener) {
		if (RegexUtils.isEmpty(token)) {
			listener.didTransAnonymousUser(
					GizDataAccessErrorCode.valueOf(9004), ERROR_INVALID_TOKEN);
			return;
		}

		// Checks in order: token, code, empty phone, phone format, new password. An empty code
		// reports 8003 here, while registerUser reports an empty code as 9010.
		if (RegexUtils.isEmpty(code)) {
			listener.didTransAnonymousUser(
					GizDataAccessErrorCode.valueOf(8003), ERROR_INVALID_VERIFYCODE);
			return;
		}
		if (RegexUtils.isEmpty(phone)) {
			listener.didTransAnonymousUser(
					GizDataAccessErrorCode.valueOf(9018), ERROR_INVALID_PHONENUMBER);
			return;
		}
		// The empty check above and this format check give the same 9018 code and message, so
		// callers cannot tell the two cases apart.
		if (!RegexUtils.checkCellphone(phone)) {
			listener.didTransAnonymousUser(
					GizDataAccessErrorCode.valueOf(9018), ERROR_INVALID_PHONENUMBER);
			return;
		}
		if (!RegexUtils.checkPassword(newPassword)) {
			listener.didTransAnonymousUser(
					GizDataAccessErrorCode.valueOf(8003), ERROR_INVALID_PASSWORD);
			return;
		}

		asyncHttpClient.addHeader("X-Gizwits-User-token", token);

		JSONObject postData = new JSONObject();
		try {
			postData.put("phone", phone);
			// The new password is sent under the key "password", while changeUserPassword and
			// resetPasswordByPhoneAndCode use "new_pwd".
			postData.put("password", newPassword);
			postData.put("code", code);

			StringEntity entity = new StringEntity(postData.toString(), "UTF-8");
			System.out.println("entity="+entity.toString());
			String url = Constans.API_DOMIN_NAME + "/app/users";
			System.out.println("uri="+url);
			asyncHttpClient.put(mContext, url, entity, null,
					new JsonHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response != null) {
								listener.didTransAnonymousUser(
										GizDataAccessErrorCode.valueOf(0),
										"success");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							if (errorResponse != null) {
								System.out.println("onFailure="
										+ errorResponse.toString());

								try {
									listener.didTransAnonymousUser(
											GizDataAccessErrorCode
													.valueOf(errorResponse
															.getInt("error_code")),
											errorResponse
													.getString("error_message"));
								} catch (JSONException e) {

								}
							} else {
								listener.didTransAnonymousUser(
										GizDataAccessErrorCode.valueOf(9999),
										"unknow error");
							}
						}
					});
		} catch (JSONException e1) {
			listener.didTransAnonymousUser(
					GizDataAccessErrorCode.valueOf(8003), ERROR_INVALID_JSON);
		} catch (UnsupportedEncodingException e) {

		}
	}

	/**
	 * Public and unchecked: the token header is added and the address is sent under "email" even
	 * when either value is empty. changeUserInfo performs the checks.
	 */
	public void changeUserToEmail(Context mContext, String token,
			String username, final GizDataAccessLoginListener listener) {
		asyncHttpClient.addHeader("X-Gizwits-User-token", token);

		JSONObject postData = new JSONObject();
		try {
			postData.put("email", username);
			System.out.println("postData="+postData);

			StringEntity entity = new StringEntity(postData.toString(), "UTF-8");
			System.out.println("entity="+entity.toString());
			String url = Constans.API_DOMIN_NAME + "/app/users";
			System.out.println("uri="+url);
			asyncHttpClient.put(mContext, url, entity, null,
					new JsonHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response != null) {
								// Reports through didChangeUserInfo, the same callback as the
								// phone change, so a listener sees no difference between the two.
								listener.didChangeUserInfo(
										GizDataAccessErrorCode.valueOf(0),
										"success");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							if (errorResponse != null) {
								System.out.println("onFailure="
										+ errorResponse.toString());

								try {
									listener.didChangeUserInfo(
											GizDataAccessErrorCode
													.valueOf(errorResponse
															.getInt("error_code")),
											errorResponse
													.getString("error_message"));
								} catch (JSONException e) {

								}
							} else {
								listener.didChangeUserInfo(
										GizDataAccessErrorCode.valueOf(9999),
										"unknow error");
							}
						}
					});
		} catch (JSONException e1) {
			listener.didChangeUserInfo(GizDataAccessErrorCode.valueOf(8003),
					ERROR_INVALID_JSON);
		} catch (UnsupportedEncodingException e) {

		}
	}

	/** 登录 **/
	public void login(Context mContext, String userName,
			String password, final GizDataAccessLoginListener listener) {
		JSONObject postData = new JSONObject();
		try {
			postData.put("username", userName);
			postData.put("password", password);

			StringEntity entity = new StringEntity(postData.toString(), "UTF-8");
			System.out.println("entity="+entity.toString());
			String url = Constans.API_DOMIN_NAME + "/app/login";
			System.out.println("uri="+url);
			asyncHttpClient.post(mContext, url, entity, null,
					new JsonHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// uid and token from the reply are passed to didLogin. A reply missing
							// either gives no callback.
							if (response != null) {
								try {
									listener.didLogin(
											response.getString("uid"),
											response.getString("token"),
											GizDataAccessErrorCode.valueOf(0),
											"success");
								} catch (JSONException e) {

								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							if (errorResponse != null) {

								System.out.println("onFailure="
										+ errorResponse.toString());

								try {
									listener.didLogin(
											"",
											"",
											GizDataAccessErrorCode
													.valueOf(errorResponse
															.getInt("error_code")),
											errorResponse
													.getString("error_message"));
								} catch (JSONException e) {

								}
							} else {
								listener.didLogin("", "",
										GizDataAccessErrorCode.valueOf(9999),
										"unknow error");
							}
						}
					});

		} catch (JSONException e1) {
			listener.didLogin("", "", GizDataAccessErrorCode.valueOf(8003),
					ERROR_INVALID_JSON);
		} catch (UnsupportedEncodingException e) {

		}
	}

	/** 第三方登录 **/
	public void loginWithThirdAccountType(Context mContext,
			GizDataAccessThirdAccountType thirdAccountType, String uid,
			String token, final GizDataAccessLoginListener listener) {
		JSONObject postData = new JSONObject();
		try {
			JSONObject authData = new JSONObject();
			// Picks the auth source: QQ gives "qq", BAIDU gives "baidu", and every other non-null
			// value gives "sina". A null thirdAccountType throws NullPointerException before any
			// check.
			switch (thirdAccountType) {
			case kGizDataAccessThirdAccountTypeQQ:
				authData.put("src", "qq");
				break;
			case kGizDataAccessThirdAccountTypeBAIDU:
				authData.put("src", "baidu");
				break;
			default:
				authData.put("src", "sina");
				break;
			}
			// These checks run inside the try after the switch, but still before any request. Both
			// report 8003, differing only in their message.
			if (RegexUtils.isEmpty(uid)) {
				listener.didLogin("", "", GizDataAccessErrorCode.valueOf(8003),
						ERROR_INVALID_UID);
				return;
			}
			if (RegexUtils.isEmpty(token)) {
				listener.didLogin("", "", GizDataAccessErrorCode.valueOf(8003),
						ERROR_INVALID_TOKEN);
				return;
			}
			authData.put("uid", uid);
			authData.put("token", token);

			// Final body shape: {"authData":{"src":"qq","uid":...,"token":...}}, posted to
			// /app/users.
			postData.put("authData", authData);

			StringEntity entity = new StringEntity(postData.toString(), "UTF-8");

			String url = Constans.API_DOMIN_NAME + "/app/users";
			System.out.println("uri="+url);
			asyncHttpClient.post(mContext, url, entity, null,
					new JsonHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response != null) {
								try {
									listener.didLogin(
											response.getString("uid"),
											response.getString("token"),
											GizDataAccessErrorCode.valueOf(0),
											"success");
								} catch (JSONException e) {

								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							if (errorResponse != null) {

								System.out.println("onFailure="
										+ errorResponse.toString());

								try {
									listener.didLogin(
											"",
											"",
											GizDataAccessErrorCode
													.valueOf(errorResponse
															.getInt("error_code")),
											errorResponse
													.getString("error_message"));
								} catch (JSONException e) {

								}
							} else {
								listener.didLogin("", "",
										GizDataAccessErrorCode.valueOf(9999),
										"unknow error");
							}
						}
					});
		} catch (JSONException e1) {
			listener.didLogin("", "", GizDataAccessErrorCode.valueOf(8003),
					ERROR_INVALID_JSON);
		} catch (UnsupportedEncodingException e) {

		}
	}

	/** 重置密码 **/
	public void resetPassword(Context mContext, String username,
			String verifyCode, String newPassword,
			GizDataAccessAccountType accountType,
			GizDataAccessLoginListener listener) {
		// A null accountType throws NullPointerException. All outcomes, including local
		// rejections, are reported through didChangeUserPassword.
		switch (accountType) {
		/** 验证手机号 **/
		case kGizDataAccessAccountTypePhone:
			System.out.println("resetPassword:phone");
			if (!RegexUtils.checkCellphone(username)) {
				listener.didChangeUserPassword(
						GizDataAccessErrorCode.valueOf(8003),
						ERROR_INVALID_PHONENUMBER);
				return;
			}
			if (RegexUtils.isEmpty(verifyCode)) {
				listener.didChangeUserPassword(
						GizDataAccessErrorCode.valueOf(9010),
						ERROR_INVALID_VERIFYCODE);
				return;
			}
			// The phone reset needs a valid number, a code and a valid new password. The email
			// branch below checks only the address, because its request carries no code or
			// password.
			if (RegexUtils.isEmpty(newPassword)
					|| !RegexUtils.checkPassword(newPassword)) {
				listener.didChangeUserPassword(
						GizDataAccessErrorCode.valueOf(8003),
						ERROR_INVALID_PASSWORD);
				return;
			}

			resetPasswordByPhoneAndCode(mContext, username, verifyCode,
					newPassword, listener);

			break;
		/** 邮箱验证 **/
		case kGizDataAccessAccountTypeEmail:
			System.out.println("resetPassword:mail");
			if (!RegexUtils.checkEmail(username)) {
				listener.didChangeUserPassword(
						GizDataAccessErrorCode.valueOf(8003), ERROR_INVALID_EMAIL);
				return;
			}
			resetPasswordByEmail(mContext, username, listener);
			break;
		// Any type other than phone or email is rejected with 8003 and nothing is sent.
		default:
			System.out.println("resetPassword:nulls");
			listener.didChangeUserPassword(
					GizDataAccessErrorCode.valueOf(8003), ERROR_INVALID_ACCOUNTTYPE);
			break;
		}
	}

	/**
	 * Posts phone, code and new_pwd to /app/reset_password. No token header is set by this method;
	 * a header left by an earlier call stays on the client.
	 */
	private void resetPasswordByPhoneAndCode(Context mContext, String phone,
			String code, String newPassword,
			final GizDataAccessLoginListener listener) {
		JSONObject postData = new JSONObject();
		try {
			postData.put("phone", phone);
			postData.put("code", code);
			postData.put("new_pwd", newPassword);

			StringEntity entity = new StringEntity(postData.toString(), "UTF-8");
			String url = Constans.API_DOMIN_NAME + "/app/reset_password";
			System.out.println("uri="+url);
			asyncHttpClient.post(mContext, url, entity, null,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// Every success overload reports code 0 and ignores the body, so an
							// empty or plain-text reply also counts as success.
							listener.didChangeUserPassword(
									GizDataAccessErrorCode.valueOf(0),
									"success");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray response) {
							super.onSuccess(statusCode, headers, response);
							listener.didChangeUserPassword(
									GizDataAccessErrorCode.valueOf(0),
									"success");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							super.onSuccess(statusCode, headers, responseString);
							listener.didChangeUserPassword(
									GizDataAccessErrorCode.valueOf(0),
									"success");
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							if (statusCode == 201) {

								listener.didChangeUserPassword(
										GizDataAccessErrorCode.valueOf(0),
										"success");
							} else {
								listener.didChangeUserPassword(
										GizDataAccessErrorCode.valueOf(9999),
										"unknow error");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							// As in requestSendVerifyCode, a 201 on this failure path counts as
							// success; other statuses use the body's fields, or 9999 when there is
							// none.
							if (statusCode != 201) {
								if (errorResponse != null) {
									try {
										listener.didChangeUserPassword(
												GizDataAccessErrorCode
														.valueOf(errorResponse
																.getInt("error_code")),
												errorResponse
														.getString("error_message"));
									} catch (JSONException e) {

									}
								} else {
									listener.didChangeUserPassword(
											GizDataAccessErrorCode.valueOf(9999),
											"unknow error");
								}
							} else {
								listener.didChangeUserPassword(
										GizDataAccessErrorCode.valueOf(0),
										"success");
							}
						}
					});
		} catch (JSONException e1) {
			listener.didChangeUserPassword(
					GizDataAccessErrorCode.valueOf(8003), ERROR_INVALID_JSON);
		} catch (UnsupportedEncodingException e) {

		}
	}

	/**
	 * Posts only {"email"} to /app/reset_password; the reply handling matches
	 * resetPasswordByPhoneAndCode.
	 */
	private void resetPasswordByEmail(Context mContext, String email,
			final GizDataAccessLoginListener listener) {
		// Sets the same Content-Type the constructor placed on the client.
		asyncHttpClient.addHeader("Content-Type", "application/json");
		JSONObject postData = new JSONObject();
		try {
			postData.put("email", email);
			System.out.println("postData="+postData);

			StringEntity entity = new StringEntity(postData.toString(), "UTF-8");
			String url = Constans.API_DOMIN_NAME + "/app/reset_password";
			System.out.println("uri="+url);
			asyncHttpClient.post(mContext, url, entity, null,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							listener.didChangeUserPassword(
									GizDataAccessErrorCode.valueOf(0),
									"success");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray response) {
							super.onSuccess(statusCode, headers, response);
							listener.didChangeUserPassword(
									GizDataAccessErrorCode.valueOf(0),
									"success");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							super.onSuccess(statusCode, headers, responseString);
							listener.didChangeUserPassword(
									GizDataAccessErrorCode.valueOf(0),
									"success");
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							// A 201 with a body that is not JSON still reports success; every
							// other status on this path is 9999.
							if (statusCode == 201) {

								listener.didChangeUserPassword(
										GizDataAccessErrorCode.valueOf(0),
										"success");
							} else {
								listener.didChangeUserPassword(
										GizDataAccessErrorCode.valueOf(9999),
										"unknow error");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							if (statusCode != 201) {
								if (errorResponse != null) {
									try {
										listener.didChangeUserPassword(
												GizDataAccessErrorCode
														.valueOf(errorResponse
																.getInt("error_code")),
												errorResponse
														.getString("error_message"));
									} catch (JSONException e) {

									}
								} else {
									listener.didChangeUserPassword(
											GizDataAccessErrorCode.valueOf(9999),
											"unknow error");
								}
							} else {
								listener.didChangeUserPassword(
										GizDataAccessErrorCode.valueOf(0),
										"success");
							}
						}
					});
		} catch (JSONException e1) {
			listener.didChangeUserPassword(
					GizDataAccessErrorCode.valueOf(8003), ERROR_INVALID_JSON);
		} catch (UnsupportedEncodingException e) {

		}
	}

	/**
	 * 存储数据 *
	 */
	public void saveData(Context mContext, String token, String productKey,
			String deviceSN, List<String> datas,
			final GizDataAccessSourceListener listener) {
		// Added before the entries are parsed, so the token stays on the client even when parsing
		// fails.
		asyncHttpClient.addHeader("X-Gizwits-User-token", token);
		JSONObject postData = new JSONObject();
		try {
			postData.put("product_key", productKey);
			postData.put("device_sn", deviceSN);

			JSONArray dataArray = new JSONArray();
			for (int i = 0; i < datas.size(); i++) {
				JSONObject data = new JSONObject(datas.get(i));
				dataArray.put(data);
			}
			postData.put("data", dataArray);

			// phone_id from Constans is appended after the data array, so the device id goes with
			// every save.
			postData.put("phone_id", Constans.PHONE_ID);
			System.out.println("postData="+postData);

			StringEntity entity = new StringEntity(postData.toString(), "UTF-8");
			asyncHttpClient.post(mContext, Constans.API_DOMIN_NAME + "/bt/data",
					entity, null, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// Each callback wraps the listener in a new GizDataAccessSource; the
							// reply body is not read on success.
							listener.didSaveData(new GizDataAccessSource(
									listener), GizDataAccessErrorCode
									.valueOf(0), "success");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray response) {
							super.onSuccess(statusCode, headers, response);
							listener.didSaveData(new GizDataAccessSource(
									listener), GizDataAccessErrorCode
									.valueOf(0), "success");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							super.onSuccess(statusCode, headers, responseString);
							listener.didSaveData(new GizDataAccessSource(
									listener), GizDataAccessErrorCode
									.valueOf(0), "success");
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							// A 201 with a body that is not JSON is treated as success, as on the
							// JSON failure path below.
							if (statusCode == 201) {
								listener.didSaveData(new GizDataAccessSource(
										listener), GizDataAccessErrorCode
										.valueOf(0), "success");
							} else {
								listener.didSaveData(new GizDataAccessSource(
										listener), GizDataAccessErrorCode
										.valueOf(9999), "unknow error");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							if (statusCode != 201) {
								if (errorResponse != null) {
									try {
										listener.didSaveData(
												new GizDataAccessSource(listener),
												GizDataAccessErrorCode
														.valueOf(errorResponse
																.getInt("error_code")),
												errorResponse
														.getString("error_message"));
									} catch (JSONException e) {

									}
								} else {
									listener.didSaveData(new GizDataAccessSource(
											listener), GizDataAccessErrorCode
											.valueOf(9999), "unknow error");
								}
							} else {
								listener.didSaveData(new GizDataAccessSource(
										listener), GizDataAccessErrorCode
										.valueOf(0), "success");
							}
						}
					});
		} catch (JSONException e1) {
			// Reached when an entry in datas is not a JSON object; the header is already set but
			// nothing is sent.
			listener.didSaveData(new GizDataAccessSource(listener),
					GizDataAccessErrorCode.valueOf(8003),
					ERROR_INVALID_JSON);
		} catch (UnsupportedEncodingException e) {

		}
	}

	/**
	 * 读取数据 *
	 */
	public void loadData(Context mContext, String token, String productKey,
			String deviceSN, long startTime, long endTime, int limit, int skip,
			final GizDataAccessSourceListener listener) {
		// GET sends no body, so the token header and the query string below carry everything.
		asyncHttpClient.addHeader("X-Gizwits-User-token", token);

		// Sent as query parameters: product_key, device_sn, start_ts, end_ts, limit and skip.
		// startTime and endTime are passed on as given, without conversion.
		RequestParams params = new RequestParams();
		params.put("product_key", productKey);
		params.put("device_sn", deviceSN);
		params.put("start_ts", startTime);
		params.put("end_ts", endTime);
		params.put("limit", limit);
		params.put("skip", skip);

		// Unlike the other calls, no Context is passed, so this request is not grouped with a
		// Context in the client.
		asyncHttpClient.get(Constans.API_DOMIN_NAME + "/bt/data", params,
				new JsonHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response != null) {
							try {
								// Passes the reply's "data" array straight to the listener. If the
								// key is missing, getJSONArray throws, the catch swallows it, and
								// no callback is made.
								listener.didLoadData(new GizDataAccessSource(
										listener), response.getJSONArray("data"),
										GizDataAccessErrorCode.valueOf(0),
										"success");
							} catch (JSONException e) {

							}
						}
					}

					// This override does not call super. A failure with a body that is not JSON
					// still arrives here through JsonHandler with a null errorResponse.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						if (errorResponse != null) {
							try {
								// On failure the data argument is always null, and the code and
								// message come from the body, or 9999 when there is none.
								listener.didLoadData(new GizDataAccessSource(
										listener), null, GizDataAccessErrorCode
										.valueOf(errorResponse
												.getInt("error_code")),
										errorResponse
												.getString("error_message"));
							} catch (JSONException e) {

							}
						} else {
							listener.didLoadData(new GizDataAccessSource(
									listener), null, GizDataAccessErrorCode
									.valueOf(9999), "unknow error");
						}
					}
				});
	}

}
