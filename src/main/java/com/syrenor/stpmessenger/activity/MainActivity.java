/*
 * Runs the app's main screen: a three-page ViewPager whose pages come from FragmentFactory, with
 * the first page chosen by the signed-in role, three tab labels that switch pages, and a buoy that
 * scrolls with each swipe. Action bar buttons open a date picker that refuses future days and a
 * role-specific filter screen. onCreate builds the static pushHandler, then registers the JPush
 * alias and class tag when stored flags show them missing, retrying timeouts through that handler.
 * The static send forwards notice and message pushes to pushHandler, which hands them to
 * pushListener; back exits only when pressed twice within one second.
 */
package com.syrenor.stpmessenger.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.STPMApplication;
import com.syrenor.stpmessenger.activity.mission.MissionPatriarchFilterResultsActivity;
import com.syrenor.stpmessenger.activity.mission.MissionStudentFilterResultsActivity;
import com.syrenor.stpmessenger.activity.mission.MissionTeacherFilterResultsActivity;
import com.syrenor.stpmessenger.activity.personal.PersonNoticeActivity;
import com.syrenor.stpmessenger.activity.personal.PersonTeacherSendMessageActivity;
import com.syrenor.stpmessenger.bean.GC;
import com.syrenor.stpmessenger.constant.AccountRole;
import com.syrenor.stpmessenger.fragment.ClazzFragment;
import com.syrenor.stpmessenger.fragment.MissionPatriarchFragment;
import com.syrenor.stpmessenger.fragment.MissionStudentFragment;
import com.syrenor.stpmessenger.fragment.MissionTeacherFragment;
import com.syrenor.stpmessenger.fragment.PersonalFragment;
import com.syrenor.stpmessenger.jpush.JPushMsgCons;
import com.syrenor.stpmessenger.jpush.OnPushListener;
import com.syrenor.stpmessenger.util.AccountInfoSP;
import com.syrenor.stpmessenger.util.Convert;
import com.syrenor.stpmessenger.view.PopMenuPersonCNews;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements OnClickListener, OnPushListener {
    private static final String TAG = "MainActivity";
    
    /**
     * Numeric form of the current role, overwritten by FragmentFactory.create each time a page is
     * built; per the factory's own comments, 1 is student, 2 teacher and 3 parent.
     */
    private static int role;
    
    /**
     * Static so that send can reach it without an instance; created in initHandler only if still
     * null and cleared in onDestroy, after which send always returns false.
     */
    public static Handler pushHandler;
    
    // 主界面是否存活
    public static boolean isLive = false;
    
    private ViewPager vp;
    private RelativeLayout rela_tabMisssin;
    /**
     * Indicator layer under the tabs; TabViewPagerListener scrolls its content by negative
     * multiples of the tab width so the marker follows the page.
     */
    private FrameLayout flay_buoy;
    private TextView tv_tabMission_show, tv_tabClass_show, tv_tabPersonal_show;
    /**
     * The calendar button opens the date dialog and the tag button opens the role's filter screen;
     * onPageSelected hides tag on pages 1 and 2.
     */
    private static ImageButton calendar, tag;
    /**
     * Holds the action bar buttons; clickTab makes it visible only for the mission tab and
     * invisible for the other two.
     */
    private static LinearLayout right;
    
    private TextView tv_tabMission, tv_tabClasses, tv_tabPersonal; // 下面三个tab，作标题的
    
    
    private PopMenuPersonCNews popMenu = null;
    
    /**
     * Remaining timeout retries for JPush registration; it is only decremented, never reset, so
     * one activity instance schedules at most two retries in total.
     */
    private int regiterCount = 2;
    /**
     * Set from the launching intent's isFirstRefresh extra at the end of onCreate, defaulting to
     * false, and cleared when the mission tab is tapped or any page is selected.
     */
    public boolean isFirstRefresh = false; // 首页是否刷新
    
    /**
     * Positions 0 to 2 match the three labels added to popMenu in onCreate; each shows its label
     * as a toast, and the menu is dismissed for every position.
     */
    AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            switch (position) {
            case 0:
                Toast.makeText(MainActivity.this, "全部", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(MainActivity.this, "数学", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(MainActivity.this, "英语", Toast.LENGTH_SHORT).show();
                break;
            }
            popMenu.dismiss();
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature has to run before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        
        // The handler must exist before registration starts, because a timeout retry posts
        // WHAT_JPUSH_REGITER to it.
        initHandler();
        if (JPushInterface.isPushStopped(this)) {
            JPushInterface.resumePush(this);
        }
        
        vp = (ViewPager)findViewById(R.id.vp);
        // The adapter builds pages through FragmentFactory; the listener moves the buoy and
        // toggles the filter button as pages change.
        vp.setAdapter(new MyViewPaperAdapter(getSupportFragmentManager()));
        vp.setOnPageChangeListener(new TabViewPagerListener());
        
        rela_tabMisssin = (RelativeLayout)findViewById(R.id.rela_tabMission);
        tv_tabMission = (TextView)findViewById(R.id.tv_tabMission);
        tv_tabClasses = (TextView)findViewById(R.id.tv_tabClass);
        tv_tabPersonal = (TextView)findViewById(R.id.tv_tabPersonal);
        
        tv_tabMission_show = (TextView)findViewById(R.id.tv_tabMission_show);
        tv_tabClass_show = (TextView)findViewById(R.id.tv_tabClass_show);
        tv_tabPersonal_show = (TextView)findViewById(R.id.tv_tabPersonal_show);
        
        tv_tabMission.setOnClickListener(this);
        tv_tabClasses.setOnClickListener(this);
        tv_tabPersonal.setOnClickListener(this);
        flay_buoy = (FrameLayout)findViewById(R.id.flay_buoy);
        
        right = (LinearLayout)findViewById(R.id.mission_right_ll);
        calendar = (ImageButton)findViewById(R.id.actionbar_calendar);
        tag = (ImageButton)findViewById(R.id.actionbar_tag);
        
        //日期选择框
        calendar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Builder builder = new Builder(MainActivity.this);
                final View dateView = View.inflate(MainActivity.this, R.layout.actionbar_mission_calendar, null);
                final DatePicker datePicker = (DatePicker)dateView.findViewById(R.id.date_picker);
                
                builder.setView(dateView);
                
                // cal holds the moment the dialog opened; it is both the picker's starting day and
                // the day it snaps back to when a future day is chosen.
                final Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                
                datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), new OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker dateview, int year, int monthOfYear, int dayOfMonth) {
                        // 限制日期不能大于当前日期
                        if (isDateAfter(dateview)) {
                            // Re-initialising with this same listener keeps the guard active; e.g.
                            // opened on day d, picking day d+2 resets the picker to day d.
                            dateview.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), this);
                        }
                    }
                });
                builder.setTitle("选择查询日期");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The max date is set only when confirming; while picking, the
                        // onDateChanged guard is what keeps future days out.
                        datePicker.setMaxDate(System.currentTimeMillis());// 限制最大日期
                        // DatePicker months are zero-based, hence the +1; with month index 0 and
                        // day 7 the string ends in 0107, giving an eight-digit yyyyMMdd value.
                        String date = String.format("%d%02d%02d", datePicker.getYear(), datePicker.getMonth() + 1,
                                datePicker.getDayOfMonth());
                        Toast.makeText(MainActivity.this, date, Toast.LENGTH_SHORT).show();
                        dialog.cancel();
                    }
                });
                Dialog dialog = builder.create();
                dialog.show();
            }
        });
        
        popMenu = new PopMenuPersonCNews(this);
        // The label order must match the positions handled in popmenuItemClickListener.
        popMenu.addItems(new String[] { "全部", "数学", "英语" });
        popMenu.setOnItemClickListener(popmenuItemClickListener);
        
        //点击筛选按钮
        tag.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Each of the three roles opens its own filter results screen and finishes this
                // activity, so it is not left beneath that screen; any other role does nothing.
                switch (STPMApplication.pInfo.getRole()) {
                case parent:
                    Intent intentp = new Intent(MainActivity.this, MissionPatriarchFilterResultsActivity.class);
                    startActivity(intentp);
                    MainActivity.this.finish();
                    break;
                case teacher:
                    Intent intentt = new Intent(MainActivity.this, MissionTeacherFilterResultsActivity.class);
                    startActivity(intentt);
                    MainActivity.this.finish();
                    break;
                case student:
                    Intent intents = new Intent(MainActivity.this, MissionStudentFilterResultsActivity.class);
                    startActivity(intents);
                    MainActivity.this.finish();
                    break;
                default:
                    break;
                }
            }
        });

        // Registers only if the stored flags show a required tag or alias missing; see
        // startJpushRegiter for which role needs which.
        startJpushRegiter(); // 第一次登陆自动注册

        isFirstRefresh = getIntent().getBooleanExtra("isFirstRefresh", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isLive = true;
        // The personal tab badge is shown when either the new-notice or new-message flag is set
        // and hidden when both are clear; the two conditions are complementary, so exactly one
        // applies.
        if (AccountInfoSP.getNoticeIsNew(this) || AccountInfoSP.getMsgIsNew(this)) {
            tv_tabPersonal_show.setVisibility(View.VISIBLE);
        }
        if (!AccountInfoSP.getNoticeIsNew(this) && !AccountInfoSP.getMsgIsNew(this)) {
            tv_tabPersonal_show.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static handler makes send return false and stops further timeout retries
        // from being scheduled for this screen.
        isLive = false;
        pushHandler = null;
        pushListener = null;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_tabMission:
        case R.id.tv_tabClass:
        case R.id.tv_tabPersonal:
            clickTab(v);
            break;
        }
    }
    
    /**
     * Maps the tapped label to page 0, 1 or 2 and shows the action bar buttons only for page 0;
     * the smooth scroll then drives TabViewPagerListener, which moves the buoy.
     */
    private void clickTab(View tab) {
        int index = 0;
        switch (tab.getId()) {
        case R.id.tv_tabMission: {
            right.setVisibility(View.VISIBLE);
            index = 0;
            this.isFirstRefresh = false;
        }
            break;
        case R.id.tv_tabClass: {
            right.setVisibility(View.INVISIBLE);
            index = 1;
            break;
        }
        case R.id.tv_tabPersonal: {
            right.setVisibility(View.INVISIBLE);
            index = 2;
            break;
        }
        }
        vp.setCurrentItem(index, true);
    }
    
    @Override
    public void onPush(Message msg) {
        // Only logs the payload stored under the push key.
        Log.e(TAG, "push " + msg.getData().getString("push"));
    }
    
    /**
     * 界面在前台时把推送转交给pushHandler
     * 
     * @param msg
     * @return 是否已交给pushHandler
     */
    public static boolean send(Message msg) {
        // Returns false when the activity has been destroyed (pushHandler cleared in onDestroy),
        // when the target screen is not live, or when the code is neither WHAT_NOTICE nor
        // WHAT_MESSAGE; the caller can then handle the push itself.
        boolean result = false;
        if (pushHandler != null) {
            switch (msg.what) {
            case JPushMsgCons.WHAT_NOTICE:
                if (PersonNoticeActivity.isLive) {
                    pushHandler.sendMessage(msg);
                    result = true;
                }
                break;
            case JPushMsgCons.WHAT_MESSAGE:
                if (PersonTeacherSendMessageActivity.isLive) {
                    // userNo is read from the message's data bundle and compared with the chat
                    // partner currently open.
                    String userNo = msg.getData().getString("userNo");
                    // WHAT_MESSAGE is forwarded only when its userNo matches the person currently
                    // open in PersonTeacherSendMessageActivity; a push for any other user is left to
                    // the caller.
                    if (!TextUtils.isEmpty(userNo) && userNo.equals(PersonTeacherSendMessageActivity.oppositeNo)) {
                        pushHandler.sendMessage(msg);
                        result = true;
                    }
                }
                break;
            }
        }
        return result;
    }
    
    private void receivedPush(Message msg) {
        // pushListener is null after onDestroy, so a message delivered late is dropped here rather
        // than handled.
        if (pushListener != null) {
            Log.d(TAG, "[PushReceiver] listener=" + pushListener.getClass().getSimpleName() + " what=" + msg.what);
            pushListener.onPush(msg);
        }
    }
    
    private void initHandler() {
        // Reuses an existing handler; a new one binds to the looper of the thread running
        // onCreate, the main thread, so messages are handled there.
        if (pushHandler == null) {
            pushHandler = new Handler() {
                
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                    // With no break, WHAT_JPUSH_REGITER first re-runs registration and then falls
                    // through, so the same message also reaches receivedPush.
                    case JPushMsgCons.WHAT_JPUSH_REGITER:
                        registerJpushTA();
                    case JPushMsgCons.WHAT_NOTICE:
                    case JPushMsgCons.WHAT_MESSAGE:
                        receivedPush(msg);
                        break;
                    }
                }
            };
        }
    }
    
    /**
     * 判断选择的日期是否大于当前日期,如果大于当前日期返回true
     * 
     * @param tempView
     */
    private boolean isDateAfter(DatePicker tempView) {
        Calendar mCalendar = Calendar.getInstance();
        Calendar tempCalendar = Calendar.getInstance();
        // The picked day is set to midnight and compared with the current instant, so today counts
        // as not after (its midnight precedes now) while tomorrow counts as after.
        tempCalendar.set(tempView.getYear(), tempView.getMonth(), tempView.getDayOfMonth(), 0, 0, 0);
        return tempCalendar.after(mCalendar);
    }
    
    private void startJpushRegiter() {
        // reg[0] is the stored tag flag and reg[1] the alias flag, the same pair setTagAndAlias
        // writes on success.
        boolean[] reg = AccountInfoSP.getPushTagAndAliasStutas(this);
        Log.i(TAG, "jpush regiter" + STPMApplication.pInfo.getUserNo() + " tag regited=" + reg[0] + " alias regited=" + reg[1]);
        // Students and parents need both tag and alias, teachers only the alias, matching
        // registerJpushTA, which builds a tag only for students and parents; other roles never
        // register here.
        switch (STPMApplication.pInfo.getRole()) {
        case parent:
        case student:
            if (!reg[0] || !reg[1]) {
                registerJpushTA();
            }
            break;
        case teacher:
            if (!reg[1]) {
                registerJpushTA();
            }
            break;
        }
    }
    
    /**
     * 所有角色都设置别名（学校编号与用户编号）
     * 
     * 学生和家长另外设置所在班级的tag
     */
    private void registerJpushTA() {
        SharedPreferences sp = getSharedPreferences(AccountInfoSP.SP_NAME, MODE_PRIVATE);
        GC[] gcs = null;
        String str = sp.getString(AccountInfoSP.GRADEE_CLASS, null);
        String schoolNo = sp.getString(AccountInfoSP.SCHOOLNO, null);
        // The switch has only a default branch, so every role takes this path and the role checks
        // inside decide whether a tag is built.
        switch (STPMApplication.pInfo.getRole()) {
        default:
            if (str != null) {
                gcs = Convert.string2GC(str);
            }
            String tag = null, alias = null;
            AccountRole role = STPMApplication.pInfo.getRole();
            String userNo = STPMApplication.pInfo.getUserNo();
            // Without a school number both tag and alias stay null; with one but no user number
            // the alias is an empty string, which the success callback records as not registered.
            if (schoolNo != null) {
                if (userNo != null) {
                    alias = Convert.getJpushAlias(schoolNo, userNo);
                } else {
                    alias = "";
                }
                if (role == AccountRole.student || role == AccountRole.parent) {
                    // Only the first grade/class entry contributes a tag, so a student in several
                    // classes gets one class tag.
                    if (gcs != null && gcs[0] != null) {
                        tag = Convert.getJpushTag(schoolNo, gcs[0].getId(), STPMApplication.pInfo.getRole());
                    }
                }
            }
            setTagAndAlias(this, tag, alias);
            break;
        }
    }

    private void setTagAndAlias(Context context, String tag, final String alias) {
        // A null tag yields an empty tag set, which is what teachers and class-less accounts
        // register with.
        final Set<String> tags = new HashSet<String>();
        if (tag != null) {
            tags.add(tag);
        }
        
        Log.e(TAG, "jpush register alias=" + alias + " tags=" + tags.size() + " " + Arrays.toString(tags.toArray()));
        
        // The callback arrives asynchronously: code 0 stores the success flags, 6002 (timeout)
        // schedules a retry, and every other code is only logged.
        JPushInterface.setAliasAndTags(context, alias, tags, new TagAliasCallback() {
            
            @Override
            public void gotResult(int code, String arg1, Set<String> arg2) {
                String logs;
                switch (code) {
                case 0:
                    logs = "Set tag and alias success ";
                    Log.i(TAG, "jpush regiter" + logs);
                    // Each flag is true only for a non-empty value, so a missing tag or empty
                    // alias stays unregistered and startJpushRegiter tries again the next time
                    // this screen is created.
                    AccountInfoSP.setPushTagAndAliasStutas(MainActivity.this, tag == null || tag.length() == 0 ? false : true,
                            alias == null || alias.length() == 0 ? false : true);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, "jpush regiter" + logs);
                    // regiterCount starts at 2, so a timeout is retried at most twice, each 60 s
                    // later via WHAT_JPUSH_REGITER through pushHandler, while the screen is not
                    // destroyed.
                    if (regiterCount > 0 && pushHandler != null) {
                        regiterCount--;
                        // The delay is 1000 × 60 = 60 000 ms; the message comes back to
                        // handleMessage, which calls registerJpushTA again.
                        pushHandler.sendEmptyMessageDelayed(JPushMsgCons.WHAT_JPUSH_REGITER, 1000 * 60);
                    }
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, "jpush regiter" + logs);
                }
            }
            
        });
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For back, super.onKeyDown is not called, so the activity's default back handling does
        // not start; exitBy2Click decides whether to quit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click(); // 调用双击退出函数
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Static flag shared by all instances: true for one second after the first back press; a
     * second press within that window exits the process.
     */
    private static Boolean isExit = false;
    
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true; // 准备退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            // The Timer runs the reset on its own background thread, so isExit returns to false
            // 1000 ms after the first press.
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 1000); // 如果1秒钟内没有按下返回键,则启动定时器取消掉刚才执行的任务

        } else {
            finish();
            // System.exit ends the whole process, not only this screen, so any other open
            // activities are closed too.
            System.exit(0);
        }
    }
    
    /**
     * A state pager adapter can destroy pages away from the current one and later rebuild them
     * through getItem, so FragmentFactory is called again on each rebuild.
     */
    @SuppressWarnings("deprecation")
    private final class MyViewPaperAdapter extends FragmentStatePagerAdapter {
        
        public MyViewPaperAdapter(FragmentManager fm) {
            super(fm);
            
        }
        
        @Override
        public Fragment getItem(int position) {
            return FragmentFactory.create(position);
        }
        
        @Override
        public int getCount() {
            // Three pages, matching the three tabs and the positions 0 to 2 that FragmentFactory
            // and clickTab use.
            return 3;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            Log.e(TAG, "destroyItem");
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return super.isViewFromObject(view, object);
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.e(TAG, "instantiateItem");
            return super.instantiateItem(container, position);
        }
    }
    
    private final class TabViewPagerListener implements OnPageChangeListener {
        private int currentPager = 0;
        
        @Override
        public void onPageScrollStateChanged(int state) {
        }
        
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Tracks the swipe continuously: at position 0 with offset 0.5 and a tab width of 200
            // px, x is -(0.5 × 200) = -100.
            int x = -(int)((position + positionOffset) * rela_tabMisssin.getWidth());
            if (currentPager == position) {
                if (currentPager != position) {
                    x = -position * rela_tabMisssin.getWidth();
                    currentPager = position;
                }
            } else {
                // Once a page different from currentPager settles (offset 0), x snaps to an exact
                // multiple of the width and currentPager is updated.
                if (positionOffset == 0) {
                    x = -position * rela_tabMisssin.getWidth();
                    currentPager = position;
                }
            }
            flay_buoy.scrollTo(x, 0);
        }
        
        @Override
        public void onPageSelected(int position) {
            // The filter button is visible only on the mission page, position 0.
            if (position == 1 || position == 2) {
                tag.setVisibility(View.INVISIBLE);
            } else {
                tag.setVisibility(View.VISIBLE);
            }
            isFirstRefresh = false;
        }
    }
    
    /**
     * Builds a new fragment for each request; page 0 depends on the role value, and an unknown
     * role or a position outside 0 to 2 returns null.
     */
    public static final class FragmentFactory {
        public static Fragment create(int position) {
            Fragment fragment = null;
            role = Convert.role2int(STPMApplication.pInfo.getRole());
            switch (position) {
            case 0:// 作业
                switch (role) {
                case 1:// student
                    fragment = new MissionStudentFragment();
                    break;
                case 2:// teacher
                    fragment = new MissionTeacherFragment();
                    break;
                case 3:// parent
                    fragment = new MissionPatriarchFragment();
                    break;
                }
                break;
            case 1:
                fragment = new ClazzFragment();
                break;
            case 2:
                fragment = new PersonalFragment(); // 个人中心
                break;
            }
            return fragment;
        }
    }
    
}
