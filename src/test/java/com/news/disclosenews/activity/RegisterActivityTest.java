package com.news.disclosenews.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.news.disclosenews.R;
import com.news.disclosenews.StandInTestBase;
import com.news.disclosenews.molde.UserInfo;
import com.news.disclosenews.utils.ParameterUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Register a phone (RegisterActivity → SetPwdActivity), the terms page. */
public class RegisterActivityTest extends StandInTestBase {

	/**
	 * Eleven digits: 139 plus the last eight decimal digits of nanoTime, zero-padded. floorMod
	 * keeps them non-negative; for example, 1234567 gives 13901234567.
	 */
	private static String freshPhone() {
		return "139" + String.format("%08d", Math.floorMod(System.nanoTime(), 100000000L));
	}

	private static void clickSubmit(Activity register, String phone) {
		((EditText) register.findViewById(R.id.register_phone)).setText(phone);
		register.findViewById(R.id.register_submit).performClick();
	}

	private static void fill(Activity setPwd, String code, String first, String second) {
		((EditText) setPwd.findViewById(R.id.input_auth_code)).setText(code);
		((EditText) setPwd.findViewById(R.id.input_frist_pwd)).setText(first);
		((EditText) setPwd.findViewById(R.id.input_second_pwd)).setText(second);
		setPwd.findViewById(R.id.set_submit).performClick();
	}

	@Test
	public void newPhoneGetsCodeRegistersAndIsLoggedIn() {
		// Logged out first, so the saved user afterwards comes from the registration.
		ParameterUtils.getInstance().saveUserInfo(new UserInfo());
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		login.findViewById(R.id.login_register).performClick();
		ShadowActivity.IntentForResult toRegister = Shadows.shadowOf(login).getNextStartedActivityForResult();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister.intent).setup().get();

		String phone = freshPhone();
		clickSubmit(register, phone);
		// Waits for the start of SetPwdActivity, which follows the server's answer to the code
		// request.
		waitFor("code sent", () -> Shadows.shadowOf(register).peekNextStartedActivityForResult() != null);
		assertEquals("验证码已发送，请注意查收短信", ShadowToast.getTextOfLatestToast());
		ShadowActivity.IntentForResult toSetPwd = Shadows.shadowOf(register).getNextStartedActivityForResult();
		assertEquals(SetPwdActivity.class.getName(), toSetPwd.intent.getComponent().getClassName());

		SetPwdActivity setPwd = Robolectric.buildActivity(SetPwdActivity.class, toSetPwd.intent).setup().get();
		assertEquals(phone, ((TextView) setPwd.findViewById(R.id.set_phone)).getText().toString());
		fill(setPwd, server.lastSmsCode(phone), "pass123456", "pass123456");
		waitFor("registered", setPwd::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		UserInfo user = ParameterUtils.getInstance().getUserInfo();
		assertFalse(user.getUserId().isEmpty());
		// The new user's nickname is m followed by the phone number.
		assertEquals("m" + phone, user.getNick());

		// the results close the register and login screens
		Shadows.shadowOf(register).receiveResult(toSetPwd.intent, Shadows.shadowOf(setPwd).getResultCode(), null);
		assertTrue(register.isFinishing());
		Shadows.shadowOf(login).receiveResult(toRegister.intent, Shadows.shadowOf(register).getResultCode(), null);
		assertTrue(login.isFinishing());
	}

	@Test
	public void registerRefusesBadPhonesUncheckedTermsAndTakenPhones() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		CheckBox terms = register.findViewById(R.id.register_view_check);
		// The terms box starts checked.
		assertTrue(terms.isChecked());
		// (the field holds 11 digits at most, so a longer number cannot be typed)
		String[][] refused = { { "  ", "电话号码不能为空" }, { "1380000000", "电话号码格式不对" },
				{ "12800000001", "电话号码格式不对" } };
		// A blank number, ten digits, and eleven digits starting with 12 are each refused with a
		// toast right after the tap.
		for (String[] form : refused) {
			clickSubmit(register, form[0]);
			assertEquals(form[1], ShadowToast.getTextOfLatestToast());
		}
		terms.setChecked(false);
		clickSubmit(register, freshPhone());
		assertEquals("请接受服务条款", ShadowToast.getTextOfLatestToast());
		terms.setChecked(true);

		// 13800000001 is already registered, and the server refuses it without sending a code.
		clickSubmit(register, "13800000001");
		waitFor("refusal", () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(Shadows.shadowOf(register).getNextStartedActivity());
		// No SMS code was recorded for that number.
		assertNull(server.lastSmsCode("13800000001"));

		register.findViewById(R.id.register_view_tiankaun).performClick();
		Intent next = Shadows.shadowOf(register).getNextStartedActivity();
		assertEquals(TiaoKuanActivity.class.getName(), next.getComponent().getClassName());
		TiaoKuanActivity page = Robolectric.buildActivity(TiaoKuanActivity.class, next).setup().get();
		// More than 20 characters shows the terms text actually loaded.
		assertTrue(((TextView) page.findViewById(R.id.register_tiaokuan_view_textcontent)).getText().length() > 20);
	}

	@Test
	public void setPwdResendsTheCodeAndRefusesMissingCodeShortOrDifferentPasswordsAndAWrongCode() {
		ParameterUtils.getInstance().saveUserInfo(new UserInfo());
		String phone = freshPhone();
		SetPwdActivity setPwd = Robolectric.buildActivity(SetPwdActivity.class,
				new Intent().putExtra("phone", phone)).setup().get();
		// no SMS came: 重新发送 with the code field empty sends one
		setPwd.findViewById(R.id.reset_auth_code).performClick();
		// Waits until the server has recorded a code for this phone.
		waitFor("code sent", () -> server.lastSmsCode(phone) != null);
		String[][] refused = { { " ", "pass123456", "pass123456", "验证码不能为空" },
				{ "123456", " ", "pass123456", "密码不能为空" }, { "123456", "12345", "12345", "密码不能少于6位" },
				{ "123456", "pass123456", "pass654321", "两次输入的密码不一致" },
				{ "123456", "pass123456", "", "两次输入的密码不一致" } };
		// Each bad form is refused with its toast right after the tap. A blank code and a blank
		// first password count as empty, five characters is under six, and an empty second
		// password counts as a mismatch.
		for (String[] form : refused) {
			fill(setPwd, form[0], form[1], form[2]);
			assertEquals(form[3], ShadowToast.getTextOfLatestToast());
		}
		// the server refuses a code it never sent
		fill(setPwd, "000000", "pass123456", "pass123456");
		waitFor("refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The screen stays open and no user id is saved.
		assertFalse(setPwd.isFinishing());
		assertEquals("", ParameterUtils.getInstance().getUserInfo().getUserId());
	}
}
