/*
 * Shows a teacher's student or parent contact list, chosen by the FROM intent extra, with a letter
 * sidebar and a search box that filters the adapter. With a network connection, onCreate sends a
 * web task. onTaskComplete parses the JSON reply into student or parent beans, converts them to
 * MessageContacts with a sort letter, fills the shared list and asks the handler to sort and
 * redraw. The same beans are written to the local database on a worker thread: an insert the first
 * time and a clear-then-insert afterwards, tracked by flags in shared preferences. Without a
 * connection, a worker thread reads the stored rows and hands them to the handler instead.
 */
package com.syrenor.stpmessenger.activity.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.STPMApplication;
import com.syrenor.stpmessenger.activity.BaseActivity;
import com.syrenor.stpmessenger.adapter.personal.ContactsAdapter;
import com.syrenor.stpmessenger.bean.ContactsParent;
import com.syrenor.stpmessenger.bean.ContactsStudent;
import com.syrenor.stpmessenger.bean.MessageContacts;
import com.syrenor.stpmessenger.db.DBConnecter;
import com.syrenor.stpmessenger.disklrucache.ImageCache;
import com.syrenor.stpmessenger.disklrucache.ImageFetcher;
import com.syrenor.stpmessenger.network.NetWorkChecker;
import com.syrenor.stpmessenger.network.NetWorkRequestType;
import com.syrenor.stpmessenger.service.WebTask;
import com.syrenor.stpmessenger.service.WebTaskListener;
import com.syrenor.stpmessenger.util.AccountInfoSP;
import com.syrenor.stpmessenger.util.CharacterParser;
import com.syrenor.stpmessenger.util.PinyinComparator;
import com.syrenor.stpmessenger.view.SortSideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录Activity
 */
public class PersonContactsActivity extends BaseActivity implements WebTaskListener {
    private static final String TAG = "PersonContactsActivity";
    /**
     * Handler message codes: 1 shows the no-stored-contacts toast, 2 sorts and redraws the list,
     * first replacing it when the message carries rows as its object.
     */
    private static final int WHAT_DB_NO_DATA = 1;
    private static final int WHAT_REFRESH_DATA = 2;
    private SortSideBar ssb;
    private TextView tv;
    private ContactsAdapter adapter;
    private CharacterParser characterParser;
    /**
     * This same list instance is handed to the adapter in initView, so it is only changed in place
     * with clear, addAll and sort; assigning a new list to the field would leave the adapter
     * holding the old one.
     */
    private ArrayList<MessageContacts> contacts;
    private ProgressBar pb;
    private Handler handler;
    private boolean netChecker;
    /**
     * Value of the FROM extra, compared with "Student" or "Parent" to pick the title, request,
     * parser and table; it must be non-null because equals is called on it.
     */
    private String intentStr;
    private EditText etSearch;
    private TextView tv_explain;
    // 图片加载框架
    private ImageFetcher imageFetcher;

    /**
     * Written by the database reading thread and then passed to the handler as the message object.
     */
    ArrayList<MessageContacts> resule = null;// 数据库返回查询的数据

    // 从服务器获取的所有联系人（学生，家长）
    private List<ContactsStudent> listStu;
    private List<ContactsParent> listParent;

    // 是否已将服务器端的数据插入数据库
    private boolean dbStuDataState;
    /**
     * Both flags are read once in onCreate, so the choice between insert and update stays fixed
     * for this activity instance even after the insert thread sets the preference.
     */
    private boolean dbParentDataState;

    // 搜索的内容
    private String content;

