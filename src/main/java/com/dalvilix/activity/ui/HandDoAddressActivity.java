/*
 * Lets the user pick a start address, either by typing it or by tapping a saved address loaded
 * from the server when logged in. The text is geocoded with the platform Geocoder: through a
 * callback on API 33 and above, and with a blocking call below that. Either way the result goes
 * through chosen to setAddress on the UI thread. setAddress stores the address in StaticValues and
 * closes, and subclasses override it to deliver the address elsewhere.
 */
package com.dalvilix.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvilix.activity.R;
import com.dalvilix.activity.util.DialogTools;
import com.dalvilix.activity.util.SPUtil;
import com.dalvilix.activity.util.StaticValues;
import com.dalvilix.activity.util.URLUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 手动选择出发地点：输入一个地址，或选一个常用地址
 */
public class HandDoAddressActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Context context;
	private LinearLayout ll_back;
	/**
	 * Protected so subclasses can retitle the screen after this onCreate runs.
	 */
	protected TextView tv_title;
	private TextView tv_shenqing;
	private EditText searchkey;
	private Button btn_queding;
	private ListView listview;
	/**
	 * Backs the adapter; filled only by nateListWork and indexed by onItemClick, so tap positions
	 * match rows.
	 */
	private List<String> list = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private DialogTools dialogtools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_hand_do_address);
		init();
		tv_title.setText("出发地点");
		tv_shenqing.setVisibility(View.GONE);
		// The rows of the used-address screen, without its delete icon.
		adapter = new ArrayAdapter<String>(context, R.layout.use_address_item, R.id.tv_address, list) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				view.findViewById(R.id.img_del).setVisibility(View.GONE);
				return view;
			}
		};
		listview.setAdapter(adapter);
		// 登录后才有常用地址
		if (!SPUtil.get(context, "Id").equals("")) {
			nateListWork();
		}
	}

	private void init() {
		context = this;
		dialogtools = new DialogTools();

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_shenqing = (TextView) findViewById(R.id.tv_shenqing);
		searchkey = (EditText) findViewById(R.id.searchkey);
		btn_queding = (Button) findViewById(R.id.btn_queding);
		listview = (ListView) findViewById(R.id.listview);

		ll_back.setOnClickListener(this);
		btn_queding.setOnClickListener(this);
		listview.setOnItemClickListener(this);
	}

	//常用地址
	private void nateListWork() {
		dialogtools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("id", SPUtil.get(context, "Id"));
		new AsyncHttpClient().post(URLUtil.getAddressList(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					// The body is parsed again for each read. A missing success flag or rows array
					// ends in the catch, which shows the generic error toast.
					if (JSONObject.parseObject(content).getBoolean("success")) {
						JSONArray rows = JSONObject.parseObject(content).getJSONArray("rows");
						for (int i = 0; i < rows.size(); i++) {
							// Rows are appended in server order; nothing is cleared first.
							list.add(rows.getJSONObject(i).getString("address"));
						}
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(context, JSONObject.parseObject(content).getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "未知异常!", Toast.LENGTH_SHORT).show();
				}
				// Reached after both the parsed and the failed-parse path, so the dialog always
				// closes on success; onFailure closes it too.
				dialogtools.dismissDialog();
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				Toast.makeText(context, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
				dialogtools.dismissDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.btn_queding:
			// Trimmed, so input of only spaces counts as empty and is rejected.
			String address = searchkey.getText().toString().trim();
			if (address.equals("")) {
				Toast.makeText(context, "地址不能为空!", Toast.LENGTH_SHORT).show();
			} else {
				choose(address);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The position indexes list directly, which is the same list the adapter wraps.
		choose(list.get(position));
	}

	/**
	 * Looks the address up with the platform Geocoder; 0, 0 when it finds none.
	 */
	private void choose(final String address) {
		if (!Geocoder.isPresent()) {
			// Without a geocoder backend the text is used as typed, with coordinates 0, 0.
			setAddress(address, 0, 0);
		} else if (Build.VERSION.SDK_INT >= 33) {
			// 33起阻塞的查法要等定位服务，改用回调
			new Geocoder(context).getFromLocationName(address, 1, new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(List<Address> found) {
					// Both callbacks go through chosen, so an error is handled like no match.
					chosen(address, found);
				}

				@Override
				public void onError(String errorMessage) {
					chosen(address, null);
				}
			});
		} else {
			List<Address> found = null;
			try {
				// Asks for at most one match; an IOException leaves found null, which chosen
				// treats as no match.
				found = new Geocoder(context).getFromLocationName(address, 1);
			} catch (IOException e) {
				e.printStackTrace();
			}
			chosen(address, found);
		}
	}

	/**
	 * 回调可能不在UI线程；找不到时经纬度为0
	 */
	private void chosen(final String address, final List<Address> found) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean none = found == null || found.isEmpty();
				// Only the first match is used; e.g. an empty list gives 0, 0, while one match
				// gives its own latitude and longitude.
				setAddress(address, none ? 0 : found.get(0).getLatitude(), none ? 0 : found.get(0).getLongitude());
			}
		});
	}

	/**
	 * 首页下单用这个地址（isChange "2"）
	 */
	protected void setAddress(String address, double latitude, double longitude) {
		// Written before finish, so the values are in place when the previous screen resumes.
		StaticValues.handGetAddress = address;
		StaticValues.Latitude = latitude;
		StaticValues.Longitude = longitude;
		StaticValues.isChange = "2";
		finish();
	}
}
