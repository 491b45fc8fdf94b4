/*
 * Settings screen for the signed-in account: it stores three notification switches through
 * AccountInfoSP, clears stored note records from an expandable list after a confirm dialog, opens
 * an about screen, and logs out. onCreate calls initViews first, because initData, the switch
 * setup and the child-click listener all use the fields it fills. Users with the parent role see
 * neither the reminder switch, the message-center row nor the record list. Quitting hands the
 * caller RESULTCODE with KEY_EXIT set to true in the result intent before finishing.
 */
package com.syrenor.stpmessenger.activity.personal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.STPMApplication;
import com.syrenor.stpmessenger.adapter.personal.PersonTeeacherSetExpandAdapter;
import com.syrenor.stpmessenger.constant.AccountRole;
import com.syrenor.stpmessenger.db.DBConnecter;
import com.syrenor.stpmessenger.util.AccountInfoSP;
import com.syrenor.stpmessenger.view.CheckSwitchButton;
import com.syrenor.stpmessenger.view.PopMenuPersonTS;

import java.util.ArrayList;
import java.util.List;

/**
 * a class to show the setting of the teacher(headmaster)
 */
public class PersonTeacherSetActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

    public final static String TAG = "PersonTeacherSetActivity";
    public final static int REQUESTCODE = 0x008e;
    /**
     * These two are set only by the quit button; any other way of closing leaves the default
     * result with no extra.
     */
    public final static int RESULTCODE = 0x0125;
    public final static String KEY_EXIT = "exit";
    private ExpandableListView ExpandlistView;
    private CheckSwitchButton voiceBtn;
    private CheckSwitchButton shakeBtn;
    private CheckSwitchButton remindBtn;
    private PopMenuPersonTS popMenu = null;
    /**
     * Parallel lists for the expandable list: child.get(i) holds the rows under group.get(i), and
     * initData fills one group with one row.
     */
    List<String> group = new ArrayList<String>();
    List<List<String>> child = new ArrayList<List<String>>();

    @SuppressLint("WorldWriteableFiles")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_personal_teache_set);
        ImageButton actionbar_left_button = (ImageButton) findViewById(R.id.actionbar_left_button);
        actionbar_left_button.setBackgroundResource(R.drawable.set_btn_selected);
        actionbar_left_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishes without setting a result, so the caller receives no exit flag.
                finish();
            }
        });
        ImageView actionbar_right_button = (ImageView) findViewById(R.id.actionbar_right_button);
        actionbar_right_button.setVisibility(View.GONE);
        RelativeLayout layout_zi = (RelativeLayout) findViewById(R.id.personal_teacher_set_script_line);
        // The script row is hidden for every role.
        layout_zi.setVisibility(View.GONE);
        RelativeLayout script_sb = (RelativeLayout) findViewById(R.id.personal_teacher_set_script_line);
        script_sb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popMenu.showAsDropDown(v);
            }
        });
        initViews();
        initData();
        // Runs after initViews has assigned the three switch fields passed in here.
        AccountInfoSP.initSwitchBtn(voiceBtn, shakeBtn, remindBtn, this);
        // 退出
        Button personal_teacher_set_quit_btn = (Button) findViewById(R.id.personal_teacher_set_quit_btn);
        personal_teacher_set_quit_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing wipes the stored account data, and the user number is then written back
                // so it stays stored after logging out. Push notifications are cleared and stopped
                // for this device before the exit result is set.
                AccountInfoSP.clear(PersonTeacherSetActivity.this);
                AccountInfoSP.saveUserNoToShareSet(STPMApplication.pInfo.getUserNo(), PersonTeacherSetActivity.this);
                JPushInterface.clearAllNotifications(PersonTeacherSetActivity.this);
                JPushInterface.stopPush(PersonTeacherSetActivity.this);
                Intent it = new Intent();
                it.putExtra(KEY_EXIT, true);
                setResult(RESULTCODE, it);
                finish();
            }
        });

        RelativeLayout personal_teacher_set_about = (RelativeLayout) findViewById(R.id.personal_teacher_set_about);
        personal_teacher_set_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(PersonTeacherSetActivity.this, PersonTeacherSetAboutActivity.class);
                startActivity(it);
            }
        });
        // Every child row opens showDia with its child index, whatever group it is in; returning
        // true marks the click as handled.
        ExpandlistView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                showDia(childPosition);
                return true;
            }
        });
    }

    // 初始化所有的布局
    private void initViews() {

        // Each of the three switches reports to this activity, so every toggle reaches
        // onCheckedChanged.
        voiceBtn = (CheckSwitchButton) findViewById(R.id.teacher_song_sb);
        shakeBtn = (CheckSwitchButton) findViewById(R.id.shake_sb);
        remindBtn = (CheckSwitchButton) findViewById(R.id.letter_sb);
        RelativeLayout msgBtn = (RelativeLayout) findViewById(R.id.personal_teacher_set_center);
        ExpandlistView = (ExpandableListView) findViewById(R.id.expandable_list_view);
        voiceBtn.setOnCheckedChangeListener(this);
        shakeBtn.setOnCheckedChangeListener(this);
        remindBtn.setOnCheckedChangeListener(this);
        // Parents get no reminder switch and no message-center row.
        if (STPMApplication.pInfo.getRole().equals(AccountRole.parent)) {
            remindBtn.setVisibility(View.GONE);
            msgBtn.setVisibility(View.GONE);
        }
    }

    private void initData() {
        this.group.add("清空记录");
        List<String> childListOne = new ArrayList<String>();
        childListOne.add("小纸条");

        // Parents do not see the clear-records list, though the adapter is still attached below.
        if (STPMApplication.pInfo.getRole() == AccountRole.parent) {
            ExpandlistView.setVisibility(View.GONE);
        }
        this.child.add(childListOne);

        // The adapter receives the same group and child lists held in the fields.
        ExpandlistView.setAdapter(new PersonTeeacherSetExpandAdapter(getApplicationContext(), group, child));
    }

    // 按钮点击事件
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switches belong to the user who sets them.
        AccountInfoSP.saveUserNoToShareSet(STPMApplication.pInfo.getUserNo(), PersonTeacherSetActivity.this);
        // Stores the switch's new state through its matching AccountInfoSP setter; views with
        // other ids fall through to default and store nothing. For example, turning off shake_sb
        // calls shakeSet with false.
        switch (buttonView.getId()) {
            case R.id.shake_sb: {
                if (shakeBtn.isChecked()) {
                    AccountInfoSP.shakeSet(PersonTeacherSetActivity.this, true);
                } else {
                    AccountInfoSP.shakeSet(PersonTeacherSetActivity.this, false);
                }
                break;
            }
            case R.id.letter_sb: {
                if (remindBtn.isChecked()) {
                    AccountInfoSP.reMindSet(PersonTeacherSetActivity.this, true);
                } else {
                    AccountInfoSP.reMindSet(PersonTeacherSetActivity.this, false);
                }
                break;
            }
            case R.id.teacher_song_sb: {
                if (voiceBtn.isChecked()) {
                    AccountInfoSP.voiceSet(PersonTeacherSetActivity.this, true);
                } else {
                    AccountInfoSP.voiceSet(PersonTeacherSetActivity.this, false);
                }
                break;
            }
            default:
                break;
        }
    }

    //列表的点击，点击弹出提示框
    public void showDia(int position) {
        // Only position 0, the single note-records row, builds and shows a dialog; any other
        // position returns without showing anything.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (position) {
            case 0: {

                builder.setTitle("提示");
                builder.setMessage("确定要清空小纸条记录吗？");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes stored messages for the signed-in user's number and role, and
                        // only from the positive button; the negative button just closes the
                        // dialog.
                        DBConnecter.deleteMessage(PersonTeacherSetActivity.this, STPMApplication.pInfo.getUserNo(), STPMApplication.pInfo.getRole());
                        Toast.makeText(PersonTeacherSetActivity.this, "小纸条记录清除完成", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            }
        }
    }
}
