/*
 * Shows the pie chart full screen without a title bar, setting its label size and fixed offsets
 * and reading the percentages from the launching intent; the back key closes it.
 */
package com.syrenor.stpmessenger.activity.mission;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.view.ChartPieView;

public class ZoomPieActivity extends  Activity{
	private ChartPieView zoomPie;//饼图
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mission_zoom_pie);
		zoomPie = (ChartPieView)findViewById(R.id.zoom_pie);
		zoomPie.PaintLabel.setTextSize(17);
		// moveX and moveY are fixed values for this screen.
		zoomPie.moveX = 120;
		zoomPie.moveY = 25;
		// Null if the caller supplied no "arrPer" extra.
		zoomPie.arrPer = getIntent().getFloatArrayExtra("arrPer");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back finishes the activity and still passes the key to super.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
		
	}
}
