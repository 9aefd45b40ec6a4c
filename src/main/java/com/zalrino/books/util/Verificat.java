/*
 * Checks whether an account string looks like a phone number or an email address, using
 * precompiled whole-string patterns.
 */
package com.zalrino.books.util;

import java.util.regex.Pattern;

/**
 * 账号格式校验
 */
public class Verificat {

	/**
	 * Needs at least one digit, so an empty string fails.
	 */
	private static final Pattern PHONE = Pattern.compile("^[0-9]+$");
	/**
	 * The domain needs at least one dot part, so "a@b" fails while "a.b@c-d.org" matches.
	 */
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * 只含数字即按手机号处理（位数和号段由调用方再查），邮箱返回 false
	 */
	public static boolean phoneFormat(String s) {
		return PHONE.matcher(s).matches();
	}

	public static boolean emailFormat(String s) {
		return EMAIL.matcher(s).matches();
	}
}
