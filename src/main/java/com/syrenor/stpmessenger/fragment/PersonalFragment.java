/*
 * Builds the personal-center screen shown inside MainActivity and adapts its buttons to the
 * signed-in role read from STPMApplication.pInfo. onCreateView inflates the layout, relabels or
 * hides rows for that role, and starts loading the head image through an ImageFetcher with a
 * memory cache. onViewCreated shows the name and draws stars for the stored point total, then,
 * when a network is present, asks the server for the current total; the reply in onTaskComplete
 * redraws the stars and stores the value. onResume refreshes the new-message and new-notice dots.
 * Clicks open related screens, and results from the settings or profile screen can call
 * STPMApplication.exit or log out.
 */
package com.syrenor.stpmessenger.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.STPMApplication;
import com.syrenor.stpmessenger.activity.LoginActivity;
import com.syrenor.stpmessenger.activity.MainActivity;
import com.syrenor.stpmessenger.activity.personal.PersonContactsActivity;
import com.syrenor.stpmessenger.activity.personal.PersonMessageListActivity;
import com.syrenor.stpmessenger.activity.personal.PersonNoticeActivity;
import com.syrenor.stpmessenger.activity.personal.PersonTeacherDataSetActivity;
import com.syrenor.stpmessenger.activity.personal.PersonTeacherIntegralActivity;
import com.syrenor.stpmessenger.activity.personal.PersonTeacherSendNoticeActivity;
import com.syrenor.stpmessenger.activity.personal.PersonTeacherSetActivity;
import com.syrenor.stpmessenger.bean.MsgNoticeCount;
import com.syrenor.stpmessenger.constant.AccountRole;
import com.syrenor.stpmessenger.db.DBConnecter;
import com.syrenor.stpmessenger.disklrucache.ImageCache;
import com.syrenor.stpmessenger.disklrucache.ImageFetcher;
import com.syrenor.stpmessenger.network.NetWorkChecker;
import com.syrenor.stpmessenger.network.NetWorkRequestType;
import com.syrenor.stpmessenger.service.WebTask;
import com.syrenor.stpmessenger.service.WebTaskListener;
import com.syrenor.stpmessenger.util.AccountInfoSP;
import com.syrenor.stpmessenger.view.CircleImageView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 个人中心主fragment
 * 
 */
public class PersonalFragment extends BaseFragment<MainActivity> implements	WebTaskListener, View.OnClickListener {

	/**
	 * tv_integral shows the point total; onCreateView hides it and onTaskComplete writes the
	 * server value into it.
	 */
	private TextView tv_name, tv_integral;
	private CircleImageView civ;

	private ImageView lv1, lv2, lv3, lv4, lv5, lv6;
	/**
	 * Dot views that onResume shows or hides to mark new messages and new notices.
	 */
	private View v_msgNew, v_noticeNew;
	/**
	 * Bundle key under which onSaveInstanceState stores integral for students and teachers, and
	 * from which fillIntegral reads it back.
	 */
	private final String key_saveIntegral = "slv";
	private RelativeLayout personal_real_three_parent;// 家长页，带有有一对三
	private TextView tv_msg_sum, tv_notice_sum;
	private TextView personal_teacher_integral_sum;

	/**
	 * Set from the stored total, a server reply or a saved Bundle, depending on which path ran
	 * last.
	 */
	private int integral; // 积分总额


	/**
	 * Row that AccountInfoSP.toStar fills with star views for a total; onTaskComplete empties it
	 * before refilling.
	 */
	private LinearLayout layoutImage;


    /**
     * Request code for the profile screen opened by tapping the head image; onActivityResult
     * matches on it to log out.
     */
    private final int REQUESTCODE = 143;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the returned view is attached by the fragment machinery,
		// not here.
		View v = inflater.inflate(R.layout.activity_personal_teacher_first,
				container, false);

		tv_name = (TextView) v.findViewById(R.id.tv_parsonal_name);
			tv_integral = (TextView) v.findViewById(R.id.personal_teacher_integral_sum);
			tv_integral.setVisibility(View.GONE);

		civ = (CircleImageView)  v.findViewById(R.id.circleImageView_p_teacher);

		// The head image and the three top tiles share this fragment as their click listener;
		// onClick tells them apart by view id.
		v.findViewById(R.id.circleImageView_p_teacher).setOnClickListener(this);
		v.findViewById(R.id.personal_real_integral_center).setOnClickListener(this);
		v.findViewById(R.id.personal_real_integral_right).setOnClickListener(this);
		v.findViewById(R.id.personal_real_integral_left) .setOnClickListener(this);

