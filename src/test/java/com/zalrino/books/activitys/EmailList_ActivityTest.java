/*
 * Follows a password reset for an account registered with a mail address. It goes from Login to
 * the forget screen and answers the captcha in upper case. A dialog then names the address, and
 * its confirm button opens the list of mail providers. One provider's web page follows, then its
 * back link returns to Login. The server fixture records that the mail was sent and supplies the
 * current captcha.
 */
package com.zalrino.books.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrino.books.AppHost;
import com.zalrino.books.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class EmailList_ActivityTest {

	@Test
	public void mailAddressSendsMailThenProviderPageThenLogin() throws Exception {
		Server server = AppHost.server();
		// Builds a unique mail address from a fresh number, so no earlier registration clashes
		// with it.
		String mail = "u" + AccountSteps.newPhone() + "@example.com";
		AccountSteps.register(mail, "secret1");
		LoginActivity login = AccountSteps.openLogin();
		AccountSteps.tap(login.findViewById(R.id.forget_password_tv));
		ForgetPasswordActivity forget = AppHost.follow();
		// The captcha image must show before the server's current captcha is read.
		AppHost.waitFor(() -> forget.findViewById(R.id.code_iv).isShown());
		((TextView) forget.findViewById(R.id.forget_password_et)).setText(mail);
		((TextView) forget.findViewById(R.id.code_et)).setText(server.captcha().toUpperCase());
		forget.findViewById(R.id.forget_password_bt).performClick();
		// Waits for both the sent mail and the dialog, since the dialog only appears after the
		// server replies.
		AppHost.waitFor(() -> server.mailed(mail) && ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String text = ((TextView) dialog.findViewById(R.id.conten_tv)).getText().toString();
		assertTrue(text, text.contains(mail));
		dialog.findViewById(R.id.button_confirm).performClick();
		EmailList_Activity list = AppHost.follow();
		ListView rows = (ListView) list.findViewById(R.id.email_list);
		// populateItems lays out the rows so that getChildAt can reach them; the adapter holds 19
		// providers.
		shadowOf(rows).populateItems();
		assertEquals(19, rows.getAdapter().getCount());
		// Row 4 is the provider whose page address and title are checked next.
		rows.getChildAt(4).findViewById(R.id.goemail_bt).performClick();
		EmailWebActivity web = AppHost.follow();
		assertEquals("https://mail.qq.com/", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("QQ邮箱", ((TextView) web.findViewById(R.id.title_tv)).getText().toString());
		web.findViewById(R.id.backlogin_tv).performClick();
		assertTrue(AppHost.follow() instanceof LoginActivity);
		// Going back to Login also finishes the web screen.
		assertTrue(web.isFinishing());
	}
}
