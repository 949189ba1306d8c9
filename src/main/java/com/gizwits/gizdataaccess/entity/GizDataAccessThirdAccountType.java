/*
 * Lists third-party login sources, sent as lowercase names such as qq.
 */
package com.gizwits.gizdataaccess.entity;

/**
 * 第三方账号类型
 */
public enum GizDataAccessThirdAccountType {
	kGizDataAccessThirdAccountTypeBAIDU,
	kGizDataAccessThirdAccountTypeSINA,
	kGizDataAccessThirdAccountTypeQQ,
}
