/*
 * Checks that startWithAppId stores the app id and a non-empty phone id, that a second call
 * returns the same instance, and that it keeps the first app id rather than the new one.
 */
package com.gizwits.gizdataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GizDataAccessTest {

	@Test
	public void startKeepsAppIdAndPhoneIdAndAnswersVersion() {
		Application app = RuntimeEnvironment.getApplication();
		GizDataAccess first = GizDataAccess.startWithAppId(app, TestCloud.APP_ID);
		assertEquals(TestCloud.APP_ID, Constans.APPID);
		assertFalse(RegexUtils.isEmpty(Constans.PHONE_ID));
		// One install keeps its phone id, and with it its anonymous user.
		assertEquals(PhoneIdUtils.getPhoneId(app), PhoneIdUtils.getPhoneId(app));

		// Both calls must return the very same object, compared by identity.
		assertSame(first, GizDataAccess.startWithAppId(app, "another-app-id"));
		assertEquals(TestCloud.APP_ID, Constans.APPID);
		assertEquals(Constans.VERSION, GizDataAccess.getVersion());
	}
}
