/*
 * Holds precompiled patterns for phone, email and password input, plus an emptiness test; each
 * check requires the whole string to match.
 */
package com.gizwits.gizdataaccess;

import java.util.regex.Pattern;

/**
 * The local checks of user input. Each answers false for null, since callers pass values
 * unchecked.
 */
class RegexUtils {

	/** 11位手机号, 以1开头 */
	private static final Pattern CELLPHONE = Pattern.compile("^1\\d{10}$");
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/** 6到16位, 不含空白 */
	private static final Pattern PASSWORD = Pattern.compile("^\\S{6,16}$");

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static boolean checkCellphone(String phone) {
		return phone != null && CELLPHONE.matcher(phone).matches();
	}

	public static boolean checkEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static boolean checkPassword(String password) {
		return password != null && PASSWORD.matcher(password).matches();
	}
}
