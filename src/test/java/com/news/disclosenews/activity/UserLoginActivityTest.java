/*
 * Tests UserLoginActivity. open() logs out, clears URLConstant.PHPSESSID and waits until a captcha
 * for a new session is drawn, and submit() fills name, password and captcha and taps submit. A
 * correct login saves the server's user and finishes with RESULT_OK. Blank or short fields are
 * refused by toasts before anything is sent, which leaves the session's captcha unchanged. A wrong
 * password or a wrong captcha is refused by the server and brings a new session and captcha.
 * Outside-account buttons bind once and then log in to the same user, and the forgotten-password
 * link opens ForgetActivity on GETPASS.
 */
package com.news.disclosenews.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageView;

import com.news.disclosenews.R;
import com.news.disclosenews.StandInTestBase;
import com.news.disclosenews.molde.UserInfo;
import com.news.disclosenews.utils.ParameterUtils;
import com.news.disclosenews.utils.URLConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Login, outside-account login and the forgotten password, from the login screen. */
public class UserLoginActivityTest extends StandInTestBase {

	private UserLoginActivity open() {
		ParameterUtils.getInstance().saveUserInfo(new UserInfo());
		// Clearing the static session id means the captcha wait below can only be met by a session
		// this screen creates.
		URLConstant.PHPSESSID = null;
		UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		// With null as the old session, any non-null session passes the inequality check.
		waitForCaptcha(activity, null);
		return activity;
	}

	/** Waits for a captcha other than the one of the given session, shown in the form. */
	private static void waitForCaptcha(Activity activity, String oldSession) {
		ImageView image = activity.findViewById(R.id.login_check_image);
		// All three must hold: a new session id, a captcha the server knows for it, and an image
		// drawn in the form.
		waitFor("captcha", () -> URLConstant.PHPSESSID != null && !URLConstant.PHPSESSID.equals(oldSession)
				&& server.captchaOf(URLConstant.PHPSESSID) != null && image.getDrawable() != null);
	}

	private static void submit(Activity activity, String name, String pwd, String code) {
		((EditText) activity.findViewById(R.id.login_username)).setText(name);
		((EditText) activity.findViewById(R.id.login_pwd)).setText(pwd);
		((EditText) activity.findViewById(R.id.login_checkcode)).setText(code);
		activity.findViewById(R.id.login_sunmit).performClick();
	}

	@Test
	public void loginWithNamePasswordAndCaptchaSavesUserAndCloses() {
		UserLoginActivity activity = open();
		// The captcha is read from the server for the current session, so it is always the right
		// code.
		submit(activity, "testuser", "test123456", server.captchaOf(URLConstant.PHPSESSID));
		waitFor("login", activity::isFinishing);
		UserInfo user = ParameterUtils.getInstance().getUserInfo();
		assertEquals("1001", user.getUserId());
		assertEquals("测试用户", user.getNick());
		assertFalse(user.getSid().isEmpty());
		assertEquals("测试帐号", user.getIntro()); // from the counts step (m=get)
		// The avatar address lies under the server base.
		assertTrue(user.getUrl().startsWith(server.baseUrl()));
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
	}

	@Test
	public void formChecksAndServerRefusalsKeepTheUserLoggedOut() {
		UserLoginActivity activity = open();
		String session = URLConstant.PHPSESSID;
		String code = server.captchaOf(session);
		// Each row is name, password, captcha and the expected toast: whitespace counts as empty,
		// and the five-character password falls under the six-character minimum.
		String[][] refused = { { " ", "test123456", code, "用户名不能为空" },
				{ "testuser", " ", code, "密码不能为空" }, { "testuser", "12345", code, "密码不能少于6位" },
				{ "testuser", "test123456", " ", "验证码不能为空" } };
		for (String[] form : refused) {
			submit(activity, form[0], form[1], form[2]);
			// The toast is read at once with no wait, because these checks run locally.
			assertEquals(form[3], ShadowToast.getTextOfLatestToast());
		}
		// the captcha is still good: nothing reached the server
		assertEquals(code, server.captchaOf(session));

		// A correct captcha with a wrong password is refused by the server, which then issues a
		// new captcha.
		submit(activity, "testuser", "wrong-pass", code);
		waitFor("refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// Passing the old session makes only a newer session satisfy the wait.
		waitForCaptcha(activity, session);

		session = URLConstant.PHPSESSID;
		// The wrong code always differs from the real one: if the captcha is "0000" the code is
		// "1111", otherwise "0000".
		String wrongCode = "0000".equals(server.captchaOf(session)) ? "1111" : "0000";
		submit(activity, "13800000001", "test123456", wrongCode);
		waitFor("refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		waitForCaptcha(activity, session);
		assertFalse(activity.isFinishing());
		// The user id is still empty after both server refusals.
		assertEquals("", ParameterUtils.getInstance().getUserInfo().getUserId());

		// by phone number (type 3) with the new captcha
		submit(activity, "13800000001", "test123456", server.captchaOf(URLConstant.PHPSESSID));
		waitFor("login", activity::isFinishing);
		// The phone number logs in to the same user 1001 as the name "testuser".
		assertEquals("1001", ParameterUtils.getInstance().getUserInfo().getUserId());
	}

	@Test
	public void outsideAccountsRegisterOnceThenLogIn() {
		UserLoginActivity activity = open();
		activity.findViewById(R.id.login_sina).performClick();
		// The sina button finishes the screen with a non-empty user id and sid.
		waitFor("sina login", activity::isFinishing);
		String sinaUser = ParameterUtils.getInstance().getUserInfo().getUserId();
		assertFalse(sinaUser.isEmpty());
		assertFalse(ParameterUtils.getInstance().getUserInfo().getSid().isEmpty());

		// the same outside account again: already bound, logs in to the same user
		activity = open();
		activity.findViewById(R.id.login_sina).performClick();
		waitFor("sina login", activity::isFinishing);
		// A second sina login returns the same user id.
		assertEquals(sinaUser, ParameterUtils.getInstance().getUserInfo().getUserId());

		activity = open();
		activity.findViewById(R.id.login_qq).performClick();
		waitFor("qq login", activity::isFinishing);
		String qqUser = ParameterUtils.getInstance().getUserInfo().getUserId();
		assertFalse(qqUser.isEmpty());
		// A qq login produces a user id different from the sina one.
		assertNotEquals(sinaUser, qqUser);
	}

	@Test
	public void forgottenPasswordOpensTheServersPage() {
		UserLoginActivity activity = open();
		activity.findViewById(R.id.login_forget_pass).performClick();
		// Intent is fully qualified because it is not imported in this file.
		android.content.Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(ForgetActivity.class.getName(), next.getComponent().getClassName());
		ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class, next).setup().get();
		android.webkit.WebView web = forget.findViewById(R.id.webview);
		assertNotNull(web);
		// The web view's last loaded URL is exactly GETPASS.
		assertEquals(URLConstant.getInstance().GETPASS, Shadows.shadowOf(web).getLastLoadedUrl());
		assertTrue(URLConstant.getInstance().GETPASS.startsWith(server.baseUrl() + "/findpass/inputid"));
	}
}
