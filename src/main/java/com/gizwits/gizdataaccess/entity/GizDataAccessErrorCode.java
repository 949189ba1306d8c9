/*
 * Pairs each result with the numeric code the cloud sends, and maps a number back to its constant
 * by scanning values().
 */
package com.gizwits.gizdataaccess.entity;

/**
 * 结果码: the codes the SDK's local checks report, and those the cloud answers with.
 */
public enum GizDataAccessErrorCode {
	/** 成功 */
	kGizDataAccessErrorNone(0),
	/** 参数或格式错误 */
	kGizDataAccessErrorInvalidParam(8003),
	/** token无效 */
	kGizDataAccessErrorInvalidToken(9004),
	/** 验证码错误 */
	kGizDataAccessErrorInvalidVerifyCode(9010),
	/** 手机号错误 */
	kGizDataAccessErrorInvalidPhone(9018),
	/** 用户名错误 */
	kGizDataAccessErrorInvalidUsername(9019),
	/** 用户名或密码错误 */
	kGizDataAccessErrorWrongPassword(9020),
	/** 用户已存在 */
	kGizDataAccessErrorUserExists(9021),
	/** 用户不存在 */
	kGizDataAccessErrorUserNotFound(9022),
	/** 未知错误 */
	kGizDataAccessErrorUnknown(9999);

	private final int result;

	GizDataAccessErrorCode(int result) {
		this.result = result;
	}

	/** A code that no constant names maps to kGizDataAccessErrorUnknown. */
	public static GizDataAccessErrorCode valueOf(int result) {
		// The numbers are distinct, so the first match is the only match.
		for (GizDataAccessErrorCode code : values()) {
			if (code.result == result) {
				return code;
			}
		}
		// Any other number, such as 12345, ends here, so callers always get a non-null constant.
		return kGizDataAccessErrorUnknown;
	}
}
