/*
 * Lists recommended apps from the string array tjyy_apps, where each entry is a name and a link
 * joined by "|". onCreate splits off the names to fill the list. A tap splits the same entry again
 * and opens its link with an ACTION_VIEW intent.
 */
package com.dalvilix.activity.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvilix.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐应用
 */
public class TJYingYongActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private LinearLayout ll_back;
	private TextView tv_title;
	private TextView tv_shenqing;
	private ListView listview;
	// Each item is "名称|链接".
	private String[] apps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tjying_yong);
		init();
		tv_title.setText("推荐应用");
		tv_shenqing.setVisibility(View.GONE);

		apps = getResources().getStringArray(R.array.tjyy_apps);
		List<String> names = new ArrayList<String>();
		for (String app : apps) {
			// split takes a regex, so the bar is escaped; an entry without a bar shows in full as
			// its name.
			names.add(app.split("\\|")[0]);
		}
		listview.setAdapter(new ArrayAdapter<String>(this, R.layout.tjyy_list_item, R.id.tv_content, names));
	}

	private void init() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_shenqing = (TextView) findViewById(R.id.tv_shenqing);
		listview = (ListView) findViewById(R.id.listview);

		ll_back.setOnClickListener(this);
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// apps and the list share one order, so the position picks the matching entry, and index 1
		// is the part after the bar.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apps[position].split("\\|")[1]));
		startActivity(intent);
	}
}
