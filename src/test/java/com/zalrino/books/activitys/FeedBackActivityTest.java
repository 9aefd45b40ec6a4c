/*
 * Tests the feedback form, where fill sets the content, phone and qq entries and presses submit.
 * One test starts from the shelf and checks the record the server stored under the user's name,
 * plus the closing toast. The other runs a table of bad entries. Each is expected to show its own
 * toast, leave the screen open and add nothing on the server. It then sends with only a phone
 * number containing a space.
 */
package com.zalrino.books.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalrino.books.AppHost;
import com.zalrino.books.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

	/**
	 * All three fields are set every time, so no value carries over from a previous case.
	 */
	private static void fill(FeedBackActivity screen, String content, String phone, String qq) {
		((TextView) screen.findViewById(R.id.feedback_et)).setText(content);
		((TextView) screen.findViewById(R.id.feedback_phone_et)).setText(phone);
		((TextView) screen.findViewById(R.id.feedback_qq_et)).setText(qq);
		screen.findViewById(R.id.submit_bt).performClick();
	}

	/** From the shelf's feedback icon: the server stores it with the user's name and the screen closes with its toast. */
	@Test
	public void feedbackFromShelfIsStoredAndScreenCloses() throws Exception {
		Server server = AppHost.server();
		String phone = AccountSteps.newPhone();
		CoursesActivity shelf = AccountSteps.openShelf(phone);
		shelf.findViewById(R.id.feedback_iv).performClick();
		final FeedBackActivity feedback = AppHost.follow();
		// An empty phone with a qq entry is accepted.
		fill(feedback, "点读很好用", "", "10001");
		AppHost.waitFor(() -> feedback.isFinishing());
		// The toast may come after the screen finishes, so the test waits for it.
		AccountSteps.waitForToast("提交成功，感谢您的反馈");
		List<JsonObject> stored = server.feedback();
		// The newest record is taken as the last one the server holds.
		JsonObject last = stored.get(stored.size() - 1);
		assertEquals("点读很好用", last.get("Content").getAsString());
		assertEquals(phone, last.get("UserName").getAsString());
		assertEquals("10001", last.get("QQ").getAsString());
	}

	/** Each bad entry shows its own message and sends nothing; a phone number alone is enough. */
	@Test
	public void badEntriesShowTheirMessagesAndPhoneAloneIsSent() throws Exception {
		Server server = AppHost.server();
		final FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		// Each row is content, phone, qq and the expected toast. The qq cases are: blank content,
		// no contact, a leading 0, too short, too long, a letter, and the number 10000. The phone
		// cases are a letter, ten digits, and a number starting 120 even with a valid qq.
		String[][] cases = {
				{ "   ", "", "12345", "请填写反馈内容" },
				{ "好", "", "", "请填写手机号码或QQ号码" },
				{ "好", "", "012345", "非法QQ号码，QQ号码不能以0开头" },
				{ "好", "", "1234", "非法的QQ号码" },
				{ "好", "", "1234567890123456", "非法的QQ号码" },
				{ "好", "", "12a45", "请输入纯数字,QQ号码有非法字符" },
				{ "好", "", "10000", "非法的QQ号码" },
				{ "好", "1391234567a", "", "请输入11位纯数字,手机号码有非法字符" },
				{ "好", "1391234567", "", "非法手机号码" },
				{ "好", "12012345678", "10001", "非法手机号码" } };
		// Counted first, so a send by any bad case would change the total.
		int before = server.feedback().size();
		for (String[] c : cases) {
			fill(screen, c[0], c[1], c[2]);
			// The message names the inputs, so a failing row can be told apart.
			assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(screen.isFinishing());
		assertEquals(before, server.feedback().size());
		String phone = AccountSteps.newPhone();
		// A space is put after the first three digits; the stored Phone must equal the number
		// without it.
		fill(screen, "好", phone.substring(0, 3) + " " + phone.substring(3), "");
		AppHost.waitFor(() -> screen.isFinishing());
		List<JsonObject> stored = server.feedback();
		assertEquals(phone, stored.get(stored.size() - 1).get("Phone").getAsString());
	}
}
