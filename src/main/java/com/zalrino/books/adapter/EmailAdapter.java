/*
 * Lists mailbox names, each row with a button that opens EmailWebActivity on the URL at the same
 * index. The names list and the URL array are parallel, so the array needs at least as many
 * entries as the list.
 */
package com.zalrino.books.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalrino.books.R;
import com.zalrino.books.activitys.EmailWebActivity;
import com.zalrino.books.util.ResolutionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EmailAdapter extends BaseAdapter {
	private Context mcontext;
	private LayoutInflater inflater;// 布局填充
	private String[] emailurl;
	private List<String> email_list = new ArrayList<String>();
	/**
	 * Holds the last row built for each position; each getView call replaces that position's
	 * entry.
	 */
	HashMap<Integer, View> itemViews = new HashMap<Integer, View>();

	public EmailAdapter(Context context, List<String> emailList, String[] emailUrls) {
		this.mcontext = context;
		inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.email_list = emailList;
		this.emailurl = emailUrls;
	}

	@Override
	public int getCount() {
		return email_list.size();
	}

	@Override
	public Object getItem(int position) {
		return email_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Text size is 40 px at a 1280 px reference height, so a 720 px screen gives 40 × 720 /
		// 1280 = 22.5, truncated to 22.
		int textsize = (int) (40f * ResolutionUtil.screenHeight / 1280);
		// A new row is inflated on every call; convertView is not reused.
		View itemView = inflater.inflate(R.layout.email_item, null);
		GridHolder holder = new GridHolder();

		holder.goemail = (Button) itemView.findViewById(R.id.goemail_bt);
		holder.emailname = (TextView) itemView.findViewById(R.id.emailname_tv);
		holder.emailname.setText(email_list.get(position));
		itemViews.put(position, itemView);
		// 动态设置字体大小
		holder.emailname.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		itemView.setTag(holder);
		holder.goemail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mcontext, EmailWebActivity.class);
				// Concatenating with an empty string turns a null URL or name into the text "null"
				// rather than a null extra.
				intent.putExtra("URL", emailurl[position] + "");// 网址
				intent.putExtra("mailname", email_list.get(position) + "");// 名字
				mcontext.startActivity(intent);
			}
		});

		return itemView;
	}

	private class GridHolder {
		Button goemail;
		TextView emailname;
	}
}
