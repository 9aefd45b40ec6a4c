/*
 * Shows a swipeable guide of four image pages on first launch, or skips to LoginActivity when a
 * stored first-start value is non-empty. initViews builds one page view and one matching radio dot
 * for each drawable. The dots and the ViewPager drive each other: a dot's tag feeds
 * setCurrentItem, and onPageSelected checks the matching dot, so either input keeps them in step.
 * The experience button becomes visible only when the last dot is checked, and it leads to
 * LoginActivity. Dot padding and button size are derived from ResolutionUtil's screen values.
 */
package com.zalrino.books.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalrino.books.R;
import com.zalrino.books.util.FormatTools;
import com.zalrino.books.util.ResolutionUtil;
import com.zalrino.books.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
@SuppressLint("ShowToast")
public class Introductory_Pages_Activity extends BaseActivity {
	private List<View> viewList = new ArrayList<View>();
	private ViewPager viewPager;
	private LayoutInflater inflater;
	/**
	 * The page count comes from this array, and the adapter count, dot count and last-page test
	 * all use its length, so adding a drawable adds both a page and a dot.
	 */
	private final int[] iconIds = new int[] {R.drawable.page1, R.drawable.page2, R.drawable.page3, R.drawable.page4};
	private int currentPage = 0; // 引导页第几页
	private int mwidth; // 屏幕宽度
	private int mheight; // 屏幕高度
	/**
	 * Scale factor for the experience button: 1.0 when ResolutionUtil.Screen_size exceeds 6,
	 * otherwise 1.5.
	 */
	private float mdensity; // 控件大小的乘积
	private Button immediately_experience;
	FormatTools ft = new FormatTools();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_introductory_pages);

		try {
			// Any exception here falls through to showing the guide pages.
			String firstStart = Util.getfirstStart();
			// A null or empty value means the guide is shown. Anything else goes straight to
			// login, and finishing this activity keeps Back from returning here.
			if (firstStart != null && firstStart.length() > 0) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
			} else {
				initViews();
			}
		} catch (Exception e) {// 不做任何处理，默认显示引导页
			initViews();
		}

	}

	private void initViews() {
		mwidth = ResolutionUtil.screenWidth;
		mheight = ResolutionUtil.screenHeight;

		mdensity = 0;
		if (ResolutionUtil.Screen_size > 6) {
			mdensity = 1.0f;
		} else {
			mdensity = 1.5f;
		}
		inflater = LayoutInflater.from(this);
		immediately_experience = (Button) findViewById(R.id.immediately_experience_bt);
		// Dot padding is 2.5% of screen width, e.g. a 720 px wide screen gives 18 px.
		int padding = (int) (mwidth * 0.025);

		viewPager = (ViewPager) findViewById(R.id.testViewPager);
		final RadioGroup dotGroupButton = (RadioGroup) this.findViewById(R.id.dotGroupButton);

		for (int i = 0; i < iconIds.length; i++) {
			View itemView = inflater.inflate(R.layout.pager_item, null);
			itemView.setBackgroundDrawable(ft.bitmapBackground(getApplicationContext(), iconIds[i]));
			final RadioButton dotButton = new RadioButton(this);
			// The id equals the page index, so dotGroupButton.check(0) below selects the first
			// dot.
			dotButton.setId(i);
			dotButton.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
					RadioGroup.LayoutParams.WRAP_CONTENT));
			// 最后一个小按钮不要左右间距（i=iconIds.length-1）

			if (i == iconIds.length - 1) {
				dotButton.setPadding(0, padding, 0, padding);
			} else {
				dotButton.setPadding(padding, padding, padding, padding);
			}
			dotButton.setButtonDrawable(R.drawable.dot_bg);

			// 位置从0开始
			dotButton.setTag(Integer.valueOf(i));// 存对象用setTag
			// Unchecked events are ignored because RadioGroup also reports the previously checked
			// dot being cleared.
			dotButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// 当前小按钮触发了的监听事件程序
						viewPager.setCurrentItem(((Integer) dotButton.getTag()).intValue());
						// 当按钮在最后一页的时候
						if (((Integer) dotButton.getTag()).intValue() == iconIds.length - 1) {
							immediately_experience.setVisibility(View.VISIBLE);
						} else {
							immediately_experience.setVisibility(View.INVISIBLE);
						}
					}
				}
			});
			dotGroupButton.addView(dotButton);
			// This runs on every iteration but always selects dot 0, so the guide starts on the
			// first page with the experience button hidden.
			dotGroupButton.check(0);
			// The viewList index matches the dot id and the pager position, and the adapter relies
			// on this.
			viewList.add(itemView);
		}

		// 立即体验button的监听事件
		immediately_experience.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 显示注册登录界面LoginActivity
				Intent intent = new Intent(Introductory_Pages_Activity.this, LoginActivity.class);
				startActivity(intent);
				finish();

			}
		});

		// Pages are prebuilt views held in viewList, so instantiateItem attaches the stored view
		// and returns it as its own key, which isViewFromObject compares by identity.
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			// Only detaches the view; it stays in viewList and is reattached when the user swipes
			// back.
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(viewList.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(viewList.get(position));
				return viewList.get(position);
			}

			@Override
			// 页面片数量
			public int getCount() {
				return iconIds.length;
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// Checking the dot here fires its listener, which calls setCurrentItem with the same
			// position and updates the button's visibility.
			@Override
			public void onPageSelected(int position) {
				((RadioButton) dotGroupButton.getChildAt(position)).setChecked(true);
				currentPage = position;
			}

		});
		viewPager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("itme-------", "itme=" + currentPage);

				if (currentPage == 4) {
					Toast.makeText(getApplicationContext(), "lalalal", Toast.LENGTH_LONG).show();
				}
			}
		});

		RelativeLayout.LayoutParams immediately_experience_Params = (RelativeLayout.LayoutParams) immediately_experience
				.getLayoutParams();
		// Example: on a 1280x720 screen with factor 1.5, height is 1280*0.064*1.5 = 122 px and
		// width is 720*0.35*1.5 = 378 px after truncation.
		immediately_experience_Params.height = (int) (mheight * 0.064 * mdensity);
		immediately_experience_Params.width = (int) (mwidth * 0.35 * mdensity);
		immediately_experience.setLayoutParams(immediately_experience_Params);
	}
}
