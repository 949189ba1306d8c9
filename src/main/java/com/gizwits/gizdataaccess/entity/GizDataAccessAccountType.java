package com.gizwits.gizdataaccess.entity;

/**
 * 用户类型
 */
public enum GizDataAccessAccountType {
	/** 普通用户名 */
	kGizDataAccessAccountTypeNormal,
	/** 手机用户 */
	kGizDataAccessAccountTypePhone,
	/** 邮箱用户 */
	kGizDataAccessAccountTypeEmail,
}
