/*
 * Shows a fixed set of sample class news items in the student layout: getData zips four parallel
 * arrays by index into maps, and MyClassStudentNewsAdapter displays them. The right action-bar
 * button opens a PopMenuPersonCNews drop-down listing class names; choosing any entry only closes
 * the menu, because every case of its switch falls through to the same break.
 */
package com.syrenor.stpmessenger.activity.personal;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.syrenor.stpmessenger.R;
import com.syrenor.stpmessenger.adapter.personal.MyClassStudentNewsAdapter;
import com.syrenor.stpmessenger.view.PopMenuPersonCNews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyClassesStduNewsActivity extends Activity {

	public MyClassStudentNewsAdapter adapter;
	private List<Map<String, Object>> data;

	private PopMenuPersonCNews popMenu = null;

	/**
	 * The four arrays are read at the same index in getData, so each must be at least as long as
	 * news_names, whose length drives the loop.
	 */
	private String[] news_names = new String[] { "张三", "李四", "王五", "张三", "李四",
			"王五" };

	private String[] news_contents = new String[] { "0", "什么时候可以学习交流下", "什么时候可以学习交流下",
			"0", "什么时候可以学习交流下", "什么时候可以学习交流下" };

	private String[] news_time = new String[] { "2015.04.13 11:30",
			"2015.04.13 11:30", "2015.04.13 11:30", "30分钟前", "40分钟前",
			"2015.04.13 11:30" };
	/**
	 * Entries are drawable resource ids, stored in each row map under head_image.
	 */
	private int[] head_image = new int[] { R.drawable.head_one,
			R.drawable.head_two, R.drawable.head_three, R.drawable.head_one,
			R.drawable.head_two, R.drawable.head_three, };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myclass_student_news);

		ImageButton return_index_button = (ImageButton) findViewById(R.id.actionbar_left_button);
		return_index_button
				.setBackgroundResource(R.drawable.return_news_btn_select);
		return_index_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyClassesStduNewsActivity.this.finish();
			}
		});

		// The menu is built once here and reused each time the right button is tapped.
		popMenu = new PopMenuPersonCNews(MyClassesStduNewsActivity.this);
		popMenu.addItems(new String[] { "全部", "初一1班", "初一2班" });

		popMenu.setOnItemClickListener(popmenuItemClickListener);
		ImageView change = (ImageView) findViewById(R.id.actionbar_right_button);
		change.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu drops down below the tapped button.
				popMenu.showAsDropDown(v);
			}
		});
		// The data is built once in onCreate; the adapter receives this list as it stands.
		data = getData();
		adapter = new MyClassStudentNewsAdapter(this, data);
		ListView list = (ListView) findViewById(R.id.myclass_student_news_content);
		list.setAdapter(adapter);
	}

	/**
	 * popmenu 点击事件
	 */
	AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// All positions take the same path, so the choice changes nothing but closing the
			// menu.
			switch (position) {
			case 0:
			case 1:
			case 2:
			default:
				break;
			}
			popMenu.dismiss();
		}

	};

	/**
	 * 导入数据
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < news_names.length; i++) {
			// Each row is a fresh map holding four keys; head_image is stored as a boxed Integer
			// resource id.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("news_names", news_names[i]);
			map.put("news_time", news_time[i]);
			map.put("content", news_contents[i]);
			map.put("head_image", head_image[i]);
			list.add(map);
		}

		return list;
	}

}
