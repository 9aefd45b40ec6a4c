/*
 * Shows a drop-down list under an anchor view, with an ArrayAdapter backed directly by the item
 * list. addItem and clearItems change that list and notify the adapter. Tapping a row closes the
 * popup before the registered listener gets the row index. Touching outside also closes it.
 */
package com.zalrino.books.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zalrino.books.R;

import java.util.ArrayList;

/**
 * 下拉菜单：在锚点 View 下方弹出一列文字，点击一项后回调它的序号并关闭。
 */
public class PopMenu {
	public interface OnItemClickListener {
		void onItemClick(int index);
	}

	private ArrayList<String> itemList = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private PopupWindow popupWindow;
	private OnItemClickListener listener;

	public PopMenu(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		// The adapter wraps itemList itself, so the list must only be changed through addItem and
		// clearItems, which notify it.
		adapter = new ArrayAdapter<String>(context, R.layout.pomenu_item, R.id.textView, itemList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissing first means the popup is already closed when the listener runs, even
				// if the listener opens something else.
				popupWindow.dismiss();
				// With no listener set, a tap only closes the menu.
				if (listener != null) {
					listener.onItemClick(position);
				}
			}
		});
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 有背景时点击菜单外部才会关闭
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Focusable lets the list receive key input and lets the back key close the popup.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void addItem(String item) {
		itemList.add(item);
		adapter.notifyDataSetChanged();
	}

	public void clearItems() {
		itemList.clear();
		adapter.notifyDataSetChanged();
	}

	public void showAsDropDown(View parent) {
		// Items added after the menu is shown appear through notifyDataSetChanged.
		popupWindow.showAsDropDown(parent);
	}
}
