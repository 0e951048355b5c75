/*
 * Checks the rules login and register use: CommonUtils' phone and email tests, and how JsonParas
 * reads the server's user, register and result answers, including malformed ones.
 */
package com.news.disclosenews.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.news.disclosenews.StandInTestBase;
import com.news.disclosenews.molde.ResultInfo;
import com.news.disclosenews.molde.UserInfo;

import org.junit.Test;

/** The checks and answer readings that login and register rest on. */
public class LoginRulesTest extends StandInTestBase {

	@Test
	public void phoneAndEmailChecksPickTheLoginTypeAndGuardRegistration() {
		// A phone number passes only with 11 digits and an accepted prefix: 13 and 19 pass, 12
		// fails, 10 or 12 digits fail, a letter fails, empty fails.
		assertTrue(CommonUtils.isMobileNum("13800000001"));
		assertTrue(CommonUtils.isMobileNum("19912345678"));
		assertFalse(CommonUtils.isMobileNum("12800000001"));
		assertFalse(CommonUtils.isMobileNum("1380000000"));
		assertFalse(CommonUtils.isMobileNum("138000000012"));
		assertFalse(CommonUtils.isMobileNum("1380000000a"));
		assertFalse(CommonUtils.isMobileNum(""));
		// An address needs an @ and a dotted domain; a bare name, a domain without a dot and a
		// phone number all fail.
		assertTrue(CommonUtils.isEmail("testuser@news.example"));
		assertFalse(CommonUtils.isEmail("testuser"));
		assertFalse(CommonUtils.isEmail("testuser@news"));
		assertFalse(CommonUtils.isEmail("13800000001"));
	}

	@Test
	public void loginAndRegisterAnswersAreRead() {
		JsonParas json = JsonParas.getInstance();
		// A refused login returns code 0 with the reason carried in nick.
		UserInfo refused = json.getUser("{\"code\":0,\"nick\":\"验证码错误\"}");
		assertEquals(0, refused.getCode());
		assertEquals("验证码错误", refused.getNick());
		// A code sent as the string "1" reads as 1, a trailing newline is accepted, and a missing
		// uid reads as an empty user id.
		UserInfo ok = json.getUser("{\"code\":\"1\",\"nick\":\"testuser\",\"sid\":\"abc\"}\n");
		assertEquals(1, ok.getCode());
		assertEquals("abc", ok.getSid());
		assertEquals("", ok.getUserId());
		// A bare number is not an object, so no user is returned.
		assertNull(json.getUser("10001"));

		ResultInfo registered = json.getRegisterResult(
				"{\"code\":1,\"message\":\"注册成功\",\"data\":\"tok\",\"userName\":\"m13900000000\"}");
		assertEquals(1, registered.getCode());
		assertEquals("tok", registered.getData());
		assertEquals("m13900000000", registered.getUserName());
		ResultInfo taken = json.getResult("{\"code\":1,\"message\":\"该手机号已注册\"}");
		assertEquals("该手机号已注册", taken.getMessage());
		// A missing message reads as an empty string, while empty text gives no result at all.
		assertEquals("", json.getResult("{\"code\":0}").getMessage());
		assertNull(json.getResult(""));
	}
}
