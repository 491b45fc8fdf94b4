/*
 * Lists the schools returned by a GETSCHOOL request and lets the user pick exactly one. On confirm
 * it stores that school's server address, picture server address and name through AccountInfoSP
 * and PlatformCons, then returns RESULTCODE to the caller. Three exclusive states (loading, reload
 * prompt, and list with confirm button) are switched by showLoadingUI, showReloadUI and
 * showSuccessUI, which also set canReload. Every failure callback moves to the reload state; a
 * touch that no child view consumes then starts the request again.
 */
package com.syrenor.stpmessenger.activity.personal;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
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

/**
 * 修改学校
 */
public class ChangeSchoolActivity extends Activity implements WebTaskListener {
	private LinearLayout llay_loading, llay_reload;

	private ListView lv;
	private Button btn;

	private MyAdapter adapter;
	private ArrayList<School> schools;

	/**
	 * Marks that no row is chosen; any other value of currentSelect is an index into schools.
	 */
	private final int NON_SELECTED = -1;

	private int currentSelect = NON_SELECTED;

	/**
	 * Sent back only when a school was confirmed; leaving through either back control finishes
	 * without setting a result.
	 */
	public static final int RESULTCODE = 299;

	// 能否重新加载
	private boolean canReload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changeschool);

		lv = (ListView) findViewById(R.id.lv);
		btn = (Button) findViewById(R.id.btn_sure);
		llay_loading = (LinearLayout) findViewById(R.id.llay_loading);
		llay_reload = (LinearLayout) findViewById(R.id.llay_reload);
		schools = new ArrayList<ChangeSchoolActivity.School>();
		adapter = new MyAdapter();
		lv.setAdapter(adapter);
		// 标题栏设置
		initNav();

		showLoadingUI();
		// The request takes no parameters, so an empty Map array is passed.
		WebTask.newTask(NetWorkRequestType.GETSCHOOL, this).execute(new Map[0]);

		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The previous row is cleared first, so at most one School has isSelceted true.
				// Picking row 2 and then row 0 leaves row 2 false, row 0 true and currentSelect 0.
				if (currentSelect != NON_SELECTED) {
					schools.get(currentSelect).isSelceted = false;
				}
				currentSelect = position;
				schools.get(currentSelect).isSelceted = true;
				adapter.notifyDataSetChanged();
			}
		});

		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentSelect == NON_SELECTED) {
					Toast.makeText(ChangeSchoolActivity.this, "请选择您的学校", Toast.LENGTH_LONG)
							.show();
				} else {
					// The same entry's address, picture address and name are saved for later
					// sessions and also applied straight away to PlatformCons.
					AccountInfoSP.setServiceURL(ChangeSchoolActivity.this,
							schools.get(currentSelect).ip,
							schools.get(currentSelect).picIp,
							schools.get(currentSelect).name);
					PlatformCons.setPlatform(schools.get(currentSelect).ip,
							schools.get(currentSelect).picIp);
					setResult(RESULTCODE);
					finish();
				}

			}
		});

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN counts, and only while canReload is set; showLoadingUI clears it at
		// once, so further touches during the load start no more requests.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (canReload) {
				showLoadingUI();
				WebTask.newTask(NetWorkRequestType.GETSCHOOL, this).execute(new Map[0]);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 设置导航栏
	 */
	private void initNav() {
		// The title shows the currently stored service name, so it names the school in use before
		// any change.
		String title = AccountInfoSP.getServiceName(this);
		TextView tv_back = (TextView) findViewById(R.id.tv_back_title);
		tv_back.setText(title);
		tv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Hides the list and button while a request is running and disables touch-to-reload.
	 */
	private void showLoadingUI() {
		canReload = false;
		btn.setVisibility(View.GONE);
		lv.setVisibility(View.GONE);
		llay_loading.setVisibility(View.VISIBLE);
		llay_reload.setVisibility(View.GONE);
	}

	/**
	 * The only state in which canReload is true, so a touch can retry only after a failure or an
	 * empty result.
	 */
	private void showReloadUI() {
		canReload = true;
		btn.setVisibility(View.GONE);
		lv.setVisibility(View.GONE);
		llay_loading.setVisibility(View.GONE);
		llay_reload.setVisibility(View.VISIBLE);
	}

	private void showSuccessUI() {
		canReload = false;
		btn.setVisibility(View.VISIBLE);
		lv.setVisibility(View.VISIBLE);
		llay_loading.setVisibility(View.GONE);
		llay_reload.setVisibility(View.GONE);
		// The adapter reads schools directly, so it is told to refresh after the list has been
		// filled.
		adapter.notifyDataSetChanged();
	}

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
			// Rows are inflated once and reused; the item layout's root is cast to RadioButton,
			// and each row gets the fixed height from school_item_height.
			if (convertView == null) {
				convertView = LayoutInflater.from(ChangeSchoolActivity.this)
						.inflate(R.layout.item_changeschool_lv, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, getResources()
								.getDimensionPixelSize(
										R.dimen.school_item_height)));
			}
			RadioButton rb = (RadioButton) convertView;
			rb.setText(schools.get(position).name);
			// The checked state comes from the model on every bind, so a recycled row never keeps
			// another school's check mark.
			rb.setChecked(schools.get(position).isSelceted);
			return convertView;
		}
	}

	private class School {
		/**
		 * 是否被选中
		 */
		private boolean isSelceted;
		/**
		 * 学校服务器ip
		 */
		private String ip;
		/**
		 * 学校图片服务器ip
		 */
		private String picIp;
		/**
		 * 学校名称
		 */
		private String name;

		/**
		 * A missing key throws JSONException, which onTaskComplete turns into the reload state.
		 */
		public School(JSONObject obj) throws JSONException {
			ip = obj.getString("schoolIp");
			picIp = obj.getString("picip");
			name = obj.getString("schoolName");
		}
	}

	@Override
	public void onTaskComplete(int taskType, Object data) {
		try {
			JSONObject jsonObject = new JSONObject(data.toString());
			// Each element of result becomes a School appended to schools; an empty array shows
			// the reload state instead of an empty list.
			JSONArray array = jsonObject.getJSONArray("result");
			for (int i = 0; i < array.length(); i++) {
				School school = new School(array.getJSONObject(i));
				schools.add(school);
			}
			if (schools.size() == 0) {
				showReloadUI();
			} else {
				showSuccessUI();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showReloadUI();
		}
	}

	@Override
	public void onTaskError(int taskType, String message) {
		showReloadUI();
	}

	@Override
	public void onTaskTimeUp(int taskType) {
		showReloadUI();
	}

	@Override
	public void taskRequst(int taskType, Object requstData) {
		// This callback is handled as a failure, like the error, time-out and cancel callbacks.
		showReloadUI();
	}

	@Override
	public void onTaskCanceled(int taskType) {
		showReloadUI();
	}
}
