/*
 * Shows one picture of the current selection full screen and lets the user remove it. The index
 * and path are captured once in onCreate and reused by the delete handler, so the entry removed
 * and the path reported are the ones that were shown.
 */
package com.syrenor.stpmessenger.activity.clazz;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.util.Bimp;

import java.io.File;

/**
 * Previews the picture at index KEY_IMG of Bimp.tempSelectBitmap. The delete button drops it from
 * the selection and returns its path under KEY_IMG with RESULTCODE, while back leaves without
 * setting a result.
 */
public class ClazzPublishDelImgActivity extends Activity implements View.OnClickListener {
	public static final String KEY_IMG = "keig";
	public static final int RESULTCODE = 5001;
	private ImageView iv;
	private int position;
	private String imgPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clazzpublishdel);
		iv = (ImageView) findViewById(R.id.iv);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.tv_back_title).setOnClickListener(this);
		findViewById(R.id.btn_delImg).setOnClickListener(this);
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra gives index -1.
			position = intent.getIntExtra(KEY_IMG, -1);
			imgPath = Bimp.tempSelectBitmap.get(position).getImagePath();
		}
		// An empty path leaves the image view blank.
		if (!TextUtils.isEmpty(imgPath)) {
			iv.setImageURI(Uri.fromFile(new File(imgPath)));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
		case R.id.tv_back_title:
			finish();
			break;
		case R.id.btn_delImg:
			// The shared selection list is changed here, before the result is set, so the caller
			// finds the picture already gone; the returned path lets it match the removed entry.
			Bimp.tempSelectBitmap.remove(position);
			Intent intent = new Intent();
			intent.putExtra(KEY_IMG, imgPath);
			setResult(RESULTCODE, intent);
			finish();
			break;
		}

	}

}
