/*
 * Lets a teacher write a notice of at most 200 characters and tick recipient classes in two
 * expandable groups: parents first, then students, both built from the same sorted class list.
 * Tapping send reads the checked children of both groups to build push tags, a per-group class id
 * string and a JSON title. It then shows a non-cancelable progress dialog and starts a PUSH_NOTICE
 * web task with this activity as listener. The send button stays disabled from that start until
 * one of the task callbacks turns it back on. The select-all button text follows the checked state
 * after list clicks, handler messages and the toggle itself, and touches outside the focused input
 * hide the soft keyboard.
 */
package com.syrenor.stpmessenger.activity.personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.STPMApplication;
import com.syrenor.stpmessenger.adapter.personal.ExpandableListViewAdapter;
import com.syrenor.stpmessenger.adapter.personal.ExpandableListViewAdapter.SendDes;
import com.syrenor.stpmessenger.bean.GC;
import com.syrenor.stpmessenger.bean.NoticeBean;
import com.syrenor.stpmessenger.constant.AccountRole;
import com.syrenor.stpmessenger.network.NetWorkRequestType;
import com.syrenor.stpmessenger.service.WebTask;
import com.syrenor.stpmessenger.service.WebTaskListener;
import com.syrenor.stpmessenger.util.AccountInfoSP;
import com.syrenor.stpmessenger.util.Convert;
import com.syrenor.stpmessenger.util.Utils;
import com.syrenor.stpmessenger.view.ContainsEmojiEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 老师【 发送通知 】的处理
 */
public class PersonTeacherSendNoticeActivity extends Activity implements OnClickListener, OnChildClickListener, OnGroupClickListener, WebTaskListener
{
    private static final String TAG = "PersonTeacherSendInfoActivity";
    private Button btn_send, btn_choose_all;
    private ExpandableListView mListView;
    private ArrayList<SendDes> datas;
    /**
     * Parent group and student group; onCreate adds them to datas in that order, and code below
     * relies on index 0 being parents and index 1 students.
     */
    private SendDes sdP, sdS;
    /**
     * Static, so it outlives this activity and is shared by every instance; in this class it is
     * written only by the handler on message 4369.
     */
    public static String role = "-1";
    private TextView tv_word_number;
    /**
     * Character limit for the notice; afterTextChanged trims input back to this length.
     */
    private final int MAX_NUM = 200;
    private ContainsEmojiEditText et_describe;
    private ExpandableListViewAdapter mListViewAdapter = null;
    private String schoolNo;
    private ProgressDialog dialog;
    private NoticeBean bean;

    // 列表适配器通知“全选”按钮更新文字
    private Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // Message 4112 puts the button back to select-all and 4369 switches it to cancel.
            // Returning false lets the Handler run its own handleMessage afterwards.
            switch (msg.what)
            {
            case 4112:
                btn_choose_all.setText("全选");
                break;
            case 4369:
                btn_choose_all.setText("取消");
                role = "0";
                break;
            default:
                break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after the content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_personal_teache_sendnotice);
        
        ImageButton btn_back = (ImageButton)this.findViewById(R.id.actionbar_left_button);
        btn_back.setBackgroundResource(R.drawable.send_inform_btn_select);
        btn_back.setOnClickListener(this);

        ImageView right_back = (ImageView) findViewById(R.id.actionbar_right_button);
        right_back.setVisibility(View.GONE);
    