		layoutImage = (LinearLayout) v.findViewById(R.id.linear_image);
		// Each role's init method relabels and wires some rows and hides the rest; any other role
		// value leaves the layout as inflated. pInfo must be set before this view is created.
		switch (STPMApplication.pInfo.getRole()) {
		case teacher:
			initTeacherUI(v);
			break;
		case parent:
			initParentUI(v);
			break;
		case student:
			initStudent(v);
			break;
		case unknown:
			initUnknowUI(v);
			break;
		default:
			break;
		}

		// Both count labels stay hidden after the role setup; only the dot views signal new items.
		tv_msg_sum = (TextView) v.findViewById(R.id.personal_teacher_paper_sum);
		tv_msg_sum.setVisibility(View.GONE);
		tv_notice_sum = (TextView) v.findViewById(R.id.personal_teacher_inform_sum);
		tv_notice_sum.setVisibility(View.GONE);
		v_msgNew = v.findViewById(R.id.main_ptp_show);
		v_noticeNew = v.findViewById(R.id.v_notice_new);

		// 加载头像
		CircleImageView iv_head = (CircleImageView) v.findViewById(R.id.circleImageView_p_teacher);
		String headurl = AccountInfoSP.getHeadUrl(activity);


		// The thumb size in pixels is passed to the ImageFetcher, and the memory cache is given a
		// size fraction of 0.25.
		final int mThumbsize = getResources().getDimensionPixelSize(
				R.dimen.thumbs_size_clazz);
		// 添加内存缓存
		ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams(
				activity, "claimg");
		params.setMemCacheSizePercent(activity, 0.25f);

		ImageFetcher imageFetcher = new ImageFetcher(activity, mThumbsize);
		// 设置默认图片
		imageFetcher.setLoadingImage(R.drawable.empty_photo);
		// The placeholder and the cache are set before loadImage, so this load uses both.
		imageFetcher.addImageCache(activity.getSupportFragmentManager(), params);

		imageFetcher.loadImage(headurl, iv_head);


		return v;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		String name = AccountInfoSP.getName(activity);
		// Falls back to the user number when no name has been stored.
		tv_name.setText(name == null ? STPMApplication.pInfo .getUserNo() : name);
		// 网络检测
		boolean isNetwork = NetWorkChecker.isNetworkConnected(getActivity());
		Log.e("TAG", isNetwork + "网络状态");
		integral = AccountInfoSP.getInegral(getActivity());
		AccountInfoSP.toStar(integral, layoutImage, getActivity());
		// The stored total is shown first. With a connection, an INTEGRAL_PERSONAL request is sent and
		// its reply arrives in onTaskComplete, which replaces the stars.
		if (isNetwork) {
			// The user number comes from stored account info here, while getWebIntegral takes it
			// from pInfo.
			HashMap params = new HashMap();
			params.put("userNo", AccountInfoSP.getUserNo(getActivity()));
			WebTask.newTask(NetWorkRequestType.INTEGRAL_PERSONAL, this).execute(params);
		} else {
			//没有网络 就用本地积分
			integral = AccountInfoSP.getInegral(getActivity());
			AccountInfoSP.toStar(integral, layoutImage, getActivity());
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so the dots update after returning from screens opened from here.
		initMsgAndNoticeInfo();

		// The notice dot follows a stored flag, unlike the message dot, which follows a database
		// query.
		if (AccountInfoSP.getNoticeIsNew(this.getActivity()))
			v_noticeNew.setVisibility(View.VISIBLE);
		else
			v_noticeNew.setVisibility(View.GONE);

	}

	/**
	 * Finds a Button under parentView, sets its text from a string resource and makes this
	 * fragment its listener; the cast fails if resid is not a Button.
	 */
	private void findBtn(int resid, int textid, View parentView) {
		Button btn = (Button) parentView.findViewById(resid);
		btn.setText(textid);
		btn.setOnClickListener(this);
	}

	/**
	 * 删除按钮及其分割线。
	 * 
	 * @param breakid
	 *            分割线的ID
	 */
	private void deleteBtn(int resid, int breakid, View pareView) {
		pareView.findViewById(resid).setVisibility(View.GONE);
		pareView.findViewById(breakid).setVisibility(View.GONE);
	}

	/**
	 * Hides one view that has no separator; used for the parent layout's tiles and star row.
	 */
	private void deleteSingleBtn(int resid, View pareView) {
		pareView.findViewById(resid).setVisibility(View.GONE);
	}

	/**
	 * Teacher: notice, both contact rows and settings stay clickable with teacher labels; the
	 * integral and three rows are hidden with their separators.
	 */
	private void initTeacherUI(View view) {
		findBtn(R.id.btn_personal_notice, R.string.teacher_inform, view);
		findBtn(R.id.btn_personal_contacts_student, R.string.teacher_StduRelation, view);
		findBtn(R.id.btn_personal_contacts_parent, R.string.teacher_ParetRelation, view);
		deleteBtn(R.id.btn_personal_integral, R.id.v_break_integral, view);
		deleteBtn(R.id.btn_personal_three, R.id.v_break_three, view);
		findBtn(R.id.btn_personal_settings, R.string.patriar_set, view);
	}

