/*
 * Shows the signed-in user's personal profile page. It reads the cached account data once, fills
 * the rows every role shares, then hides or relabels rows for the user's role. The screen also
 * loads the avatar through the disk/memory image cache and opens the change-password and
 * change-school screens. When the change-school screen reports success, the result is passed back
 * to this screen's caller and this screen closes. The static helpers work out a cache directory,
 * using external storage when it is available and app-private storage otherwise.
 */
package com.syrenor.stpmessenger.activity.personal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.STPMApplication;
import com.syrenor.stpmessenger.activity.BaseActivity;
import com.syrenor.stpmessenger.bean.BaseAccountInfo;
import com.syrenor.stpmessenger.bean.GC;
import com.syrenor.stpmessenger.constant.AccountRole;
import com.syrenor.stpmessenger.disklrucache.ImageCache;
import com.syrenor.stpmessenger.disklrucache.ImageFetcher;
import com.syrenor.stpmessenger.disklrucache.Utils;
import com.syrenor.stpmessenger.util.AccountInfoSP;
import com.syrenor.stpmessenger.view.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人设置界面
 */
public class PersonTeacherDataSetActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request code used when starting ChangeSchoolActivity; onActivityResult matches it to tell
	 * that screen's reply apart.
	 */
	public static final int REQUESTCODE = 8211;
	/**
	 * Result handed back to whoever started this screen, meaning the school was changed and this
	 * page has closed.
	 */
	public static final int RESULTCODE = 240;
	private String identity;
	private String childrenName;
	private TextView personal_teacher_phone_text;// 联系电话数据
	private TextView personal_teacher_class_text;// 携带班级信息
	private TextView personal_teacher_level_text;// 携带等级
	/**
	 * Points total cached from AccountInfoSP; the level row's text is derived from it, not from
	 * the stored level.
	 */
	int integral;
	int level;
	private TextView personal_teacher_identoty_text;// 携带识别信息
	private String phone;
	private AccountRole role;
	private BaseAccountInfo info;
	/**
	 * Grade/class entries for the current user number, turned into the comma-separated class row.
	 */
	private GC[] gc;
	private TextView personal_teacher_set_name;
	private RelativeLayout personal_teacher_set_identoty;
	private TextView personal_teacher_class;
	private ImageView identoty_line_personal;
	private ImageView level_line_personal;
	private RelativeLayout personal_teacher_set_level;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal_teache_data_set);
		 // Must run before initThreeRoleHave, which reads role, identity, phone, gc, integral and
		 // childrenName set here.
		 initData();
		// 初始化三种角色都有的UI
		initThreeRoleHave();

		// 获取当前使用用户的用户类型，并依据类型显示
		switch (STPMApplication.pInfo.getRole()) {
		case unknown:// 未知
			initUnknowUI();
			break;
		case teacher:// 教师
			initTeacherUI();
			break;
		case parent:// 家长
			initParentUI();
			break;
		case student:// 学生
			initStudent();
			break;
		}
	}

	/**
	 * Only the pairing of REQUESTCODE with ChangeSchoolActivity.RESULTCODE closes the page; a
	 * cancelled or other result leaves it open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 学校更换成功后返回并关闭本界面
		if (requestCode == REQUESTCODE
				&& resultCode == ChangeSchoolActivity.RESULTCODE) {
			setResult(RESULTCODE);
			finish();
		}

	}

	// 初始化数据
	private void initData() {
		role = STPMApplication.pInfo.getRole();
		identity = AccountInfoSP.getSubject(this);// 获取科目
		phone = AccountInfoSP.getPhone(this);// 获取电话
		level = AccountInfoSP.getLevel(this);// 获取等级
		info = new BaseAccountInfo();
		info.setUserNo(AccountInfoSP.getUserNo(this));
		// The GC lookup is keyed by a BaseAccountInfo that carries only the stored user number.
		gc = AccountInfoSP.getGC(this, info);
		integral = AccountInfoSP.getInegral(this);
		childrenName = AccountInfoSP.getChildrenName(this);
	}

	// 初始化三种角色都有的UI
	private void initThreeRoleHave() {
		personal_teacher_phone_text = (TextView) findViewById(R.id.personal_teacher_phone_text);
		personal_teacher_class_text = (TextView) findViewById(R.id.personal_teacher_class_text);
		personal_teacher_level_text = (TextView) findViewById(R.id.personal_teacher_level_text);
		personal_teacher_set_name = (TextView) findViewById(R.id.personal_teacher_set_name);
		personal_teacher_set_identoty = (RelativeLayout) findViewById(R.id.personal_teacher_set_identoty);
		personal_teacher_class = (TextView) findViewById(R.id.personal_teacher_class);
		identoty_line_personal = (ImageView) findViewById(R.id.identoty_line_personal);
		level_line_personal = (ImageView) findViewById(R.id.level_line_personal);
		personal_teacher_set_level = (RelativeLayout) findViewById(R.id.personal_teacher_set_level);

		personal_teacher_identoty_text = (TextView) findViewById(R.id.personal_teacher_identoty_text);
		// Teachers see their subject plus "老师". Every other role, students included, sees the
		// child's name plus "家长"; students never see it because initStudent hides that row.
		if (role.equals(AccountRole.teacher)) {
			if (identity == null) {
				personal_teacher_identoty_text.setText("");
			} else {
				personal_teacher_identoty_text.setText(identity + "老师");
			}
		} else {
			if (childrenName == null) {
				personal_teacher_identoty_text.setText("");
			} else {
				personal_teacher_identoty_text.setText(childrenName + "家长");
			}
		}

		// A null or empty phone clears the field, so a missing value never shows as text.
		if (!TextUtils.isEmpty(phone)) {
			personal_teacher_phone_text.setText("" + phone);
		} else {
			personal_teacher_phone_text.setText("");
		}
		// List.toString gives "[a, b]", and taking the text from index 1 up to the first "]" drops
		// the brackets, so two classes "1-1" and "1-2" show as "1-1, 1-2". An empty gc gives "[]"
		// and therefore an empty row.
		personal_teacher_class_text.setText(""
				+ getGradeClasses(gc).toString().substring(1,
						getGradeClasses(gc).toString().indexOf("]")));
		// The level label is computed by AccountInfoSP.getlevel from the points total.
		personal_teacher_level_text.setText(AccountInfoSP.getlevel(integral));

		String name = AccountInfoSP.getName(PersonTeacherDataSetActivity.this);
		// Falls back to the application's user number when no display name is stored.
		personal_teacher_set_name
				.setText(name == null ? STPMApplication.pInfo
						.getUserNo() : name);

		ImageButton actionbar_left_button = (ImageButton) findViewById(R.id.actionbar_left_button);
		actionbar_left_button
				.setBackgroundResource(R.drawable.data_set_btn_select);
		actionbar_left_button.setOnClickListener(this);

		// This page has no right-hand action, so that button is removed from the layout.
		ImageView actionbar_right_button = (ImageView) findViewById(R.id.actionbar_right_button);
		actionbar_right_button.setVisibility(View.GONE);

		TextView personal_teacher_password = (TextView) findViewById(R.id.personal_teacher_password);
		personal_teacher_password.setOnClickListener(this);
		
		View changeSchool = findViewById(R.id.tv_changeSchool);
		changeSchool.setOnClickListener(this);

		CircleImageView iv_head = (CircleImageView) findViewById(R.id.circleImageView_p_teacher_set);

		String url = AccountInfoSP.getHeadUrl(this);
		// The thumbnail size in pixels sets the size the fetcher decodes the avatar to.
		int mThumbsize = getResources().getDimensionPixelSize(
				R.dimen.thumbs_size_clazz);
		ImageCache.ImageCacheParams imageParams = new ImageCache.ImageCacheParams(
				this, "claimg");
		// Gives the memory cache a quarter of the memory the image cache allows; the disk cache is
		// named "claimg".
		imageParams.setMemCacheSizePercent(this, 0.25f);
		ImageFetcher mImageFetcher = new ImageFetcher(this, mThumbsize);
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		mImageFetcher.addImageCache(getSupportFragmentManager(), imageParams);
		// The empty_photo placeholder shows until the avatar at the stored head URL has loaded.
		mImageFetcher.loadImage(url, iv_head);

	}

	/**
	 * Picks external storage when it is mounted or cannot be removed, and otherwise the app's
	 * internal cache, then appends uniqueName as a subfolder.
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		String cachePath;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !isExternalStorageRemovable()) {
			cachePath = getExternalCacheDir(context).getPath();
		} else {
			cachePath = context.getCacheDir().getPath();
		}
		return new File(cachePath + File.separator + uniqueName);
	}

	/**
	 * On Froyo and later the platform gives the directory; earlier versions build the same path by
	 * hand under external storage.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	public static File getExternalCacheDir(Context context) {
		if (Utils.hasFroyo()) {
			return context.getExternalCacheDir();
		}

		// Before Froyo we need to construct the external cache dir ourselves
		final String cacheDir = "/Android/data/" + context.getPackageName()
				+ "/cache/";
		return new File(Environment.getExternalStorageDirectory().getPath()
				+ cacheDir);
	}

	/**
	 * Before Gingerbread external storage is treated as removable, so getDiskCacheDir then uses it
	 * only when it is mounted.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static boolean isExternalStorageRemovable() {
		if (Utils.hasGingerbread()) {
			return Environment.isExternalStorageRemovable();
		}
		return true;
	}

	private void initUnknowUI() {
		
	}

	private void initTeacherUI() {
		
	}

	/**
	 * Parents see the class row as their child's class, and the level row and its divider are
	 * hidden.
	 */
	private void initParentUI() {
		personal_teacher_class.setText("孩子班级");
		personal_teacher_set_level.setVisibility(View.GONE);
		level_line_personal.setVisibility(View.GONE);
	}

	/**
	 * Students see their own class, and the identity row and its divider are hidden.
	 */
	private void initStudent() {
		personal_teacher_class.setText("所在班级");
		personal_teacher_set_identoty.setVisibility(View.GONE);
		identoty_line_personal.setVisibility(View.GONE);
	}

	// 取数
	public List<String> getGradeClasses(GC[] gc) {
		// Keeps gc's order and adds one class-and-grade string per entry.
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < gc.length; i++) {
			String grade = gc[i].getClassAndGrade();
			list.add(grade);

		}
		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_button:// 左
			finish();
			break;
		case R.id.personal_teacher_password:
			Intent intent = new Intent(PersonTeacherDataSetActivity.this,
					ChangePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_changeSchool:
			Intent changeSchool = new Intent(PersonTeacherDataSetActivity.this,
					ChangeSchoolActivity.class);
			// Started for a result so onActivityResult can close this page after a successful
			// school change.
			startActivityForResult(changeSchool, REQUESTCODE);
			break;
		default:
			break;
		}

	}

}
