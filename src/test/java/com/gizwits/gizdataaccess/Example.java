/*
 * Runs the whole flow once against a real server: it starts the SDK, registers a fresh user, logs
 * in to capture a token, then saves two readings and loads them back. Each SDK call returns before
 * its result arrives, so every call is followed by waitForAnswer, which pumps the main looper
 * until a callback sets the answered flag. The token captured in didLogin is shared state that the
 * data calls depend on, so the calls must run in this order.
 */
package com.gizwits.gizdataaccess;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gizwits.gizdataaccess.entity.GizDataAccessAccountType;
import com.gizwits.gizdataaccess.entity.GizDataAccessErrorCode;
import com.gizwits.gizdataaccess.listener.GizDataAccessLoginListener;
import com.gizwits.gizdataaccess.listener.GizDataAccessSourceListener;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example: an app's part, under Robolectric, against the cloud server named by
 * -Dcloud (default Constans.API_DOMIN_NAME). Run with: mvn test -Dtest=Example -Dcloud=URL
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	private String token;
	private boolean answered;

	@Test
	public void run() throws Exception {
		// Set before startWithAppId and any request, so every later request goes to the chosen
		// server.
		Constans.API_DOMIN_NAME = System.getProperty("cloud", Constans.API_DOMIN_NAME);
		GizDataAccess.startWithAppId(RuntimeEnvironment.getApplication(), "example-app");

		GizDataAccessLogin login = new GizDataAccessLogin(new GizDataAccessLoginListener() {
			@Override
			public void didRegisterUser(String uid, String token, GizDataAccessErrorCode result, String message) {
				print("didRegisterUser: uid=" + uid + " " + result + " " + message);
			}

			@Override
			public void didLogin(String uid, String token, GizDataAccessErrorCode result, String message) {
				Example.this.token = token;
				print("didLogin: uid=" + uid + " token=" + token + " " + result + " " + message);
			}
		});
		// The millisecond suffix gives a new username on each run, so registering again on a
		// server that keeps its users doesn't meet kGizDataAccessErrorUserExists.
		String username = "example" + System.currentTimeMillis();
		login.registerUser(username, "secret1", null, GizDataAccessAccountType.kGizDataAccessAccountTypeNormal);
		waitForAnswer();
		login.login(username, "secret1");
		waitForAnswer();

		GizDataAccessSource source = new GizDataAccessSource(new GizDataAccessSourceListener() {
			@Override
			public void didSaveData(GizDataAccessSource source, GizDataAccessErrorCode result, String message) {
				print("didSaveData: " + result + " " + message);
			}

			@Override
			public void didLoadData(GizDataAccessSource source, JSONArray data, GizDataAccessErrorCode result,
					String message) {
				print("didLoadData: " + result + " " + message + " " + data);
			}
		});
		source.saveData(token, "example-product", "example-device",
				Arrays.asList("{\"temperature\":21.5}", "{\"temperature\":22.0}"));
		waitForAnswer();
		// Asks for readings from time 0 to one minute past now, in seconds, at most 10 and
		// skipping none; for example, a clock of 5000 ms gives an end of 5 + 60 = 65.
		source.loadData(token, "example-product", "example-device", 0, System.currentTimeMillis() / 1000 + 60,
				10, 0);
		waitForAnswer();
	}

	private void print(String line) {
		System.out.println(line);
		answered = true;
	}

	/** Results come to the main looper, which this runs until the listener has answered. */
	private void waitForAnswer() throws InterruptedException {
		// Gives up after 1000 rounds of at least 10 ms each, about ten seconds, after which the
		// assertion below fails.
		for (int i = 0; i < 1000 && !answered; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("the cloud did not answer", answered);
		answered = false;
	}
}
