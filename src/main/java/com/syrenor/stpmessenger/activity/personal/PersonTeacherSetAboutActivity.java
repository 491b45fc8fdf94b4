/*
 * Shows an about screen with the app's version name read from the package manager; the back button
 * and the title text both close it.
 */
package com.syrenor.stpmessenger.activity.personal;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syrenor.stpmessenger.R;

/**
 * 老师【 关于 】的处理
 */
public class PersonTeacherSetAboutActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_personal_about);

        ImageButton img_back = (ImageButton) findViewById(R.id.btn_back);
        TextView tv_about = (TextView) findViewById(R.id.tv_back_title);
        tv_about.setText("关于");
        TextView tv_version = (TextView) findViewById(R.id.tv_personal_set_about_version);
        tv_version.setText(getVersion());
        img_back.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // Tapping the title closes the screen just like the back button.
        tv_about.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * 获取当前程序的版本名
     */
    private String getVersion()
    {
        // Stays "" if the package lookup fails, so the version label is left blank rather than
        // crashing.
        String appVersion = "";
        // 获取packagemanager的实例
        PackageManager packageManager = PersonTeacherSetAboutActivity.this.getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo = null;
        try
        {
            // Looks up this app's own package with no extra flags, which is enough to read
            // versionName.
            packInfo = packageManager.getPackageInfo(PersonTeacherSetAboutActivity.this.getPackageName(), 0);
            appVersion = packInfo.versionName;
        }
        catch (NameNotFoundException e)
        {

            e.printStackTrace();
        }
        return appVersion;
    }
}
