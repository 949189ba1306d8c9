/*
 * Reads a stored id from private SharedPreferences, and only when none is stored yet creates a
 * random UUID string and saves it.
 */
package com.gizwits.gizdataaccess;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Gives the id that anonymous login ties an account to: made on first use and kept in the app's
 * SharedPreferences, so it stays the same for one install of the app.
 */
class PhoneIdUtils {

	private static final String PREFERENCES = "gizdataaccess";
	private static final String KEY_PHONE_ID = "phone_id";

	public static String getPhoneId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				PREFERENCES, Context.MODE_PRIVATE);
		String phoneId = preferences.getString(KEY_PHONE_ID, null);
		if (phoneId == null) {
			phoneId = UUID.randomUUID().toString();
			// apply() writes to disk in the background, but the in-memory preferences already hold
			// the value, so an immediate second call returns the same id.
			preferences.edit().putString(KEY_PHONE_ID, phoneId).apply();
		}
		return phoneId;
	}
}
