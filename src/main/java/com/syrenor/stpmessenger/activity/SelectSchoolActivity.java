/*
 * Fetches the school list with a GETSCHOOL web task, lets the user pick one school, and saves that
 * school's server addresses. onCreate shows the loading state and starts the request. The
 * WebTaskListener callbacks either fill schools from the reply or switch to the reload state,
 * where a touch re-requests. The chosen row is tracked twice: currentSelect holds its index, and
 * each School's isSelceted flag is what the adapter reads when drawing rows. Confirming saves the
 * school, then either just closes (opened with KEY_FROM_LOGIN) or opens LoginActivity.
 */
package com.syrenor.stpmessenger.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.constant.PlatformCons;
import com.syrenor.stpmessenger.network.NetWorkRequestType;
import com.syrenor.stpmessenger.service.WebTask;
import com.syrenor.stpmessenger.service.WebTaskListener;
import com.syrenor.stpmessenger.util.AccountInfoSP;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**选择学校
 * */
public class SelectSchoolActivity extends Activity implements WebTaskListener {

	/**
	 * Boolean intent extra; when true, confirming a school only finishes this screen instead of
	 * opening the login screen.
	 */
	public static final String KEY_FROM_LOGIN = "flogin";

	/**
	 * Set true only by showSchoolRequestFailed and read by onTouchEvent, so a touch re-requests
	 * only after a failure.
	 */
	private boolean canReload = false;// 学校列表请求失败 可重新请求
	private ListView lv;
	private ArrayList<School> schools;
	private MyAdapter adapter;
	private LinearLayout llay_loading;
	private LinearLayout llay_reload;
	private Button btn_sure;

	private final int NON_SELECTED = -1;
	/**
	 * Index into schools of the checked row, or NON_SELECTED (-1) until the first tap.
	 */
	private int currentSelect = NON_SELECTED;

