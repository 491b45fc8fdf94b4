/*
 * Lets a user write a class post of up to 150 characters, attach up to 9 photos from an album
 * screen or the camera and, if a teacher, pick the target classes, then sends it through a web
 * task. On success it stores the post locally and returns it to the caller as result extras. Photo
 * selection is shared through Bimp.tempSelectBitmap: the album, camera and delete flows change
 * that list, onResume copies its paths into imgs (the list behind the photo grid), and onDestroy
 * clears it. The send button builds a class-id string and an image string, shows the progress
 * dialog and disables itself. The WebTaskListener callbacks then either finish the activity or
 * re-enable the button, reading content and hadPic as they were captured at send time.
 */
package com.syrenor.stpmessenger.activity.clazz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.STPMApplication;
import com.syrenor.stpmessenger.activity.BaseActivity;
import com.syrenor.stpmessenger.bean.ClazzBean;
import com.syrenor.stpmessenger.bean.GC;
import com.syrenor.stpmessenger.constant.AccountRole;
import com.syrenor.stpmessenger.db.DBConnecter;
import com.syrenor.stpmessenger.network.NetWorkChecker;
import com.syrenor.stpmessenger.network.NetWorkRequestType;
import com.syrenor.stpmessenger.service.WebTask;
import com.syrenor.stpmessenger.service.WebTaskListener;
import com.syrenor.stpmessenger.util.AccountInfoSP;
import com.syrenor.stpmessenger.util.Bimp;
import com.syrenor.stpmessenger.util.BitmapUtil;
import com.syrenor.stpmessenger.util.DiskPath;
import com.syrenor.stpmessenger.util.ImageItem;
import com.syrenor.stpmessenger.view.ContainsEmojiEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WebTaskListener so the CLAZZSEND task started from the send button reports its
 * outcome back through the onTask* callbacks below.
 */
public class ClazzPublishActivity extends BaseActivity implements WebTaskListener {

    private static final String TAG = "ClazzPublishActivity";

    public static final String KEY_SEND_CLASSESID = "scid";
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
     * album, camera and delete results apart.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 3021;
    private static final int CAMERA_WITH_DATA = 3022;
    private static final int PHOTO_DEL = 3023;
    /**
     * Extra names for the result intent built in onTaskComplete, filled only when the local
     * database insert succeeds.
     */
    public static String KEY_CONTENT = "content";
    public static String KEY_IMGS = "imgs";
    public static String KEY_CLAZZIDS = "clazzids";
    public static String KEY_GCS = "gcs";
    public static String KEY_USERNO = "userno";
    public static String KEY_NAME = "name";
    public static String KEY_NAMEEX = "nameex";
    public static String KEY_HEAD = "head";
    public static String KEY_TIME = "time";
    /**
     * Carries the server's "time" string from the publish response, not the local clock value sent
     * under KEY_TIME.
     */
    public static String KEY_REFRESHTIME = "ret";

    private GridView gridView;
    private ListView lv_sendTo;
    private ContainsEmojiEditText et;
    private TextView tv_limit;
    private Button btn_send;
    private Button btn_selectAll;

    private ImageShowAdapter adapter;
    private SendToAdapter sendToAdapter;
    /**
     * One CheckGC per stored class. The send button, SendToAdapter (which reads this field
     * directly) and onTaskComplete all work on this same list.
     */
    private ArrayList<CheckGC> gcs;
    /**
     * Set by doTakePhoto before the camera starts and read when CAMERA_WITH_DATA comes back, so
     * the camera result depends on that earlier call.
     */
    private File mCurrentPhotoFile;
    /**
     * Same list object the grid adapter holds, so clearing and refilling it in onResume changes
     * the grid once notifyDataSetChanged runs.
     */
    private ArrayList<String> imgs;
    private ProgressDialog dialog;
    public static Bitmap bimap;
    /**
     * Character limit enforced by the text watcher and shown by the counter.
     */
    private final int MAX_NUM = 150;

    /**
     * Result codes the caller receives: OK comes with the post extras, FAILD with no data.
     */
    public static final int RESULT_INSERT_OK = 1004;
    public static final int RESULT_INSERT_FAILD = 1005;