        et_describe = (ContainsEmojiEditText) findViewById(R.id.personal_teache_sendinfo_describe);
        tv_word_number = (TextView) findViewById(R.id.sendinfo_number);
        tv_word_number.setText("0");
        // onTextChanged records the new length, then afterTextChanged updates the counter and
        // removes any excess just before the cursor. Example: pasting so the length is 205 with
        // the cursor at 150 deletes range 145 to 150. That edit fires the watcher again, which
        // sets the counter to 200.
        et_describe.addTextChangedListener(new TextWatcher()
        {
            private int currentLength;
            private int selectionStart;
            private int selectionEnd;
            
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                currentLength = s.length();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                tv_word_number.setText(String.valueOf(s.length()));
                selectionStart = et_describe.getSelectionStart();
                selectionEnd = et_describe.getSelectionEnd();
                if (currentLength > MAX_NUM)
                {
                    // The deleted span ends at the cursor, so the newly typed or pasted text is
                    // what gets cut, not older text elsewhere.
                    s.delete(selectionStart - (currentLength - MAX_NUM), selectionEnd);
                }
            }
        });
        
        btn_choose_all = (Button) findViewById(R.id.person_teacher_sendnotice_all);
        btn_choose_all.setOnClickListener(this);
        mListView = (ExpandableListView) findViewById(R.id.teache_sendinfo_ExpandableListView);
        // Null removes the default expand arrow drawn beside each group.
        mListView.setGroupIndicator(null);
        btn_send = (Button) findViewById(R.id.personal_teache_send);
        btn_send.setOnClickListener(this);
        mListView.setOnChildClickListener(this);

        datas = new ArrayList<SendDes>();
        GC[] gcs = AccountInfoSP.getGC(PersonTeacherSendNoticeActivity.this, STPMApplication.pInfo);
        // Sorting puts the classes in the same order in both groups; Arrays.sort needs the GC
        // elements to be mutually Comparable.
        Arrays.sort(gcs);
        mListViewAdapter = new ExpandableListViewAdapter(PersonTeacherSendNoticeActivity.this, datas, handler);
        // SendDes is an inner class of the adapter, so it needs the adapter instance created just
        // above.
        sdP = mListViewAdapter.new SendDes(AccountRole.parent, gcs);
        sdS = mListViewAdapter.new SendDes(AccountRole.student, gcs);
        // Adding order fixes the group indexes that getObjectSP and getSelectedClassName test for;
        // both groups are added before setAdapter is called below.
        datas.add(sdP);
        datas.add(sdS);
        mListView.setAdapter(mListViewAdapter);
        for (int i = 0; i < mListViewAdapter.getGroupCount(); i++)
        {
            // Start with every group open so all classes are visible without tapping a header.
            mListView.expandGroup(i); // 初始化时展开全部
        }
        dialog = new ProgressDialog(this);
        dialog.setMessage(this.getResources().getString(R.string.dialog_sending_notice));
        // Not cancelable, so it stays up until dismissed in onTaskComplete, onTaskError,
        // onTaskTimeUp, onTaskCanceled or showSendFaultedDialog.
        dialog.setCancelable(false);
        
        // Missing keys read as "", so an unset schoolNo gives class ids
        // with no prefix in getSelectedClassId.
        SharedPreferences sp = getSharedPreferences(AccountInfoSP.SP_NAME, Context.MODE_PRIVATE);
        schoolNo = sp.getString(AccountInfoSP.SCHOOLNO, "");
        String subject = sp.getString(AccountInfoSP.SUBJECT, "");
        String name = sp.getString(AccountInfoSP.NAME, "");
        
        bean = new NoticeBean();
        bean.setSpokesExtra(subject);
        bean.setSpokesName(name);
        // The sender fields set here are read back in sendNotice to build the push title.
        bean.setSpokesUserNo(STPMApplication.pInfo.getUserNo());
        
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.actionbar_left_button:// 返回
            finish();
            break;
        case R.id.personal_teache_send:// 发送消息
            // The button is disabled only when a request was really started; a validation failure
            // leaves it enabled.
            if (sendNotice())
                btn_send.setEnabled(false);
            break;
        case R.id.person_teacher_sendnotice_all:// 全选
            // If both groups are fully checked, clear every selection; otherwise check everything.
            if (sdP.isAllChecked() && sdS.isAllChecked()) // 已全选时取消全选
            {
                btn_choose_all.setText("全选");
                mListViewAdapter.clearChecked();
            }else if(!(sdP.isAllChecked()&&sdS.isAllChecked())){
                btn_choose_all.setText("取消");
                mListViewAdapter.allChecked();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Builds all request strings first, then checks input: blank content is rejected before an
     * empty selection. Returns true only when the web task was started. classIds serves only the
     * selection check; the request sends the push tags and the claId string instead.
     */
    private boolean sendNotice(){
        String responderTags = getObjectSP(schoolNo);
        String notice = et_describe.getText().toString();
        String classIds = getSelectedClassId(schoolNo);
        // The subject gets the suffix 老师 here. Example: user "u1", name "N", subject "S" gives
        // {"u":"u1","n":"N","a":"S老师"}.
        String title = getTitle(STPMApplication.pInfo.getUserNo(), bean.getSpokesName(), bean.getSpokesExtra() + "老师");
        bean.setContent(notice);
        bean.setPublishTime(System.currentTimeMillis());
        bean.setSendTo(getSelectedClassName());
        // TextUtils.isEmpty covers null and ""; the trim test also rejects text made only of
        // spaces.
        if (TextUtils.isEmpty(notice)||notice.trim().length()==0)
        {
            Toast.makeText(this, R.string.toast_send_notice_empty_conten, Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(classIds))
        {
            Toast.makeText(this, R.string.toast_send_notice_noSelect_des, Toast.LENGTH_SHORT).show();
        }
        else
        {
            if (null != dialog)
            {
                // Guards against showing the dialog twice if it is already up.
                if (!dialog.isShowing())
                {
                    dialog.show();
                }
            }
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("tags", responderTags);
            params.put("type", "1");
            // Only the title and message go through Utils.str2Url; tags, userNo and claId are sent
            // as built.
            params.put("title", Utils.str2Url(title));
            params.put("message", Utils.str2Url(notice));
            params.put("userNo", STPMApplication.pInfo.getUserNo());
            params.put("claId", getSelectedClaId());
            
            Log.e(TAG, "bean:"+bean);
            Log.e(TAG, "jpush:"+params.toString());
            // This activity is passed as the WebTaskListener; the callbacks below dismiss the
            // dialog and re-enable the send button.
            WebTask.newTask(NetWorkRequestType.PUSH_NOTICE, this).execute(params);
            return true;
        }
        return false;
    }
    /**
     * Serialises the sender as a JSON object with keys u, n and a. If JSONStringer throws, it
     * falls back to plain "name(subject)", built from the bean's subject without the 老师 suffix.
     */
    private String getTitle(String uid, String name, String nameExtra)
    {
        JSONStringer js = new JSONStringer();
        try
        {
            JSONStringer buf = js.object().key("u")
                    .value(uid).key("n")
                    .value(name).key("a")
                    .value(nameExtra)
                    .endObject();
            return buf.toString();
        } catch (JSONException e)
        {
            return name + "(" + bean.getSpokesExtra() + ")";// 降级
        }
    }
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    {
        // Toggles the tapped class, redraws the list, then syncs the select-all button text with
        // whether both groups are now fully checked.
        datas.get(groupPosition).getChildData().get(childPosition).changeCheck();
        mListViewAdapter.notifyDataSetChanged();
        if (sdP.isAllChecked() && sdS.isAllChecked()) 
        {
            btn_choose_all.setText("取消");
        }
        else if(!sdP.isAllChecked()||! sdS.isAllChecked()){
            btn_choose_all.setText("全选");
        }
                
        // Returning false leaves the click unconsumed, so the list's default child-click handling
        // still runs.
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
    {
     
        // Only syncs the button text; returning false lets the list expand or collapse the group
        // as usual.
        if (sdP.isAllChecked() && sdS.isAllChecked()) 
        {
            btn_choose_all.setText("取消");
        }
        else if(!sdP.isAllChecked()||! sdS.isAllChecked()){
            btn_choose_all.setText("全选");
        }
        return false;
    }

    /**
     * 获取选中的班级的classid
     */
    private String getSelectedClassId(String schoolNo)
    {
        if (datas != null)
        {
            StringBuffer toAttach = new StringBuffer();
            for (int i = 0; i < datas.size(); i++)
            {
                for (int j = 0; j < datas.get(i).getChildData().size(); j++)
                {
                    if (datas.get(i).getChildData().get(j).isChecked())
                    {
                        toAttach.append(schoolNo);
                        toAttach.append(datas.get(i).getChildData().get(j).getId());
                        toAttach.append(",");
                    }
                }
            }
            if (toAttach.length() > 0)
            {
                // Drops the trailing comma left by the last appended id.
                toAttach = toAttach.delete(toAttach.length() - 1, toAttach.length());
            }
            return toAttach.toString();
        }
        return null;
    }
    /**
     * 获取选中班级的推送标签，以逗号分隔
     */
    private String getObjectSP(String schoolNo)
    {
        if (datas != null)
        {
            StringBuffer toAttach = new StringBuffer();
            for (int i = 0; i < datas.size(); i++)
            {
                for (int j = 0; j < datas.get(i).getChildData().size(); j++)
                {
                    if (i == 0)
                    {
                        if (datas.get(i).getChildData().get(j).isChecked())
                        {
                            toAttach.append(Convert.getJpushTag(schoolNo, datas.get(i).getChildData().get(j).getId(), AccountRole.parent));
                            toAttach.append(",");
                        }
                    }
                    else if (i == 1)
                    {
                        if (datas.get(i).getChildData().get(j).isChecked())
                        {
                            toAttach.append(Convert.getJpushTag(schoolNo, datas.get(i).getChildData().get(j).getId(), AccountRole.student));
                            toAttach.append(",");
                        }
                    }
                }
            }
            if (toAttach.length() > 0)
            {
                toAttach = toAttach.delete(toAttach.length() - 1, toAttach.length());
            }
            return toAttach.toString();
        }
        return null;
    }

    /**
     * 获取选中班级的id，各组之间以&分隔，空组以0代替
     */
    private String getSelectedClaId()
    {
        if (datas != null)
        {
            StringBuffer toAttach = new StringBuffer();
            int sum = 0;
            for (int i = 0; i < datas.size(); i++)
            {
                sum++;
                for (int j = 0; j < datas.get(i).getChildData().size(); j++)
                {
                    if (datas.get(i).getChildData().get(j).isChecked())
                    {
                        toAttach.append(datas.get(i).getChildData().get(j).getId());
                        toAttach.append(",");
                    }
                }
                if (toAttach.length() > 0)
                {
                    // This strips the last character of the whole buffer, not just this group's
                    // part. After an empty second group it removes the "&" already there, and the
                    // next line puts it back.
                    toAttach = toAttach.delete(toAttach.length() - 1, toAttach.length());
                }
                toAttach.append("&");
            }
            // Removes the "&" appended after the last group.
            toAttach.delete(toAttach.length() - 1, toAttach.length());
            if (toAttach.toString().contains("&"))
            {
                if (toAttach.toString().startsWith("&"))
                {
                    StringBuffer myToAttach = new StringBuffer();
                    myToAttach.append("0");
                    myToAttach.append(toAttach);
                    toAttach = myToAttach;
                }
            }
            else
            {
                // No "&" left means the second group was empty, so 0 stands in for it; with
                // nothing checked at all the result is "&0".
                toAttach.append("&" + 0);
            }

            return toAttach.toString();
        }

        return null;
    }

    /**
     * 获取选中班级的className
     */
    private String getSelectedClassName()
    {
        if (datas != null)
        {
            StringBuffer toAttach = new StringBuffer();
            for (int i = 0; i < datas.size(); i++)
            {
                for (int j = 0; j < datas.get(i).getChildData().size(); j++)
                {
                    if (i == 0)
                    {
                        if (datas.get(i).getChildData().get(j).isChecked())
                        {
                            toAttach.append(AccountRole.parent);
                            toAttach.append(datas.get(i).getChildData().get(j).getClassAndGrade());
                            toAttach.append(",");
                        }
                    }
                    else if (i == 1)
                    {
                        if (datas.get(i).getChildData().get(j).isChecked())
                        {
                            toAttach.append(AccountRole.student);
                            toAttach.append(datas.get(i).getChildData().get(j).getClassAndGrade());
                            toAttach.append(",");
                        }
                    }
                }
            }
            if (toAttach.length() > 0)
            {
                toAttach = toAttach.delete(toAttach.length() - 1, toAttach.length());
            }
            return toAttach.toString();
        }
        return null;
    }
    
    /**
     * Required by WebTaskListener and left empty, so nothing happens here when a request starts.
     */
    @Override
    public void taskRequst(int taskFlag,Object obj)
    {

    }

    /**
     * Treats the response text as JSON and reads its "result" field, where 0 and 1011 both count
     * as success. Any other code, or any parse error such as a missing field or non-JSON text,
     * shows the failure dialog instead. The select-all text is reset afterwards in every case.
     */
    @Override
    public void onTaskComplete(int taskFlag, Object obj)
    {
        btn_send.setEnabled(true);
        Log.e(TAG, "notice all selected:" + obj.toString());
        try
        {
            if (dialog.isShowing())
            {
                dialog.dismiss();
            }
            JSONObject json = new JSONObject(obj.toString());
            long result = json.getLong("result");
            if ((result == 0) || (result == 1011))
            {
                Toast.makeText(this, R.string.send_success, Toast.LENGTH_SHORT).show();
                // Clearing the text fires the TextWatcher, so the character counter also returns
                // to 0.
                et_describe.setText("");
                mListViewAdapter.clearChecked();
            }
            else
            {
                showSendFaultedDialog();
            }
           
        }
        catch (Exception e)
        {
            e.printStackTrace();
            showSendFaultedDialog();
        }
        btn_choose_all.setText("全选");
    }

    @Override
    public void onTaskError(int taskFlag, String obj)
    {
        if (dialog.isShowing())
        {
            dialog.dismiss();
        }
        btn_send.setEnabled(true);
        // Errors always show the no-connection toast, whatever the text passed in.
        Toast.makeText(this, R.string.personal_has_not_internet, Toast.LENGTH_SHORT).show();
    }

    private void showSendFaultedDialog()
    {
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
        // A single negative button with a null listener only closes the dialog.
        new AlertDialog.Builder(this).setTitle(R.string.tip)
                .setMessage(R.string.send_default)
                .setNegativeButton(R.string.iknow, null)
                .show();
    }

    @Override
    public void onTaskTimeUp(int taskFlag)
    {
        // A timeout or cancel only restores the button and removes the progress dialog; no message
        // is shown.
        btn_send.setEnabled(true);
        if (dialog.isShowing())
        {
            dialog.dismiss();
        }
        
    }

    @Override
    public void onTaskCanceled(int taskFlag)
    {
        btn_send.setEnabled(true);
        if (dialog.isShowing())
        {
            dialog.dismiss();
        }
        
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // On each touch down, hides the keyboard if the touch falls outside the focused EditText,
        // then dispatches as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev))
            {
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // v cannot be null here, because isShouldHideInput returns true only for a
                // non-null EditText.
                if (im != null)    im.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有 TouchEvent 了
        if (getWindow().superDispatchTouchEvent(ev))
        {
            return true;
        }
        // Same order as the default Activity dispatch: the window's views get the event first, and
        // onTouchEvent is the fallback.
        return onTouchEvent(ev);
    }
    // 点击位置在当前获得焦点的输入框之外时返回true，表示应隐藏软键盘
    public boolean isShouldHideInput(View v, MotionEvent event)
    {
        if (v != null && (v instanceof EditText))
        {
            int[] leftTop =
            { 0, 0 };
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Compares the touch point with the view's window bounds, using strict inequalities so
            // a touch exactly on an edge counts as outside. Example: a 300 by 80 input at (20,
            // 100) keeps the keyboard only for 20 < x < 320 and 100 < y < 180.
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom)
            {
                // 点击在输入框内，保留软键盘
                return false;
            }
            else
            {
                // 点击在输入框外，隐藏软键盘
                return true;
            }
        }
        return false;
    }
}