	/**
	 * Student: every row but settings is hidden.
	 */
	private void initStudent(View view) {
		deleteBtn(R.id.btn_personal_notice, R.id.v_break_notice, view);
		deleteBtn(R.id.btn_personal_contacts_student, R.id.v_break_contacts_student, view);
		deleteBtn(R.id.btn_personal_contacts_parent, R.id.v_break_contacts_parent, view);
		deleteBtn(R.id.btn_personal_integral, R.id.v_break_integral, view);
		deleteBtn(R.id.btn_personal_three, R.id.v_break_three, view);
		findBtn(R.id.btn_personal_settings, R.string.patriar_set, view);
	}

	/**
	 * Parent: also hides the three-row container, the left and right tiles and the star row,
	 * keeping only notice and settings.
	 */
	private void initParentUI(View view) {
		// 家长页没有有一对三
		deleteSingleBtn(R.id.personal_real_three_parent, view);
		deleteSingleBtn(R.id.personal_teacher_left, view);
		deleteSingleBtn(R.id.linear_image, view);
		deleteSingleBtn(R.id.personal_teacher_right, view);

		findBtn(R.id.btn_personal_notice, R.string.patriar_inform, view);
		deleteBtn(R.id.btn_personal_contacts_student,R.id.v_break_contacts_student, view);
		deleteBtn(R.id.btn_personal_contacts_parent,R.id.v_break_contacts_parent, view);
		deleteBtn(R.id.btn_personal_integral, R.id.v_break_integral, view);
		deleteBtn(R.id.btn_personal_three, R.id.v_break_three, view);
		findBtn(R.id.btn_personal_settings, R.string.patriar_set, view);
	}

	/**
	 * Unknown role: all six rows are hidden, so only the head image and the top tiles still
	 * respond to clicks.
	 */
	private void initUnknowUI(View view) {
		deleteBtn(R.id.btn_personal_notice, R.id.v_break_notice, view);
		deleteBtn(R.id.btn_personal_contacts_student,R.id.v_break_contacts_student, view);
		deleteBtn(R.id.btn_personal_contacts_parent,R.id.v_break_contacts_parent, view);
		deleteBtn(R.id.btn_personal_integral, R.id.v_break_integral, view);
		deleteBtn(R.id.btn_personal_three, R.id.v_break_three, view);
		deleteBtn(R.id.btn_personal_settings, R.id.v_break_settings, view);
	}

	/**
	 * Only for students and teachers. A saved Integer under "slv" is reused without a request; for
	 * example, a Bundle holding slv=42 sets integral to 42. With no Bundle, no value, or a value
	 * that is not an Integer, the cast failure is caught and the total is requested from the
	 * server.
	 */
	private void fillIntegral(Bundle savedInstanceState) {
		if (STPMApplication.pInfo.getRole() == AccountRole.student|| STPMApplication.pInfo.getRole() == AccountRole.teacher) {
			if (savedInstanceState == null) {
				getWebIntegral();
			} else {
				Object object = savedInstanceState.get(key_saveIntegral);
				if (object == null) {
					getWebIntegral();
				} else {
					try {
						integral = (Integer) object;
					} catch (Exception e) {
						e.printStackTrace();
						getWebIntegral();
					}
				}
			}
		}
	}

