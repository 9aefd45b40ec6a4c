/*
 * Tests the forgotten-password screen, where next fills the account and captcha and presses the
 * next button. The first test comes from Login and checks the captcha image. It renews the image
 * and shows the old answer is refused. The current answer then sends an SMS code and opens the
 * reset screen with the number filled in. The second test checks an empty captcha's message and
 * that an upper-cased answer is accepted. It also checks the message for an unregistered number,
 * with no SMS sent and no new screen started.
 */
package com.zalrino.books.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.zalrino.books.AppHost;
import com.zalrino.books.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

	private static void next(ForgetPasswordActivity forget, String account, String captcha) {
		((TextView) forget.findViewById(R.id.forget_password_et)).setText(account);
		((TextView) forget.findViewById(R.id.code_et)).setText(captcha);
		forget.findViewById(R.id.forget_password_bt).performClick();
	}

	/** From Login: the captcha is drawn and "换一张" renews it; the old one is refused, the new one sends the SMS code. */
	@Test
	public void phoneWithRightCaptchaSendsCodeAndOpensReset() throws Exception {
		Server server = AppHost.server();
		String phone = AccountSteps.newPhone();
		AccountSteps.register(phone, "secret1");
		LoginActivity login = AccountSteps.openLogin();
		AccountSteps.tap(login.findViewById(R.id.forget_password_tv));
		ForgetPasswordActivity forget = AppHost.follow();
		// The captcha counts as loaded once its view is visible with a bitmap background.
		final View image = forget.findViewById(R.id.code_iv);
		AppHost.waitFor(() -> image.getVisibility() == View.VISIBLE);
		assertTrue(image.getBackground() instanceof BitmapDrawable);
		String first = server.captcha();
		// After asking for a new captcha, the test waits for the image again.
		AccountSteps.tap(forget.findViewById(R.id.updatecode_tv));
		AppHost.waitFor(() -> image.getVisibility() == View.VISIBLE);
		assertNotEquals(first, server.captcha());
		// The first answer is stale now and must be refused.
		next(forget, phone, first);
		assertEquals("输入验证码错误", ShadowToast.getTextOfLatestToast());
		next(forget, phone, server.captcha());
		ResetpasswordActivity reset = AppHost.follow();
		assertNotNull(server.sms(phone));
		assertEquals(phone, ((TextView) reset.findViewById(R.id.username_et)).getText().toString());
		// The forget screen finishes once reset opens.
		assertTrue(forget.isFinishing());
	}

	/** The captcha is required, compared without case, and a number the server does not know gets its message. */
	@Test
	public void captchaIsComparedWithoutCase() throws Exception {
		Server server = AppHost.server();
		ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		AppHost.waitFor(() -> forget.findViewById(R.id.code_iv).isShown());
		String phone = AccountSteps.newPhone();
		// An empty captcha's message is asserted at once, with no wait.
		next(forget, phone, "");
		assertEquals("输入验证码", ShadowToast.getTextOfLatestToast());
		// Upper-casing the server's captcha still passes the check, so the request reaches the
		// server.
		next(forget, phone, server.captcha().toUpperCase());
		AccountSteps.waitForToast("操作失败该手机号码未注册");
		assertNull(server.sms(phone));
		// No screen was started for the unregistered number.
		assertNull(AppHost.nextStarted());
	}
}
