/*
 * Shows a grid of edition entries, loaded from a network JSON request when online or from the
 * local database when offline. Online, onCreate shows a progress dialog and starts the request
 * with mHandler. Message 0 then dismisses the dialog, parses the "json" string into editionDatas
 * and builds the grid in init. Offline, it reads the stored list and calls init at once. The
 * activity closes itself either on the close message through mHandler or on a broadcast received
 * after onResume registers for it.
 */
package com.zalrino.books.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.zalrino.books.R;
import com.zalrino.books.adapter.EditionGridViewAdapter;
import com.zalrino.books.beans.EditionData;
import com.zalrino.books.dao.EditionDataProcess;
import com.zalrino.books.util.DatabaseUtil;
import com.zalrino.books.util.FormatTools;
import com.zalrino.books.util.HandlerStrings;
import com.zalrino.books.util.JsonOperation;
import com.zalrino.books.util.NetWorkHelper;
import com.zalrino.books.util.ResolutionUtil;
import com.zalrino.books.util.Toast_Util;
import com.zalrino.books.util.Util;
import com.zalrino.books.widgets.MyProgressDialog;

import java.util.List;

public class EditionActivity extends BaseActivity {
	private final String TAG = "EditionActivity";
	private Context context = EditionActivity.this;
	/**
	 * Set either by parsing the network reply in mHandler or from the database, and read by init,
	 * so it must be filled before init runs.
	 */
	private List<EditionData> editionDatas = null;
	private JsonOperation jsonOperation = null;
	private EditionDataProcess editionDataProcess = null;
	private MyProgressDialog dialog;
	/**
	 * Gets messages both from jsonOperation and from the grid adapter, which init hands this
	 * handler, so either side can trigger parsing or closing.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 解析版本
			case 0:
				disMissDialog();
				// The reply text arrives in the message's Bundle under the key "json".
				String jsonstr = msg.getData().getString("json");
				editionDatas = jsonOperation.getGson(jsonstr);
				init();
				break;
			case HandlerStrings.EDITION_CLOSE_ACTIVITY:
			{
				Log.e(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$=finish");
				finish();
				break;
			}

			default:
				break;
			}
		};
	};
	private ImageView imageview_edition_title;
	private FrameLayout edition_bg;
	private GridView editions;
	private EditionGridViewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edition);

		imageview_edition_title = (ImageView) findViewById(R.id.imageview_edition_title);
		editions = (GridView) findViewById(R.id.gridView_editions);
		edition_bg = (FrameLayout) findViewById(R.id.edition_bg);
		// Must run before the offline branch, because getEditionDatas reads from
		// editionDataProcess.
		initDB();
		// 解析版本
		if (NetWorkHelper.IsHaveInternet(context.getApplicationContext())) { // 联网
			jsonOperation = new JsonOperation(mHandler,
					context.getApplicationContext());
			// The dialog is shown before the request starts, so message 0 finds it open to
			// dismiss.
			Loading();
			jsonOperation.SubmitJsonData();
		} else { // 不联网
			Toast_Util.ToastString(this, R.string.no_network);
			editionDatas = getEditionDatas();
			Log.e("editionDatas", editionDatas.size() + "");
			init();
		}
			
		String firstStart = Util.getfirstStart();
		// Only a non-empty first-start value finishes LoginActivity's static instance, and only
		// when that instance is set; null or empty leaves it alone.
		if (firstStart != null && firstStart.length() > 0) {
			if (LoginActivity.instance != null) {
				LoginActivity.instance.finish();
			}
		}
		adaptivePage();
	}
	
	/**
	 * 页面适应
	 */
	private void adaptivePage() {
		int mheight = ResolutionUtil.screenHeight;
		FormatTools ft = new FormatTools();

		edition_bg.setBackgroundDrawable(ft.bitmapBackground(
				getApplicationContext(), R.drawable.edition_background));
		imageview_edition_title.setBackgroundDrawable(ft.bitmapBackground(
				getApplicationContext(), R.drawable.edition_top));
		// Title height is a fixed share of screen height; a 1280 px screen gives (int)(1280 *
		// 0.20859375) = 267 px.
		imageview_edition_title.getLayoutParams().height = (int) (mheight*0.20859375);
	}

	/**
	 * Any broadcast delivered here finishes the activity; onResume registers it for the close
	 * action.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();

		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_TO_CLOSE_EDITION_ACTIVITY");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	// 初始化
	private void init() {
		// Builds a fresh adapter on each call and passes mHandler so grid items can post messages
		// back to this activity.
		adapter = new EditionGridViewAdapter(context, mHandler);
		adapter.setEditionDatas(editionDatas);
		editions.setAdapter(adapter);
	}

	// 加载提示
	private void Loading() {
		dialog = new MyProgressDialog(context, "加载中...");
		dialog.show();
		// Non-cancelable, so only disMissDialog closes it.
		dialog.setCancelable(false);
	}

	// 取消加载提示
	private void disMissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void initDB() {
		editionDataProcess = new EditionDataProcess(DatabaseUtil.dbHelper);
	}

	private List<EditionData> getEditionDatas() {
		return editionDataProcess.getItemsByIdList();
	}

}