    /**
     * Captured when send is pressed and read again in onTaskComplete to fill each ClazzBean and
     * the result intent.
     */
    private String content;
    /**
     * Tells onTaskComplete whether to read an "imagePath" array from the response; with no photos
     * it uses an empty array instead.
     */
    private boolean hadPic = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clazzpublish);

        // The keyboard stays hidden when the screen opens, so the user sees the photo grid and
        // class list first.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        gridView = (GridView) findViewById(R.id.gv_addPhoto);
        lv_sendTo = (ListView) findViewById(R.id.lv_sendTo);
        tv_limit = (TextView) findViewById(R.id.tv_textLimit);
        // The counter starts at 0 of MAX_NUM; afterTextChanged updates it on every edit.
        tv_limit.setText(getResources().getString(R.string.textlimit_format, 0, MAX_NUM));
        et = (ContainsEmojiEditText) findViewById(R.id.et_send_content);
        btn_send = (Button) findViewById(R.id.btn_clazz_send);
        btn_selectAll = (Button) findViewById(R.id.btn_select_all);
        initBack();
        dialog = new ProgressDialog(this);
        // Not cancelable, so the progress dialog cannot be dismissed midway. Only the task's
        // callbacks (complete, error, time-up, cancel) dismiss it.
        dialog.setCancelable(false);
        imgs = new ArrayList<String>();
        // The thumbnail cells are square, using the same dimension for width and height.
        int size = getResources().getDimensionPixelSize(R.dimen.thumbs_size_publish_clazz);
        adapter = new ImageShowAdapter(imgs, size, size);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //判断按钮
                if ((Boolean) adapter.getItem(position)) {
                    showDialog();
                } else {
                    Intent intent = new Intent(ClazzPublishActivity.this,
                            ClazzPublishDelImgActivity.class);
                    // The tapped position goes to the delete screen under "keig". Its PHOTO_DEL
                    // result only triggers a refresh here.
                    intent.putExtra("keig", position);
                    startActivityForResult(intent, PHOTO_DEL);
                }
            }
        });
        gridView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Hides the keyboard on touch. Returning false leaves the event
                        // unconsumed, so grid item clicks still fire.
                        hintKeyBoard(et);
                        break;

                    default:
                        break;
                }
                return false;
            }
        });

        //班级初始化
        GC[] gcArray = AccountInfoSP.getGC(ClazzPublishActivity.this, STPMApplication.pInfo);
        // A teacher's send-to list is sorted by id; others keep element 0, their own class, first.
        if (gcArray != null && STPMApplication.pInfo.getRole() == AccountRole.teacher) Arrays.sort(gcArray);
        gcs = new ArrayList<CheckGC>();
        if (gcArray != null) {
            for (int i = 0; i < gcArray.length; i++) {
                gcs.add(new CheckGC(gcArray[i].getClassAndGrade(), gcArray[i].getId()));
            }
        }

        // Only teachers get a selectable send-to list. Everyone else has the list, its title and
        // select-all hidden.
        if (STPMApplication.pInfo.getRole() == AccountRole.teacher) {
            //发送到列表
            sendToAdapter = new SendToAdapter(gcs);
            lv_sendTo.setAdapter(sendToAdapter);
            lv_sendTo.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    hintKeyBoard(et);
                    // Toggles the tapped class, redraws its checkbox, then syncs the select-all
                    // label, which may now read cancel if every row is checked.
                    gcs.get(position).changeCheck();
                    sendToAdapter.notifyDataSetChanged();
                    refreshSelectBtn();
                }
            });
        } else {
            findViewById(R.id.tv_sendTo).setVisibility(View.GONE);
            lv_sendTo.setVisibility(View.GONE);
            btn_selectAll.setVisibility(View.GONE);
        }
        //EditText监听器
        et.addTextChangedListener(new TextWatcher() {

            // State carried between the watcher callbacks: the length seen in onTextChanged and
            // the cursor span read in afterTextChanged.
            private int selectionStart;
            private int selectionEnd;
            private int currentLength;

            @Override
            public void onTextChanged(CharSequence s,
                    int start, int before, int count) {
                currentLength = s.length();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = et.getSelectionStart();
                selectionEnd = et.getSelectionEnd();
                // Removes the overflow just before the cursor. For example, with 148 characters
                // and 5 pasted at the end, length is 153 and the cursor is at 153, so delete(153 -
                // 3, 153) leaves exactly 150.
                if (currentLength > MAX_NUM) {
                    s.delete(selectionStart - (currentLength - MAX_NUM),
                            selectionEnd);
                }
                // Shows the length after trimming, so the counter never displays more than
                // MAX_NUM.
                tv_limit.setText(getResources().getString(R.string.textlimit_format, s.length(),
                        MAX_NUM));
            }
        });

        //发送按钮监听
        btn_send.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stored in the field rather than a local because onTaskComplete later needs the
                // text that was sent.
                content = et.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(ClazzPublishActivity.this, "请填写要发送的内容", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    String claid = null;
                    if (STPMApplication.pInfo.getRole() == AccountRole.teacher) {
                        StringBuffer claids = new StringBuffer();
                        //把所选班级的ID拼接拼接
                        for (int i = 0; i < gcs.size(); i++) {
                            if (gcs.get(i).isChecked) {
                                claids.append(gcs.get(i).getId()).append(",");
                            }
                        }
                        if (claids.length() > 0){
                            claid = claids.delete(claids.length() - 1, claids.length()).toString();
                        }
                    } else {
                        // Non-teachers have no send-to list, so the post goes to their own
                        // class, element 0; with no class stored, the toast below is shown.
                        claid = gcs.isEmpty() ? null : gcs.get(0).getId() + "";
                    }
                    if (TextUtils.isEmpty(claid)) {
                        Toast.makeText(ClazzPublishActivity.this, "请选择要发送的班级",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        //判断网络
                        if (NetWorkChecker.isNetworkConnected(ClazzPublishActivity.this)) {

                            dialog.setMessage("发布中...");
                            dialog.show();

                            //拼接图片，使用&分割
                            StringBuffer sb = new StringBuffer();
                            // Recorded before encoding so the response handler knows whether the
                            // server should return image paths.
                            if (imgs == null || imgs.size() == 0) {
                                hadPic = false;
                            } else {
                                hadPic = true;
                            }
                            // Each selected file is compressed by imageZoomToByte with 80,
                            // Base64-encoded and joined with "&", so 3 photos give "A&B&C". The
                            // Base64 alphabet has no "&", so the separator cannot appear inside an
                            // image.
                            for (int i = 0; i < imgs.size(); i++) {
                                byte[] imageBytes = BitmapUtil.imageZoomToByte(imgs.get(i), 80);
                                Log.e("asd", "" + imageBytes.length);
                                sb.append(Base64.encodeToString(imageBytes, Base64.DEFAULT));
                                if (i != imgs.size() - 1) {
                                    sb.append("&");
                                }
                            }
                            String image = sb.toString();

                            //发布任务调用
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("userNo", STPMApplication.pInfo.getUserNo());
                            params.put("claid", claid);
                            params.put("content", content);
                            params.put("image", image);
                            WebTask.newTask(NetWorkRequestType.CLAZZSEND, ClazzPublishActivity.this).execute(
                                    params);
                            // Disabled after the task starts so a second tap cannot post twice.
                            // Every callback except a successful publish enables it again.
                            btn_send.setEnabled(false);
                        } else {
                            Toast.makeText(ClazzPublishActivity.this, "网络连接已断开，请稍后重试",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        // Touching anywhere on the root layout hides the keyboard, without consuming the touch.
        findViewById(R.id.rlay_clazz_publish).setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        hintKeyBoard(et);
                        break;

                    default:
                        break;
                }
                return false;
            }
        });
        btn_selectAll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // changeAll returns whether every class is now checked, and the label flips to
                // cancel in that case or back to select-all otherwise.
                if (sendToAdapter.changeAll()) {
                    btn_selectAll.setText(R.string.cancel);
                } else {
                    btn_selectAll.setText(R.string.select_all);
                }
            }
        });
    }

    /**
     * 刷新全选按钮的字样。
     */
    private void refreshSelectBtn() {
        // Called after a single row toggle. Note that allSelected treats an empty list as fully
        // selected.
        if (sendToAdapter.allSelected()) {
            btn_selectAll.setText(R.string.cancel);
        } else {
            btn_selectAll.setText(R.string.select_all);
        }
    }

    /**
     * The back button and the title text both go through the exit confirmation instead of closing
     * at once.
     */
    private void initBack() {
        findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showNextDialog();
            }
        });
        TextView tvBack = (TextView) findViewById(R.id.tv_back_title);
        tvBack.setText(R.string.clazzpublish);
        tvBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showNextDialog();
            }
        });
    }

    //获取照片的绝对路径
    public String getPath(Uri uri) {
        String path = null;
        if (!TextUtils.isEmpty(uri.getAuthority())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(uri, projection, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        }
        return path;
    }

    private boolean isBitmapFile(String str) {
        boolean result = false;
        if (!TextUtils.isEmpty(str)) {
            if (str.endsWith(".png") || str.endsWith(".jpg") || str.endsWith(".bmp") ||
                    str.endsWith(".jpeg")) {
                File file = new File(str);
                if (file.exists() && file.isFile()) {
                    result = true;
                }
            }
        }
        return result;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                case PHOTO_PICKED_WITH_DATA: {
                    // Album and delete results refresh only when the other screen returns its own
                    // RESULTCODE. Other codes leave the grid as it was.
                    if (resultCode == ClazzAlbumActivity.RESULTCODE) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
                case CAMERA_WITH_DATA: {
                    if (resultCode == RESULT_OK) {
                        ImageItem takePhoto = new ImageItem();
                        // The camera wrote to mCurrentPhotoFile through EXTRA_OUTPUT, so its path
                        // is added to the shared selection list, which onResume then mirrors into
                        // imgs.
                        takePhoto.setImagePath(mCurrentPhotoFile.getAbsolutePath());
                        Bimp.tempSelectBitmap.add(takePhoto);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
                case PHOTO_DEL: {
                    if (resultCode == ClazzPublishDelImgActivity.RESULTCODE) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //弹出选择图片来源的对话框
    private void showDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_photo_choose, null);
        Button btn_album = (Button) view.findViewById(R.id.btn_fromablum);
        Button btn_camera = (Button) view.findViewById(R.id.btn_fromCamera);
        Button btn_canel = (Button) view.findViewById(R.id.btn_cancel);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();
        //打开相册
        btn_album.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    Intent it = new Intent(ClazzPublishActivity.this,
                            ClazzAlbumActivity.class);
                    startActivityForResult(it, PHOTO_PICKED_WITH_DATA);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(ClazzPublishActivity.this, "没有找到照片",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_camera.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String status = Environment.getExternalStorageState();
                //判断存储卡是否可以用
                if (status.equals(Environment.MEDIA_MOUNTED)) {
                    doTakePhoto();
                } else {
                    Toast.makeText(ClazzPublishActivity.this, "没有可用的存储卡", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        //cancel
        btn_canel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //照相
    protected void doTakePhoto() {
        try {
            //目录如果不存在，则创建该目录
            String path = DiskPath.CAMERA_TEMP;
            File filePath = new File(path);
            if (!filePath.exists() || !filePath.isDirectory()) {
                filePath.mkdirs();
            }
            String mFileName = System.currentTimeMillis() + ".jpg";
            mCurrentPhotoFile = new File(path, mFileName);

            //使用相机intent
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
            startActivityForResult(intent, CAMERA_WITH_DATA);
        } catch (Exception e) {
            Toast.makeText(ClazzPublishActivity.this, "未找到系统相机程序", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onTaskComplete(int flags, Object obj) {
        // Dismissed first, because every path below either finishes the activity or returns to
        // editing.
        dialog.dismiss();
        try {
            JSONObject object = new JSONObject(obj.toString());
            String result = object.getString("result");
            String refreshTime = object.getString("time");
            if (result.equals("true")) {
                String[] imgs;
                if (hadPic) {
                    JSONArray imgArray = object.getJSONArray("imagePath");
                    imgs = new String[imgArray.length()];
                    for (int i = 0; i < imgs.length; i++) {
                        imgs[i] = imgArray.getString(i);
                    }
                } else {
                    imgs = new String[0];
                }

                // "discussid" holds the ids the server assigned, one per target class. Each
                // becomes a bean and an entry of the KEY_CLAZZIDS extra.
                JSONArray clazzIdArray = object.getJSONArray("discussid");
                // Read as userNo, name, extra name and head image at indices 0 to 3. Teachers get
                // "老师" appended to the extra name, both here and in the result intent.
                String[] info = AccountInfoSP.getPublishClazzInfo(this);
                ArrayList<ClazzBean> clazzs = new ArrayList<ClazzBean>();
                int[] clazzIds = new int[clazzIdArray.length()];
                // Local clock taken once, so every bean and the KEY_TIME extra carry the same
                // value.
                long time = System.currentTimeMillis();

                for (int i = 0; i < clazzIdArray.length(); i++) {
                    clazzIds[i] = clazzIdArray.getInt(i);
                    ClazzBean bean = new ClazzBean();
                    bean.setClazzId(clazzIds[i]);
                    bean.setContent(content);
                    bean.setImgs(imgs);
                    bean.setPublishUserNo(info[0]);
                    bean.setPublishName(info[1]);
                    if (STPMApplication.pInfo.getRole() == AccountRole.teacher) {
                        bean.setPublishNameEx(info[2] + "老师");
                    } else {
                        bean.setPublishNameEx(info[2]);
                    }
                    bean.setPublishImg(info[3]);
                    bean.setPublishTime(time);
                    bean.setRefreshTime(refreshTime);

                    clazzs.add(bean);
                }

                // Collects the ids of the checked rows, then copies them into an int array because
                // both DBConnecter and the intent extra take int[].
                List<Integer> checkedIds = new ArrayList<Integer>();
                for (int i = 0; i < gcs.size(); i++) {
                    if (gcs.get(i).isChecked()) {
                        checkedIds.add(gcs.get(i).getId());
                    }
                }
                int[] gcIds = new int[checkedIds.size()];
                for (int i = 0; i < gcIds.length; i++) {
                    gcIds[i] = checkedIds.get(i);
                }

                // The caller gets RESULT_INSERT_OK with the full post only if the local insert
                // succeeds. Otherwise it gets RESULT_INSERT_FAILD without data.
                if (DBConnecter.insertClazzPublish(this, STPMApplication.pInfo.getUserNo(),
                        STPMApplication.pInfo.getRole(), clazzs, gcIds)) {
                    Intent intent = new Intent();
                    intent.putExtra(KEY_CONTENT, content);
                    intent.putExtra(KEY_IMGS, imgs);
                    intent.putExtra(KEY_CLAZZIDS, clazzIds);
                    intent.putExtra(KEY_GCS, gcIds);
                    intent.putExtra(KEY_USERNO, info[0]);
                    intent.putExtra(KEY_NAME, info[1]);
                    if (STPMApplication.pInfo.getRole() == AccountRole.teacher) {
                        intent.putExtra(KEY_NAMEEX, info[2] + "老师");
                    } else {
                        intent.putExtra(KEY_NAMEEX, info[2]);
                    }
                    intent.putExtra(KEY_HEAD, info[3]);
                    intent.putExtra(KEY_TIME, time);
                    intent.putExtra(KEY_REFRESHTIME, refreshTime);

                    setResult(RESULT_INSERT_OK, intent);
                } else {
                    setResult(RESULT_INSERT_FAILD);
                }
                // Finishes after a successful publish whatever the insert result was. Only a
                // failed publish keeps the screen open.
                this.finish();
            } else {
                btn_send.setEnabled(true);
                Toast.makeText(ClazzPublishActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            btn_send.setEnabled(true);
            Toast.makeText(ClazzPublishActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onTaskError(int flags, String msg) {
        btn_send.setEnabled(true);
        dialog.dismiss();
        Toast.makeText(ClazzPublishActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTaskTimeUp(int flags) {
        btn_send.setEnabled(true);
        dialog.dismiss();
    }

    @Override
    public void taskRequst(int requestCode, Object requestStr) {
    }

    @Override
    public void onTaskCanceled(int flags) {
        btn_send.setEnabled(true);
        dialog.dismiss();
    }

    //图片show界面的adapter
    private class ImageShowAdapter extends BaseAdapter {

        private ArrayList<String> datas;
        private int width;
        private int height;
        private final int limit = 9;
        /**
         * Recomputed only in getCount. getItem and getView read the value from the last getCount
         * call.
         */
        private boolean canAdd;

        public ImageShowAdapter(ArrayList<String> datas, int width, int height) {
            this.datas = datas;
            this.width = width;
            this.height = height;
        }

        @Override
        public int getCount() {
            int result = 0;
            if (datas.size() >= limit) {
                canAdd = false;
                result = datas.size();
            } else {
                canAdd = true;
                result = datas.size() + 1;
            }
            return result;
        }

        @Override
        public Object getItem(int position) {
            if (canAdd) {
                return position > datas.size() - 1;
            } else {
                return false;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View result = null;
            ImageView iv;
            if (convertView == null) {
                iv = new ImageView(ClazzPublishActivity.this);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, height);
                iv.setLayoutParams(lp);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                result = iv;
            } else {
                result = convertView;
                iv = (ImageView) convertView;
            }
            // The last cell draws the add icon only while adding is allowed. Every other cell
            // decodes its file, downsampled to the cell size.
            if (canAdd && position >= getCount() - 1) {
                iv.setImageResource(R.drawable.icon_addpic_focused);
            } else {
                File file = new File(datas.get(position));
                if (file.exists() && file.isFile()) {
                    iv.setImageBitmap(BitmapUtil.decodeSampledBitmapFromFile(file.getPath(), width,
                            height));
                }
            }
            return result;
        }
    }

    /**
     * Backs the teacher's class list. data and the gcs field are the same list, since the
     * constructor receives gcs.
     */
    private class SendToAdapter extends BaseAdapter {

        private ArrayList<CheckGC> data;

        public SendToAdapter(ArrayList<CheckGC> gcs) {
            data = gcs;
        }

        @Override
        public int getCount() {
            return gcs.size();
        }

        @Override
        public Object getItem(int position) {
            return gcs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View mView = convertView;
            ViewTag mVobj = null;
            // Inflates a row once and caches its views in a ViewTag, so recycled rows skip
            // findViewById.
            if (mView == null) {
                mView = LayoutInflater.from(ClazzPublishActivity.this).inflate(
                        R.layout.listview_item, null);
                mVobj = new ViewTag();
                mVobj.mTextView = (TextView) mView.findViewById(R.id.name);
                mVobj.mCheckBox = (CheckBox) mView.findViewById(R.id.listcb);
                mView.setTag(mVobj);
            } else {
                mVobj = (ViewTag) mView.getTag();
            }
            // The checkbox mirrors CheckGC.isChecked. Row clicks change the model and redraw; they
            // do not read the checkbox.
            mVobj.mCheckBox.setChecked(data.get(position).isChecked);
            mVobj.mTextView.setText(data.get(position).getClassAndGrade());
            return mView;
        }

        /**
         * 判断是否全选
         */
        private boolean allSelected() {
            boolean result = true;

            for (int i = 0; i < data.size(); i++) {
                if (!data.get(i).isChecked) {
                    result = false;
                    break;
                }
            }
            return result;
        }

        /**
         * If every row is checked, clears all and returns false; otherwise checks all and returns
         * true. For example, 2 of 3 checked becomes 3 of 3 checked, returning true.
         */
        private boolean changeAll() {
            boolean result = true;

            if (allSelected()) {
                for (int i = 0; i < data.size(); i++) {
                    data.get(i).isChecked = false;
                }
                result = false;
            } else {
                for (int i = 0; i < data.size(); i++) {
                    data.get(i).isChecked = true;
                }
                result = true;
            }

            this.notifyDataSetChanged();

            return result;
        }
    }

    /**
     * A GC with a selection flag for the send-to list. The flag starts false, so a teacher begins
     * with no class selected.
     */
    public class CheckGC extends GC {

        private boolean isChecked;

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }

        public CheckGC(String classAndGrade, int id) {
            super(classAndGrade, id);
        }

        public void changeCheck() {
            isChecked = !isChecked;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showNextDialog();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * The screen closes only on the positive button. The negative button has a null listener and
     * just dismisses the dialog.
     */
    private void showNextDialog() {
        //过程确定编辑结束的Dialog
        new AlertDialog.Builder(ClazzPublishActivity.this)
                .setTitle("发布动态")
                .setMessage("确定退出此次编辑？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClazzPublishActivity.this.finish();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        imgs.clear();
        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
            imgs.add(Bimp.tempSelectBitmap.get(i).getImagePath());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Bimp.tempSelectBitmap.clear();
    }

    /**
     * Row view holder stored as the list item tag. SendToAdapter fills its text view and checkbox.
     */
    public class ViewTag {
        public TextView mTextView;
        public ImageView mIcon;
        public CheckBox mCheckBox;
        public ImageView select;
    }


}
