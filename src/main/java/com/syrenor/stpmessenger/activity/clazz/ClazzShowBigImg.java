/*
 * Each page is a fresh ImageView that ImageFetcher fills from the site address plus the stored
 * path. The fetcher uses a cache created here and closed in onDestroy, and the starting page comes
 * from the intent.
 */
package com.syrenor.stpmessenger.activity.clazz;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.activity.BaseActivity;
import com.syrenor.stpmessenger.constant.PlatformCons;
import com.syrenor.stpmessenger.disklrucache.ImageCache;
import com.syrenor.stpmessenger.disklrucache.ImageFetcher;

import java.util.ArrayList;

/**
 * Shows a post's pictures full size, one page each, starting at the tapped one. The paths in
 * "list_imag" are relative to the picture site, as the posts store them. A tap on a picture closes
 * the screen.
 */
public class ClazzShowBigImg extends BaseActivity {
	public static final String KEY_IMGS = "list_imag", KEY_POSITION = "position";
	private ImageFetcher imageFetcher;
	private ArrayList<String> imgs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clazz_showbigimg);
		imgs = getIntent().getStringArrayListExtra(KEY_IMGS);

		// Its own cache: the feed's "claimg" cache holds the same addresses as thumbnails.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Entries live under the "bigimg" name, and 0.25 gives the memory cache a quarter of the
		// app's available memory.
		ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams(this, "bigimg");
		params.setMemCacheSizePercent(this, 0.25f);
		// Decoding to the longer screen side fits both orientations: on a 1080 by 1920 screen,
		// pictures are sized for 1920.
		imageFetcher = new ImageFetcher(this, Math.max(dm.widthPixels, dm.heightPixels));
		imageFetcher.setLoadingImage(R.drawable.empty_photo2);
		imageFetcher.addImageCache(getSupportFragmentManager(), params);

		ViewPager vp = (ViewPager) findViewById(R.id.show_big_img_vp);
		vp.setAdapter(new BigImgAdapter());
		// Comes after setAdapter so the pager has pages to move to; without a position, the first
		// picture shows.
		vp.setCurrentItem(getIntent().getIntExtra(KEY_POSITION, 0));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the cache opened in onCreate.
		imageFetcher.closeCache();
	}

	private class BigImgAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgs.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new view per page. The view is itself the key object, which isViewFromObject
			// compares by identity and destroyItem removes.
			ImageView iv = new ImageView(ClazzShowBigImg.this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			imageFetcher.loadImage(PlatformCons.getDataBaseSiteNoGang() + imgs.get(position), iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
