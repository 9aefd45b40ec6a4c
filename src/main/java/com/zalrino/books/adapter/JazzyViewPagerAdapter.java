/*
 * Pages a textbook's picture pages in a JazzyViewPager, building each page view directly from
 * files on external storage rather than from fragments. For a position it finds the page folder,
 * loads the background picture through the shared BitmapCache, parses that page's button config
 * into a PageLayout and records the layout by position. setPrimaryItem then enables hotspots on
 * the current page only. destroyItem removes the view, drops its cached picture and empties its
 * layout. Page count and first page number come from the CourseInfo given at construction.
 */
package com.zalrino.books.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrino.books.R;
import com.zalrino.books.beans.BaseButtonConfig;
import com.zalrino.books.beans.CourseInfo;
import com.zalrino.books.beans.PageBitmap;
import com.zalrino.books.util.BitmapCache;
import com.zalrino.books.util.Toast_Util;
import com.zalrino.books.util.Util;
import com.zalrino.books.widgets.JazzyViewPager;
import com.zalrino.books.widgets.OutlineContainer;
import com.zalrino.books.widgets.PageLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JazzyViewPagerAdapter extends FragmentPagerAdapter {
	private Context context;
	private String TAG = "JazzyViewPagerAdapter";
	private JazzyViewPager jazzyViewPager;
	/**
	 * Page number of position 0; position p reads folder pageNNN with NNN = firstPage + p.
	 */
	private int firstPage = 1;
	/** 缩放比率，算需要显示bitmap大小 */
	private float scale = 1f;
	/** 布局的宽度 */
	private float layoutWidth = 758f;
	/** 布局的高度 */
	private float layoutHeight = 1072f;
	private PageLayout pageLayout;
	private List<BaseButtonConfig> baseButtonConfigs = new ArrayList<BaseButtonConfig>();
	List<PageBitmap> pageBitmaps = new ArrayList<PageBitmap>();

	private LayoutInflater inflater;
	/** 页面翻转方向 */
	private boolean turnDirection = false;
	/** 教材 */
	private final String studyPath = "/PointReading/resource/study";
	private CourseInfo courseInfo;
	private int count;// 页数
	private View mCurrentView;

	public JazzyViewPagerAdapter(Context context, JazzyViewPager jazzyViewPager, float scale, CourseInfo courseInfo) {
		super(null);
		this.context = context;
		this.jazzyViewPager = jazzyViewPager;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.scale = scale;
		this.courseInfo = courseInfo;
		this.count = courseInfo.getPageNum();
		this.firstPage = courseInfo.getFirstPage();
	}

	/** 图片缓存 */
	BitmapCache bitmapCache = BitmapCache.getInstance();
	/**
	 * Scratch fields reused by every instantiateItem call and overwritten for each page.
	 */
	Bitmap bitmap = null;
	String pagePath = "";
	String picPath = "";
	BitmapFactory.Options options = null;
	File file = null;
	InputStream inputStream = null;
	String configPath = "";

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.item_layout, null);
		// With firstPage 3 and position 9 the folder is page012, zero-padded to three digits.
		pagePath = Environment.getExternalStorageDirectory() + studyPath + "/" + courseInfo.getFileName() + "/page"
				+ String.format("%03d", (firstPage + position));
		Log.e(TAG, "this.firstPage:" + firstPage);
		Log.e(TAG + "==>>pagePath=", "===" + pagePath);
		// /mnt/sdcard/PointReading/resource/study/SX060601004/page001
		picPath = getImagePath(pagePath);
		// /mnt/sdcard/PointReading/resource/study/SX060601004/page001/bg.jpg

		Log.e(TAG + "==>>picPath=", "===" + picPath);
		// When the folder has no file with "bg" in its name, a toast is shown and null is returned
		// as the page object, with nothing added to the container.
		if (null == picPath) {
			Toast_Util.ToastString(context, "找不到资源文件。");
			layout = null;
		} else {
			File picFile = new File(picPath);
			Log.w(TAG + "==>>picFile=", "===" + picFile);

			if (picFile.exists()) {
				try {
					bitmap = bitmapCache.getBitmap(picPath, scale);

					Log.w(TAG + "==$$$$$$$$=", "==bitmap=" + bitmap + "======scale=" + scale);
				} catch (java.lang.OutOfMemoryError e) {
					// After running out of memory the previous page's bitmap is let go, the whole
					// cache is dropped and the load repeated until a bitmap comes back.
					bitmap = null;
					while (bitmap == null) {
						releaseBitmap();
						bitmap = bitmapCache.getBitmap(picPath, scale);
						Log.w(TAG + "=%%%%%%%%%%%%%=", "==bitmap=" + bitmap);
					}
				}
				// 加载"背景图片"
				layout.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
				/** 页面布局信息 */
				pageLayout = (PageLayout) layout.findViewById(R.id.pagelayout_page);
				configPath = Environment.getExternalStorageDirectory() + studyPath + "/" + courseInfo.getFileName()
						+ "/page" + String.format("%03d", (firstPage + position));
				if (baseButtonConfigs != null) {
					baseButtonConfigs.clear();
				}
				// Position 0 reads CatalogueButtonConfig.xml and every later position reads
				// DialogButtonConfig.xml. A failed dialog parse empties the whole image cache and
				// leaves the page with no buttons.
				if (position < 1) {
					baseButtonConfigs.addAll(Util.doParseCatalogueButtons(context, configPath + "/"
							+ "CatalogueButtonConfig.xml"));
				} else {
					try {
						baseButtonConfigs.addAll(Util.doParseDialogButtons(context, configPath + "/"
								+ "DialogButtonConfig.xml"));
					} catch (IOException e) {
						bitmapCache.releaseImageCache();
						e.printStackTrace();
					}
				}
				pageLayout.setScale(scale);
				if (null != bitmap) {
					// Hotspot scales map the 758 × 1072 layout onto the picture. A 758 px wide
					// picture gives a width scale of 1.0 at scale 0.75 or more, and 758 / 1516 =
					// 0.5 below it, where the width is doubled in the divisor.
					if (scale >= 0.75) {
						pageLayout.setwScale(layoutWidth / bitmap.getWidth());
						pageLayout.setHScale(layoutHeight / bitmap.getHeight());
					} else {
						pageLayout.setwScale(layoutWidth / (bitmap.getWidth() * 2));
						pageLayout.setHScale(layoutHeight / (bitmap.getHeight() * 2));
					}
				}
				pageLayout.setBaseButtonConfigs(baseButtonConfigs, courseInfo.getFileName(), courseInfo.getFirstPage());

				// New pages start with hotspots off, and setPrimaryItem turns them on for the
				// current page.
				pageLayout.setHotSpotsClickAble(false);
				pageMaps.put(position, pageLayout);
				container.addView(layout);
				baseButtonConfigs.clear();
				jazzyViewPager.setObjectForPosition(layout, position);
			}

		}
		return layout;
	}

	private HashMap<Integer, PageLayout> pageMaps = new HashMap<Integer, PageLayout>();

	/**
	 * Returns the absolute path of a plain file whose trimmed name contains "bg", or null when the
	 * path is not a directory, cannot be listed or has no match. If several files match, the last
	 * in listFiles order wins, and File does not guarantee that order.
	 */
	private String getImagePath(String path) {
		File file = new File(path);
		String imagePath = null;
		if (file != null && file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (!files[i].isDirectory()) {
						if (files[i].getName().trim().indexOf("bg") != -1) {
							// 获取文件的路径
							imagePath = files[i].getAbsolutePath();
						}
					}
				}

			}
		}
		return imagePath;

	}

	public boolean isTurnDirection() {
		return turnDirection;
	}

	public void setTurnDirection(boolean turnDirection) {
		this.turnDirection = turnDirection;
	}

	/**
	 * Walks every recorded page and makes hotspots clickable only where the key equals
	 * currentIndex; null layouts are skipped.
	 */
	public void setOnlyCurrentPageClickAble(int currentIndex) {
		Iterator iter = pageMaps.entrySet().iterator();
		Log.e("setOnlyCurrentPageClickAble", "currentIndex=" + currentIndex);
		while (iter.hasNext()) {
			java.util.Map.Entry<Integer, PageLayout> entry = (java.util.Map.Entry<Integer, PageLayout>) iter.next();
			int key = entry.getKey();
			PageLayout page = entry.getValue();
			if (page != null) {
				if (currentIndex == key) {
					Log.e("setOnlyCurrentPageClickAble", "curr != null~~~~~" + key + "~~~~true");
					page.setHotSpotsClickAble(true);
				} else {
					Log.e("setOnlyCurrentPageClickAble", "curr != null~~~~~" + key + "~~~~false");
					page.setHotSpotsClickAble(false);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// ViewPager calls this for its current page, so that page's hotspots are the only ones
		// enabled.
		mCurrentView = (View) object;
		setOnlyCurrentPageClickAble(position);

	}

	public View getPrimaryItem() {
		return mCurrentView;
	}

	@Override
	public Fragment getItem(int position) {
		return null;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An OutlineContainer matches when its first child is the object; any other view must be
		// the object itself.
		if (view instanceof OutlineContainer) {
			return ((OutlineContainer) view).getChildAt(0) == object;
		} else {
			return view == object;
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		Log.e(TAG, "position:" + position);
		// The view to remove is looked up in the pager by position, not taken from object.
		container.removeView(jazzyViewPager.findViewFromObject(position));

		// The picture is found as loading found it: the file whose name contains "bg".
		String imagePath = getImagePath(Environment.getExternalStorageDirectory() + studyPath + "/" + courseInfo.getFileName()
				+ "/page" + String.format("%03d", (firstPage + position)));
		Log.e(TAG, "释放不需要的bitmap===" + position);
		bitmapCache.releaseImage(imagePath);

		if (pageMaps.containsKey(position)) {
			Log.e(TAG, "释放不需要的pagelayout===" + position);
			PageLayout page = pageMaps.get(position);
			if (null != page) {
				// The layout's children are cleared and its map entry removed, so
				// setOnlyCurrentPageClickAble no longer visits it.
				page.removeAllViews();
			}
			pageMaps.remove(position);
		}
	}

	/**
	 * Besides clearing the whole cache it requests garbage collection and finalization, which the
	 * VM is free to treat as hints only.
	 */
	public void releaseBitmap() {
		Log.e(TAG, "====释放所有存在的bitmap===");
		bitmapCache.releaseImageCache();
		System.gc();
		System.runFinalization();
	}
}
