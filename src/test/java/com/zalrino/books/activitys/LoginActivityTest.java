/*
 * Drives the login screen under Robolectric against the local test server that AppHost.server()
 * starts. Each test fills fields and clicks the login button, then reads the result from the
 * latest toast, the account kept in preferences, the next started activity and direct form posts
 * to the login endpoint. The static helpers userLogin and online post the same form the app sends,
 * so tests can register accounts and check the server's online state without the UI. Account names
 * carry System.nanoTime(), so each run registers a fresh name instead of reusing an earlier one.
 */
package com.zalrino.books.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.zalrino.books.AppHost;
import com.zalrino.books.R;
import com.zalrino.books.util.Configure;
import com.zalrino.books.util.Http_Post;
import com.zalrino.books.util.Util;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	/**
	 * A fresh Login screen from setUp for each test; every later screen comes from
	 * AppHost.follow().
	 */
	private LoginActivity login;

	@Before
	public void setUp() throws Exception {
		// The server starts first because openLogin and every request the screen sends expect it
		// to be running.
		AppHost.server();
		login = AccountSteps.openLogin();
	}

	/** Posts a request of the login interface, as the app sends it, and returns the reply. */
	static JSONObject userLogin(String type, String data) throws Exception {
		// The form fields go in the order type, GUID, Data; Data carries a JSON string, and both
		// Register and login2 fill it with UserName, Password and AppID.
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("type", type));
		form.add(new BasicNameValuePair("GUID", "test"));
		form.add(new BasicNameValuePair("Data", data));
		// The reply body is parsed as JSON, so a reply that is not JSON throws JSONException and
		// fails the calling test.
		return new JSONObject(Http_Post.getPost(form, Configure.USERLOGINURL));
	}

	/** Whether the server has the user on line (it refuses a second login then). */
	static boolean online(String name, String password) throws Exception {
		// The result comes from the ErrorMsg text containing 在线 and not from a success flag;
		// getString throws if the reply has no ErrorMsg.
		JSONObject reply = userLogin("login2", new JSONObject().put("UserName", name).put("Password", password)
				.put("AppID", "1").toString());
		return reply.getString("ErrorMsg").contains("在线");
	}

	private String message(String name, String password) throws Exception {
		// The toast record is cleared first, so a toast left by an earlier call cannot satisfy the
		// wait below.
		ShadowToast.reset();
		((TextView) login.findViewById(R.id.login_account_et)).setText(name);
		((TextView) login.findViewById(R.id.password_et)).setText(password);
		login.findViewById(R.id.login_bt).performClick();
		// The outcome may arrive only after a server round trip, so this polls until a toast
		// exists instead of reading it at once.
		AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Simulates a cold start: relaunches, presses button_game on the latest dialog, which must be
	 * showing or the click throws, and returns the next started activity cast to whatever type the
	 * caller assigns.
	 */
	private static <T extends android.app.Activity> T startAgain() throws Exception {
		AppHost.launch();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_game).performClick();
		return AppHost.follow();
	}

	/** Name and password log in and open the editions; after exit the next start logs in by itself, to the editions, then once one is chosen to the shelf. */
	@Test
	public void logInKeepsUserAndNextStartLogsInItself() throws Exception {
		String name = "reader" + System.nanoTime();
		// The account is registered directly through the form post, so the UI login starts from an
		// existing user; the reply is ignored.
		userLogin("Register", new JSONObject().put("UserName", name).put("Password", "secret1").put("AppID", "1").toString());
		assertEquals("登录成功", message(name, "secret1"));
		EditionActivity edition = AppHost.follow();
		Map<String, String> user = Util.getUserDataFromPreferences();
		assertEquals(name, user.get("USER_NAME"));
		assertEquals("secret1", user.get("PASS_WORD"));
		// parseInt throws unless a numeric user id was stored, which makes this line an assertion
		// on its own.
		Integer.parseInt(user.get("USER_ID"));
		// The login time is kept in seconds and must be within 10 of now; for example, a stored
		// 1000 against 1005000 ms gives a difference of 5.
		assertTrue(Math.abs(Long.parseLong(Util.getLoginTime()) - System.currentTimeMillis() / 1000) < 10);
		assertTrue(online(name, "secret1"));

		// Back is pressed twice before waiting for the screen to finish; after that the server
		// must no longer report the user online.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		edition.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		edition.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		AppHost.waitFor(() -> edition.isFinishing());
		assertFalse(online(name, "secret1"));

		// Nothing is typed here: the stored account has to log in by itself, and that shows on the
		// server as online.
		EditionActivity again = startAgain();
		AppHost.waitFor(() -> online(name, "secret1"));
		GridView grid = (GridView) again.findViewById(R.id.gridView_editions);
		// The edition tiles load asynchronously, so the first tile is tapped only once the grid
		// has a child.
		AppHost.waitFor(() -> grid.getChildCount() > 0);
		grid.getChildAt(0).findViewById(R.id.button_edition).performClick();
		assertTrue(AppHost.follow() instanceof CoursesActivity);
		// Once an edition has been chosen and kept, a further cold start skips the editions and
		// lands on the shelf.
		assertTrue(startAgain() instanceof CoursesActivity);
	}

	/** An empty field, a short password and a wrong password each show their message, and nothing opens. */
	@Test
	public void badEntriesShowTheirMessages() throws Exception {
		String name = "reader" + System.nanoTime();
		userLogin("Register", new JSONObject().put("UserName", name).put("Password", "secret1").put("AppID", "1").toString());
		// The messages come in this order: empty name, empty password, a 5-character password that
		// is under the 6 minimum, then a long enough but wrong password.
		assertEquals("请输入账号", message("", "secret1"));
		assertEquals("请输入密码", message(name, ""));
		assertEquals("密码长度不能少于6位", message(name, "12345"));
		assertEquals(" 登录失败 用户名或密码错误", message(name, "secret2"));
		// After all four failures, no activity was started and no user name was stored.
		assertNull(AppHost.peekStarted());
		assertNull(Util.getUserDataFromPreferences().get("USER_NAME"));
	}

	/** Taps the platform's button on a Login screen, waits for the editions and returns the account the app kept. */
	private static Map<String, String> platformLogIn(LoginActivity screen, int button) throws Exception {
		// The tap must lead straight to the editions; the account is then read from what the app
		// stored.
		screen.findViewById(button).performClick();
		assertTrue(AppHost.follow() instanceof EditionActivity);
		return Util.getUserDataFromPreferences();
	}

	/** QQ, then Weibo: the first log-in registers a platform account and keeps it; a later one finds the same account. */
	@Test
	public void platformLogInRegistersOnceThenFindsTheAccount() throws Exception {
		Map<String, String> qq = platformLogIn(login, R.id.login_qq);
		assertTrue(qq.get("USER_NAME").startsWith("qq_"));
		// The stored password is the stored name followed by ****8888; for example, a name qq_x
		// must come with qq_x****8888.
		assertEquals(qq.get("USER_NAME") + "****8888", qq.get("PASS_WORD"));
		assertNotNull(Util.getLoginTime());
		// A new Login screen stands in for a later visit, while the account from the first log-in
		// is still in preferences.
		LoginActivity later = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// the QQ session is still live: the first tap logs out of QQ, the next logs in again
		later.findViewById(R.id.login_qq).performClick();
		// The whole map, id included, must equal the first one, so the same account was found and
		// no new one was registered.
		assertEquals(qq, platformLogIn(later, R.id.login_qq));
		Map<String, String> sina = platformLogIn(later, R.id.login_sina);
		assertTrue(sina.get("USER_NAME").startsWith("sina_"));
		// Logging in through a different platform gives a different user id.
		assertNotEquals(qq.get("USER_ID"), sina.get("USER_ID"));
		later = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(sina, platformLogIn(later, R.id.login_sina));
	}

	/** A Weibo log-in whose last step gets no reply says so; nothing opens. */
	@Test
	public void platformLogInWithoutLastReplySaysSo() throws Exception {
		// Starts the sina log-in, then runs the main looper's queued tasks so its request threads
		// start.
		login.findViewById(R.id.login_sina).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// This busy-waits, matching threads by class-name suffix, until no
		// ThirdLoginUtil$RequestThread is alive, so the account check is over before the address
		// changes.
		while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().endsWith("ThirdLoginUtil$RequestThread"))) {
			Thread.sleep(10);
		}
		// the account check has its reply (a new account); the server is out of reach from the step after registering
		String url = Configure.ServiceUrl;
		// Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
		// so requests to it are refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		// ServiceUrl is a static field that the app also reads, so the steps still to run use the
		// dead address.
		Configure.ServiceUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/Service";
		try {
			AccountSteps.waitForToast("操作失败,重新登录");
		} finally {
			// It is restored in finally so that a failed wait does not leave the dead address for
			// later tests.
			Configure.ServiceUrl = url;
		}
		assertNull(AppHost.peekStarted());
	}
}
