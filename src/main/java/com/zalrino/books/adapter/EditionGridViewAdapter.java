/*
 * Binds a list of editions to grid cells, each a button sized from the screen dimensions in
 * ResolutionUtil and coloured by a repeating four-style cycle. setEditionDatas supplies both the
 * list and the inflater, so it has to run before the grid asks for counts or views. Tapping a
 * cell's button broadcasts a close action, saves the edition as the current choice, opens
 * CoursesActivity with the edition's id and name, and posts EDITION_CLOSE_ACTIVITY to the handler
 * given at construction.
 */
package com.zalrino.books.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zalrino.books.R;
import com.zalrino.books.activitys.CoursesActivity;
import com.zalrino.books.beans.EditionData;
import com.zalrino.books.util.FormatTools;
import com.zalrino.books.util.HandlerStrings;
import com.zalrino.books.util.ResolutionUtil;
import com.zalrino.books.util.Util;

import java.util.List;

/**
 * @Description: 教材模块gridview适配器
 */
public class EditionGridViewAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<EditionData> editionDatas;
	FormatTools ft = new FormatTools();
	private Handler handler;
	/** 屏幕宽度 */
	private int mwidth;
	/** 屏幕高度 */
	private int mheight;
	/**文字大小*/
	private int textsize;
	/**按钮背景样式*/
	public static int[] styles = { R.drawable.edition_module_orange_style, R.drawable.edition_module_cyan_style,
		R.drawable.edition_module_blue_style, R.drawable.edition_module_red_style };

	/**
	 * Text size scales 35 px against a 1280 px reference height, so a 1920 px screen gives 35 ×
	 * 1920 / 1280 = 52.5, truncated to 52. Screen sizes are read once here, so ResolutionUtil must
	 * already hold them.
	 */
	public EditionGridViewAdapter(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		mwidth = ResolutionUtil.screenWidth;
		mheight = ResolutionUtil.screenHeight;
		textsize = (int) (35f * mheight / 1280);
	}

	/**
	 * Must be called before the adapter is attached, because getCount, getItem and getView all
	 * read this list and getView needs the inflater created here.
	 */
	public void setEditionDatas(List<EditionData> editionDatas) {
		this.editionDatas = editionDatas;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return editionDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return editionDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GridHolder holder;
		// Sizing and the cell background are applied only when a row is first inflated; a recycled
		// row keeps them and just takes its holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_gridview_edition, null);
			holder = new GridHolder();
			holder.edition = (Button) convertView.findViewById(R.id.button_edition);
			holder.relativelayout_edition = (RelativeLayout) convertView.findViewById(R.id.relativelayout_edition);
			holder.relativelayout_edition.setBackgroundDrawable(ft.bitmapBackground(context, R.drawable.edition_module));
			// On a 720 × 1280 screen the cell is 290 px high (0.2265625 × 1280) and 284 px wide
			// (0.395 × 720 truncated).
			holder.relativelayout_edition.getLayoutParams().height = (int) (mheight * 0.2265625);
			holder.relativelayout_edition.getLayoutParams().width = (int) (mwidth * 0.395);
			RelativeLayout.LayoutParams edition_Params = (RelativeLayout.LayoutParams) holder.edition.getLayoutParams();
			// On the same screen the margins are 22 left, 72 top, 31 right and 32 bottom, since
			// 0.02578 × 1280 = 32.998 truncates to 32.
			edition_Params.setMargins((int) (mwidth * 0.03125), (int) (mheight * 0.05625), (int) (mwidth * 0.04375),
					(int) (mheight * 0.02578));
			holder.edition.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		final EditionData data = editionDatas.get(position);
		Typeface typeface = Typeface.createFromAsset(context.getAssets(),"fonts/editionModule.TTF");
		if (null != data) {
			holder.edition.setText(data.getEditionName());
			holder.edition.setBackgroundResource(getStyle(position));
			holder.edition.setTypeface(typeface);
		}
		// The listener is replaced on every bind, so a recycled button acts on the edition now at
		// this position.
		holder.edition.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null entry opens nothing. Otherwise the close broadcast goes out first, then
				// the choice is saved, the course screen starts and the handler is notified.
				if (null == data) {
					return;
				}
				context.sendBroadcast(new Intent("ACTION_TO_CLOSE_EDITION_ACTIVITY"));
				Intent intent = new Intent(context, CoursesActivity.class);
				intent.putExtra("editionId", data.getEditionID());
				intent.putExtra("editionName", data.getEditionName());
				Util.saveEditionToPreferences(data.getEditionID(), data.getEditionName());
				context.startActivity(intent);
				handler.sendEmptyMessage(HandlerStrings.EDITION_CLOSE_ACTIVITY);
			}
		});

		return convertView;
	}

	private class GridHolder {
		Button edition;
		RelativeLayout relativelayout_edition;
	}

	/**
	 * 按位置循环取按钮背景样式
	 */
	private int getStyle(int position) {
		// Positions cycle through the four styles: position 6 gives 6 % 4 = 2, the blue style.
		// Non-negative positions always give 0 to 3, so -1 can remain only for a negative
		// position.
		int styleIndex = position % 4;
		int resource = -1;
		switch (styleIndex) {
		case 0:
			resource = styles[0];
			break;
		case 1:
			resource = styles[1];
			break;
		case 2:
			resource = styles[2];
			break;
		case 3:
			resource = styles[3];
			break;
		}
		return resource;
	}
}
