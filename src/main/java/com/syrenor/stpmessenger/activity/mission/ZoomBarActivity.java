/*
 * Shows the bar chart full screen without a title bar, with enlarged text and the data arrays
 * taken from the launching intent; the back key closes it.
 */
package com.syrenor.stpmessenger.activity.mission;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.view.ChartBarView;

public class ZoomBarActivity extends Activity {
    private ChartBarView zoomBar;//柱状图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title is removed before super.onCreate and setContentView, since window features
        // must be requested before content is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_zoom_bar);
        zoomBar = (ChartBarView) findViewById(R.id.zoom_bar);
        zoomBar.paintText.setTextSize(25);
        zoomBar.paintLine.setTextSize(17);
        // Both arrays come from intent extras and are null if the caller did not supply them.
        zoomBar.arrNum = getIntent().getIntArrayExtra("arrNum");
        zoomBar.yDescribe = getIntent().getStringArrayExtra("yDescribe");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);

    }

}
