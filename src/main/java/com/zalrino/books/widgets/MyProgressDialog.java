/*
 * Shows a loading dialog with a spinner and one line of message text, styled by the
 * CustomProgressDialog theme.
 */
package com.zalrino.books.widgets;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.zalrino.books.R;

/**
 * 加载提示框：转圈的进度条和一行提示文字。
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context) {
		this(context, "加载中...");
	}

	public MyProgressDialog(Context context, String msg) {
		super(context, R.style.CustomProgressDialog);
		// The content view must be set before findViewById, or the message view is not found.
		setContentView(R.layout.dialog_load);
		((TextView) findViewById(R.id.tv_msg)).setText(msg);
	}
}