    /**
     * The two icons swap visibility: the search icon shows while the box is empty, the clear icon
     * while it holds text.
     */
    private ImageView iv_seacher;
    private ImageView ivClearText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_contacts);
        characterParser = CharacterParser.getInstance();
        contacts = new ArrayList<MessageContacts>();

        // 图片加载框架相关设置
        int mThumbsize = getResources().getDimensionPixelSize(R.dimen.thumbs_size);
        // Head icons get their own cache name and a memory cache sized at a quarter of the app's
        // memory share; images are loaded at the thumbs_size dimension, with empty_photo shown
        // while loading.
        ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams(this, "headicons");
        params.setMemCacheSizePercent(this, 0.25f);
        imageFetcher = new ImageFetcher(this, mThumbsize);
        imageFetcher.setLoadingImage(R.drawable.empty_photo);
        imageFetcher.addImageCache(getSupportFragmentManager(), params);

        // Read before initView, which uses intentStr to choose the title and to build the adapter.
        intentStr = getIntent().getStringExtra("FROM");

        // 判断是否已插入数据库
        dbStuDataState = AccountInfoSP.getStuContractsInsertToDb(PersonContactsActivity.this);
        dbParentDataState = AccountInfoSP.getParentContractsInsertToDb(PersonContactsActivity.this);

        // Order matters: the listeners use the views and adapter made in initView, and the handler
        // must exist before any web task or thread can post to it.
        initView();// 主界面控件初始化
        initHandler();
        initListener();
        // Connectivity is checked only once, at creation.
        netChecker = NetWorkChecker.isNetworkConnected(this);
        HashMap<String, String> param = new HashMap<String, String>();
        // "Parent" sends the parent request keyed by the teacher id; any other value sends the
        // student request keyed by the user number. Both replies come back through onTaskComplete,
        // while the offline path reads from the database on a new thread.
        if (netChecker) {
            // 如果网络正常
            if (intentStr.equals("Parent")) {
                Log.e(TAG, "to get parent's contacts");
                param.put("teacherid", String.valueOf(STPMApplication.pInfo.getId()));
                WebTask.newTask(NetWorkRequestType.CONTACTS_PARENT, PersonContactsActivity.this).execute(param);
            } else {
                Log.e(TAG, "to get student's contacts");
                param.put("userNo", STPMApplication.pInfo.getUserNo());
                WebTask.newTask(NetWorkRequestType.CONTACTS_STUDENT, PersonContactsActivity.this).execute(param);
            }
        } else {
            // 如果网络异常，从数据库加载数据
            new Thread(new ContactsGetRun_DB()).start();
        }
    }

    private void initListener() {
        // 搜索框文字变化监听
        etSearch.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs after every edit, including the clear button's setText, and passes the whole
            // text, even an empty string, to adapter.setCompare.
            public void afterTextChanged(Editable s) {
                // 根据输入框内容过滤数据
                content = etSearch.getText().toString();
                // Empty text hides the clear icon and shows the search icon; any other text does
                // the reverse.
                if ("".equals(content)) {
                    ivClearText.setVisibility(View.INVISIBLE);
                    iv_seacher.setVisibility(View.VISIBLE);
                    adapter.setCompare(content);
                } else {
                    ivClearText.setVisibility(View.VISIBLE);
                    iv_seacher.setVisibility(View.INVISIBLE);
                    adapter.setCompare(content);
                }
            }
        });

        // 搜索框的清空文字图片的点击事件
        ivClearText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which also resets the icons and the
                // adapter's compare text.
                etSearch.setText("");
                iv_seacher.setVisibility(View.VISIBLE);
            }
        });

    }

    private void initView() {
        iv_seacher = (ImageView) findViewById(R.id.iv_seacher);
        ivClearText = (ImageView) findViewById(R.id.ivClearText);
        etSearch = (EditText) findViewById(R.id.et_seacher_auto);

        pb = (ProgressBar) findViewById(R.id.pb_loading);
        tv_explain = (TextView) findViewById(R.id.tv_explain);
        ImageButton actionbar_left_button = (ImageButton) findViewById(R.id.btn_back);
        actionbar_left_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_back = (TextView) findViewById(R.id.tv_back_title);
        // Only "Student" gets the student title; every other FROM value gets the parent title.
        if (intentStr.equals("Student")) {
            tv_back.setText(R.string.contacts_student);
        } else {
            tv_back.setText(R.string.contacts_parent);
        }
        tv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv = (TextView) findViewById(R.id.textView);
        ssb = (SortSideBar) findViewById(R.id.sortSideBar);
        ssb.setTable(tv);

        // The adapter receives the live contacts list and intentStr, and is given the image
        // fetcher so rows can load head icons through the cache.
        adapter = new ContactsAdapter(contacts, PersonContactsActivity.this, intentStr);
        // 加入图片加载框架
        adapter.setFetcher(imageFetcher);

        final ListView list = (ListView) findViewById(R.id.personal_teacher_contacts_list);
        list.setAdapter(adapter);
        // Touching a sidebar letter scrolls to the position the adapter returns for that letter's
        // first character; the adapter returns -1 when no row matches, and the list then keeps its
        // place.
        ssb.setLinstener(new SortSideBar.OnTouchIndexChangeLinstener() {
            @Override
            public void onTouchIndexChange(int index, String content) {
                int position = adapter.getPositionForSectionForSelect(content.charAt(0));
                if (position != -1)
                    list.setSelection(position);
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shows the clicked item's toString as a toast.
                Toast.makeText(PersonContactsActivity.this, adapter.getItem(position).toString(), 1000).show();
            }
        });
    }

    /**
     * Handler
     */
    private void initHandler() {
        // Created in onCreate on the UI thread, so messages from worker threads are handled on the
        // UI thread, where touching views and the adapter's list is allowed.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case WHAT_DB_NO_DATA:
                        // 数据库中没有联系人数据时提示
                        Toast.makeText(PersonContactsActivity.this, R.string.contracts_no_internet,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case WHAT_REFRESH_DATA:
                        // The network path fills contacts itself and sends an empty message, so
                        // obj is null and only the hiding, sort and redraw below run.
                        if (msg.obj != null) {
                            // Rows read by the database thread are taken in here, on the UI thread.
                            contacts.clear();
                            contacts.addAll((ArrayList<MessageContacts>) msg.obj);
                        }
                        pb.setVisibility(View.GONE);
                        tv_explain.setVisibility(View.GONE);
                        // Sorting here covers both paths, so the shown order comes from
                        // PinyinComparator, not from server or database order.
                        Collections.sort(contacts, new PinyinComparator());
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    /**
     * 联系人，没有找到
     */
    private void tipContactsNoFound() {
        // Hides the spinner and replaces the explanation text; tv_explain stays visible to show
        // the not-found message.
        pb.setVisibility(View.INVISIBLE);
        tv_explain.setText(R.string.contacts_noFound);
    }

    /**
     * Parses the student reply: result "1000" means success, and students holds one object per
     * contact. A missing key makes getString throw; the catch turns that and any other exception
     * into the not-found tip.
     */
    private void onCompleteStudent(final Object obj) {
        try {
            tv.setText(obj + "");
            JSONObject jsonObject = new JSONObject(obj.toString());

            String result = jsonObject.getString("result");
            // Any other result code also ends in the not-found tip, with the list left unchanged.
            if (result.equals("1000")) {
                JSONArray stuArray = jsonObject.getJSONArray("students");

                listStu = new ArrayList<ContactsStudent>();
                for (int i = 0; i < stuArray.length(); i++) {
                    String name = stuArray.getJSONObject(i).getString("name");
                    String sex = stuArray.getJSONObject(i).getString("sexuality");
                    String gc = stuArray.getJSONObject(i).getString("gc");
                    String gcId = stuArray.getJSONObject(i).getString("gcid");
                    String phone = stuArray.getJSONObject(i).getString("phone");
                    String mail = stuArray.getJSONObject(i).getString("mail");
                    String userNo = stuArray.getJSONObject(i).getString("userNo");
                    String img = stuArray.getJSONObject(i).getString("img");

                    ContactsStudent stu = new ContactsStudent();
                    stu.setName(name);
                    stu.setSex(sex);
                    stu.setImg(img);
                    stu.setPhone(phone);
                    stu.setUserNo(userNo);
                    stu.setGc(gc);
                    stu.setGcId(gcId);
                    stu.setMail(mail);

                    listStu.add(stu);
                }
                // 第一次请求联系人时，需要填充表格
                if (!dbStuDataState) {
                    // The worker thread reads the listStu field, which is complete before the
                    // thread is started, so the finished list is visible to it.
                    insertContratsToDb();
                } else {
                    // 如果已经插入过，则将表更新
                    updateContrantsInDb();
                }

                // Conversion runs here while the database write may still be in progress; both
                // only read listStu.
                ArrayList<MessageContacts> data = contactsStudent2MessageContacts(listStu);

                if (data == null || data.size() == 0) {
                    tipContactsNoFound();
                } else {
                    // The list is filled directly, so the refresh message needs no object; the
                    // early return skips nothing but marks the success path.
                    contacts.clear();
                    contacts.addAll(data);
                    handler.sendEmptyMessage(WHAT_REFRESH_DATA);
                    return;
                }
            } else {
                tipContactsNoFound();
            }
        } catch (Exception e) {
            e.printStackTrace();
            tipContactsNoFound();
        }
    }

    /**
     * Same flow for the parent reply, whose contacts are read from the item array. Only
     * JSONException is caught in this method.
     */
    private void onCompleteParent(final Object obj) {
        try {
            JSONObject jsonObject = new JSONObject(obj.toString());
            String result = jsonObject.getString("result");
            if (result.equals("1000")) {
                JSONArray jsonArray = jsonObject.getJSONArray("item");
                listParent = new ArrayList<ContactsParent>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String phone = jsonArray.getJSONObject(i).getString("parentphone");
                    String name = jsonArray.getJSONObject(i).getString("parentsname");
                    int id = jsonArray.getJSONObject(i).getInt("student_id");// 学生ID
                    String sexP = jsonArray.getJSONObject(i).getString("parentsex");
                    String mail = jsonArray.getJSONObject(i).getString("parentmail");
                    String nameChild = jsonArray.getJSONObject(i).getString("studentname");
                    ContactsParent cons = new ContactsParent();
                    cons.setName(name);
                    cons.setPhone(phone);
                    cons.setMail(mail);
                    cons.setSex(sexP);
                    cons.setChildName(nameChild);
                    listParent.add(cons);
                }

                // Same first-time-or-later choice as for students, driven by the parent flag.
                if (!dbParentDataState) {
                    insertContratsToDb();
                } else {
                    updateContrantsInDb();
                }
                ArrayList<MessageContacts> data = contactsParent2MessageContacts(listParent);

                if (data == null || data.size() == 0) {
                    tipContactsNoFound();
                } else {
                    contacts.clear();
                    contacts.addAll(data);
                    handler.sendEmptyMessage(WHAT_REFRESH_DATA);
                    return;
                }
            } else {
                tipContactsNoFound();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            tipContactsNoFound();
        }
    }

    @Override
    public void onTaskComplete(final int flags, final Object obj) {
        Log.e(TAG, "json:" + obj.toString());
        switch (STPMApplication.pInfo.getRole()) {
            case teacher:
                if (intentStr.equals("Student")) {
                    onCompleteStudent(obj);
                } else {
                    onCompleteParent(obj);
                }
                break;
            case student:
                break;
            case parent:
                break;
            default:
                break;
        }
    }

    /**
     * 将从服务器获取的数据转换为Adapter需要的格式
     * 
     * @param data 学生联系人数据
     */
    private ArrayList<MessageContacts> contactsStudent2MessageContacts(List<ContactsStudent> data) {
        // Returns null for null input and an empty list for an empty one; the callers treat both
        // as no contacts.
        ArrayList<MessageContacts> result = null;
        if (data == null) {
            result = null;
        } else {
            result = new ArrayList<MessageContacts>();
            for (int i = 0; i < data.size(); i++) {
                MessageContacts mc = new MessageContacts();
                mc.setImgUrl(data.get(i).getImg());
                mc.setName(data.get(i).getName());
                mc.setPhone(data.get(i).getPhone());

                // 汉字转换成拼音
                String firstStr = characterParser.getSelling(mc.getName()).substring(0, 1).toUpperCase();

                if (firstStr.matches("[A-Z]")) {
                    mc.setSortLetter(firstStr);
                } else {
                    mc.setSortLetter("#");
                }
                // Only the image URL, name, phone, sort letter and user number are carried over;
                // gender, class and mail stay in listStu for the database.
                mc.setUserNo(data.get(i).getUserNo());
                result.add(mc);
            }
        }
        return result;
    }

    /**
     * 将从服务器获取的数据转换为Adapter需要的格式
     * 
     * @param data 家长联系人数据
     */
    private ArrayList<MessageContacts> contactsParent2MessageContacts(List<ContactsParent> data) {
        ArrayList<MessageContacts> result = null;
        if (data == null) {
            result = null;
        } else {
            result = new ArrayList<MessageContacts>();
            for (int i = 0; i < data.size(); i++) {
                MessageContacts mc = new MessageContacts();
                // Parent rows use the child's name as their name, so they sort and index by the
                // child; the extra name adds the 家长 (parent) suffix.
                mc.setName(data.get(i).getChildName());
                mc.setExtraName(data.get(i).getChildName() + "家长");
                mc.setPhone(data.get(i).getPhone());

                // 汉字转换成拼音
                String firstStr = characterParser.getSelling(mc.getName()).substring(0, 1).toUpperCase();

                if (firstStr.matches("[A-Z]")) {
                    mc.setSortLetter(firstStr);
                } else {
                    mc.setSortLetter("#");
                }
                result.add(mc);
            }
        }
        return result;
    }

    @Override
    public void onTaskError(int flags, String msg) {
    }

    @Override
    public void onTaskTimeUp(int flags) {

    }

    @Override
    public void onTaskCanceled(int flags) {

    }

    @Override
    public void taskRequst(int requestCode, Object requestStr) {

    }

    /**
     * 拉起插入数据库线程
     */
    private void insertContratsToDb() {
        // Each call starts a new thread and nothing waits for it, so the list can appear before
        // the write finishes.
        new Thread(new ContactsSetRun_DB()).start();
    }

    /**
     * 拉起更新数据库线程
     */
    private void updateContrantsInDb() {
        // Also fire-and-forget, using the list field as it stands when the thread runs.
        new Thread(new ContactsUpdate_DB()).start();
    }

    /**
     * 从数据库获取联系人信息，并显示在列表中
     */
    private class ContactsGetRun_DB implements Runnable {
        @Override
        public void run() {
            // Only the teacher role queries; for other roles resule stays null and the no-data
            // toast is posted.
            switch (STPMApplication.pInfo.getRole()) {
                case teacher:
                    if (intentStr.equals("Student")) {
                        resule = DBConnecter.queryMessageContactsStudent(PersonContactsActivity.this,
                                STPMApplication.pInfo.getUserNo(), STPMApplication.pInfo.getRole());

                        Log.e(TAG, "stuContract in db:" + resule);
                    } else {
                        resule = DBConnecter.queryMessageContactsParent(PersonContactsActivity.this,
                                STPMApplication.pInfo.getUserNo(), STPMApplication.pInfo.getRole());
                        Log.e(TAG, "parentContract in db:" + resule);
                    }
                    break;
                case student:
                    break;
                case parent:
                    break;
            }
            // When there are no rows, only the toast is shown; the handler does not change the
            // spinner or the list for this code.
            if (resule == null || resule.size() == 0) {
                handler.sendEmptyMessage(WHAT_DB_NO_DATA);
            } else {
                for (int i = 0; i < resule.size(); i++) {
                    // Stored rows get their sort letter recomputed with the same pinyin rule as
                    // the network path, because the handler sorts on it.
                    String firstStr = characterParser.getSelling(resule.get(i).getName()).substring(0, 1).toUpperCase();
                    if (firstStr.matches("[A-Z]")) {
                        resule.get(i).setSortLetter(firstStr);
                    } else {
                        resule.get(i).setSortLetter("#");
                    }
                }
                // The rows go with the refresh message, so the handler refills the list on the UI
                // thread, then sorts and shows them.
                handler.obtainMessage(WHAT_REFRESH_DATA, resule).sendToTarget();
            }
        }
    }

    /**
     * 将网络获取的联系人信息插入数据库
     * 
     */
    private class ContactsSetRun_DB implements Runnable {
        @Override
        public void run() {
            // First-time write. The student branch clears and then inserts, while the parent
            // branch only inserts. The preference flag is set after the insert call returns, so
            // later visits take the update path.
            if (intentStr.equals("Student")) {
                // The notes' contact list keeps its students in the same table, so it is cleared first.
                DBConnecter.clearStuContracts(PersonContactsActivity.this, STPMApplication.pInfo.getUserNo(),
                        STPMApplication.pInfo.getRole());
                DBConnecter.insertContractsStu(PersonContactsActivity.this, STPMApplication.pInfo.getUserNo(),
                        STPMApplication.pInfo.getRole(), listStu);

                AccountInfoSP.setStuContractsInsertToDb(PersonContactsActivity.this, true);
            } else {
                DBConnecter.insertContactsParent(PersonContactsActivity.this, STPMApplication.pInfo.getUserNo(),
                        STPMApplication.pInfo.getRole(), listParent);
                AccountInfoSP.setParentContractsInsertToDb(PersonContactsActivity.this, true);
            }
        }
    }

    /**
     * 如果第二次以上请求联系人信息，则只需要数据库更新
     * 
     */
    private class ContactsUpdate_DB implements Runnable {
        @Override
        public void run() {
            // Later visits call the clear method for this user and role and then insert the fresh
            // list, so the stored rows follow the latest server reply.
            if (intentStr.equals("Student")) {
                Log.e(TAG, "update stu contracts:" + listStu);
                DBConnecter.clearStuContracts(PersonContactsActivity.this, STPMApplication.pInfo.getUserNo(),
                        STPMApplication.pInfo.getRole());
                DBConnecter.insertContractsStu(PersonContactsActivity.this, STPMApplication.pInfo.getUserNo(),
                        STPMApplication.pInfo.getRole(), listStu);
            } else {
                // The parent branch follows the same clear-then-insert order with listParent.
                DBConnecter.clearParentContracts(PersonContactsActivity.this, STPMApplication.pInfo.getUserNo(),
                        STPMApplication.pInfo.getRole());
                DBConnecter.insertContactsParent(PersonContactsActivity.this, STPMApplication.pInfo.getUserNo(),
                        STPMApplication.pInfo.getRole(), listParent);
            }
        }
    }

}
