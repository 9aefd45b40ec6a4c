/*
 * Walks the forgotten-password path to the reset screen and tests that screen against the local
 * test server. The captcha and SMS codes are read back from the server object. openReset is shared
 * by both tests: it opens Login, follows to the forgot screen, enters the phone and the current
 * captcha, and returns the reset screen. Each test registers its phone through AccountSteps first,
 * then checks the countdown text, which fields are enabled, the toasts and the next activity.
 */
package com.zalrino.books.activitys;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zalrino.books.AppHost;
import com.zalrino.books.R;
import com.zalrino.books.util.Configure;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class ResetpasswordActivityTest {

	/** Forgotten password by phone up to the reset screen, as a user goes: Login, forgot, number and captcha. */
	static ResetpasswordActivity openReset(String phone) throws Exception {
		Server server = AppHost.server();
		LoginActivity login = AccountSteps.openLogin();
		AccountSteps.tap(login.findViewById(R.id.forget_password_tv));
		ForgetPasswordActivity forget = AppHost.follow();
		// The wait covers both the server issuing a captcha and its image being shown, so the code
		// typed below matches the one on screen.
		AppHost.waitFor(() -> server.captcha() != null && forget.findViewById(R.id.code_iv).isShown());
		((TextView) forget.findViewById(R.id.forget_password_et)).setText(phone);
		((TextView) forget.findViewById(R.id.code_et)).setText(server.captcha());
		forget.findViewById(R.id.forget_password_bt).performClick();
		return AppHost.follow();
	}

	/**
	 * Turns a countdown text such as 59秒 into 59 by dropping the 秒 suffix; any other text makes
	 * parseInt throw.
	 */
	private static int seconds(TextView time) {
		return Integer.parseInt(time.getText().toString().replace("秒", ""));
	}

	/** The countdown runs, a wrong code keeps the fields shut, the SMS code (any case) opens them; then only the new password logs in. */
	@Test
	public void typedCodeOpensFieldsAndNewPasswordLogsIn() throws Exception {
		Server server = AppHost.server();
		String phone = AccountSteps.newPhone();
		AccountSteps.register(phone, "oldpass1");
		final ResetpasswordActivity reset = openReset(phone);
		final TextView time = (TextView) reset.findViewById(R.id.time_tv);
		// A value under 60 shows the countdown has ticked at least once.
		AppHost.waitFor(() -> time.isShown() && seconds(time) < 60);
		final TextView pwd = (TextView) reset.findViewById(R.id.resetpassword_et);
		TextView pwd2 = (TextView) reset.findViewById(R.id.resetpassword2_et);
		TextView code = (TextView) reset.findViewById(R.id.phone_verification_et);
		assertFalse(pwd.isEnabled());
		code.setText("1111");
		// After a wrong code, waiting for the next tick gives the screen time to check it before
		// asserting that the fields stay shut.
		final int shown = seconds(time);
		AppHost.waitFor(() -> seconds(time) < shown);
		assertFalse(pwd.isEnabled());
		// The SMS code in upper case still unlocks the fields, so the comparison ignores case.
		code.setText(server.sms(phone).toUpperCase());
		AppHost.waitFor(() -> pwd.isEnabled());
		assertTrue(pwd2.isEnabled());
		// Once the code is accepted, its own field is locked.
		assertFalse(code.isEnabled());
		pwd.setText("newpass1");
		pwd2.setText("newpass1");
		reset.findViewById(R.id.ascertain_bt).performClick();
		LoginActivity login = AppHost.follow();
		// Success is reported after the reset screen has handed over to Login.
		AccountSteps.waitForToast("密码修改成功！");
		((TextView) login.findViewById(R.id.login_account_et)).setText(phone);
		((TextView) login.findViewById(R.id.password_et)).setText("oldpass1");
		login.findViewById(R.id.login_bt).performClick();
		// The old password is refused from now on.
		AccountSteps.waitForToast("用户名或密码错误");
		assertTrue(AccountSteps.logIn(login, phone, "newpass1") instanceof EditionActivity);
	}

	/** With the server out of reach, confirm closes its dialog and says so; the screen stays for another try. */
	@Test
	public void unreachableServerClosesDialogAndSaysSo() throws Exception {
		Server server = AppHost.server();
		String phone = AccountSteps.newPhone();
		AccountSteps.register(phone, "oldpass1");
		ResetpasswordActivity reset = openReset(phone);
		((TextView) reset.findViewById(R.id.phone_verification_et)).setText(server.sms(phone));
		final TextView pwd = (TextView) reset.findViewById(R.id.resetpassword_et);
		AppHost.waitFor(() -> pwd.isEnabled());
		pwd.setText("newpass1");
		((TextView) reset.findViewById(R.id.resetpassword2_et)).setText("newpass1");
		// Only the login URL is redirected, to a port taken from a closed socket where nothing
		// listens.
		String url = Configure.USERLOGINURL;
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		Configure.USERLOGINURL = "http://127.0.0.1:" + closed.getLocalPort() + "/UserLogin";
		try {
			reset.findViewById(R.id.ascertain_bt).performClick();
			AccountSteps.waitForToast("网络连接失败");
		} finally {
			// It is restored in finally because the URL is a static field shared by every test.
			Configure.USERLOGINURL = url;
		}
		// The dialog that confirm opened is no longer showing, and the reset screen is still open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(reset.isFinishing());
	}
}
