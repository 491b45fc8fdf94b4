/*
 * Shows the curve chart full screen without a title bar, only enlarging its axis label fonts; no
 * data is read from the intent, and the back key closes it.
 */
package com.syrenor.stpmessenger.activity.mission;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.view.ChartCurveView;

public class ZoomCurveActivity extends Activity{
    private ChartCurveView zoomCurve;//曲线图
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window feature is requested before content is set, as the framework requires.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_zoom_curve);
        zoomCurve = (ChartCurveView)findViewById(R.id.zoom_curve);
        zoomCurve.textPaintX.setTextSize(15);//设置X轴坐标描述字体大小
        zoomCurve.textPaintY.setTextSize(15);//设置Y轴坐标描述字体大小
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and still passes the key to super.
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
