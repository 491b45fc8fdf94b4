/*
 * Shows one clazz entry with its author, text, up to nine images, likes and comments, and lets the
 * user like it, comment, reply to a commenter or delete their own entry. The entry is held in one
 * ClazzBean, loaded from the local database by id or passed whole in the launching intent. Each
 * action sends a WebTask request, then changes the bean, writes it to the database and redraws the
 * affected views at once, without waiting for a reply. On leaving, the activity returns the entry
 * id with a result code that tells the caller whether the entry was changed or deleted.
 */
package com.syrenor.stpmessenger.activity.clazz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.STPMApplication;
import com.syrenor.stpmessenger.activity.BaseActivity;
import com.syrenor.stpmessenger.bean.ClazzBean;
import com.syrenor.stpmessenger.bean.Discuss;
import com.syrenor.stpmessenger.bean.FaublousBean;
import com.syrenor.stpmessenger.bean.GC;
import com.syrenor.stpmessenger.constant.AccountRole;
import com.syrenor.stpmessenger.constant.Cons;
import com.syrenor.stpmessenger.constant.PlatformCons;
import com.syrenor.stpmessenger.db.DBConnecter;
import com.syrenor.stpmessenger.disklrucache.ImageCache.ImageCacheParams;
import com.syrenor.stpmessenger.disklrucache.ImageFetcher;
import com.syrenor.stpmessenger.network.NetWorkChecker;
import com.syrenor.stpmessenger.network.NetWorkRequestType;
import com.syrenor.stpmessenger.service.WebTask;
import com.syrenor.stpmessenger.service.WebTaskListener;
import com.syrenor.stpmessenger.util.AccountInfoSP;
import com.syrenor.stpmessenger.view.ContainsEmojiEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClazzDetailActivity extends BaseActivity implements OnClickListener,
		WebTaskListener {

	/**
	 * Intent extra keys. KEY_CLAZZID is also the parameter name of the delete request and the
	 * extra in the returned result.
	 */
	public static final String KEY_CLAZZID = "clazzid";
	public static final String KEY_CLAZZBEAN = "clazzbean";
	/**
	 * Result codes set on the way out: ALTER on every back path, DEL after a delete, each with the
	 * clazz id as extra.
	 */
	public static final int RESULTCODE_DETAIL_ALTER = 156;
	public static final int RESULTCODE_DETAIL_DEL = 157;

	/**
	 * The entry being shown; every refresh method reads it and every action changes it in place
	 * before saving it with DBConnecter.updateClazz.
	 */
	private ClazzBean bean;

	private ImageButton btn_delete;
	private Button btn_zan;
	private Button btn_pinglun;
	private Button btn_send;
	private View v_line;
	private TextView tv_name;
	private TextView tv_nameExtra;
	private TextView tv_content;
	private TextView tv_zan;
	private TextView tv_pinglun;
	private TextView tv_time;
	private TextView tv_zan_ani;
	private ImageView iv_head;
	/**
	 * Nine fixed image slots; fillClazzView shows the first nine images and hides the rest.
	 */
	private ImageView[] ivs = new ImageView[9];
	private ImageFetcher imageFetcher;
	private ImageFetcher headFetcher;

	private RelativeLayout rlay_send;
	private ContainsEmojiEditText et_send;

	/**
	 * Target of the reply being typed, set by showSendView and read by sendDiscuss; a user number
	 * of "-1" means a comment on the entry itself.
	 */
	private String byReplyName;
	private String byReplyUserNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clazz_detail);
		Intent intent = getIntent();
		// An id extra wins: the bean is then read from the database for the current user and role,
		// and the serializable extra is used only when no id was given.
		int clazzId = intent.getIntExtra(KEY_CLAZZID, Cons.NO_ID);
		if (clazzId != Cons.NO_ID) {
			bean = DBConnecter.queryClazzFormId(this,
					STPMApplication.pInfo.getUserNo(),
					STPMApplication.pInfo.getRole(), clazzId);
			for (int i = 0; i < bean.getDiscusses().size(); i++) {
				Log.e("---",
						"从数据库" + bean.getDiscusses().get(i).getByReplyName());
			}
		} else
			bean = (ClazzBean) intent.getSerializableExtra(KEY_CLAZZBEAN);
		// The views must be found before fillClazzView runs, since it writes into them and into
		// both image fetchers.
		initImageFetcher();
		initNavi();
		initClazzView();
		initSendView();
		if (bean != null)
			fillClazzView();
	}

	private void initImageFetcher() {
		int mThumbsize = getResources().getDimensionPixelSize(
				R.dimen.thumbs_size_clazz);
		// Entry images and head icons use separate caches ("claimg" and "headicons"), each with a
		// memory share of 0.25, so icons and photos do not evict each other; both load at the same
		// thumbnail size.
		ImageCacheParams params = new ImageCacheParams(this, "claimg");
		params.setMemCacheSizePercent(this, .25f);
		imageFetcher = new ImageFetcher(this, mThumbsize);
		imageFetcher.setLoadingImage(R.drawable.empty_photo2);
		imageFetcher.addImageCache(getSupportFragmentManager(), params);

		ImageCacheParams headerParams = new ImageCacheParams(this, "headicons");
		headerParams.setMemCacheSizePercent(this, 0.25f);
		headFetcher = new ImageFetcher(this, mThumbsize);
		headFetcher.setLoadingImage(R.drawable.empty_photo);
		headFetcher.addImageCache(getSupportFragmentManager(), headerParams);
	}

	/** -------------------------------发送评论-------------------------------- */
	private void initSendView() {
		rlay_send = (RelativeLayout) findViewById(R.id.rlay_pinglun);
		btn_send = (Button) findViewById(R.id.btn_sendPinglun);
		et_send = (ContainsEmojiEditText) findViewById(R.id.et_pingLun);

		rlay_send.setVisibility(View.GONE);
		btn_send.setOnClickListener(this);
	}

	/**
	 * Enables sending, stores the reply target, shows the input row with a hint naming the target
	 * (just "回复:" when the name is null) and forces the soft keyboard open on the field.
	 */
	private void showSendView(String name, String userNo) {
		btn_send.setEnabled(true);
		this.byReplyName = name;
		byReplyUserNo = userNo;
		if (name == null)
			et_send.setHint("回复:");
		else
			et_send.setHint("回复" + name + ":");

		rlay_send.setVisibility(View.VISIBLE);
		et_send.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et_send, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * Always disables the send button, but hides the row and keyboard only when the row is
	 * showing, so calling it repeatedly from touches and onPause is harmless.
	 */
	private void hintSendView() {
		btn_send.setEnabled(false);
		if (rlay_send.getVisibility() == View.VISIBLE) {
			rlay_send.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_send.getWindowToken(), 0);
		}
	}

	/** -------------------------------导航-------------------------------- */
	private void initNavi() {
		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		TextView tv_back = (TextView) findViewById(R.id.tv_back_title);
		tv_back.setText(R.string.dynamicDetail);
		// The back button and the title both record the ALTER result before finishing, the same as
		// the hardware back key in onKeyDown.
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setClazzResult();
				finish();
			}
		});
		tv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setClazzResult();
				finish();
			}
		});
	}

	/** -------------------------------动态-------------------------------- */
	private void initClazzView() {
		tv_name = (TextView) findViewById(R.id.tv_cli_name);
		tv_nameExtra = (TextView) findViewById(R.id.tv_cli_name_extra);
		tv_content = (TextView) findViewById(R.id.tv_cli_content);
		tv_pinglun = (TextView) findViewById(R.id.tv_cli_pinglun);
		tv_zan = (TextView) findViewById(R.id.tv_cli_zan);
		tv_time = (TextView) findViewById(R.id.tv_cli_time);
		tv_pinglun.setClickable(true);
		tv_pinglun.setMovementMethod(LinkMovementMethod.getInstance());
		tv_time = (TextView) findViewById(R.id.tv_cli_time);
		iv_head = (ImageView) findViewById(R.id.iv_cli_head);
		ivs[0] = (ImageView) findViewById(R.id.iv_cli_1);
		ivs[1] = (ImageView) findViewById(R.id.iv_cli_2);
		ivs[2] = (ImageView) findViewById(R.id.iv_cli_3);
		ivs[3] = (ImageView) findViewById(R.id.iv_cli_4);
		ivs[4] = (ImageView) findViewById(R.id.iv_cli_5);
		ivs[5] = (ImageView) findViewById(R.id.iv_cli_6);
		ivs[6] = (ImageView) findViewById(R.id.iv_cli_7);
		ivs[7] = (ImageView) findViewById(R.id.iv_cli_8);
		ivs[8] = (ImageView) findViewById(R.id.iv_cli_9);
		btn_zan = (Button) findViewById(R.id.btn_cli_zan);
		btn_zan.setOnClickListener(this);
		btn_pinglun = (Button) findViewById(R.id.btn_cli_pinglun);
		btn_pinglun.setOnClickListener(this);
		btn_delete = (ImageButton) findViewById(R.id.btn_cli_delete);
		btn_delete.setOnClickListener(this);
		v_line = findViewById(R.id.v_clazz_line);
		findViewById(R.id.v_clazz_bottomline).setVisibility(View.GONE);

		tv_zan_ani = (TextView) findViewById(R.id.tv_clazz_zan_effect);
		tv_zan_ani.setVisibility(View.GONE);

		// The delete button is shown only to the author of the entry; fillClazzView may show it
		// again for the author.
		if (bean.getPublishUserNo().equals(
				STPMApplication.pInfo.getUserNo()))
			btn_delete.setOnClickListener(this);
		else
			btn_delete.setVisibility(View.GONE);

		// Parents get no like or comment handlers here; fillClazzView also disables those buttons
		// for them.
		if (STPMApplication.pInfo.getRole() != AccountRole.parent) {
			btn_pinglun.setOnClickListener(this);
			btn_zan.setOnClickListener(this);
		}

		// A touch anywhere on the entry closes the comment input and keyboard.
		findViewById(R.id.rlay_clazz_item).setOnTouchListener(
				new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							hintKeyBoard(et_send);
							hintSendView();
						}
						// Returning false leaves the touch unconsumed, so the clickable names and
						// images inside the entry still get their clicks.
						return false;
					}
				});
	}

	/**
	 * Copies the bean into the views, sets which buttons are usable for the user's role, then
	 * draws comments, likes and the divider between them.
	 */
	private void fillClazzView() {
		tv_name.setText(bean.getPublishName());
		tv_nameExtra.setText("(" + bean.getPublishNameEx() + ")");
		tv_content.setText(bean.getContent());
		tv_time.setText(bean.getPublishTimeFormat());
		if (headFetcher != null)
			headFetcher.loadImage(bean.getPublishImgWithPlatform(), iv_head);
		
		int count = 0;
		// With four images, slots 0 to 3 are shown and loaded and count ends at 4, so the loop
		// below hides slots 4 to 8; images past the ninth are skipped.
		for (int i = 0; i < bean.getImgs().length; i++) {
			if (i > 8)
				break;
			ivs[i].setVisibility(View.VISIBLE);
			ivs[i].setOnClickListener(new ImageClick(i));
			// Image paths in the bean are relative and are prefixed with the site address from
			// PlatformCons.
			if (imageFetcher != null)
				imageFetcher.loadImage(PlatformCons.getDataBaseSiteNoGang()
						+ bean.getImgs()[i], ivs[i]);
			count++;
		}
		for (; count < 9; count++)
			ivs[count].setVisibility(View.GONE);

		// 显示删除钮
		if (bean.getPublishUserNo().equals(STPMApplication.pInfo.getUserNo())) {
			delVisiblity(true);
		}

		// 显示回复、赞钮
		switch (STPMApplication.pInfo.getRole()) {
		case teacher:
		case student: {
			// A teacher or student may comment and like only when one of their stored GC ids
			// equals the entry's class id; when none match, the buttons are left as they are.
			GC[] gcs = AccountInfoSP.getGC(this, STPMApplication.pInfo);
			// When the user has no stored GC list at all, delete, comment and like are all turned
			// off.
			if (gcs != null)
				for (int i = 0; i < gcs.length; i++) {
					if (gcs[i].getId() == bean.getClassId()) {
						pingVisiblity(true);
						zanVisiblity(true);
						break;
					}
				}
			else
				btnVisibility(false, false, false);
			break;
		}
		case parent:
			// For parents, btnVisibility(false, false, false) also hides the delete button, even
			// on their own entry.
			btnVisibility(false, false, false);
			break;
		default:
			break;
		}

		// 评论
		refreshDiscusses();
		// 赞
		refreshFabulous();
		// 刷新线
		refreshLine();
	}

	/**
	 * The divider between the like line and the comment line appears only when both lines are
	 * visible.
	 */
	private void refreshLine() {
		if (tv_pinglun.getVisibility() == View.VISIBLE
				&& tv_zan.getVisibility() == View.VISIBLE)
			v_line.setVisibility(View.VISIBLE);
		else
			v_line.setVisibility(View.GONE);
	}

	/**
	 * The like button shows the like count; the like line is shown only when the list of likers is
	 * non-null and non-empty.
	 */
	private void refreshFabulous() {
		btn_zan.setText(String.valueOf(bean.getFabulousCount()));
		if (bean.getFabulous() != null && bean.getFabulous().size() > 0) {
			tv_zan.setVisibility(View.VISIBLE);
			tv_zan.setText(getFabulousSpan(bean.getFabulous()));
		} else {
			tv_zan.setVisibility(View.GONE);
		}
	}

	/**
	 * Same pattern for comments: the button shows the comment count and the comment block is
	 * hidden when there are none.
	 */
	private void refreshDiscusses() {
		btn_pinglun.setText(String.valueOf(bean.getDissussCount()));
		if (bean.getDiscusses() != null && bean.getDiscusses().size() > 0) {
			tv_pinglun.setVisibility(View.VISIBLE);
			tv_pinglun.setText(getClickSpan(bean.getDiscusses()));
		} else {
			tv_pinglun.setVisibility(View.GONE);
		}
	}

	private void btnVisibility(boolean delShow, boolean pingShow,
			boolean zanShow) {
		delVisiblity(delShow);
		pingVisiblity(pingShow);
		zanVisiblity(zanShow);
	}

	private void delVisiblity(boolean show) {
		if (show)
			btn_delete.setVisibility(View.VISIBLE);
		else {
			btn_delete.setVisibility(View.GONE);
		}
	}

	/**
	 * Turning a button off keeps it visible but disables it and clears its background, so the
	 * count text still shows.
	 */
	private void pingVisiblity(boolean show) {
		if (show)
			btn_pinglun.setVisibility(View.VISIBLE);
		else {
			btn_pinglun.setEnabled(false);
			btn_pinglun.setBackgroundColor(0x00ffffff);
		}
	}

	private void zanVisiblity(boolean show) {
		if (show)
			btn_zan.setVisibility(View.VISIBLE);
		else {
			btn_zan.setEnabled(false);
			btn_zan.setBackgroundColor(0x00ffffff);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closing the input row here keeps the keyboard from staying up when another screen opens.
		hintSendView();
	}

	/**
	 * True when the current user's number is in the like list; used only to pick the "+1" or "-1"
	 * label of the like animation.
	 */
	private boolean amIZan() {
		for (int i = 0; i < bean.getFabulous().size(); i++) {
			if (bean.getFabulous().get(i).getUserNo()
					.equals(STPMApplication.pInfo.getUserNo())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Checks the network first, then that the text is non-empty; the input is closed before
		// sending so the keyboard goes away even if sendDiscuss then rejects whitespace.
		case R.id.btn_sendPinglun: {
			if (NetWorkChecker.isNetworkConnected(this)) {
				String content = et_send.getText().toString();
				String myName = AccountInfoSP.getName(this);
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(this, "请填写评论内容", Toast.LENGTH_SHORT).show();
				} else {
					hintSendView();
					sendDiscuss(myName, content);
				}
			} else
				Toast.makeText(this, "网络连接已断开，请稍后重试", Toast.LENGTH_SHORT).show();
			break;
		}
		case R.id.btn_cli_zan: {
			if (NetWorkChecker.isNetworkConnected(this)) {
				// The label is chosen from the like list as it stands before sendFabulous calls
				// canFabuloused and redraws.
				if (amIZan())
					tv_zan_ani.setText("-1");
				else
					tv_zan_ani.setText("+1");
				sendFabulous();
				tv_zan_ani.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.addzan);
				animation.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						tv_zan_ani.setVisibility(View.GONE);
					}
				});
				tv_zan_ani.startAnimation(animation);
			} else
				Toast.makeText(this, "网络连接已断开，请稍后重试", Toast.LENGTH_SHORT).show();
			break;
		}
		case R.id.btn_cli_pinglun:
			// Commenting from the button targets the author's name with user number "-1", which
			// sendDiscuss stores as a comment with no reply target.
			showSendView(bean.getPublishName(), "-1");
			break;
		case R.id.btn_cli_delete: {
			if (NetWorkChecker.isNetworkConnected(this)) {
				new AlertDialog.Builder(this).setTitle("删除")
						.setMessage("删除这条动态?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The delete request is sent, the entry is removed from the
								// database and the DEL result is set before finishing, without
								// waiting for the server.
								HashMap<String, String> p = new HashMap<String, String>();
								p.put(KEY_CLAZZID, bean.getClazzId() + "");
								WebTask.newTask(
										NetWorkRequestType.CLAZZDEL,
										ClazzDetailActivity.this)
										.execute(p);
								DBConnecter.deleteClazz(
										ClazzDetailActivity.this,
										STPMApplication.pInfo.getUserNo(),
										STPMApplication.pInfo.getRole(),
										bean.getClazzId());
								DBConnecter.deleteClazz(
										ClazzDetailActivity.this,
										STPMApplication.pInfo.getUserNo(),
										STPMApplication.pInfo.getRole(),
										bean.getClazzId());
								setClazzResultDel();
								finish();
							}
						}).setNegativeButton("取消", null).show();
			} else
				Toast.makeText(this, "网络连接已断开，请稍后重试", Toast.LENGTH_SHORT).show();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * For likers A and B the text becomes "pA、B、", then the last "、" is removed; the "p" is drawn
	 * as the like icon and each name is colored. It is called only with a non-empty list.
	 */
	private SpannableStringBuilder getFabulousSpan(List<FaublousBean> faublous) {
		ImageSpan span = new ImageSpan(this, R.drawable.zan);
		SpannableString spanStr = new SpannableString("p");
		spanStr.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		SpannableStringBuilder ssb = new SpannableStringBuilder(spanStr);
		int s, e;
		for (int i = 0; i < faublous.size(); i++) {
			s = ssb.length();
			ssb.append(faublous.get(i).getName());
			e = ssb.length();
			ssb.append("、");
			ssb.setSpan(new ForegroundColorSpan(0xff718183), s, e,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (ssb.length() > 0)
			ssb = ssb.delete(ssb.length() - 1, ssb.length());
		return ssb;
	}

	/**
	 * Each comment becomes one line such as "Tom回复Ann:ok\n", or "Tom:ok\n" when there is no reply
	 * target; each name is a span that starts a reply to that user, and the last newline is kept.
	 */
	private SpannableStringBuilder getClickSpan(List<Discuss> discusses) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		int start;
		for (int i = 0; i < discusses.size(); i++) {
			start = ssb.length();
			ssb.append(discusses.get(i).getReplyName());
			ssb.setSpan(
					new ClickAble(discusses.get(i).getReplyNo(), discusses
							.get(i).getReplyName()), start, ssb.length(), 0);
			if (!TextUtils.isEmpty(discusses.get(i).getByReplyName())) {
				ssb.append("回复");
				start = ssb.length();
				ssb.append(discusses.get(i).getByReplyName());
				ssb.setSpan(
						new ClickAble(discusses.get(i).getByReplyNo(), discusses
								.get(i).getByReplyName()), start, ssb.length(),
						0);
			}
			ssb.append(":");
			ssb.append(discusses.get(i).getReplyComment());
			ssb.append("\n");
		}
		return ssb;
	}

	/**
	 * No WebTask callback does any work; the bean and database were already updated when each
	 * request was sent.
	 */
	@Override
	public void onTaskComplete(int flags, Object obj) {

	}

	@Override
	public void onTaskError(int flags, String errorMsg) {

	}

	@Override
	public void onTaskTimeUp(int flags) {

	}

	@Override
	public void onTaskCanceled(int flags) {

	}

	/** -------------------------------设置result返回clazzId-------------------------------- */
	private void setClazzResult() {
		// Nothing is returned when no bean was loaded.
		if (bean != null) {
			Intent intent = new Intent();
			intent.putExtra(KEY_CLAZZID, bean.getClazzId());
			setResult(RESULTCODE_DETAIL_ALTER, intent);
		}
	}

	private void setClazzResultDel() {
		if (bean != null) {
			Intent intent = new Intent();
			intent.putExtra(KEY_CLAZZID, bean.getClazzId());
			setResult(RESULTCODE_DETAIL_DEL, intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set before super.onKeyDown runs, since the back key then finishes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setClazzResult();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Clickable name inside a comment line; it carries the number and name of the user to reply
	 * to.
	 */
	private class ClickAble extends ClickableSpan {

		private String byNo;
		private String byName;

		public ClickAble(String replyNo, String replyName) {
			byNo = replyNo;
			byName = replyName;
		}

		@Override
		public void onClick(View widget) {
			// Parents cannot reply, so a tap on a name does nothing for them.
			if (STPMApplication.pInfo.getRole() != AccountRole.parent)
				showSendView(byName, byNo);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Drawn in the same color as liker names, with no underline or shadow, so names read
			// as plain colored text.
			ds.setColor(0xff718183);
			ds.setUnderlineText(false);
			ds.clearShadowLayer();
		}

	}

	/**
	 * Opens the image viewer at the tapped slot; the slot index matches the image index because
	 * fillClazzView fills slots in image order.
	 */
	private class ImageClick implements OnClickListener {
		private int position;

		public ImageClick(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ClazzDetailActivity.this,
					ClazzShowBigImg.class);
			ArrayList<String> imgs = new ArrayList<String>();
			// The whole image list is sent, not only the tapped image, so the viewer can page
			// through all of them from position.
			for (int i = 0; i < bean.getImgs().length; i++) {
				imgs.add(bean.getImgs()[i]);
			}
			intent.putStringArrayListExtra("list_imag", imgs);
			intent.putExtra("position", position);
			startActivity(intent);
		}

	}

	@Override
	public void taskRequst(int requestCode, Object requestStr) {

	}

	/**
	 * Sends the like request, then calls canFabuloused on the bean with the user's number and
	 * name, saves the bean and redraws the like line and divider.
	 */
	private void sendFabulous() {
		HashMap<String, String> p = new HashMap<String, String>();
		// The request key is "discussId" but its value is the clazz id of the entry.
		p.put("discussId", bean.getClazzId() + "");
		p.put("userNo", STPMApplication.pInfo.getUserNo());
		WebTask.newTask(NetWorkRequestType.FAUBLOUS, this).execute(p);

		String myName = AccountInfoSP.getName(this);
		bean.canFabuloused(STPMApplication.pInfo.getUserNo(), myName);
		DBConnecter.updateClazz(this,
				STPMApplication.pInfo.getUserNo(),
				STPMApplication.pInfo.getRole(), bean);
		refreshFabulous();
		refreshLine();
	}

	/**
	 * Clears the input, sends the comment, then appends a local Discuss built from the stored
	 * reply target and redraws, so the comment appears before any reply from the server.
	 */
	private void sendDiscuss(String myName, String content) {
		et_send.setText("");
		// Text of only spaces passes the isEmpty check in onClick but stops here: the field is
		// cleared, a toast is shown and nothing is sent.
		if (content == null || content.trim().length() == 0) {
			Toast.makeText(this, R.string.toast_can_not_send_empty_discuss,
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("userNo", STPMApplication.pInfo.getUserNo());
			param.put("content", content);
			param.put("replyNo", byReplyUserNo);
			param.put("clazzId", String.valueOf(bean.getClazzId()));
			WebTask.newTask(NetWorkRequestType.SEND_DISCUSS, this)
					.execute(param);
		}

		Discuss discuss = new Discuss();
		// A target number of "-1", set by the comment button, becomes a null reply number and
		// name, so getClickSpan prints no "回复" part.
		discuss.setByReplyNo(byReplyUserNo.endsWith("-1") ? null
				: byReplyUserNo);
		discuss.setByReplyName(byReplyUserNo.endsWith("-1") ? null : byReplyName);
		discuss.setReplyComment(content);
		discuss.setReplyName(myName);
		discuss.setReplyNo(STPMApplication.pInfo.getUserNo());
		discuss.setTime(System.currentTimeMillis());
		// The comment is added to the list and disussAdd is called; the button label comes from
		// getDissussCount in refreshDiscusses.
		bean.getDiscusses().add(discuss);
		bean.disussAdd();
		Log.e("---", "ReplyName:" + myName + "byReplyName:" + byReplyName);
		DBConnecter.updateClazz(this, STPMApplication.pInfo.getUserNo(),
				STPMApplication.pInfo.getRole(), bean);
		refreshDiscusses();
		refreshLine();
	}

	/**
	 * Reads a JSON reply; when "result" is "1000", it stores "time" as the bean's refresh time and
	 * writes it to the database for the id in "replyid". A parse error is only printed.
	 */
	private void updateRefreshTime(Object obj) {
		try {
			JSONObject json = new JSONObject(obj.toString());
			if (json.getString("result").equals("1000")) {
				int clazzId = json.getInt("replyid");
				String rt = json.getString("time");
				bean.setRefreshTime(rt);
				DBConnecter.updateClazzRefreshTime(this,
						STPMApplication.pInfo.getUserNo(),
						STPMApplication.pInfo.getRole(), clazzId, rt);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
