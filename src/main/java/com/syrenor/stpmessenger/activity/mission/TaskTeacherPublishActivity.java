/*
 * Lets a teacher enter a task title, a description of at most num characters and a due time, pick
 * target classes, and post the task to the server. onCreate loads the account's classes into two
 * index-aligned lists, labels for the list view and class ids, and wires the widgets. Selection
 * state is shared by the adapter's static position map, claIdChecked and checkNum, and every
 * handler keeps the three in step. Pressing send validates the inputs, shows a non-cancelable
 * progress dialog, disables the button and calls sendTask, whose outcome arrives through the
 * WebTaskListener callbacks. On success the task is stored locally and returned with result code
 * 0; back navigation returns result code 1.
 */
package com.syrenor.stpmessenger.activity.mission;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.STPMApplication;
import com.syrenor.stpmessenger.activity.BaseActivity;
import com.syrenor.stpmessenger.adapter.mission.TaskTeacherPublishAdapter;
import com.syrenor.stpmessenger.adapter.mission.TaskTeacherPublishAdapter.ViewHolder;
import com.syrenor.stpmessenger.bean.GC;
import com.syrenor.stpmessenger.bean.mission.Classes;
import com.syrenor.stpmessenger.bean.mission.MissionTeacher;
import com.syrenor.stpmessenger.constant.AccountRole;
import com.syrenor.stpmessenger.db.DBConnecter;
import com.syrenor.stpmessenger.network.NetWorkRequestType;
import com.syrenor.stpmessenger.service.WebTask;
import com.syrenor.stpmessenger.service.WebTaskListener;
import com.syrenor.stpmessenger.util.AccountInfoSP;
import com.syrenor.stpmessenger.util.ConvertDate;
import com.syrenor.stpmessenger.util.Utils;
import com.syrenor.stpmessenger.view.ContainsEmojiEditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskTeacherPublishActivity extends BaseActivity implements WebTaskListener {
    private View toastRoot;// 发送结果提示栏
    private TextView textView;//发送结果
    private ImageButton actionbar_back;//返回按钮
    private TextView tv_back;//返回文字
    private ListView lv;//发送对象，显示列表
    /**
     * list and claId are filled in the same loop, so index i in each refers to the same class and
     * to list view position i.
     */
    private ArrayList<String> list;//得到发送对象信息
    private ArrayList<Integer> claId;//班级号
    /**
     * Holds ids in the order they were checked; its toString form is both validated on send and
     * sent as the class parameter.
     */
    private ArrayList<Integer> claIdChecked;//选了哪个班级，存编号
    private GC[] gc;
    private TaskTeacherPublishAdapter adapter;//adapter
    private Button bt_selectall;//全选按钮
    private boolean isAll = false;//全选还是取消
    /**
     * Compared with list.size() so that checking the last unchecked row switches the button to its
     * "取消" state.
     */
    private int checkNum;//选中个数
    private Button send;
    private ContainsEmojiEditText task_describe;
    private ContainsEmojiEditText task_title;
    private TextView word_number;
    private TextView over_time;
    /**
     * Maximum description length, enforced by the text watcher below.
     */
    int num = 150;
    /**
     * Created once in onCreate; onTaskComplete and fail dismiss it.
     */
    private ProgressDialog sDialog;

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_teacher_publish);

        lv = (ListView) findViewById(R.id.act_publish_list);
        bt_selectall = (Button) findViewById(R.id.send_object_btn);
        list = new ArrayList<String>();
        claId = new ArrayList<Integer>();
        claIdChecked = new ArrayList<Integer>();
        // Inflated once and reused as the custom view of every result toast; textView inside it is
        // rewritten before each show.
        toastRoot = getLayoutInflater().inflate(R.layout.send_popmenu_dialog, null);
        textView = (TextView) toastRoot.findViewById(R.id.send_succeed);
        // Must run before the adapter is built, since the adapter receives list.
        initListData();        //初始化List集合
        adapter = new TaskTeacherPublishAdapter(list, this);//为listView添加适配器
        lv.setAdapter(adapter);

        // Both branches rewrite the adapter's static map for every position, reset checkNum and
        // claIdChecked to match, and refresh the list so the checkboxes redraw; selecting all
        // copies claId in list order.
        bt_selectall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAll) {
                    isAll = false;
                    bt_selectall.setText("全选");
                    for (int i = 0; i < list.size(); i++) {
                        TaskTeacherPublishAdapter.getIsSelected().put(i, false);
                    }
                    checkNum = 0;
                    claIdChecked.clear();
                    dataChanged();
                } else {
                    isAll = true;
                    bt_selectall.setText("取消");
                    for (int i = 0; i < list.size(); i++) {
                        TaskTeacherPublishAdapter.getIsSelected().put(i, true);
                    }
                    checkNum = list.size();
                    claIdChecked.clear();
                    claIdChecked.addAll(claId);
                    dataChanged();
                }
            }
        });
        lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hintKeyBoard(task_describe);
                // The row's ViewHolder comes from the view tag; the toggled state is written back
                // into the static map so the adapter draws the row the same way.
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.cb.toggle();
                TaskTeacherPublishAdapter.getIsSelected().put(position, holder.cb.isChecked());
                if (holder.cb.isChecked() == true) {
                    claIdChecked.add(claId.get(position));
                    checkNum++;
                    if (checkNum == list.size()) {
                        isAll = true;
                        bt_selectall.setText("取消");
                    }
                } else {
                    // claId.get returns an Integer, so remove(Object) is chosen and the id value
                    // is removed, not the element at that index; with [4, 9] checked, unchecking
                    // id 4 leaves [9].
                    claIdChecked.remove(claId.get(position));
                    checkNum--;
                    isAll = false;
                    bt_selectall.setText("全选");
                }
            }
        });
        actionbar_back = (ImageButton) findViewById(R.id.btn_back);
        tv_back = (TextView) findViewById(R.id.tv_back_title);
        tv_back.setText(R.string.new_mission);
        actionbar_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Result code 1 tells the caller nothing was published; the back text and the back
                // key do the same.
                TaskTeacherPublishActivity.this.setResult(1);
                TaskTeacherPublishActivity.this.finish();
            }
        });
        tv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                TaskTeacherPublishActivity.this.setResult(1);
                TaskTeacherPublishActivity.this.finish();
            }
        });
        // Hides the keyboard on any touch-down; returning false leaves the event unconsumed so
        // child views still receive it.
        findViewById(R.id.mission_publish).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        hintKeyBoard(task_describe);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        sDialog = new ProgressDialog(this);
        sDialog.setMessage(this.getResources().getString(R.string.dialog_sending_task));
        sDialog.setCancelable(false);
        send = (Button) findViewById(R.id.send);
        // The listener reads task_title, task_describe and over_time, which are assigned further
        // down; this works because clicks are only handled after onCreate returns.
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("aaaaaaaaaaaaaaaaaaaa1", "sssssssssssssssssssssssssss");
                // Fields are checked in order title, description, due time, classes; the first
                // empty one shows a toast and stops the send.
                if ("".equals(task_title.getText().toString())) {
                    Toast.makeText(TaskTeacherPublishActivity.this, "作业名称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if ("".equals(task_describe.getText().toString())) {
                    Toast.makeText(TaskTeacherPublishActivity.this, "作业描述不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if ("".equals(over_time.getText().toString())) {
                    Toast.makeText(TaskTeacherPublishActivity.this, "完成时间不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if ("".equals((claIdChecked.toString().trim()).substring(1, claIdChecked.toString().indexOf("]")))) {
                    Toast.makeText(TaskTeacherPublishActivity.this, "发送对象不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The showing dialog blocks a second submission; the button stays disabled until
                // fail or a false result re-enables it.
                if (sDialog != null && !sDialog.isShowing()) {
                    sDialog.show();
                    sendTask();//提交web
                    send.setEnabled(false);
                }
            }
        });
        task_describe = (ContainsEmojiEditText) findViewById(R.id.task_describe);
        task_title = (ContainsEmojiEditText) findViewById(R.id.task_name);
        word_number = (TextView) findViewById(R.id.word_number);
        over_time = (TextView) findViewById(R.id.over_time);
        task_describe.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;
            private int currentLength;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Length after the change, read by afterTextChanged.
                currentLength = s.length();
            }

            @Override
            public void afterTextChanged(Editable s) {
                word_number.setText("" + s.length());
                selectionStart = task_describe.getSelectionStart();
                selectionEnd = task_describe.getSelectionEnd();
                // Removes the overflow just before the cursor: with 153 characters and the cursor
                // at 100, characters 97 to 100 go, leaving 150. setText re-enters the watcher, but
                // the length is then 150 and this branch is skipped.
                if (currentLength > num) {
                    // 超出字数上限时删除多出的输入
                    s.delete(selectionStart - (currentLength - num), selectionEnd);
                    // setText moves the cursor, so the saved end position is restored.
                    int tempSelection = selectionEnd;
                    task_describe.setText(s);
                    task_describe.setSelection(tempSelection);

                }
            }
        });
        over_time.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                hintKeyBoard(task_describe);
                AlertDialog.Builder builder = new AlertDialog.Builder(TaskTeacherPublishActivity.this);

                View view = View.inflate(TaskTeacherPublishActivity.this, R.layout.actionbar_mission_calendar, null);
                final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
                final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);

                builder.setView(view);
                // cal keeps the moment the dialog opened and is the lower bound for the chosen
                // date and time.
                final Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());//系统当前时间

                datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker dateview, int year, int monthOfYear, int dayOfMonth) {
                        // isDateBefore compares the picked day's midnight with now, so any past
                        // day, and today itself, is reset to cal's date; for today this leaves the
                        // date as it was.
                        if (isDateBefore(dateview)) {
                            dateview.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), this);
                        }
                        // On cal's day the time is pulled forward: an earlier hour becomes cal's
                        // hour, and cal's hour with an earlier minute gets cal's minute.
                        if (cal.get(Calendar.YEAR) == dateview.getYear() && cal.get(Calendar.MONTH) == dateview.getMonth() && cal.get(Calendar.DAY_OF_MONTH) == dateview.getDayOfMonth()) {
                            if (timePicker.getCurrentHour() < cal.get(Calendar.HOUR_OF_DAY))
                                timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
                            else if (timePicker.getCurrentHour() == cal.get(Calendar.HOUR_OF_DAY) && timePicker.getCurrentMinute() < cal.get(Calendar.MINUTE))
                                timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
                        }
                    }
                });
                timePicker.setIs24HourView(true);
                timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));//系统小时
                // Applies the same clamp when the time changes, checking the date picker's current
                // day.
                timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                    @Override
                    public void onTimeChanged(TimePicker timeview, int hourOfDay, int minute) {
                        if (cal.get(Calendar.YEAR) == datePicker.getYear() && cal.get(Calendar.MONTH) == datePicker.getMonth() && datePicker.getDayOfMonth() == cal.get(Calendar.DAY_OF_MONTH)) {
                            if (timeview.getCurrentHour() < cal.get(Calendar.HOUR_OF_DAY))
                                timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
                            else if (timeview.getCurrentHour() == cal.get(Calendar.HOUR_OF_DAY) && timeview.getCurrentMinute() < cal.get(Calendar.MINUTE))
                                timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
                        }
                    }
                });
                builder.setTitle("选择查询日期");
                builder.setPositiveButton(
                        "确定",
                        new DialogInterface.OnClickListener() {
                            @SuppressLint("NewApi")
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // DatePicker months are zero-based, hence the +1; fields are
                                // zero-padded, seconds fixed at 00 and an underscore separates
                                // date and time, so month 0, day 5 at 9:07 gives
                                // year-01-05_09:07:00. This text is what the send check and
                                // sendTask read.
                                String dueTime = String.format("%d-%02d-%02d_%02d:%02d:00",
                                        datePicker.getYear(),
                                        datePicker.getMonth() + 1,
                                        datePicker.getDayOfMonth(),
                                        timePicker.getCurrentHour(),
                                        timePicker.getCurrentMinute());
                                over_time.setText(dueTime);
                                dialog.cancel();
                            }
                        }
                );
                AlertDialog ad = builder.create();
                ad.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initListData() {
        // Each entry of gc yields one label and one id at the same index.
        gc = AccountInfoSP.getGC(this, STPMApplication.pInfo);
        for (int i = 0; i < gc.length; i++) {
            list.add(gc[i].getClassAndGrade());
            claId.add(Integer.valueOf(gc[i].getId()));
        }
    }

    /**
     * 数据更新
     */
    private void dataChanged() {
        // 通知listView刷新
        adapter.notifyDataSetChanged();
    }

    //--------------------------WEB-----------------------------
    public void sendTask() {
        HashMap<String, String> param = new HashMap<>();
        // Same bracket cut as the send check; removing spaces turns "3, 7" into "3,7".
        String tempname = (claIdChecked.toString().trim()).substring(1, claIdChecked.toString().indexOf("]"));
        param.put("claId", tempname.replace(" ", ""));
        param.put("title", Utils.str2Url(task_title.getText().toString()));
        param.put("content", Utils.str2Url(task_describe.getText().toString()));
        param.put("time", Utils.str2Url(over_time.getText().toString()));
        param.put("userNo", STPMApplication.pInfo.getUserNo());
        // This activity is the listener, so the response returns through onTaskComplete or one of
        // the failure callbacks.
        WebTask.newTask(NetWorkRequestType.MISSION_ADD, this).execute(param);//将数据发送到服务器端
    }

    @Override
    public void onTaskComplete(int flags, Object obj) {
        Log.e("onTaskComplete", obj + " onTaskComplete");
        // The dialog is dismissed before parsing, whatever the outcome.
        if (sDialog.isShowing()) {
            sDialog.dismiss();
        }
        try {
            // Expects a JSON object with boolean "result"; a true result also requires content_id,
            // allNum, time and a classVo array of classesId and classesName entries.
            JSONObject json = new JSONObject("" + obj);
            boolean result = json.getBoolean("result");
            if (result) {
                int pid = json.getInt("content_id");
                int allCount = json.getInt("allNum");
                JSONArray classVo = json.getJSONArray("classVo");
                List<Classes> classes = new ArrayList<Classes>();
                Classes classe;
                for (int k = 0; k < classVo.length(); k++) {
                    classe = new Classes();
                    classe.setClassesId(String.valueOf(classVo.getJSONObject(k).getInt("classesId")));
                    classe.setClassesName(classVo.getJSONObject(k).getString("classesName"));
                    classes.add(classe);
                }
                // The server's time string becomes millis, used for both the week value and the
                // timestamp of the stored task.
                long strtime = ConvertDate.stringToMillis(json.getString("time"));
                textView.setText("发布成功");
                Toast toast = new Toast(getApplicationContext());
                toast.setView(toastRoot);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                Intent data = new Intent();
                MissionTeacher newMission = new MissionTeacher(
                        pid,
                        AccountInfoSP.getSubjectType(this),
                        ConvertDate.millisToWeek(strtime),
                        strtime,
                        task_title.getText().toString(),
                        task_describe.getText().toString(),
                        allCount,//等待提交=总人数
                        allCount,
                        classes.toString(),//班级名称
                        0);//0：未提交
                List<MissionTeacher> newList = new ArrayList<MissionTeacher>();
                newList.add(newMission);
                // The task is written to the local database for this user as teacher before being
                // handed back to the caller.
                DBConnecter.insertMissionTeacher(this, STPMApplication.pInfo.getUserNo(), AccountRole.teacher, newList);//插入数据库
                data.putExtra("item", newMission);
                // Result code 0 with the task under the extra "item" marks a successful publish.
                setResult(0, data);
                finish();
            }
            // A false result re-enables the button so the user can change the due time and resend.
            if (!result) {
                send.setEnabled(true);
                textView.setText("完成时间过近");
                Toast toast = new Toast(getApplicationContext());
                toast.setView(toastRoot);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } catch (JSONException e) {
            // A parse error is only printed; the dialog is already gone and the send button stays
            // disabled.
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskError(int flags, String msg) {
        Log.e("onTaskError", msg + ";flag:" + flags);
        // The error, time-out and cancel callbacks all end in fail().
        fail();
    }

    @Override
    public void onTaskTimeUp(int flags) {
        Log.e("onTaskTimeUp", "onTaskTimeUp");
        fail();
    }

    @Override
    public void onTaskCanceled(int flags) {
        Log.e("onTaskCanceled", "onTaskCanceled");
        fail();
    }

    @Override
    public void taskRequst(int requestCode, Object requestStr) {

    }

    /**
     * Builds the picked day at 00:00:00 (set leaves the milliseconds from now) and tests it
     * against now, so it is true for any past day and for today after midnight.
     */
    private boolean isDateBefore(DatePicker tempView) {
        Calendar mCalendar = Calendar.getInstance();
        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.set(tempView.getYear(), tempView.getMonth(), tempView.getDayOfMonth(), 0, 0, 0);
        return tempCalendar.before(mCalendar);
    }

    /**
     * Dismisses the dialog if shown, re-enables send and shows the failure toast.
     */
    public void fail() {
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
        Log.e("onTaskError", "onTaskError");
        send.setEnabled(true);
        textView.setText("发布失败");
        Toast toast = new Toast(getApplicationContext());
        toast.setView(toastRoot);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets result code 1 and finishes, then still passes the key to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.setResult(1);
                this.finish();
                break;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }
}
