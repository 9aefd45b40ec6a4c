/*
 * Builds the level cards of a gallery, one per UnitInfo: a level picture or a lock, up to two gift
 * icons, and collected/required counts for each gift. getView inflates each card once and caches
 * it by position. The collected gifts come from the unit's JSON string, parsed with Gson. A card
 * is unlocked when it is the first one or when unclok finds that the previous unit reached every
 * required count. Gift icons are read from external storage, or fetched through Util.saveFile when
 * the file is absent. setSelectItem records the selected position and triggers a new getView pass,
 * which enlarges that card with biglayout and returns the rest to normal size with setsize.
 */
package com.zalrino.books.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrino.books.R;
import com.zalrino.books.beans.GiftInfo;
import com.zalrino.books.beans.UnitInfo;
import com.zalrino.books.util.Configure;
import com.zalrino.books.util.FormatTools;
import com.zalrino.books.util.ResolutionUtil;
import com.zalrino.books.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LevelAdapter extends BaseAdapter {
	private static final String TAG = "LevelAdapter";
	private Context mContext;
	FormatTools ft = new FormatTools();
	private List<UnitInfo> levelConfigDatas;
	int mGalleryItemBackground;
	static final String SDPATH = Environment.getExternalStorageDirectory().toString();
	/**
	 * Starts at 0, so the first card is drawn enlarged until another position is selected.
	 */
	private int selectItem;
	// Enlargement factor for the selected item
	private double scale = 1.3;
	private int mwidth, mheight, textsize;
	private int[] levelImages = { R.drawable.level1, R.drawable.level2,R.drawable.level3, R.drawable.level4, R.drawable.level5,
			R.drawable.level6, R.drawable.level7, R.drawable.level8,R.drawable.level9, R.drawable.level10, R.drawable.level11,R.drawable.level12
			,R.drawable.level13,R.drawable.level14,R.drawable.level15 };

	// Views are built once per position and cached here
	HashMap<Integer, View> viewCache = new HashMap<Integer, View>();

	/**
	 * Screen size is read from ResolutionUtil's static fields, so they must be set before the
	 * adapter is built. Text size scales 22 px by a 1280-pixel height; on a 1920-high screen it
	 * becomes 33 px.
	 */
	public LevelAdapter(Context c, List<UnitInfo> list) {
		mContext = c;
		levelConfigDatas = list;
		mwidth = ResolutionUtil.screenWidth;
		mheight = ResolutionUtil.screenHeight;
		textsize = (int) (22f * mheight / 1280);
		// Every unit must have a non-null gift list, and each gift source used here must contain a
		// '.', because giftimagedownload takes the extension from the last dot.
		for (int i = 0; i < levelConfigDatas.size(); i++) {
			UnitInfo uif = levelConfigDatas.get(i);
			if (uif.getUnitgift().size() == 1) {
				giftimagedownload(uif.getUnitgift().get(0).getGiftsrc(), null, uif.getUnitgift().get(0).getGiftid());
			} else if (uif.getUnitgift().size() > 1) {
				giftimagedownload(uif.getUnitgift().get(0).getGiftsrc(), null, uif.getUnitgift().get(0).getGiftid());
				giftimagedownload(uif.getUnitgift().get(1).getGiftsrc(), null, uif.getUnitgift().get(1).getGiftid());
			}
		}
	}

	@Override
	public int getCount() {
		return levelConfigDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the UnitInfo; the unit for a built card is kept as the
		// tag of its background layout.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelectItem(int selectItem) {
		// Refreshing only on a real change avoids a relayout pass when the same card is selected
		// again.
		if (this.selectItem != selectItem) {
			this.selectItem = selectItem;
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GalleryHolder holder;
		UnitInfo uif = levelConfigDatas.get(position);
		View view;
		String count1 = "0";
		String count2 = "0";
		// Each position is inflated once and kept in viewCache, and convertView is ignored. Counts and
		// lock state are worked out only on that first build, so later changes to levelConfigDatas
		// do not show in views already built.
		if (viewCache.get(position) == null) {
			holder = new GalleryHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_gallery_level, null);
			holder.background = (LinearLayout) view.findViewById(R.id.levelbg_ll);
			holder.gift_ll = (LinearLayout) view.findViewById(R.id.gift_ll);
			holder.gift1 = (ImageView) view.findViewById(R.id.gift1_iv);
			holder.gift2 = (ImageView) view.findViewById(R.id.gift3_iv);
			holder.count1 = (TextView) view.findViewById(R.id.countgifi1_tv);
			// Tags the background with its UnitInfo so code holding the view can reach the unit
			// behind it.
			holder.background.setTag(uif);
			holder.level_index = (ImageView) view.findViewById(R.id.imageView_level_index);
			holder.count2 = (TextView) view.findViewById(R.id.countgifi3_tv);
			holder.background.setBackgroundDrawable(ft.bitmapBackground(mContext, R.drawable.level_bg));
			holder.gift1.setBackgroundDrawable(ft.bitmapBackground(mContext, R.drawable.gift));
			holder.gift2.setBackgroundDrawable(ft.bitmapBackground(mContext, R.drawable.gift));
			// Gives the new card normal sizes; the size step at the end of getView sets the final
			// size for the current selection.
			setsize(holder);
			ArrayList<GiftInfo> GiftInfolist = null;
			// With no collected data, GiftInfolist stays null, and the gift block below then
			// writes "0/required" texts.
			if (uif.getUnitcollect() == null) {
				count1 = "0";
				count2 = "0";
			} else {
				Gson gson = new Gson();
				GiftInfolist = gson.fromJson(uif.getUnitcollect(), new TypeToken<List<GiftInfo>>() {
				}.getType());
				// Counts are taken by list order here, not by gift id, and an empty list leaves
				// both at "0".
				if (GiftInfolist.size() == 1) {
					count1 = GiftInfolist.get(0).getGiftcount() + "";
				} else if (GiftInfolist.size() > 1) {
					count1 = GiftInfolist.get(0).getGiftcount() + "";
					count2 = GiftInfolist.get(1).getGiftcount() + "";
				}
			}

			// The first level is always unlocked, whatever its collected data.
			if (position == 0) {
				holder.level_index.setTag(true);
				// levelImages holds 15 drawables, so unlocked levels at position 15 and beyond take them
				// again from the first.
				holder.level_index.setBackgroundDrawable(ft.bitmapBackground(mContext, levelImages[position % levelImages.length]));
				if (uif.getUnitgift().size() == 1) {
					holder.count1.setText("0/" + uif.getUnitgift().get(0).getGiftcount());
				} else if (uif.getUnitgift().size() > 1) {
					holder.count2.setText("0/" + uif.getUnitgift().get(1).getGiftcount());
					holder.count1.setText("0/" + uif.getUnitgift().get(0).getGiftcount());
				}
			} else {
				// A later level unlocks only when the previous unit has collected data and unclok
				// accepts it; for example, if the previous unit requires 3 of a gift and has 2,
				// this card shows the lock image.
				if (levelConfigDatas.get(position - 1).getUnitcollect() != null) {
					if (unclok(levelConfigDatas.get(position - 1))) {
						// The Boolean tag on the level picture records lock state for code that
						// reads the view later.
						holder.level_index.setTag(true);
						holder.level_index.setBackgroundDrawable(ft.bitmapBackground(mContext, levelImages[position % levelImages.length]));
					} else {
						holder.level_index.setTag(false);
						holder.level_index.setBackgroundDrawable(ft.bitmapBackground(mContext, R.drawable.level_lock));
						if (uif.getUnitgift().size() == 1) {
							holder.count1.setText("0/" + uif.getUnitgift().get(0).getGiftcount());
						} else if (uif.getUnitgift().size() > 1) {
							holder.count2.setText("0/" + uif.getUnitgift().get(1).getGiftcount());
							holder.count1.setText("0/" + uif.getUnitgift().get(0).getGiftcount());
						}
					}
				} else {
					holder.level_index.setTag(false);
					holder.level_index.setBackgroundDrawable(ft.bitmapBackground(mContext, R.drawable.level_lock));
					if (uif.getUnitgift().size() == 1) {
						holder.count1.setText("0/" + uif.getUnitgift().get(0).getGiftcount());
					} else if (uif.getUnitgift().size() > 1) {
						holder.count2.setText("0/" + uif.getUnitgift().get(1).getGiftcount());
						holder.count1.setText("0/" + uif.getUnitgift().get(0).getGiftcount());
					}
				}
			}
			// This block runs for every card, locked or not, and rewrites the count texts set
			// above. For a single gift the collected count is found by matching gift id; if no
			// entry matches, the earlier text is kept.
			if (uif.getUnitgift().size() == 1) {
				holder.gift2.setVisibility(View.INVISIBLE);
				holder.count2.setVisibility(View.INVISIBLE);
				if (GiftInfolist != null) {
					for (int i = 0; i < GiftInfolist.size(); i++) {
						if (GiftInfolist.get(i).getGiftid().equals(uif.getUnitgift().get(0).getGiftid())) {
							holder.count1.setText(GiftInfolist.get(i).getGiftcount() + "/"
									+ uif.getUnitgift().get(0).getGiftcount());
						}
					}
				} else {
					holder.count1.setText("0/" + uif.getUnitgift().get(0).getGiftcount());
				}
				giftimagedownload(uif.getUnitgift().get(0).getGiftsrc(), holder.gift1,
						uif.getUnitgift().get(0).getGiftid());
			} else if (uif.getUnitgift().size() >= 1) {
				if (GiftInfolist != null) {
					holder.count1.setText(count1 + "/" + uif.getUnitgift().get(0).getGiftcount());
					holder.count2.setText(count2 + "/" + uif.getUnitgift().get(1).getGiftcount());
				} else {
					holder.count1.setText("0/" + uif.getUnitgift().get(0).getGiftcount());
					holder.count2.setText("0/" + uif.getUnitgift().get(1).getGiftcount());
				}
				giftimagedownload(uif.getUnitgift().get(0).getGiftsrc(), holder.gift1,
						uif.getUnitgift().get(0).getGiftid());
				giftimagedownload(uif.getUnitgift().get(1).getGiftsrc(), holder.gift2,
						uif.getUnitgift().get(1).getGiftid());
			}
			// The holder is kept as the view's tag so cached views can be resized without new
			// findViewById calls.
			viewCache.put(position, view);
			view.setTag(holder);
		} else {
			view = viewCache.get(position);
			holder = (GalleryHolder) view.getTag();
		}

		// Sizes stay in the cached view, so besides enlarging the selection, every other item is
		// reset to normal size, however far the selection moved.
		if (selectItem == position) {
			biglayout(holder);
		} else {
			setsize(holder);
		}
		return view;
	}

	/**
	 * Applies the same proportions as setsize, multiplied by scale. With a 720×1280 screen the
	 * background becomes 549 px high, up from 422, and the level picture becomes 204 px square, up
	 * from 157.
	 */
	private void biglayout(GalleryHolder holder) {
		LinearLayout.LayoutParams giftll_Params;
		LinearLayout.LayoutParams gift_Params;
		LinearLayout.LayoutParams levelindex_Params;
		LinearLayout.LayoutParams countgifi1_Params;
		LinearLayout.LayoutParams countgifi3_Params;
		Log.e("-==============-=-=-=-=-=-=-=-==-=-=-=-=", "=============" + scale);
		holder.background.getLayoutParams().height = (int) (mheight * 0.33 * scale);
		holder.background.getLayoutParams().width = (int) (mwidth * 0.3375 * scale);
		levelindex_Params = (LinearLayout.LayoutParams) holder.level_index.getLayoutParams();
		levelindex_Params.setMargins(0, (int) (mheight * 0.06491 * scale), 0, 0);
		levelindex_Params.height = (int) (mwidth * 0.21875 * scale);
		levelindex_Params.width = (int) (mwidth * 0.21875 * scale);
		// Only the level picture gets setLayoutParams; the other sizes are written into the
		// parameter objects the views already hold.
		holder.level_index.setLayoutParams(levelindex_Params);

		giftll_Params = (LinearLayout.LayoutParams) holder.gift_ll.getLayoutParams();
		giftll_Params.setMargins(0, (int) (mheight * 0.01217 * scale), 0, 0);
		giftll_Params.height = (int) (mheight * 0.0243 * scale);
		holder.gift1.getLayoutParams().height = (int) (mwidth * 0.04 * scale);
		holder.gift1.getLayoutParams().width = (int) (mwidth * 0.04 * scale);
		gift_Params = (LinearLayout.LayoutParams) holder.gift2.getLayoutParams();
		// The gap before the second gift and the gaps before the count texts are not multiplied by
		// scale, so they match the normal layout.
		gift_Params.setMargins((int) (mwidth * 0.025), 0, 0, 0);
		holder.gift2.getLayoutParams().height = (int) (mwidth * 0.04 * scale);
		holder.gift2.getLayoutParams().width = (int) (mwidth * 0.04 * scale);
		countgifi1_Params = (LinearLayout.LayoutParams) holder.count1.getLayoutParams();
		countgifi1_Params.setMargins((int) (mwidth * 0.00625), 0, 0, 0);
		countgifi3_Params = (LinearLayout.LayoutParams) holder.count2.getLayoutParams();
		countgifi3_Params.setMargins((int) (mwidth * 0.00625), 0, 0, 0);
		holder.count1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (textsize * scale));
		holder.count2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (textsize * scale));
	}

	/**
	 * Undoes biglayout by writing the unscaled proportions. Both sizes of the level picture come
	 * from the screen width, so it stays square.
	 */
	private void setsize(GalleryHolder holder) {
		LinearLayout.LayoutParams giftll_Params;
		LinearLayout.LayoutParams gift_Params;
		LinearLayout.LayoutParams levelindex_Params;
		LinearLayout.LayoutParams countgifi1_Params;
		LinearLayout.LayoutParams countgifi3_Params;
		Log.e("-=======******-=-=", "*******************=");
		holder.background.getLayoutParams().height = (int) (mheight * 0.33);
		holder.background.getLayoutParams().width = (int) (mwidth * 0.3375);
		levelindex_Params = (LinearLayout.LayoutParams) holder.level_index.getLayoutParams();
		levelindex_Params.setMargins(0, (int) (mheight * 0.06491), 0, 0);
		levelindex_Params.height = (int) (mwidth * 0.21875);
		levelindex_Params.width = (int) (mwidth * 0.21875);
		holder.level_index.setLayoutParams(levelindex_Params);

		giftll_Params = (LinearLayout.LayoutParams) holder.gift_ll.getLayoutParams();
		giftll_Params.setMargins(0, (int) (mheight * 0.01217), 0, 0);
		giftll_Params.height = (int) (mheight * 0.0243);
		holder.gift1.getLayoutParams().height = (int) (mwidth * 0.04);
		holder.gift1.getLayoutParams().width = (int) (mwidth * 0.04);
		gift_Params = (LinearLayout.LayoutParams) holder.gift2.getLayoutParams();
		gift_Params.setMargins((int) (mwidth * 0.025), 0, 0, 0);
		holder.gift2.getLayoutParams().height = (int) (mwidth * 0.04);
		holder.gift2.getLayoutParams().width = (int) (mwidth * 0.04);
		countgifi1_Params = (LinearLayout.LayoutParams) holder.count1.getLayoutParams();
		countgifi1_Params.setMargins((int) (mwidth * 0.00625), 0, 0, 0);
		countgifi3_Params = (LinearLayout.LayoutParams) holder.count2.getLayoutParams();
		countgifi3_Params.setMargins((int) (mwidth * 0.00625), 0, 0, 0);
		holder.count1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		holder.count2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
	}

	// Returns whether the collected gifts of the unit reach all of its required gift counts
	public boolean unclok(UnitInfo unitInfo) {
		Gson gson = new Gson();
		int tempNum = 0;
		ArrayList<GiftInfo> GiftInfolist = gson.fromJson(unitInfo.getUnitcollect(),
				new TypeToken<List<GiftInfo>>() {
				}.getType());

		// Gson returns null for a null JSON string, so a unit with no collected data is never
		// complete.
		if (GiftInfolist == null) {
			return false;
		}

		if (unitInfo != null) {
			if (unitInfo.getUnitgift().size() == 1) {
				for (int i = 0; i < GiftInfolist.size(); i++) {
					if (GiftInfolist.get(i).getGiftid().equals(unitInfo.getUnitgift().get(0).getGiftid())) {
						if (GiftInfolist.get(i).getGiftcount() >= unitInfo.getUnitgift().get(0).getGiftcount()) {
							tempNum++;
						}
					}
				}
			} else {
				for (int i = 0; i < unitInfo.getUnitgift().size(); i++) {
					for (int j = 0; j < GiftInfolist.size(); j++) {
						if (GiftInfolist.get(j).getGiftid().equals(unitInfo.getUnitgift().get(i).getGiftid())
								&& GiftInfolist.get(j).getGiftcount() >= unitInfo.getUnitgift().get(i).getGiftcount()) {
							tempNum++;
						}
					}
				}
			}

		}
		// A unit with no required gifts passes once its collected list is non-null. A gift id
		// listed twice among the collected entries with enough count is counted twice.
		return tempNum == unitInfo.getUnitgift().size();
	}

	private void giftimagedownload(String imgurl, final ImageView imageView, String giftid) {
		Bitmap bitmap;
		// The cached file is named by gift id plus the source's extension, dot included; for
		// example, gift id 12 with source /img/a.png becomes 12.png.
		String lastname = imgurl.substring(imgurl.lastIndexOf('.'));
		String mfilename = giftid + lastname;
		boolean isfile = false;
		String mpath = SDPATH + "/PointReading/resource/game/giftimg/";
		if (imageView != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 uses two bytes per pixel instead of four, which halves the memory taken by
			// each icon.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
			bitmap = BitmapFactory.decodeFile(mpath + mfilename, options);
			if (bitmap != null) {
				Drawable drawable = new BitmapDrawable(bitmap);
				imageView.setBackgroundDrawable(drawable);
			} else {
				try {
					// If the directory does not exist, list() returns null, the exception is
					// caught and logged, isfile stays false, and a download is started.
					File fl = new File(mpath);
					for (int i = 0; i < fl.list().length; i++) {
						if (mfilename.equals(fl.list()[i])) {
							isfile = true;
							break;
						}
					}
				} catch (Exception e) {
					Log.e("LevelAdapter-----------", "wwwwwwwwww==" + e);
				}
				// When the file exists but cannot be decoded, nothing is fetched and the view
				// keeps the default gift drawable set in getView.
				if (!isfile) {
					try {
						Util util = new Util();
						// The remote address is the server base from Configure followed by the
						// gift's source path. The target directory, file name and view are passed
						// along with it.
						util.saveFile(mContext, mpath, Configure.SERVICEIP + imgurl, mfilename, imageView);
					} catch (IOException e) {
						Log.e("LevelAdapter-----------", "1ppppppppppppp==" + e);
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Holds the views of one card; gift2 and count2 are bound to the gift3_iv and countgifi3_tv
	 * ids in the layout.
	 */
	private class GalleryHolder {
		LinearLayout background;
		LinearLayout gift_ll;
		ImageView level_index;
		ImageView gift1;
		ImageView gift2;
		TextView count1;
		TextView count2;
	}
}