	/**
	 * Sends an INTEGRAL_PERSONAL request for the pInfo user number; the reply arrives in
	 * onTaskComplete.
	 */
	private void getWebIntegral() {
		HashMap param = new HashMap();
		param.put("userNo", STPMApplication.pInfo.getUserNo());
		WebTask.newTask(NetWorkRequestType.INTEGRAL_PERSONAL, this)
				.execute(param);


	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The role check matches fillIntegral, so only roles that read "slv" back have it saved.
		if (STPMApplication.pInfo.getRole() == AccountRole.student || STPMApplication.pInfo.getRole() == AccountRole.teacher)
			outState.putInt(key_saveIntegral, integral);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Errors are ignored, so the stars drawn from the stored total in onViewCreated stay shown.
	 */
	@Override
	public void onTaskError(int requestCode, String message) {

	}

	/**
	 * Rebuilds the star row from the server total. The row is cleared first because toStar adds to
	 * layoutImage, and it was already filled from the stored total in onViewCreated. The reply is
	 * expected as {"integral":{"integral":n}}. The new total is written back so a later offline
	 * start shows it. A reply that can't be read leaves the stored total's stars.
	 */
	@Override
	public void onTaskComplete(int requestCode, Object obj) {
		try {
			JSONObject jsonObject = new JSONObject(obj.toString());
			// The cast throws if "integral" is not a JSON object; the catch below then leaves the
			// current stars.
			JSONObject m = (JSONObject) jsonObject.get("integral");
			integral = m.getInt("integral");
			tv_integral.setText(integral + "");

			layoutImage.removeAllViews();
			AccountInfoSP.toStar(integral,layoutImage ,getActivity());
			AccountInfoSP.updateIntegral(getActivity(), integral);

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	@Override
	public void onTaskTimeUp(int requestCode) {

	}

	@Override
	public void onTaskCanceled(int requestCode) {

	}

	@Override
	public void taskRequst(int requestCode, Object osj) {

	}

	@Override
	public void onClick(View v) {
		// The ids here are the four listeners set in onCreateView plus the rows wired by findBtn
		// for the current role.
		switch (v.getId()) {
		case R.id.circleImageView_p_teacher: // 个人信息
			Intent intent = new Intent(activity, PersonTeacherDataSetActivity.class);
			// Started for a result with REQUESTCODE, so onActivityResult can clear the account
			// when the profile screen reports it.
			startActivityForResult(intent, REQUESTCODE);
			break;
		case R.id.personal_real_integral_left: // 积分
			startActivity(new Intent(activity,PersonTeacherIntegralActivity.class));
			break;
		case R.id.personal_real_integral_center: // 上课通知
			startActivity(new Intent(activity, PersonNoticeActivity.class));
			break;
		case R.id.personal_real_integral_right:// 站内信
			startActivity(new Intent(activity, PersonMessageListActivity.class));
			break;
		// Only teachers and parents reach this case with an action, because the other roles hide
		// the notice row; teachers get the send screen and parents the notice list.
		case R.id.btn_personal_notice:
			if (STPMApplication.pInfo.getRole() == AccountRole.teacher) {
				startActivity(new Intent(activity,PersonTeacherSendNoticeActivity.class));
			} else if (STPMApplication.pInfo.getRole() == AccountRole.parent) {
				startActivity(new Intent(activity, PersonNoticeActivity.class));
			}
			break;
			// 查看关系
		case R.id.btn_personal_contacts_student:// 学生-》学生
			// Both contact rows open PersonContactsActivity and differ only in the "FROM" extra,
			// "Student" or "Parent".
			Intent studentsIntent = new Intent();
			studentsIntent.putExtra("FROM", "Student");
			studentsIntent.setClass(activity, PersonContactsActivity.class);
			startActivity(studentsIntent);
			break;
		case R.id.btn_personal_contacts_parent:// 学生-》家长
			Intent parentsIntent = new Intent();
			parentsIntent.putExtra("FROM", "Parent");
			parentsIntent.setClass(activity, PersonContactsActivity.class);
			startActivity(parentsIntent);
			break;
		case R.id.btn_personal_settings:
			Intent settingsIntent = new Intent();
			settingsIntent.setClass(activity, PersonTeacherSetActivity.class);
			// Uses the settings screen's own request code, so onActivityResult checks its exit
			// flag.
			startActivityForResult(settingsIntent, PersonTeacherSetActivity.REQUESTCODE);
			break;
		}
	}

	/**
	 * Queries the database for the current user number and role; only isHadNewMsg is used, to
	 * toggle the message dot.
	 */
	private void initMsgAndNoticeInfo() {
		// 站内信和上课通知处的，小红点，标识有否最新的消息
		MsgNoticeCount msgNoticeCount = DBConnecter.queryMsgNoticeCount(
				activity, STPMApplication.pInfo.getUserNo(),
				STPMApplication.pInfo.getRole());
		if (msgNoticeCount.isHadNewMsg())
			v_msgNew.setVisibility(View.VISIBLE);
		else
			v_msgNew.setVisibility(View.GONE);
	}

	/**
	 * Request PersonTeacherSetActivity.REQUESTCODE comes from the settings screen: only its
	 * RESULTCODE with a true KEY_EXIT extra closes this activity and then the whole application.
	 * Request REQUESTCODE (143) comes from the profile screen: its RESULTCODE clears the stored
	 * account and returns to login. Other codes are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 退出程序
		if (requestCode == PersonTeacherSetActivity.REQUESTCODE) {
			if (resultCode == PersonTeacherSetActivity.RESULTCODE && data != null) {
				boolean isExit = data.getBooleanExtra(PersonTeacherSetActivity.KEY_EXIT, false);
				if (isExit) {
					activity.finish();
					STPMApplication.exit();
				}
			}
		} else if (requestCode == REQUESTCODE) {
			if (resultCode == PersonTeacherDataSetActivity.RESULTCODE) {
				// The stored account is cleared before LoginActivity starts, and the host activity
				// is finished so it leaves the back stack.
				AccountInfoSP.clear(activity);
				startActivity(new Intent(activity, LoginActivity.class));
				activity.finish();
			}
		}
	}
}
