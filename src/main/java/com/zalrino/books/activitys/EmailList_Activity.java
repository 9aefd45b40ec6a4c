/*
 * Lists a fixed set of mail service names and passes the matching address array to the adapter. It
 * then sizes the top bar, back icon and title text in proportion to the screen. The back icon only
 * finishes the activity.
 */
package com.zalrino.books.activitys;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.books.R;
import com.zalrino.books.adapter.EmailAdapter;
import com.zalrino.books.util.FormatTools;
import com.zalrino.books.util.ResolutionUtil;

import java.util.ArrayList;
import java.util.List;

public class EmailList_Activity extends BaseActivity {
	private List<String> email_list = new ArrayList<String>();
	private EmailAdapter emailAdapter;
	private ListView emaillist;
	private LinearLayout register_bg;
	private RelativeLayout top_bg;
	private ImageView backImageView;
	FormatTools ft = new FormatTools();
	/**
	 * Matched to emailurl by index, so entry i here must name the service at entry i there; both
	 * arrays hold 19 entries, and adding to one means adding at the same position in the other.
	 */
	private String emailname[] = { "网易163邮箱", "网易126邮箱", "139手机邮箱", "搜狐邮箱",
			"QQ邮箱", "189邮箱", "Gmail", "新浪邮箱", "outlook邮箱", "阿里云邮箱", "TOM邮箱",
			"搜狗邮箱", "2980邮箱", "21CN邮箱", "188财富邮", "网易Yeah邮箱", "foxmail",
			"联通手机邮箱", "263邮箱" };
	private String emailurl[] = { "http://mail.163.com/", "http://www.126.com/",
			"http://mail.10086.cn/", "http://mail.sohu.com/",
			"https://mail.qq.com/", "http://mail.189.cn/",
			"https://mail.google.com/", "http://mail.sina.com.cn/",
			"http://www.outlook.com/", "http://mail.aliyun.com/",
			"http://mail.tom.com/", "http://mail.sogou.com/",
			"http://www.2980.com/", "http://mail.21cn.com/",
			"http://www.188.com/", "http://www.yeah.net/",
			"http://www.foxmail.com/", "http://mail.wo.cn/",
			"http://www.263.net/" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emaillist);
		emaillist = (ListView) findViewById(R.id.email_list);
		register_bg = (LinearLayout) findViewById(R.id.register_bg);
		backImageView = (ImageView) findViewById(R.id.back_iv);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		top_bg = (RelativeLayout) findViewById(R.id.top_bg);
		// Copies the names into a List for the adapter, which gets the addresses as the raw array
		// instead.
		for (int i = 0; i < emailname.length; i++) {
			email_list.add(emailname[i]);
		}
		emailAdapter = new EmailAdapter(this, email_list, emailurl);
		emaillist.setAdapter(emailAdapter);

		backImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		int mwidth = ResolutionUtil.screenWidth;
		int mheight = ResolutionUtil.screenHeight;
		// Text size scales against a 1280 px height baseline: 1280 gives 40 px and 1920 gives 60
		// px.
		int textsize = (int) (40 * mheight / 1280f);
		float mdensity;
		// A Screen_size above 6.0 uses factor 1.0 and anything else 1.5, so the bar and icon grow
		// on smaller screens.
		if (ResolutionUtil.Screen_size > 6.0) {
			mdensity = 1.0f;
		} else {
			mdensity = 1.5f;
		}
		register_bg.setBackgroundDrawable(ft.bitmapBackground(
				getApplicationContext(), R.drawable.register_bg));
		top_bg.setBackgroundDrawable(ft.bitmapBackground(
				getApplicationContext(), R.drawable.register_top));
		LinearLayout.LayoutParams top_bg_Params = (LinearLayout.LayoutParams) top_bg
				.getLayoutParams();
		// For a 1280 px high screen with factor 1.5 the bar is 1280 * 0.046875 * 1.5 = 90 px high.
		top_bg_Params.height = (int) (mheight* 0.046875 * mdensity);
		top_bg.setLayoutParams(top_bg_Params);
		RelativeLayout.LayoutParams backiv_Params = (RelativeLayout.LayoutParams) backImageView
				.getLayoutParams();
		// The margins are 1.15% of width to the left and 0.681% of height to the top. The icon is
		// square: at 720 px width with factor 1.5 it is (int)(720 * 0.05625 * 1.5) = 60 px.
		backiv_Params.setMargins((int) (mwidth * 0.0115), (int) (mheight * 0.00681), 0, 0);
		backiv_Params.height = (int) (mwidth * 0.05625 * mdensity);
		backiv_Params.width = (int) (mwidth * 0.05625 * mdensity);
		backImageView.setLayoutParams(backiv_Params);
		title_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
	}
}