	private boolean formLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectschool);
		formLogin = getIntent().getBooleanExtra(KEY_FROM_LOGIN, false);
		schools = new ArrayList<School>();
		lv = (ListView) findViewById(R.id.lv);
		llay_loading = (LinearLayout) findViewById(R.id.llay_loading);
		llay_reload = (LinearLayout) findViewById(R.id.llay_reload);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		adapter = new MyAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The old flag is cleared before the new one is set, so tapping the already
				// checked row (old 2, new 2) still ends with it checked and at most one school
				// flagged.
				if (currentSelect != NON_SELECTED) {
					schools.get(currentSelect).isSelceted = false;
				}
				currentSelect = position;
				schools.get(currentSelect).isSelceted = true;
				adapter.notifyDataSetChanged();
			}
		});
		showSchoolLoad();
		// An empty Map array means the request carries no parameters.
		WebTask.newTask(NetWorkRequestType.GETSCHOOL, this).execute(new Map[0]);
	}

	/** 重新请求数据 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reacting only to ACTION_DOWN gives one request per gesture. showSchoolLoad resets
		// canReload, so further touches during loading start nothing.
		if (event.getAction() == MotionEvent.ACTION_DOWN && canReload) {
			showSchoolLoad();
			WebTask.newTask(NetWorkRequestType.GETSCHOOL, this).execute(new Map[0]);
		}
		return super.onTouchEvent(event);
	}

	/** 选择学校 */
	public void onSelectSchoolClick(View view) {
		if (currentSelect == NON_SELECTED) {
			Toast.makeText(this, "请选择您的学校", Toast.LENGTH_LONG).show();
		} else {
			// 保存选择的学校
			AccountInfoSP.setServiceURL(this, schools.get(currentSelect).ip, schools.get(currentSelect).picIp,
					schools.get(currentSelect).name);
			// Also applies the chosen addresses in memory, besides persisting them above.
			PlatformCons.setPlatform(schools.get(currentSelect).ip, schools.get(currentSelect).picIp);
			if (formLogin) {
				// 直接从登录界面进入 会更新学校信息
				finish();
			} else {
				// 首次启动,进入登录界面
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		}
	}

	@Override
	public void onTaskComplete(int flags, Object obj) {
		try {
			// Expects a reply shaped {"result":[{schoolIp, picip, schoolName}, ...]}.
			JSONArray array = new JSONObject(obj.toString()).getJSONArray("result");
			// Cleared first so a repeated load replaces the list rather than appending to it.
			schools.clear();
			for (int i = 0; i < array.length(); i++) {
				School s = new School(array.getJSONObject(i));
				schools.add(s);
			}
			// An empty array is treated like a failed request, so the reload state is offered.
			if (schools.size() == 0) {
				showSchoolRequestFailed();
			} else {
				showSchoolRequestSuccess();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showSchoolRequestFailed();
		}
	}

	@Override
	public void onTaskError(int flags, String msg) {
		showSchoolRequestFailed();
	}

	@Override
	public void onTaskTimeUp(int flags) {
		showSchoolRequestFailed();
	}

	@Override
	public void onTaskCanceled(int flags) {
		showSchoolRequestFailed();
	}

	/**
	 * This callback is handled as a failure as well.
	 */
	@Override
	public void taskRequst(int requestCode, Object requestStr) {
		showSchoolRequestFailed();
	}

	/**
	 * Each of the three show* methods sets all four views and canReload, so whichever ran last
	 * fully defines the screen state.
	 */
	private void showSchoolRequestFailed() {
		canReload = true;
		llay_loading.setVisibility(View.GONE);
		llay_reload.setVisibility(View.VISIBLE);
		lv.setVisibility(View.GONE);
		btn_sure.setVisibility(View.GONE);
	}

	private void showSchoolRequestSuccess() {
		canReload = false;
		llay_loading.setVisibility(View.GONE);
		llay_reload.setVisibility(View.GONE);
		lv.setVisibility(View.VISIBLE);
		// Redraws the rows now that schools has been refilled.
		adapter.notifyDataSetChanged();
		btn_sure.setVisibility(View.VISIBLE);
	}

	private void showSchoolLoad() {
		canReload = false;
		llay_loading.setVisibility(View.VISIBLE);
		llay_reload.setVisibility(View.GONE);
		lv.setVisibility(View.GONE);
		btn_sure.setVisibility(View.GONE);
	}

	private class School {

		private String ip;
		private String picIp;
		private String name;
		private boolean isSelceted;

		/**
		 * A missing key in any entry throws, and onTaskComplete then shows the failure state for
		 * the whole list.
		 */
		public School(JSONObject json) throws JSONException {
			this.ip = json.getString("schoolIp");
			this.picIp = json.getString("picip");
			this.name = json.getString("schoolName");
		}
	}

	/**
	 * Reads schools directly, and uses the position as the item id.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return schools.size();
		}

		@Override
		public Object getItem(int position) {
			return schools.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the ViewHolder stored in the tag, so findViewById runs only for
			// newly inflated rows.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectSchoolActivity.this).inflate(R.layout.item_selectschool_lv,
						null);
				// The row is inflated without a parent, so its size is set here explicitly from
				// dimension resources.
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						SelectSchoolActivity.this.getResources().getDimensionPixelSize(R.dimen.school_item_width),
						SelectSchoolActivity.this.getResources().getDimensionPixelSize(R.dimen.school_item_height)));

				holder = new ViewHolder();
				holder.rb = (RadioButton) convertView.findViewById(R.id.rb);
				holder.dot = convertView.findViewById(R.id.v_dot);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.rb.setText(schools.get(position).name);
			holder.setSelected(schools.get(position).isSelceted);
			return convertView;
		}

	}

	private class ViewHolder {
		private RadioButton rb;
		private View dot;

		/**
		 * INVISIBLE rather than GONE keeps the dot's space, so rows do not shift when the
		 * selection changes.
		 */
		private void setSelected(boolean isSelect) {
			rb.setChecked(isSelect);
			if (isSelect) {
				dot.setVisibility(View.VISIBLE);
			} else {
				dot.setVisibility(View.INVISIBLE);
			}
		}
	}
}
