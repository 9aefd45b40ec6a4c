/*
 * Drives the register screen, reached from Login's register button, against the local test server.
 * Each test fills the account and both password fields and submits, then reads the outcome from
 * toasts, the success dialog, the stored preferences and the next started activity. Rejections of
 * bad input are read right after the click, while server results are waited for. The e-mail tab
 * switches the same three fields over to address checks.
 */
package com.zalrino.books.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.zalrino.books.AppHost;
import com.zalrino.books.R;
import com.zalrino.books.util.Util;
import com.zalrino.books.widgets.MyProgressDialog;

import java.util.Map;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterAcitivtyTest {
	/**
	 * The register screen opened in setUp; submit and message act on it.
	 */
	private RegisterAcitivty register;

	@Before
	public void setUp() throws Exception {
		// The server must be running before Login opens and before the register screen sends
		// anything.
		AppHost.server();
		AccountSteps.openLogin().findViewById(R.id.register_bt).performClick();
		register = AppHost.follow();
	}

	/**
	 * Fills account, password and confirmation in that order, clicks register and returns without
	 * waiting.
	 */
	private void submit(String account, String pwd, String pwd2) {
		((TextView) register.findViewById(R.id.phone_number_et)).setText(account);
		((TextView) register.findViewById(R.id.register_pwd_et)).setText(pwd);
		((TextView) register.findViewById(R.id.register_pwd2_et)).setText(pwd2);
		register.findViewById(R.id.register_bt).performClick();
	}

	/** Submits and returns the message the screen shows (the latest toast). */
	private String message(String account, String pwd, String pwd2) {
		// Because the toasts are reset first, a null return means no toast was shown; nothing
		// waits here, so only messages shown during the click are caught.
		ShadowToast.reset();
		submit(account, pwd, pwd2);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the success dialog and returns its text. */
	private String successDialog() throws Exception {
		// The latest dialog may be one without conten_tv, so the wait also needs that view before
		// its text is read.
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.conten_tv) != null);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.conten_tv)).getText().toString();
	}

	/** A phone number registers on the server, is kept with its password and id, and the dialog's button opens the editions. */
	@Test
	public void phoneRegistersAndOpensEditions() throws Exception {
		// The number is 138 plus eight zero-padded digits, making 11 digits; for example, nextInt
		// 42 gives 13800000042.
		String phone = "138" + String.format("%08d", new Random().nextInt(100000000));
		submit(phone, "secret1", "secret1");
		assertTrue(successDialog().contains(phone));
		Map<String, String> user = Util.getUserDataFromPreferences();
		assertEquals(phone, user.get("USER_NAME"));
		assertEquals("secret1", user.get("PASS_WORD"));
		// parseInt throws unless the stored user id is numeric.
		Integer.parseInt(user.get("USER_ID"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.button_confirm).performClick();
		assertTrue(AppHost.follow() instanceof EditionActivity);
		// Confirming the dialog also finishes the register screen.
		assertTrue(register.isFinishing());
	}

	/** The e-mail tab registers an address; the same address again shows the server's message. */
	@Test
	public void emailRegistersOnceThenNameIsTaken() throws Exception {
		String mail = "u" + System.nanoTime() % 100000000 + "@example.com";
		register.findViewById(R.id.email_register_tv).performClick();
		submit(mail, "secret1", "secret1");
		assertTrue(successDialog().contains(mail));
		// The dialog is dismissed and the toasts reset, so the second attempt is judged only by
		// its own toast.
		ShadowDialog.getLatestDialog().dismiss();
		ShadowToast.reset();
		submit(mail, "secret2", "secret2");
		// The server decides that the name is taken, so this attempt waits for the toast.
		AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("注册失败,用户名已存在", ShadowToast.getTextOfLatestToast());
		// The stored password is still the first one, so the refused attempt kept nothing.
		assertEquals("secret1", Util.getUserDataFromPreferences().get("PASS_WORD"));
	}

	/** Each bad phone number, e-mail address and password shows its own message. */
	@Test
	public void badEntriesShowTheirMessages() {
		// A valid number, so that each password check below is reached.
		String ok = "13912345678";
		assertEquals("请输入手机号码", message("", "secret1", "secret1"));
		assertEquals("非法手机号码", message("1391234567", "secret1", "secret1"));
		assertEquals("非法手机号码", message("1391234567a", "secret1", "secret1"));
		// A 10-digit number, one with a letter and one starting 120 are all rejected as illegal.
		assertEquals("非法手机号码", message("12012345678", "secret1", "secret1"));
		assertEquals("输入密码为空", message(ok, "", "secret1"));
		// Passwords must be 6 to 16 characters, so both 5 and 17 fail.
		assertEquals("密码长度应在6~16位", message(ok, "12345", "12345"));
		assertEquals("密码长度应在6~16位", message(ok, "12345678901234567", "12345678901234567"));
		assertEquals("确认密码为空", message(ok, "secret1", ""));
		// The confirmation's length is checked before the two passwords are compared.
		assertEquals("确认密码长度应在6~16位", message(ok, "secret1", "12345"));
		assertEquals("输入两次密码不一致", message(ok, "secret1", "secret2"));
		register.findViewById(R.id.email_register_tv).performClick();
		assertEquals("请输入邮箱账号", message("", "secret1", "secret1"));
		assertEquals("输入邮箱格式错误", message("user@example", "secret1", "secret1"));
		// A phone number typed on the e-mail tab fails the format check.
		assertEquals("输入邮箱格式错误", message(ok, "secret1", "secret1"));
		// The 25 characters before @ plus @b.com make 31 characters, one over the limit.
		assertEquals("邮箱账号不能超过30个字符", message("a123456789012345678901234@b.com", "secret1", "secret1"));
		// After all these inputs, the latest dialog is not a progress dialog.
		assertTrue(!(ShadowDialog.getLatestDialog() instanceof MyProgressDialog));
	}
}
