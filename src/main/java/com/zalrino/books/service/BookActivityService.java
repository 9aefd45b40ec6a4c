/*
 * Starts BookActivity with the course and game ids as string extras under the keys courseId and
 * gameId.
 */
package com.zalrino.books.service;

import android.content.Context;
import android.content.Intent;

import com.zalrino.books.activitys.BookActivity;

/**
 * 打开点读页面。
 */
public class BookActivityService {
	public static void startSerice(Context context, String courseId, String gameId) {
		Intent i = new Intent();
		i.putExtra("courseId", courseId);
		i.putExtra("gameId", gameId);
		// Needed when the context is not an Activity, because starting an activity from any other
		// context requires a new task.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setClass(context, BookActivity.class);
		context.startActivity(i);
	}
}
