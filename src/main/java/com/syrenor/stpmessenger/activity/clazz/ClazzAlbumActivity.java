/*
 * loadBuckets reads the media store once at start into buckets. The two grids share this
 * activity's state: bucket decides which grid is visible, and chosen holds the picks across
 * folders. Every change goes through showBucket, which swaps the grids, retitles the screen,
 * redraws the tick boxes and updates the counter on the done button. Nothing is written back to
 * Bimp.tempSelectBitmap until the done button is pressed.
 */
package com.syrenor.stpmessenger.activity.clazz;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.util.Bimp;
import com.syrenor.stpmessenger.util.BitmapUtil;
import com.syrenor.stpmessenger.util.ImageBucket;
import com.syrenor.stpmessenger.util.ImageItem;
import com.syrenor.stpmessenger.util.PublicWay;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Picks pictures for a post among the device's pictures, grouped by folder: the folders first, then
 * the pictures of the folder tapped. At most PublicWay.num are chosen in all, those already in
 * Bimp.tempSelectBitmap included. "完成" puts the choice in Bimp.tempSelectBitmap and answers
 * RESULTCODE; back leaves the selection as it was.
 */
public class ClazzAlbumActivity extends Activity {
	public static final int RESULTCODE = 7001;
	private ArrayList<ImageBucket> buckets = new ArrayList<ImageBucket>();
	/** the chosen paths, in the order they were ticked */
	private ArrayList<String> chosen = new ArrayList<String>();
	/** the folder shown, null while the folders are shown */
	private ImageBucket bucket;
	private GridView gvFolders, gvImages;
	private TextView tvTitle;
	private Button btnOk;
	private BaseAdapter imageAdapter;
	/**
	 * Pixel size, taken from the dimension resource, that each thumbnail is decoded down to.
	 */
	private int thumbSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plugin_camera_image_file);
		thumbSize = getResources().getDimensionPixelSize(R.dimen.thumbs_size_clazz);
		// Starting from the current selection makes earlier picks show as ticked and count against
		// the limit.
		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
			chosen.add(Bimp.tempSelectBitmap.get(i).getImagePath());
		}
		// Must run before the adapters are used, because FolderAdapter reads buckets.
		loadBuckets();

		tvTitle = (TextView) findViewById(R.id.tv_back_title);
		View.OnClickListener back = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		};
		// The title and the back arrow both go through onBackPressed, so inside a folder they
		// return to the folder grid rather than closing the screen.
		tvTitle.setOnClickListener(back);
		findViewById(R.id.btn_back).setOnClickListener(back);

		gvFolders = (GridView) findViewById(R.id.fileGridView);
		gvFolders.setAdapter(new FolderAdapter());
		gvFolders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showBucket(buckets.get(position));
			}
		});
		gvImages = (GridView) findViewById(R.id.showallphoto_myGrid);
		imageAdapter = new ImageAdapter();
		gvImages.setAdapter(imageAdapter);
		gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reachable only while a folder is shown, so bucket is not null here.
				toggle(bucket.imageList.get(position).getImagePath());
			}
		});
		btnOk = (Button) findViewById(R.id.showallphoto_ok_button);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is rebuilt from paths alone, in ticking order; earlier items carry over
				// only as their paths.
				Bimp.tempSelectBitmap.clear();
				for (int i = 0; i < chosen.size(); i++) {
					ImageItem item = new ImageItem();
					item.setImagePath(chosen.get(i));
					Bimp.tempSelectBitmap.add(item);
				}
				setResult(RESULTCODE);
				finish();
			}
		});
		// Called last because it touches the grids, title, adapter and button assigned above.
		showBucket(null);
	}

	/** Groups the device's pictures, newest first, by their folder. */
	private void loadBuckets() {
		// Newest first means a folder's first picture, used as its cover, is its newest one, and
		// folders come in the order of their newest picture.
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		// Without a cursor the folder grid stays empty.
		if (c == null) {
			return;
		}
		HashMap<String, ImageBucket> byName = new HashMap<String, ImageBucket>();
		while (c.moveToNext()) {
			// Folders are keyed by display name, so two folders with the same name are merged into
			// one.
			ImageBucket b = byName.get(c.getString(1));
			if (b == null) {
				b = new ImageBucket();
				b.bucketName = c.getString(1);
				b.imageList = new ArrayList<ImageItem>();
				byName.put(b.bucketName, b);
				buckets.add(b);
			}
			ImageItem item = new ImageItem();
			item.setImagePath(c.getString(0));
			b.imageList.add(item);
			b.count++;
		}
		c.close();
	}

	private void showBucket(ImageBucket b) {
		bucket = b;
		gvFolders.setVisibility(b == null ? View.VISIBLE : View.GONE);
		gvImages.setVisibility(b == null ? View.GONE : View.VISIBLE);
		tvTitle.setText(b == null ? "相册" : b.bucketName);
		imageAdapter.notifyDataSetChanged();
		// For example, two picks with a limit of 9 show 完成(2/9).
		btnOk.setText("完成(" + chosen.size() + "/" + PublicWay.num + ")");
	}

	/**
	 * Unticking always works; ticking adds at the end unless the limit is reached. With
	 * PublicWay.num at 9 and 9 already chosen, a tenth tap only shows the toast.
	 */
	private void toggle(String path) {
		if (chosen.contains(path)) {
			chosen.remove(path);
		} else if (chosen.size() >= PublicWay.num) {
			Toast.makeText(this, "最多选择" + PublicWay.num + "张图片", Toast.LENGTH_SHORT).show();
		} else {
			chosen.add(path);
		}
		// Refreshes the tick boxes and the counter while staying in the current folder.
		showBucket(bucket);
	}

	@Override
	public void onBackPressed() {
		// From a folder, back returns to the folder grid; from the grid the screen closes without
		// setting RESULTCODE, and Bimp.tempSelectBitmap is left untouched.
		if (bucket != null) {
			showBucket(null);
		} else {
			super.onBackPressed();
		}
	}

	private class FolderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return buckets.size();
		}

		@Override
		public Object getItem(int position) {
			return buckets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ClazzAlbumActivity.this).inflate(
						R.layout.plugin_camera_select_folder, null);
			}
			// imageList.get(0) always exists, because loadBuckets creates a bucket only together
			// with its first picture.
			ImageBucket b = buckets.get(position);
			((ImageView) convertView.findViewById(R.id.file_image)).setImageBitmap(BitmapUtil
					.decodeSampledBitmapFromFile(b.imageList.get(0).getImagePath(), thumbSize, thumbSize));
			((TextView) convertView.findViewById(R.id.name)).setText(b.bucketName);
			((TextView) convertView.findViewById(R.id.filenum)).setText(b.count + "张");
			return convertView;
		}
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Empty while the folder grid is shown, because bucket is null then.
			return bucket == null ? 0 : bucket.imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return bucket.imageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ClazzAlbumActivity.this).inflate(
						R.layout.plugin_camera_select_imageview, null);
			}
			// The tick state comes from chosen on every bind, so a recycled cell never keeps
			// another picture's tick.
			String path = bucket.imageList.get(position).getImagePath();
			((ImageView) convertView.findViewById(R.id.image_view)).setImageBitmap(BitmapUtil
					.decodeSampledBitmapFromFile(path, thumbSize, thumbSize));
			((CheckBox) convertView.findViewById(R.id.choosedbt)).setChecked(chosen.contains(path));
			return convertView;
		}
	}
}
