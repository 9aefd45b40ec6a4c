/*
 * Feeds a bookshelf list in which each row shows up to three course covers, and drives each
 * course's downloads and its mode dialog from taps on those covers. getView inflates every row
 * fresh, loads each cover from a local cache folder or hands it to Util.saveFile, and reattaches
 * any JsonOperation task kept in the shared Session under the course ID plus a slot key ("jot1",
 * "jot2" or "jot3"). A tap starts, pauses or resumes that task; for a course whose state is 1 or
 * that has game data with an ID, it instead opens showModeDialog, which reuses or creates a
 * Mode_Selecte stored under the course ID plus "_Mode_Selecte". A long press offers deletion:
 * confirming clears the Session entries and database rows, then posts DELETEFILE to the inner
 * handler, which removes the folders on a background thread. The static course fields, onclickTime
 * and the shared dialog are common to all these paths, so each tap or SHOWDIALOG message
 * overwrites what the previous one left.
 */
package com.zalrino.books.adapter;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zalrino.books.R;
import com.zalrino.books.activitys.BookActivity;
import com.zalrino.books.beans.CourseInfo;
import com.zalrino.books.beans.GameData;
import com.zalrino.books.dao.CourseInfoProcess;
import com.zalrino.books.dao.GameDataProcess;
import com.zalrino.books.download.FileDownloader;
import com.zalrino.books.download.FileService;
import com.zalrino.books.util.Configure;
import com.zalrino.books.util.DatabaseUtil;
import com.zalrino.books.util.FormatTools;
import com.zalrino.books.util.JsonOperation;
import com.zalrino.books.util.Mode_Selecte;
import com.zalrino.books.util.NetWorkHelper;
import com.zalrino.books.util.ResolutionUtil;
import com.zalrino.books.util.Session;
import com.zalrino.books.util.Toast_Util;
import com.zalrino.books.util.Util;
import com.zalrino.books.widgets.WaterWaveView;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CoursesAdapter extends BaseAdapter {

	private final String TAG = "CoursesAdapter=>>";
	/**
	 * Static, so every adapter shares whichever manager the most recently built one received;
	 * showModeDialog passes it to Util.getRunningActivityName, and it is handed to each new
	 * JsonOperation and Mode_Selecte.
	 */
	public static ActivityManager activityManager;
	/**
	 * Static and overwritten by each constructor call, so getContext, toasts, cover loading and
	 * dialogs all use the context of the latest adapter.
	 */
	private static Context mcontext;
	private Handler mHandler;
	/**
	 * One entry per shelf row; each inner list holds that row's CourseInfo objects, and getView
	 * only handles sizes 1 to 3, so a row of any other size shows all three slots invisible.
	 */
	private List<List> courseInfos;
	private LayoutInflater inflater;
	private CourseInfoProcess courseInfoProcess;
	/**
	 * Process-wide store shared with the download classes; keys are a course ID joined with a
	 * suffix such as "_Mode_Selecte", "dailog_game", "dailog_read" or a slot key like "jot1".
	 */
	private Session ss;
	
	FormatTools ft = new FormatTools();
	/**
	 * Used by getView to look up game data by grade and term; a non-empty game data ID is one of
	 * the two signs that a course counts as downloaded.
	 */
	GameDataProcess gameDataProcess = new GameDataProcess(DatabaseUtil.dbHelper);
	/**
	 * Scale factor applied to every computed size and text size; the constructor sets it to 1.0
	 * when ResolutionUtil.Screen_size is above 7, 1.33 otherwise, and to ResolutionUtil.density
	 * whenever the width is exactly 800.
	 */
	private float mdensity;
	private int mwidth, mheight;
	
	/** 文字大小 */
	private int textsize;
	private int textsize2;
	/**
	 * Resource roots under external storage; the delete thread compares its paths with STUDYURL
	 * and GAMEURL and skips any path equal to its root.
	 */
	final static String SDPATH = Environment.getExternalStorageDirectory().toString();
	final static String STUDYURL = SDPATH + "/PointReading/resource/study/";
	final static String GAMEURL = SDPATH + "/PointReading/resource/game/";
	
	/**
	 * Local cache of cover images; save_cover looks a cover up here by the last path segment of
	 * its server URL.
	 */
	final static String CPVERPICURL = SDPATH
			+ "/PointReading/coverpic/";
	/**
	 * Selector of the course whose dialog was last built; the dialog's button listeners read this
	 * field at click time, so a later showModeDialog or delete confirmation changes which selector
	 * they act on.
	 */
	Mode_Selecte ms;
	
	/**
	 * Written by each cover tap, by SHOWDIALOG and (courseID only) by deletelongonClick;
	 * imageView_cover_onclick reads gradeid and termid back when it reopens the dialog for a
	 * running game download.
	 */
	private static String courseID, fileName;
	private static int gradeid, termid;
	
	/**
	 * Returns the context of the most recently constructed adapter, or null before any has been
	 * built.
	 */
	public static Context getContext() {
		return mcontext;
	}
	
	/**
	 * Both dialogs are created once here and reused; showModeDialog rebuilds the content of dlg
	 * only when it is not already showing.
	 */
	public CoursesAdapter(ActivityManager mactivityManager,Context context, List<List> mcourseInfos,
			Handler handler) {
		courseInfos = mcourseInfos;
		dlg = new AlertDialog.Builder(context).create();
		Isdownloaddlg = new AlertDialog.Builder(context).create();
		mHandler = handler;
		ss = Session.getSession();
		mcontext = context;
		inflater = (LayoutInflater) mcontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Shared by getView and the delete confirmation, which resets a course's state and file
		// name through it.
		courseInfoProcess = new CourseInfoProcess(DatabaseUtil.dbHelper);

		// 获取屏幕的高宽
		mwidth = ResolutionUtil.screenWidth;
		mheight = ResolutionUtil.screenHeight;
		// Pixel text sizes scaled from a 1280-pixel-high reference: at height 1280 they are 25 and
		// 18; at height 720 they become (int)14.06 = 14 and (int)10.125 = 10.
		textsize = (int) (25 * mheight / 1280f);
		textsize2 = (int) (18 * mheight / 1280f);
		mdensity = 0.0f;
		// Example: a Screen_size of 8 at width 1280 gives 1.0, a Screen_size of 5 at width 1080
		// gives 1.33, and any width of 800 takes ResolutionUtil.density whatever the size.
		if (ResolutionUtil.Screen_size > 7) {
			mdensity = 1.0f;
		} else {
			mdensity = 1.33f;
		}
		if (mwidth == 800) {
			mdensity = ResolutionUtil.density;
		}
		activityManager = mactivityManager;
	}

	@Override
	public int getCount() {
		// Counts rows, not courses: two rows holding three and one course give 2.
		return courseInfos.size();
	}

	/**
	 * Swaps the row list without calling notifyDataSetChanged, so the caller must trigger the
	 * refresh for the list to redraw.
	 */
	public void setitem(List<List> mcourseInfos) {
		courseInfos = mcourseInfos;
	}
	
	@Override
	public Object getItem(int position) {
		return courseInfos.get(position);
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds one shelf row of three slots: sizes every view from the screen size and mdensity,
	 * loads the covers, then for each slot that has a course rebinds its download task and wires
	 * tap, stop and long-press listeners. On a fresh row, slot 1 rotates first and each later slot
	 * appears when the previous rotation ends.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// True only when the list has no view to recycle; it selects the placeholder reset and the
		// rotation chain, since a new row is inflated either way.
		boolean animate = false;
		final List<CourseInfo> courseInfo_list = courseInfos.get(position);
		// Three separate instances of the same rotation so that each slot can carry its own
		// listener and chain to the next.
		final Animation operatingAnim1 = AnimationUtils.loadAnimation(mcontext, R.anim.xuanzhuan);
		final Animation operatingAnim2 = AnimationUtils.loadAnimation(mcontext, R.anim.xuanzhuan);
		final Animation operatingAnim3 = AnimationUtils.loadAnimation(mcontext, R.anim.xuanzhuan); 
		
		
		CourseInfo courseInfo1 = null;
		CourseInfo courseInfo2 = null;
		CourseInfo courseInfo3 = null;
		
		// Slots map to list indexes 0 to 2; slots beyond the list size stay null and are hidden
		// further down.
		if (courseInfo_list.size() == 3) {
			courseInfo1 = courseInfo_list.get(0);
			courseInfo2 = courseInfo_list.get(1);
			courseInfo3 = courseInfo_list.get(2);
		}else  if (courseInfo_list.size() == 2) {
			courseInfo1 = courseInfo_list.get(0);
			courseInfo2 = courseInfo_list.get(1);
		}else  if (courseInfo_list.size() == 1) {
			courseInfo1 = courseInfo_list.get(0);
		}
		
		if (convertView == null) {
			animate = true;
		}else {
			animate = false;
		}
		// A new row is inflated on every call, so holders and listeners are never shared between
		// positions.
		convertView = inflater.inflate(R.layout.shelf_list_item,	null);
		// Final because the click and animation listeners below capture it; each row's listeners
		// therefore point at that row's own views.
		final GridHolder holder = new GridHolder();
		holder.bookshelfbg = (RelativeLayout) convertView.findViewById(R.id.bookshelfbg);
		holder.bookshelfbg.setBackgroundDrawable(ft.bitmapBackground(mcontext, R.drawable.bookshelf1));
		holder.linearLayout1 = (LinearLayout) convertView
				.findViewById(R.id.linearLayout1);
		holder.book_rl1 = (RelativeLayout) convertView
				.findViewById(R.id.book_rl1);
		holder.imageView_cover1 = (ImageView) convertView
				.findViewById(R.id.imageView_cover1);
		holder.wwv_cover1 = (WaterWaveView) convertView
				.findViewById(R.id.wwv_cover1);
		holder.download_tv1 = (TextView) convertView
				.findViewById(R.id.download_tv1);
		holder.left_download_iv1 = (ImageView) convertView
				.findViewById(R.id.left_download_iv1);
		holder.stop_iv1 = (ImageView) convertView
				.findViewById(R.id.stop_iv1);

		holder.imageView_cover2 = (ImageView) convertView
				.findViewById(R.id.imageView_cover2);
		holder.book_rl2 = (RelativeLayout) convertView
				.findViewById(R.id.book_rl2);
		holder.wwv_cover2 = (WaterWaveView) convertView
				.findViewById(R.id.wwv_cover2);
		holder.download_tv2 = (TextView) convertView
				.findViewById(R.id.download_tv2);
		holder.left_download_iv2 = (ImageView) convertView
				.findViewById(R.id.left_download_iv2);
		holder.stop_iv2 = (ImageView) convertView
				.findViewById(R.id.stop_iv2);

		holder.imageView_cover3 = (ImageView) convertView
				.findViewById(R.id.imageView_cover3);
		holder.book_rl3 = (RelativeLayout) convertView
				.findViewById(R.id.book_rl3);
		holder.wwv_cover3 = (WaterWaveView) convertView
				.findViewById(R.id.wwv_cover3);
		holder.download_tv3 = (TextView) convertView
				.findViewById(R.id.download_tv3);
		holder.left_download_iv3 = (ImageView) convertView
				.findViewById(R.id.left_download_iv3);
		holder.stop_iv3 = (ImageView) convertView
				.findViewById(R.id.stop_iv3);

		// 设置book_rl的大小
		LinearLayout.LayoutParams book_rlParams = (LinearLayout.LayoutParams) holder.book_rl1
				.getLayoutParams();
		// Cover slot size as fractions of the screen: at 720×1280 with mdensity 1.0 this is
		// (int)(1280×0.1361) = 174 high and (int)(720×0.1425) = 102 wide.
		book_rlParams.height = (int)(mheight * 0.1361 * mdensity);
		book_rlParams.width = (int)(mwidth * 0.1425 * mdensity);
		// The same params object is set on all three slots, so they share one instance and any
		// later change to it resizes all three.
		holder.book_rl1.setLayoutParams(book_rlParams);
		holder.book_rl3.setLayoutParams(book_rlParams);
		holder.book_rl2.setLayoutParams(book_rlParams);
		
		// 设置imageView_cover的大小
		RelativeLayout.LayoutParams bookShelfParams = (LayoutParams) holder.imageView_cover1
				.getLayoutParams();
		bookShelfParams.height = (int)(mheight * 0.1361 * mdensity);
		bookShelfParams.width = (int)(mwidth * 0.1425 * mdensity);
		holder.imageView_cover1.setLayoutParams(bookShelfParams);
		holder.imageView_cover2.setLayoutParams(bookShelfParams);
		holder.imageView_cover3.setLayoutParams(bookShelfParams);
		
		// 设置left_download_iv的大小
		RelativeLayout.LayoutParams left_download_ivParams = (LayoutParams) holder.left_download_iv3
				.getLayoutParams();
		// Square icon sized from the height on both sides: at height 1280 and mdensity 1.33 it is
		// (int)(64×1.33) = 85 pixels.
		left_download_ivParams.height = (int)(mheight * 0.05 * mdensity);
		left_download_ivParams.width = (int)(mheight * 0.05 * mdensity);
		holder.left_download_iv1.setLayoutParams(left_download_ivParams);
		holder.left_download_iv2.setLayoutParams(left_download_ivParams);
		holder.left_download_iv3.setLayoutParams(left_download_ivParams);
		
		
		// 设置stop_iv的大小
		RelativeLayout.LayoutParams stop_iv1Params = (LayoutParams) holder.stop_iv1
				.getLayoutParams();
		stop_iv1Params.height = (int)(mheight * 0.05 * mdensity);
		stop_iv1Params.width = (int)(mheight * 0.05 * mdensity);
		holder.stop_iv1.setLayoutParams(stop_iv1Params);
		holder.stop_iv2.setLayoutParams(stop_iv1Params);
		holder.stop_iv3.setLayoutParams(stop_iv1Params);
		
		// 设置wwv_cover的大小
		RelativeLayout.LayoutParams wwv_coverParams = (LayoutParams) holder.wwv_cover1
				.getLayoutParams();
		wwv_coverParams.height = (int)(mheight * 0.1361 * mdensity);
		// The wave overlay is wider than the cover (0.1525 against 0.1425 of the width) and sits 5
		// pixels above the slot's bottom.
		wwv_coverParams.width = (int)(mwidth * 0.1525 * mdensity);
		wwv_coverParams.setMargins(0, 0, 0, 5);
		holder.wwv_cover1.setLayoutParams(wwv_coverParams);
		holder.wwv_cover2.setLayoutParams(wwv_coverParams);
		holder.wwv_cover3.setLayoutParams(wwv_coverParams);
		
		// 设置download_tv的大小
		LinearLayout.LayoutParams testviewParams = (LinearLayout.LayoutParams) holder.download_tv1
				.getLayoutParams();
		testviewParams.height = (int)(mheight * 0.025 * mdensity);
		testviewParams.width = (int)(mwidth * 0.1525 * mdensity);
		testviewParams.setMargins(0, 15, 0, 0);
		holder.download_tv1.setLayoutParams(testviewParams);
		holder.download_tv2.setLayoutParams(testviewParams);
		holder.download_tv3.setLayoutParams(testviewParams);
		
		// 设置textview文字大小
		holder.download_tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize2 * mdensity);
		holder.download_tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize2 * mdensity);
		holder.download_tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize2 * mdensity);
		
		// 设置linearLayout1的大小
		RelativeLayout.LayoutParams linearLayout1Params = (RelativeLayout.LayoutParams) holder.linearLayout1
				.getLayoutParams();
		
		// The row's content is 85% of the screen width and, unlike the slot sizes, is not scaled
		// by mdensity.
		linearLayout1Params.width =  (int)(mwidth * 0.85);
		holder.linearLayout1.setLayoutParams(linearLayout1Params);
		
		
		// Fresh rows get the default cover first, so a slot whose image is not on disk keeps this
		// placeholder unless Util.saveFile replaces it; recycled rows skip the reset, and both
		// branches then call save_cover for the same slots.
		if (animate) {
			holder.imageView_cover1.setBackgroundDrawable(ft.bitmapBackground(mcontext, R.drawable.default_cover));
			holder.imageView_cover2.setBackgroundDrawable(ft.bitmapBackground(mcontext, R.drawable.default_cover));
			holder.imageView_cover3.setBackgroundDrawable(ft.bitmapBackground(mcontext, R.drawable.default_cover));
			if (courseInfo_list.size() == 3) {
				save_cover(courseInfo1, holder.imageView_cover1, animate);
				save_cover(courseInfo2, holder.imageView_cover2, animate);
				save_cover(courseInfo3, holder.imageView_cover3, animate);
			}else  if (courseInfo_list.size() == 2) {
				save_cover(courseInfo1, holder.imageView_cover1, animate);
				save_cover(courseInfo2, holder.imageView_cover2, animate);
			}else  if (courseInfo_list.size() == 1) {
				save_cover(courseInfo1, holder.imageView_cover1, animate);
			}
		} else {
			if (courseInfo_list.size() == 3) {
				save_cover(courseInfo1, holder.imageView_cover1, animate);
				save_cover(courseInfo2, holder.imageView_cover2, animate);
				save_cover(courseInfo3, holder.imageView_cover3, animate);
			}else  if (courseInfo_list.size() == 2) {
				save_cover(courseInfo1, holder.imageView_cover1, animate);
				save_cover(courseInfo2, holder.imageView_cover2, animate);
			}else  if (courseInfo_list.size() == 1) {
				save_cover(courseInfo1, holder.imageView_cover1, animate);
			}
		}
		
		
		// Slot 1 starts the rotation chain on fresh rows; for recycled rows no rotation runs, so
		// the chain listeners below never fire and slots 2 and 3 are made visible directly.
		if (courseInfo1 != null) {
			if (animate) {
				holder.book_rl1.startAnimation(operatingAnim1);
			}
			Mode_Selecte ms1 = (Mode_Selecte) ss.get(courseInfo1.getID() + "_Mode_Selecte");
			if (ms1 != null) {
				// Clears any prompt left on this course's selector from an earlier dialog.
				ms1.prompt = "";
			}
			// Game data is looked up with the row's own CourseInfo before it is replaced by the
			// fresh database copy, which the tag and listeners then carry.
			GameData gameData1 = gameDataProcess.getgameid(courseInfo1.getGradeID()+"", courseInfo1.getTermID()+"");
			courseInfo1 = courseInfoProcess.getItemsByCourseId(courseInfo1.getID());
			// A course counts as not downloaded when its state is not 1 and no game data with a
			// non-empty ID exists for its grade and term; only then is a stored task rebound,
			// otherwise the download icon is hidden.
			if (courseInfo1.getState() != 1
					&& (gameData1.getId() == null || gameData1.getId().equals(""))) {
				Session ss = Session.getSession();
				JsonOperation jot = (JsonOperation) ss.get(courseInfo1.getID() + "jot1");
				bindDownloadTask(jot, holder.stop_iv1, holder.left_download_iv1,holder.download_tv1,holder.wwv_cover1);
			}else {
				holder.left_download_iv1.setVisibility(View.INVISIBLE);
			}
			holder.book_rl1.setVisibility(View.VISIBLE);
			// Listeners read the course from this tag at click time rather than capturing the
			// local variable.
			holder.imageView_cover1.setTag(R.id.tag_second, courseInfo1);
			holder.imageView_cover1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					CourseInfo courseInfo = (CourseInfo) v
							.getTag(R.id.tag_second);
					imageView_cover_onclick(courseInfo,holder.stop_iv1 , holder.left_download_iv1,
							holder.download_tv1, holder.wwv_cover1,"jot1");
				}
			});
			
			holder.stop_iv1.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					CourseInfo courseInfo = (CourseInfo) holder.imageView_cover1.getTag(R.id.tag_second);
					stoponclick(courseInfo,"jot1");
				}
			});
		
			// Returning true consumes the long press, so the plain click listener does not also
			// fire.
			holder.imageView_cover1.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					CourseInfo courseInfo = (CourseInfo) v
					.getTag(R.id.tag_second);
					deletelongonClick(courseInfo,holder.left_download_iv1,"jot1");
					return true;
				}
			});
			
		} else {
			// INVISIBLE rather than GONE keeps the empty slot's space, so the remaining covers
			// stay in their columns.
			holder.book_rl1.setVisibility(View.INVISIBLE);
		}
		if (courseInfo2 != null) {
			Mode_Selecte ms2 = (Mode_Selecte) ss.get(courseInfo2.getID() + "_Mode_Selecte");
			if (ms2 != null) {
				ms2.prompt = "";
			}
			// On fresh rows slot 2 appears only when slot 1's rotation ends, then starts its own;
			// this listener is attached only when a second course exists, so a one-course row
			// stops after slot 1.
			operatingAnim1.setAnimationListener(new AnimationListener(){  
	            @Override  
	            public void onAnimationStart(Animation arg0) {
	            }  
	  
	            @Override  
	            public void onAnimationRepeat(Animation arg0) {  
	            }  
	  
	        	@Override  
	            public void onAnimationEnd(Animation arg0) {  
	        		holder.book_rl2.setVisibility(View.VISIBLE);
	        		holder.book_rl2.startAnimation(operatingAnim2);
	            } 
		    });
			
			GameData gameData2 = gameDataProcess.getgameid(courseInfo2.getGradeID()+"", courseInfo2.getTermID()+"");
			courseInfo2 = courseInfoProcess.getItemsByCourseId(courseInfo2.getID());
			
			if (courseInfo2.getState() != 1
					&& (gameData2.getId() == null || gameData2.getId().equals(""))) {
				Session ss = Session.getSession();
				JsonOperation jot = (JsonOperation) ss.get(courseInfo2.getID() + "jot2");
				bindDownloadTask(jot, holder.stop_iv2, holder.left_download_iv2,holder.download_tv2,holder.wwv_cover2);
			}else {
				holder.left_download_iv2.setVisibility(View.INVISIBLE);
			}
			// Recycled rows skip the rotation chain, so slot 2 must be made visible here.
			if (!animate) {
				holder.book_rl2.setVisibility(View.VISIBLE);
			}
			
			holder.imageView_cover2.setTag(R.id.tag_second, courseInfo2);
			holder.imageView_cover2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CourseInfo courseInfo = (CourseInfo) v
							.getTag(R.id.tag_second);
					imageView_cover_onclick(courseInfo,holder.stop_iv2,holder.left_download_iv2,
							holder.download_tv2, holder.wwv_cover2,"jot2");
				}
			});
		
			holder.stop_iv2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					CourseInfo courseInfo = (CourseInfo) holder.imageView_cover2.getTag(R.id.tag_second);
					stoponclick(courseInfo,"jot2");
				}
			});
			
			holder.imageView_cover2.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					CourseInfo	courseInfo = (CourseInfo) v
							.getTag(R.id.tag_second);
					deletelongonClick(courseInfo,holder.left_download_iv2,"jot2");
					return true;
				}
			});
		
			
		} else {
			holder.book_rl2.setVisibility(View.INVISIBLE);
		}
		if (courseInfo3 != null) {
			
			Mode_Selecte ms3 = (Mode_Selecte) ss.get(courseInfo3.getID() + "_Mode_Selecte");
			if (ms3 != null) {
				ms3.prompt = "";
			}
			// Chains slot 3 onto the end of slot 2's rotation; the start callback also makes slot
			// 2 visible as its rotation begins.
			operatingAnim2.setAnimationListener(new AnimationListener(){  
	            @Override  
	            public void onAnimationStart(Animation arg0) {
	            	holder.book_rl2.setVisibility(View.VISIBLE);
	            }  
	  
	            @Override  
	            public void onAnimationRepeat(Animation arg0) {  
	            }  
	  
	        	@Override  
	            public void onAnimationEnd(Animation arg0) {  
	        		holder.book_rl3.setVisibility(View.VISIBLE);
	        		holder.book_rl3.startAnimation(operatingAnim3);
	            } 
		    });
			GameData gameData3 = gameDataProcess.getgameid(courseInfo3.getGradeID()+"", courseInfo3.getTermID()+"");
			courseInfo3 = courseInfoProcess.getItemsByCourseId(courseInfo3.getID());
			
			if (courseInfo3.getState() != 1
					&& (gameData3.getId() == null || gameData3.getId().equals(""))) {
				Session ss = Session.getSession();
				JsonOperation jot = (JsonOperation) ss.get(courseInfo3.getID() + "jot3");
				bindDownloadTask(jot, holder.stop_iv3, holder.left_download_iv3,holder.download_tv3,holder.wwv_cover3);
			}else {
				holder.left_download_iv3.setVisibility(View.INVISIBLE);
			}
			if (!animate) {
				holder.book_rl3.setVisibility(View.VISIBLE);
			}
			
			holder.imageView_cover3.setTag(R.id.tag_second, courseInfo3);
			holder.imageView_cover3.setTag(R.id.tag_three, holder.wwv_cover3);
			holder.imageView_cover3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CourseInfo courseInfo = (CourseInfo) v
							.getTag(R.id.tag_second);
					imageView_cover_onclick(courseInfo,holder.stop_iv3,holder.left_download_iv3,
							holder.download_tv3, holder.wwv_cover3,"jot3");
				}
			});
			
			holder.stop_iv3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					CourseInfo	courseInfo = (CourseInfo) holder.imageView_cover3.getTag(R.id.tag_second);
					stoponclick(courseInfo,"jot3");
				}
			});
			
			holder.imageView_cover3.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					CourseInfo	courseInfo = (CourseInfo) v
							.getTag(R.id.tag_second);
					deletelongonClick(courseInfo,holder.left_download_iv3,"jot3");
					return true;
				}
			});
			
		} else {
			holder.book_rl3.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	/**
	 * Per-row view references; a new holder is built in every getView call and not stored as the
	 * row's tag, so it lives on only through the listeners that capture it.
	 */
	private class GridHolder {
		RelativeLayout bookshelfbg;
		ImageView imageView_cover1;
		ImageView imageView_cover2;
		ImageView imageView_cover3;
		RelativeLayout book_rl1;
		RelativeLayout book_rl2;
		RelativeLayout book_rl3;
		WaterWaveView wwv_cover1;
		WaterWaveView wwv_cover2;
		WaterWaveView wwv_cover3;
		TextView download_tv1;
		TextView download_tv2;
		TextView download_tv3;
		ImageView left_download_iv1;
		ImageView left_download_iv2;
		ImageView left_download_iv3;
		ImageView stop_iv1;
		ImageView stop_iv2;
		ImageView stop_iv3;
		LinearLayout linearLayout1;
	}
	
	/**
	 * 封面点击事件
	 * @param courseInfo
	 * 
	 */
	private void imageView_cover_onclick(CourseInfo courseInfo,ImageView stop_iv,
			ImageView left_download_iv, TextView download_tv,WaterWaveView wwv_cover,
			String jot) {
		
		// Re-reads the course and its grade and term game data from the database, so the decision
		// uses current state rather than the tagged copy, and records the course in the static
		// fields.
		CourseInfoProcess courseInfoProcess = new CourseInfoProcess(DatabaseUtil.dbHelper);
		CourseInfo mcourseInfo = courseInfoProcess.getItemsByCourseId(courseInfo.getID());
		GameDataProcess gameDataProcess = new GameDataProcess(DatabaseUtil.dbHelper);
		GameData mgameData = gameDataProcess.getgameid(mcourseInfo.getGradeID()+"", mcourseInfo.getTermID()+"");
		
		fileName = mcourseInfo.getFileName();
		courseID = mcourseInfo.getID();
		gradeid = mcourseInfo.getGradeID();
		termid = mcourseInfo.getTermID();
		
		// Not-downloaded courses go through the debounce, network check and task handling;
		// downloaded ones open the mode dialog without any debounce.
		if (mcourseInfo.getState() != 1
				&& (mgameData.getId() == null || mgameData.getId().equals(""))) {
			// Taps no more than mtime (1000 ms) after the last accepted tap are ignored: taps at 0
			// and 800 ms run only the first, while a third at 1200 ms runs because 1200 > 1000.
			if (System.currentTimeMillis() - onclickTime > mtime) {
				onclickTime = System.currentTimeMillis();
				if (!NetWorkHelper.IsHaveInternet(mcontext)) {
					Toast_Util.ToastString(mcontext, R.string.no_network);
				}else{
					FileDownloader gamefd = (FileDownloader) ss
							.get(mcourseInfo.getID()+ "dailog_game");
					// A game download started from the mode dialog that is still running takes
					// priority, so the dialog is reopened instead of touching the cover's task;
					// resetting readdownload_jump keeps showModeDialog from jumping to
					// BookActivity.
					if (gamefd != null && !gamefd.isfinish) {
						readdownload_jump = "false";
						showModeDialog(mcourseInfo.getID(), gradeid, termid, fileName);
					}else {
						Session ss = Session.getSession();
						JsonOperation mjot = (JsonOperation) ss
								.get(courseInfo.getID() + jot);
						// An existing task is rebound to this row's views, since each getView
						// inflates new ones, and then toggled: paused or failed tasks restart,
						// running ones stop, and a queued task only shows a wait message. Nothing
						// happens while studyconweb or gameconweb is set.
						if (mjot != null) {
							if (!mjot.iszip
									&& (mjot.task == null || !mjot.task.iszip)) {
								if (!mjot.studyconweb&&!mjot.gameconweb) {
									mjot.mdownloadbar = wwv_cover;
									mjot.mdownload_tv = download_tv;
									mjot.stop_iv = stop_iv;
									mjot.mdownLoadimage = left_download_iv;
									if (!mjot.isdownlaodwaiting) {
										if (mjot.ispause || mjot.joterror) {
											mjot.startdownload();
										} else {
											mjot.exitdownload();
										}
									} else {
										Toast_Util.ToastString(mcontext, R.string.please_wait_download);
									}
								}
							} else {
								// Once the task or its sub-task is in the zip stage, a tap only
								// brings up the sub-task's dialog, creating it with ShowDialog
								// when none exists yet.
								if (mjot.task.mDialog != null) {
									Toast_Util.ToastString(mcontext, R.string.install_resource);
									mjot.task.mDialog.show();
								} else {
									mjot.task.ShowDialog(mcontext);
								}
							}
						} else {
							// First tap on this course and slot: the wave and label are shown, the
							// icon hidden, and the new task is stored in Session before it is
							// submitted so that getView and stoponclick find it under the same
							// key. This adapter's own handler is passed to it.
							wwv_cover.setVisibility(View.VISIBLE);
							download_tv.setVisibility(View.VISIBLE);
							left_download_iv.setVisibility(View.INVISIBLE);
							JsonOperation newJot = new JsonOperation();
							ss.put(courseInfo.getID() + jot, newJot);
							newJot.submitdownloadback(courseInfo.getID(),
									courseInfo.getGradeID() + "",
									courseInfo.getTermID() + "", stop_iv,
									left_download_iv, download_tv,activityManager,
									handler,mcontext,wwv_cover);
							newJot.submitJson();
						}
					}
				}
			}
		} else {
			readdownload_jump = "false";
			showModeDialog(mcourseInfo.getID(), mcourseInfo.getGradeID(), mcourseInfo.getTermID(), mcourseInfo.getFileName());
		}
		
		

	}
	
	/**
	 * 暂停事件
	 * @param courseInfo
	 * @param jot
	 */
	private void stoponclick(CourseInfo courseInfo,String jot) {
		// Same toggle as a cover tap on an existing task, but without rebinding views or checking
		// the zip stage; a course with no stored task is ignored, and the shared onclickTime means
		// a stop tap within 1000 ms of a cover tap is dropped.
		if (System.currentTimeMillis() - onclickTime > mtime) {
			onclickTime = System.currentTimeMillis();
			Session ss = Session.getSession();
			JsonOperation mjot = (JsonOperation) ss
					.get(courseInfo.getID() + jot);
			
			if (mjot != null) {
				if (!mjot.studyconweb&&!mjot.gameconweb) {
					if (!mjot.isdownlaodwaiting) {
						if (mjot.ispause || mjot.joterror) {
							mjot.startdownload();
						} else {
							mjot.exitdownload();
						}
					} else {
						Toast_Util.ToastString(mcontext, R.string.download_waiting);
					}
				}
			}
		}
	}
	/**
	 * 控制加载
	 */
	AlertDialog dlg = null;
	AlertDialog Isdownloaddlg = null;
	/**
	 * Message codes for the inner handler; SHOWDIALOG expects "courseId" and "readdownload_jump"
	 * in the message data.
	 */
	public static final int DELETEFILE = 153;
	public static final int SHOWDIALOG = 9;
	/**
	 * Time of the last accepted tap, shared by cover taps, stop taps and both dialog buttons for
	 * the debounce.
	 */
	long onclickTime = 0;
	private int mtime = 1000;
	/**
	 * 游戏图片与学习资源接口
	 */
	private void showModeDialog(String courseID,int gradeid,int termid,String fileName) {
		
		// The stored selector and game downloader decide below whether to rebind an existing
		// selector or create and store a new one.
		ms = (Mode_Selecte) ss.get(courseID + "_Mode_Selecte");
		FileDownloader gamefd = (FileDownloader) ss.get(courseID + "dailog_game");
		FileDownloader downloader = (FileDownloader) ss.get(courseID + "dailog_read");
		// The whole build, listener wiring included, runs only when the shared dialog is not
		// already showing, so a second call while it is open does nothing.
		if (!dlg.isShowing()) {
			String activity = Util.getRunningActivityName(activityManager);
			Log.e(TAG, "===================readdownload_jump="+readdownload_jump);
			Log.e(TAG + ">>>>>=" + activity, "===================CoursesActivity=>>"+activity.equals("CoursesActivity"));
			// The dialog is shown only when readdownload_jump is not "true" and the running
			// activity is CoursesActivity; otherwise its content and listeners are still set up
			// but it stays hidden.
			if (!readdownload_jump.equals("true") && activity.equals("CoursesActivity")) {
				dlg.show();
			}
			Window window = dlg.getWindow();
			dlg.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
			dlg.setCancelable(false); // 返回键不关闭dialog
			// Setting the window content after show() keeps the AlertDialog's own layout from
			// replacing it.
			window.setContentView(R.layout.dialog_model);
			window.setWindowAnimations(R.style.dialogstyle); // 添加动画
			RelativeLayout model_bg_rl = (RelativeLayout) window
					.findViewById(R.id.model_bg_rl);
			ProgressBar pbar = (ProgressBar) window
					.findViewById(R.id.progressBar1);
			TextView tv = (TextView) window.findViewById(R.id.download_tv);
			ImageView closeiv = (ImageView) window
					.findViewById(R.id.close_iv);
			Button game = (Button) window.findViewById(R.id.button_game);
			Button read = (Button) window.findViewById(R.id.button_study);
			ImageView new_game_iv = (ImageView) window
					.findViewById(R.id.new_game_iv);
			ImageView new_study_iv = (ImageView) window
					.findViewById(R.id.new_study_iv);

			// An existing selector is pointed at this dialog's new views and reinitialised; if the
			// game downloader finished while the selector has not, it is marked paused and its bar
			// refreshed.
			if (ms != null) {
				ms.tView = tv;
				ms.mdownloadbar = pbar;
				ms.new_game = new_game_iv;
				ms.new_study = new_study_iv;
				ms.gamebt = game;
				ms.readbt = read;
				ms.dlg = dlg;
				ms.mcontext = mcontext;
				ms.Modeinit(gradeid, termid);
				// 游戏已下载完但未处理完成时刷新进度
				if (gamefd != null && gamefd.isfinish
						&& !ms.isdownloadfinish) {
					ms.ispause = true;
					ms.downloadbar();
				}
			} else {
				// A new selector is stored in Session so later dialogs, getView and the delete
				// confirmation find it under the same key.
				ms = new Mode_Selecte(activityManager,gamefd,mHandler,mcontext,courseID, fileName,
						read, game, pbar, tv, dlg,gradeid,
						termid, new_game_iv, new_study_iv);
				ss.put(courseID + "_Mode_Selecte", ms);
			}
			
			// When the flag is "true" the book screen opens straight away with the course ID and
			// the grade ID under the "gameId" extra; FLAG_ACTIVITY_NEW_TASK lets the adapter's
			// context start it.
			if (readdownload_jump.equals("true")) {
				Intent i = new Intent();
				i.putExtra("courseId", courseID);
				i.putExtra("gameId", gradeid);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setClass(mcontext, BookActivity.class);
				mcontext.startActivity(i);
			}
			
			// 读资源加载
			read.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (System.currentTimeMillis() - onclickTime > mtime) {
						onclickTime = System.currentTimeMillis();
					if (ms != null) {
						if (ms.gameloader != null
								&& !ms.gameloader.isfinish&&ms.studynew) {
							Toast_Util.ToastString(mcontext, R.string.game_downloading);
						} else {
							if (ms.readloader == null) {
								ms.readdownload();
							} else {
								if (ms.ispause) {
									if (NetWorkHelper.IsHaveInternet(mcontext)&&ms.studynew) {
										ms.readdownload();
									} else {
										Toast_Util.ToastString(mcontext, R.string.no_network);
									}
								} else {
									ms.readdownload_stop();
								}
							}
						}
					}
				  }
				}
			});
			// 游戏进度加载
			game.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (System.currentTimeMillis() - onclickTime > mtime) {
						onclickTime = System.currentTimeMillis();
					if (ms != null) {
						if (ms.readloader != null
								&& !ms.readloader.isfinish&&ms.gamenew) {
							Toast_Util.ToastString(mcontext, R.string.study_downloading);
						} else {
							if (ms.gameloader == null) {
								if (NetWorkHelper.IsHaveInternet(mcontext)) {
									ms.gamedownload("开始下载");
								} else {
									Toast_Util.ToastString(mcontext, R.string.no_network);
								}
							} else {
								if (ms.ispause) {
									if (NetWorkHelper.IsHaveInternet(mcontext)) {
										ms.gamedownload("启动下载");
									} else {
										Toast_Util.ToastString(mcontext, R.string.no_network);
									}
								} else {
									ms.gamedownload_stop();
								}
							}
						}
					}
				  }
				}
			});
			closeiv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dlg.dismiss();
				}
			});
			model_bg_rl.setBackgroundDrawable(ft.bitmapBackground(mcontext, R.drawable.dialog_model_bg));
			// At 720×1280 with mdensity 1.0 the panel is (int)(1280×0.2175) = 278 high and
			// (int)(720×0.705) = 507 wide.
			model_bg_rl.getLayoutParams().height = (int) (mheight
					* 0.2175 * mdensity);
			model_bg_rl.getLayoutParams().width = (int) (mwidth * 0.705 * mdensity);
			
			RelativeLayout.LayoutParams closeivParams = (LayoutParams) closeiv
					.getLayoutParams();
			closeivParams
					.setMargins(0, (int) (mheight * 0.01623 * mdensity), (int) (mwidth * 0.0125 * mdensity), 0);
			closeivParams.height = (int) (mwidth * 0.0375 * mdensity);
			closeivParams.width = (int) (mwidth * 0.0375 * mdensity);

			read.getLayoutParams().height = (int) (mheight * 0.0584 * mdensity);
			read.getLayoutParams().width = (int) (mwidth * 0.2925 * mdensity);
			game.getLayoutParams().height = (int) (mheight
					* 0.0584 * mdensity);
			game.getLayoutParams().width = (int) (mwidth * 0.2925 * mdensity);

			RelativeLayout.LayoutParams tvParams = (LayoutParams) tv
					.getLayoutParams();
			tvParams.setMargins((int) (mwidth * 0.04375 * mdensity), 0,
					(int) (mwidth * 0.04375 * mdensity), 0);
			RelativeLayout.LayoutParams pbarParams = (LayoutParams) pbar
					.getLayoutParams();
			pbarParams.setMargins((int) (mwidth * 0.04375 * mdensity), 0,
					(int) (mwidth * 0.04375 * mdensity), 0);

			RelativeLayout.LayoutParams gameParams = (LayoutParams) game
					.getLayoutParams();
			gameParams.setMargins((int) (mwidth * 0.025 * mdensity),
					(int) (mwidth * 0.025 * mdensity), 0, 0);

			RelativeLayout.LayoutParams readParams = (LayoutParams) read
					.getLayoutParams();
			readParams.setMargins(0,
					(int) (mwidth * 0.025 * mdensity), 0, 0);

			RelativeLayout.LayoutParams newParams = (LayoutParams) new_game_iv
					.getLayoutParams();
			newParams.setMargins((int) (mwidth * 0.025 * mdensity), 0, 0, 0);
			
			newParams.width = (int) (mwidth * 0.05 * mdensity);
			newParams.height = (int) (mwidth * 0.05 * mdensity);
			
			new_game_iv.setLayoutParams(newParams);
			RelativeLayout.LayoutParams newstudyParams = (LayoutParams) new_study_iv
					.getLayoutParams();
			newstudyParams.width = (int) (mwidth * 0.05 * mdensity);
			newstudyParams.height = (int) (mwidth * 0.05 * mdensity);
			new_study_iv.setLayoutParams(newstudyParams);

			// Dialog text uses the larger textsize, scaled by mdensity and set in pixels.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize * mdensity);
			game.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize * mdensity);
			read.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize * mdensity);
		}
	}
	
	/*
	 * 将封面的下载控件绑定到已有的下载任务并刷新其状态
	 */
	private void bindDownloadTask(JsonOperation jot, ImageView stop_iv,
			ImageView left_download_iv, TextView download_tv,
			WaterWaveView wwv_cover) {
		
		// Only a task that exists and has not failed is rebound; otherwise the download icon is
		// shown so a tap can start a new task.
		if (jot != null&&!jot.joterror) {
			jot.mdownloadbar = wwv_cover;
			jot.mdownload_tv = download_tv;
			jot.mdownLoadimage = left_download_iv;
			jot.stop_iv = stop_iv;
			jot.mdownloadbar.startWave();
			// The wave view takes the remaining fraction: a task at waterLevel 0.25 shows 25 on
			// stopWave when paused or waiting, while a running one gets setWaterLevel(0.75) and a
			// label reading 25%.
			if (jot.ispause&&!jot.iszip) {
				jot.stop_iv.setVisibility(View.VISIBLE);
				jot.mdownloadbar.setVisibility(View.VISIBLE);
				jot.mdownload_tv.setVisibility(View.VISIBLE);
				jot.mdownloadbar.stopWave((int)(jot.waterLevel * 100));
				jot.mdownload_tv.setText("暂停中");
			} else {
				if (jot.isdownlaodwaiting) {
					jot.mdownloadbar.setVisibility(View.VISIBLE);
					jot.mdownload_tv.setVisibility(View.VISIBLE);
					jot.mdownloadbar.stopWave((int)(jot.waterLevel * 100));
					jot.mdownload_tv.setText("等待中");
				} else {
					if (jot.waterLevel > 0) {
						jot.mdownloadbar.setVisibility(View.VISIBLE);
						jot.mdownload_tv.setVisibility(View.VISIBLE);
						jot.mdownloadbar.startWave();
						jot.mdownloadbar.setWaterLevel(1 - jot.waterLevel);
						jot.mdownload_tv.setText("已下载 "
								+ (int)(jot.waterLevel * 100) + "%");
					}
				}
			}
			// Outside the zip stage the task resumes its progress updates through downloadbar,
			// which can throw IOException that is only printed; in the zip stage its sub-task's
			// dialog is shown or created.
			try {
				if (!jot.iszip) {
					if (jot.task == null || !jot.task.iszip) {
						jot.downloadbar();
					} else {
						if (jot.task.mDialog != null) {
							jot.task.mDialog.show();
						} else {
							jot.task.ShowDialog(mcontext);
						}
					}
				} else {
					if (jot.task.mDialog != null) {
						jot.task.mDialog.show();
					} else {
						jot.task.ShowDialog(mcontext);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// With the task rebound, the download icon is hidden so only the wave and label show
			// its state.
			left_download_iv.setVisibility(View.INVISIBLE);
		} else {
			left_download_iv.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Sets a cover from the local cache, keyed by the name after the last '/' in the server URL,
	 * so a URL ending in /img/a1.png reads CPVERPICURL + "a1.png". If decoding fails, the folder
	 * is scanned for that name: when absent, Util.saveFile is given the URL, folder and ImageView;
	 * when present, decoding is tried once more and falls back to the default cover.
	 */
	private void save_cover(CourseInfo courseInfo, ImageView cover_image,boolean animate) {
		
		boolean isfile = false;
		String imgurl = Configure.SERVICEIP + courseInfo.getImageURL();
		String mfilename = imgurl.substring(imgurl.lastIndexOf('/') + 1);
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		//改变图片的大小
		options.inPreferredConfig = Bitmap.Config.RGB_565;// 表示16位位图
		// RGB_565 stores 2 bytes per pixel instead of 4, so a 200×300 cover takes 120,000 bytes.
		options.inPurgeable = true;// 设置图片可以被回收
		options.inInputShareable = true;// 设置图片可以多个Java运行，方便回收
		Bitmap bitmap = BitmapFactory.decodeFile(CPVERPICURL
				+ mfilename,options);
		if (bitmap != null) {
			cover_image.setBackgroundDrawable(new BitmapDrawable(bitmap));
		} else {
			File coverDir = new File(CPVERPICURL);
			try {
				// File.list returns null when the folder is missing, and the empty catch then
				// leaves isfile false, which leads to a download.
				for (int i = 0; i < coverDir.list().length; i++) {
					if (mfilename.equals(coverDir.list()[i])) {
						isfile = true;
					}
				}
			} catch (Exception e) {
			}
			if (!isfile) {
				try {
					Util util = new Util();
					util.saveFile(mcontext, CPVERPICURL,
							imgurl, mfilename, cover_image);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				BitmapFactory.Options options2 = new BitmapFactory.Options();
				//改变图片的大小
				options2.inPreferredConfig = Bitmap.Config.RGB_565;// 表示16位位图
				options2.inPurgeable = true;// 设置图片可以被回收
				options2.inInputShareable = true;// 设置图片可以多个Java运行，方便回收
				Bitmap bitmap2 = BitmapFactory.decodeFile(CPVERPICURL
						+ mfilename,options2);
				
				if (bitmap2 != null) {
					cover_image.setBackgroundDrawable(new BitmapDrawable(bitmap2));
				} else {
					cover_image.setBackgroundDrawable(ft.bitmapBackground(mcontext, R.drawable.default_cover));
				}
			}
		}
	}

	/**
	 * 长按书架事件
	 * @param courseInfo
	 * @param left_download_iv
	 */
	private void deletelongonClick(CourseInfo courseInfo,
			ImageView left_download_iv,String jot) {
		// A long press on a course that fails the downloaded test only gets a toast; otherwise the
		// delete dialog opens with the study folder STUDYURL plus the file name, the game folder
		// GAMEURL plus the folder name, and a title of grade name plus term name.
		CourseInfoProcess courseInfoProcess = new CourseInfoProcess(
				DatabaseUtil.dbHelper);
		
		GameDataProcess gamedataprocess = new GameDataProcess(DatabaseUtil.dbHelper);
		
		GameData mgameData = gamedataprocess.getgameid(courseInfo.getGradeID()
				+ "", courseInfo.getTermID() + "");
		CourseInfo mcourseInfo = courseInfoProcess.getItemsByCourseId(courseInfo
				.getID());
		courseID = mcourseInfo.getID();
		if (mcourseInfo.getState() != 1
				&& (mgameData.getId() == null || mgameData.getId().equals(""))) {
			Toast_Util.ToastString(mcontext, R.string.please_download_courses);
		} else {
		String fileName2 = mcourseInfo.getFileName();
		
		showExitGameAlert(left_download_iv, mgameData.getUrl(), STUDYURL
				+ fileName2, GAMEURL + mgameData.getFolderName(),
				mcourseInfo.getGradeName() + mcourseInfo.getTermName(),
				mcourseInfo.getID(), mcourseInfo.getGradeID(),
				mcourseInfo.getTermID(),jot);
		}
	}

	/**
	 * Builds a new confirmation dialog each time. Confirming is refused while the course's
	 * selector shows progress above zero; otherwise it drops the selector's loaders, clears the
	 * Session entries, resets the course, deletes the grade and term game data, posts DELETEFILE
	 * with both paths and asks FileService to delete records under both paths. Any exception while
	 * building is swallowed.
	 */
	private void showExitGameAlert(final ImageView left_download,final String gamedownloadurl, String url, String url2, final String coursename,
			String courseId, int gradeid, int termid, String jot) {
		AlertDialog dlg = new AlertDialog.Builder(mcontext).create();
		try {
			dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(R.layout.dialog_delete);
			final LinearLayout deletbg_ll = (LinearLayout) window
					.findViewById(R.id.deletbg_ll);
			final LinearLayout dialog_title_ll = (LinearLayout) window
					.findViewById(R.id.dialog_title_ll);
			final TextView tv = (TextView) window.findViewById(R.id.textView_title);
			final TextView conten_tv = (TextView) window
					.findViewById(R.id.conten_tv);
			final RelativeLayout conten_rl = (RelativeLayout) window
					.findViewById(R.id.conten_rl);
			final LinearLayout linearLayout1 = (LinearLayout) window
					.findViewById(R.id.linearLayout1);
			final LinearLayout button_ll = (LinearLayout) window
					.findViewById(R.id.button_ll);
			final ImageView imageView1 = (ImageView) window.findViewById(R.id.imageView1);
			
			tv.setText(coursename);
			Button ok = (Button) window.findViewById(R.id.button_confirm);
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The selector check, the Session entries and the database updates all use the
					// courseId parameter, the course this dialog was opened for.
					ms = (Mode_Selecte) ss.get(courseId + "_Mode_Selecte");
					if (ms != null) {
						if (ms.mdownloadbar.getProgress() > 0) {
							Toast_Util.ToastString(mcontext, R.string.game_downloading_nodelete);
							return ;
						} else {
							ms.gameloader = null;
							ms.readloader = null;
						}
					}
					Message msg =new Message();
					msg.what = DELETEFILE;
					left_download.setVisibility(View.VISIBLE);
					ss.remove(courseId + "_Mode_Selecte");
					ss.remove(courseId + "dailog_game");
					ss.put(courseId + "_Mode_Selecte", null);
					ss.put(courseId + "dailog_game", null);
					msg.getData().putString("url", url);
					msg.getData().putString("url2", url2);
					// State 0 is what the tap test treats as not downloaded, as long as no game
					// data ID remains for the grade and term.
					courseInfoProcess.updateState(courseId, 0);
					courseInfoProcess.updateFileName(courseId, "");
					// The folders are removed later on a background thread, while the database and
					// Session changes here happen at once on the handler's thread.
					handler.sendMessage(msg);
					
					GameDataProcess gamedataprocess = new GameDataProcess(DatabaseUtil.dbHelper);
					gamedataprocess.delete_info(gradeid+"", termid+"");
					
					Session ss = Session.getSession();
					ss.put(courseId + jot, null);
					FileService fs = new FileService(DatabaseUtil.dbHelper);
					fs.delete(url);
					fs.delete(url2);
					Toast_Util.ToastString(mcontext, "删除成功！");
					dlg.dismiss();
				}
			});
			Button cancel = (Button) window.findViewById(R.id.button_cancel);
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			
			deletbg_ll.setBackgroundDrawable(ft.bitmapBackground(mcontext, R.drawable.deletbg));
			dialog_title_ll.setBackgroundDrawable(ft.bitmapBackground(mcontext, R.drawable.dialog_game_top));
			imageView1.setBackgroundDrawable(ft.bitmapBackground(mcontext, R.drawable.deletimg));
			
			
			// At 720×1280 with mdensity 1.0 the panel is (int)(1280×0.2029) = 259 high and 360
			// wide.
			deletbg_ll.getLayoutParams().height = (int) (mheight * 0.2029 * mdensity);
			deletbg_ll.getLayoutParams().width = (int) (mwidth * 0.5 * mdensity);
			
			imageView1.getLayoutParams().height = (int) (mheight * 0.0195 * mdensity);
			imageView1.getLayoutParams().width = (int) (mwidth * 0.025 * mdensity);
			
			dialog_title_ll.getLayoutParams().width = (int) (mwidth * 0.5 * mdensity);
			dialog_title_ll.getLayoutParams().height = (int) (mheight * 0.06 * mdensity);
			conten_rl.getLayoutParams().height = (int) (mheight * 0.1461 * mdensity);
			
			RelativeLayout.LayoutParams linearLayout1fParams = (RelativeLayout.LayoutParams) linearLayout1
					.getLayoutParams();
			linearLayout1fParams.setMargins(0, (int) (mheight * 0.0325 * mdensity), 0, 0);
			
			RelativeLayout.LayoutParams  button_llfParams = (RelativeLayout.LayoutParams) button_ll
					.getLayoutParams();
			button_llfParams.setMargins(0, 0, 0, (int) (mheight * 0.0211 * mdensity));
			button_llfParams.height = (int) (mheight * 0.0341 * mdensity);
			button_llfParams.width = (int) (mwidth * 0.3925 * mdensity);
			
			ok.getLayoutParams().height = (int) (mheight * 0.0341 * mdensity);
			ok.getLayoutParams().width = (int) (mwidth * 0.195 * mdensity);
			
			cancel.getLayoutParams().height = (int) (mheight * 0.0341 * mdensity);
			cancel.getLayoutParams().width = (int) (mwidth * 0.195 * mdensity);
			
			conten_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize * mdensity);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize * mdensity);
			cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize * mdensity);
			ok.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize * mdensity);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Created without a looper argument, so it is bound to the looper of the thread that
	 * constructs the adapter; it is also passed to every new JsonOperation.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DELETEFILE:
				String url = msg.getData().getString("url");
				String url2 = msg.getData().getString("url2");
				// Folder deletion runs on its own thread so that recursive file removal does not
				// block this handler's thread.
				deletefilethread dft = new deletefilethread(url,url2);
				dft.start();
				
				break;
			// Reloads the course, updates the static course fields and opens the dialog, which
			// jumps straight to the book screen when the flag is "true" and the dialog is not
			// already showing.
			case SHOWDIALOG:
				String mcourseId = msg.getData().getString("courseId");
				readdownload_jump = msg.getData().getString("readdownload_jump");
				Log.e(">>>>>>>>>>>>>>>>>>>", "mcourseId=="+mcourseId+"==="+"readdownload_jump=="+readdownload_jump);
				CourseInfoProcess courseInfoProcess = new CourseInfoProcess(
						DatabaseUtil.dbHelper);
				
				CourseInfo mcourseInfo = courseInfoProcess.getItemsByCourseId(mcourseId);
				fileName = mcourseInfo.getFileName();
				courseID = mcourseInfo.getID();
				gradeid = mcourseInfo.getGradeID();
				termid = mcourseInfo.getTermID();
				showModeDialog(mcourseId, gradeid, termid, fileName);
				
				break;
			}
		}
	};
	
	/**
	 * String flag compared with "true"; cover taps reset it to "false" before opening the dialog,
	 * and only a SHOWDIALOG message sets it to another value.
	 */
	private String readdownload_jump = "false";
	/**
	 * Deletes the study folder with Util.RecursionDeleteFile and the game folder with
	 * RecursionDeleteFile2, skipping any path equal to its root folder, as when an empty file name
	 * was appended to STUDYURL.
	 */
	private class deletefilethread extends Thread {
		String url = "";
		String url2 = "";

		public deletefilethread(String murl, String murl2) {
			url = murl;
			url2 = murl2;
		}

		@Override
		public void run() {
			File file = new File(url);
			File file2 = new File(url2);
			if (!url.equals(STUDYURL)) {
				Util.RecursionDeleteFile(file);
			}
			if (!url2.equals(GAMEURL)) {
				Util.RecursionDeleteFile2(file2);
			}
			super.run();
		}
	}
}
