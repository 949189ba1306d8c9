/*
 * Checks each GizDataAccessLogin call in two ways. With valid input, it must send exactly one
 * request with the expected method, path, headers and JSON body to the local TestCloud, and report
 * success along with the cloud's uid and token. With invalid input, it must answer the listener at
 * once with a local error code and send nothing. setUp points the SDK at a fresh server and
 * preloads a 201 reply that carries uid u1 and token t1; tests that need a 200 reply override it
 * before calling.
 */
package com.gizwits.gizdataaccess;

import static org.junit.Assert.assertEquals;

import com.gizwits.gizdataaccess.entity.GizDataAccessAccountType;
import com.gizwits.gizdataaccess.entity.GizDataAccessErrorCode;
import com.gizwits.gizdataaccess.entity.GizDataAccessThirdAccountType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GizDataAccessLoginTest {

	private static final GizDataAccessAccountType PHONE = GizDataAccessAccountType.kGizDataAccessAccountTypePhone;
	private static final GizDataAccessAccountType EMAIL = GizDataAccessAccountType.kGizDataAccessAccountTypeEmail;
	private static final GizDataAccessAccountType NORMAL = GizDataAccessAccountType.kGizDataAccessAccountTypeNormal;

	private TestCloud cloud;
	private GizDataAccessLogin login;

	@Before
	public void setUp() throws Exception {
		cloud = new TestCloud().start();
		login = new GizDataAccessLogin(cloud.login);
		// This reply's uid and token are what assertLoggedIn later expects at the listener after
		// login, registration and third-party login.
		cloud.answer(201, "{\"uid\":\"u1\",\"token\":\"t1\"}");
	}

	@After
	public void tearDown() {
		cloud.stop();
	}

	/** After succeeded(): the listener got the uid and token that the cloud answered. */
	private void assertLoggedIn() {
		assertEquals("u1", cloud.uid);
		assertEquals("t1", cloud.token);
	}

	@Test
	public void loginAnonymousSendsThePhoneId() throws Exception {
		login.loginAnonymous();
		// Anonymous login posts to the same path as registration and differs only in a body that
		// holds the phone id alone.
		JSONObject body = cloud.succeeded("didLogin", "POST", "/app/users", null).json();
		assertEquals(Constans.PHONE_ID, body.getString("phone_id"));
		assertEquals(1, body.length());
	}

	@Test
	public void loginSendsUsernameAndPassword() throws Exception {
		login.login("alice", "secret1");
		JSONObject body = cloud.succeeded("didLogin", "POST", "/app/login", null).json();
		assertLoggedIn();
		assertEquals("alice", body.getString("username"));
		assertEquals("secret1", body.getString("password"));
	}

	@Test
	public void requestSendVerifyCodeSendsThePhone() throws Exception {
		login.requestSendVerifyCode("13800000000");
		assertEquals("13800000000", cloud.succeeded("didRequestSendVerifyCode", "POST", "/app/codes", null).json().getString("phone"));
	}

	@Test
	public void registerUserSendsEachAccountType() throws Exception {
		login.registerUser("13800000000", "secret1", "123456", PHONE);
		// Comparing whole strings checks key order as well as keys, so the body must be built as
		// phone, password, code.
		assertEquals("{\"phone\":\"13800000000\",\"password\":\"secret1\",\"code\":\"123456\"}",
				cloud.succeeded("didRegisterUser", "POST", "/app/users", null).json().toString());
		assertLoggedIn();

		// Email and plain registration pass no code, and the body leaves the key out rather than
		// sending it as null.
		login.registerUser("a@b.cn", "secret1", null, EMAIL);
		assertEquals("{\"email\":\"a@b.cn\",\"password\":\"secret1\"}",
				cloud.succeeded("didRegisterUser", "POST", "/app/users", null).json().toString());

		login.registerUser("alice", "secret1", null, NORMAL);
		assertEquals("{\"username\":\"alice\",\"password\":\"secret1\"}",
				cloud.succeeded("didRegisterUser", "POST", "/app/users", null).json().toString());
	}

	@Test
	public void changeUserPasswordSendsOldAndNew() throws Exception {
		// These update calls get a 200 reply with no uid or token, unlike the 201 set in setUp.
		cloud.answer(200, "{}");
		// The token travels in the user-token header, not the body, which holds only old_pwd and
		// new_pwd.
		login.changeUserPassword("t1", "secret1", "secret2");
		assertEquals("{\"old_pwd\":\"secret1\",\"new_pwd\":\"secret2\"}",
				cloud.succeeded("didChangeUserPassword", "PUT", "/app/users", "t1").json().toString());
	}

	@Test
	public void resetPasswordByPhoneOrEmail() throws Exception {
		cloud.answer(200, "{}");
		login.resetPassword("13800000000", "123456", "secret2", PHONE);
		assertEquals("{\"phone\":\"13800000000\",\"code\":\"123456\",\"new_pwd\":\"secret2\"}",
				cloud.succeeded("didChangeUserPassword", "POST", "/app/reset_password", null).json().toString());

		// An email reset sends only the address; the null code and null password are left out of
		// the body.
		login.resetPassword("a@b.cn", null, null, EMAIL);
		assertEquals("{\"email\":\"a@b.cn\"}",
				cloud.succeeded("didChangeUserPassword", "POST", "/app/reset_password", null).json().toString());
	}

	@Test
	public void changeUserInfoByPhoneOrEmail() throws Exception {
		cloud.answer(200, "{}");
		login.changeUserInfo("t1", "13800000000", "123456", PHONE);
		assertEquals("{\"phone\":\"13800000000\",\"code\":\"123456\"}",
				cloud.succeeded("didChangeUserInfo", "PUT", "/app/users", "t1").json().toString());

		// A second token, t2, shows that the header follows each call's own argument and not an
		// earlier one.
		login.changeUserInfo("t2", "a@b.cn", null, EMAIL);
		assertEquals("{\"email\":\"a@b.cn\"}", cloud.succeeded("didChangeUserInfo", "PUT", "/app/users", "t2").json().toString());
	}

	@Test
	public void loginWithThirdAccountTypeSendsEachSource() throws Exception {
		// Pairs each constant's name with the src value the cloud expects, and valueOf turns the
		// name back into the constant.
		String[][] sources = { { "kGizDataAccessThirdAccountTypeQQ", "qq" },
				{ "kGizDataAccessThirdAccountTypeBAIDU", "baidu" }, { "kGizDataAccessThirdAccountTypeSINA", "sina" } };
		for (String[] source : sources) {
			login.loginWithThirdAccountType(GizDataAccessThirdAccountType.valueOf(source[0]), "third-uid", "third-token");
			assertEquals("{\"src\":\"" + source[1] + "\",\"uid\":\"third-uid\",\"token\":\"third-token\"}",
					cloud.succeeded("didLogin", "POST", "/app/users", null).json().getJSONObject("authData").toString());
			assertLoggedIn();
		}
	}

	@Test
	public void transAnonymousUserToPhoneUserSendsPhoneCodeAndPassword() throws Exception {
		cloud.answer(200, "{}");
		login.transAnonymousUserToPhoneUser("t1", "13800000000", "123456", "secret1");
		assertEquals("{\"phone\":\"13800000000\",\"password\":\"secret1\",\"code\":\"123456\"}",
				cloud.succeeded("didTransAnonymousUser", "PUT", "/app/users", "t1").json().toString());
	}

	@Test
	public void transAnonymousUserToNormalUserSendsUsernameAndPassword() throws Exception {
		cloud.answer(200, "{}");
		login.transAnonymousUserToNormalUser("t1", "alice", "secret1");
		assertEquals("{\"username\":\"alice\",\"password\":\"secret1\"}",
				cloud.succeeded("didTransAnonymousUser", "PUT", "/app/users", "t1").json().toString());
	}

	@Test
	public void serverErrorsArePassedOn() throws Exception {
		// A 400 with a JSON error body: its error_code 9020 maps through valueOf to wrong
		// password, and error_message is passed on as the message.
		cloud.answer(400, "{\"error_code\":9020,\"error_message\":\"wrong password\"}");
		login.login("alice", "wrong1");
		cloud.await();
		// On failure the listener gets an empty uid, not null.
		assertEquals("", cloud.uid);
		assertEquals(GizDataAccessErrorCode.kGizDataAccessErrorWrongPassword, cloud.code);
		assertEquals("wrong password", cloud.message);

		// A code the SDK doesn't name still reaches the listener, as the unknown error.
		cloud.clear();
		cloud.answer(500, "{\"error_code\":12345,\"error_message\":\"odd\"}");
		login.requestSendVerifyCode("13800000000");
		cloud.await();
		assertEquals(GizDataAccessErrorCode.kGizDataAccessErrorUnknown, cloud.code);
		assertEquals("odd", cloud.message);
	}

	/**
	 * Awaits one result, asserts that it came from the named callback as the unknown error with
	 * the message spelled as shown, then clears it for the next call.
	 */
	private void assertUnknownError(String call) throws Exception {
		cloud.await();
		assertEquals(call, cloud.call);
		assertEquals(GizDataAccessErrorCode.kGizDataAccessErrorUnknown, cloud.code);
		assertEquals("unknow error", cloud.message);
		cloud.clear();
	}

	@Test
	public void failureWithoutJsonBodyIsUnknownError() throws Exception {
		// An error page, as a proxy sends, is not JSON.
		cloud.answer(502, "Bad Gateway");
		login.login("alice", "secret1");
		assertUnknownError("didLogin");
		login.requestSendVerifyCode("13800000000");
		assertUnknownError("didRequestSendVerifyCode");

		// With the server stopped no HTTP answer comes at all, and the same unknown error must
		// still reach didLogin.
		cloud.stop();
		login.login("alice", "secret1");
		assertUnknownError("didLogin");
	}

	@Test
	public void registerUserChecksPhoneCodeEmailAndPassword() {
		// Ten digits starting with 2 fails the phone check. Refusals are set before the method
		// returns, so refused() needs no await.
		login.registerUser("2380000000", "secret1", "123456", PHONE);
		cloud.refused("didRegisterUser", 8003, "Error: invalid phone number");
		// An empty code gives 9010 here, while transAnonymousUserToPhoneUser reports the same
		// empty code as 8003.
		login.registerUser("13800000000", "secret1", "", PHONE);
		cloud.refused("didRegisterUser", 9010, "Error: invalid verify code");
		// short has five characters, one below the six-character minimum.
		login.registerUser("13800000000", "short", "123456", PHONE);
		cloud.refused("didRegisterUser", 8003, "Error: invalid password");
		login.registerUser("a@b", "secret1", null, EMAIL);
		cloud.refused("didRegisterUser", 8003, "Error: invalid email");
		login.registerUser("alice", "with space", null, NORMAL);
		cloud.refused("didRegisterUser", 8003, "Error: invalid password");
	}

	@Test
	public void tokenAndPasswordChecks() {
		// Seventeen characters is one over the maximum of 16.
		login.changeUserPassword("t1", "secret1", "12345678901234567");
		cloud.refused("didChangeUserPassword", 8003, "Error: invalid password");
		// Empty and null tokens both give 9004, even when the passwords or email are valid.
		login.changeUserPassword("", "secret1", "secret2");
		cloud.refused("didChangeUserPassword", 9004, "Error: invalid token");
		login.changeUserInfo(null, "a@b.cn", null, EMAIL);
		cloud.refused("didChangeUserInfo", 9004, "Error: invalid token");
		login.loginWithThirdAccountType(GizDataAccessThirdAccountType.kGizDataAccessThirdAccountTypeQQ, "", "x");
		cloud.refused("didLogin", 8003, "Error: invalid uid");
	}

	@Test
	public void accountTypesThatChangeUserInfoAndResetPasswordRefuse() {
		// Only phone and email users can change info or reset a password; the normal account type
		// is refused with 8003.
		login.changeUserInfo("t1", "alice", null, NORMAL);
		cloud.refused("didChangeUserInfo", 8003, "Error: invalid account type");
		login.resetPassword("alice", null, "secret2", NORMAL);
		cloud.refused("didChangeUserPassword", 8003, "Error: invalid account type");
	}

	@Test
	public void transAnonymousUserChecks() {
		// A name that is an 11-digit phone number is refused as a username, with 9019.
		login.transAnonymousUserToNormalUser("t1", "13800000000", "secret1");
		cloud.refused("didTransAnonymousUser", 9019, "Error: invalid username");
		login.transAnonymousUserToNormalUser("", "alice", "secret1");
		cloud.refused("didTransAnonymousUser", 9004, "Error: invalid token");
		login.transAnonymousUserToPhoneUser("t1", "13800000000", "", "secret1");
		cloud.refused("didTransAnonymousUser", 8003, "Error: invalid verify code");
		// Ten digits is one short of the 11 a phone needs, and gives 9018 here, not the 8003 that
		// registerUser uses.
		login.transAnonymousUserToPhoneUser("t1", "1380000000", "123456", "secret1");
		cloud.refused("didTransAnonymousUser", 9018, "Error: invalid phone number");
	}
}
