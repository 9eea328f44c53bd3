/*
 * Lists the user's saved addresses from the server and lets the user delete one or mark one as
 * default. Each resume posts the value stored under "Id" to the address-list URL. The "rows" array
 * from a successful reply becomes both the activity's jsonArray and the inner adapter's data.
 * Deleting through a row's icon posts that row's "id" and then requests the list again; tapping a
 * row posts it with isdefault "1" and closes the screen on success. Every request shows the
 * DialogTools dialog before posting and dismisses it on each success, failure and parse-error
 * path.
 */
package com.dalvilix.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.dalvilix.activity.util.URLUtil;

public class UsedAddresseActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private Context context;
	private LinearLayout ll_back;
	private TextView tv_title;
	private ImageView img_jia;
	private ListView listview;
	
	/**
	 * Last list received from the server, null until the first successful reply. The adapter holds
	 * its own reference, which setData keeps in step, and onItemClick reads rows from this field
	 * by position.
	 */
	private JSONArray jsonArray;
	
	private MyAdapter adapter;
	private DialogTools  dialogtools;
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so this is the first load as well as the
		// refresh after returning from AddAddressActivity.
		nateListWork();
		// The request is asynchronous, so these lines rebind whatever jsonArray already holds
		// (null on first launch, giving zero rows through getCount); the reply handler rebinds
		// again when new rows arrive.
		adapter.setData(jsonArray);
		adapter.notifyDataSetChanged();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_used_addresse);
		init();
		// jsonArray is still null here; getCount treats null as an empty list, so the list can be
		// attached before any data exists.
		adapter = new MyAdapter(context,jsonArray);
		listview.setAdapter(adapter);
	}

	private void init() {
		context = this;
		dialogtools = new DialogTools();
		
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		img_jia = (ImageView) findViewById(R.id.img_jia);
		listview = (ListView) findViewById(R.id.listview);
		
		ll_back.setOnClickListener(this);
		img_jia.setOnClickListener(this);
		listview.setOnItemClickListener(this);
	}

	
	private void nateListWork(){
		dialogtools.showDialog(context);
		RequestParams params = new RequestParams();
		// The server keys the list on the value stored under "Id", read through SPUtil.
		params.put("id", SPUtil.get(context, "Id"));
		new AsyncHttpClient().post(URLUtil.getAddressList(),params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					// A reply that is not JSON throws a parse error, and one without "success"
					// throws when the null Boolean is unboxed in the if; both land in the catch,
					// which shows a generic toast.
					Boolean res = JSONObject.parseObject(content).getBoolean("success");
					if(res){
						// Replacing the field, not the adapter's copy alone, keeps onItemClick and
						// the adapter reading the same new array.
						jsonArray = JSONObject.parseObject(content).getJSONArray("rows");
						adapter.setData(jsonArray);
						adapter.notifyDataSetChanged();
						dialogtools.dismissDialog();
					}else{
						Toast.makeText(UsedAddresseActivity.this, JSONObject.parseObject(content).getString("msg"), Toast.LENGTH_SHORT).show();
						dialogtools.dismissDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(UsedAddresseActivity.this, "未知异常!", Toast.LENGTH_SHORT).show();
					dialogtools.dismissDialog();
				}
			}
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				Toast.makeText(UsedAddresseActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
				dialogtools.dismissDialog();
			}
		});
	}
	
	/**
	 * Deletes the address whose server "id" came from the tapped row's delete icon.
	 */
	private void DelNateWork(String id){
		dialogtools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("id", id);
		new AsyncHttpClient().post(URLUtil.delAddress(),params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					Boolean res = JSONObject.parseObject(content).getBoolean("success");
					if(res){
						dialogtools.dismissDialog();
						// The shared array is emptied before the reload, and nateListWork returns
						// before its reply, so the adapter is rebound to this empty array and
						// shows no rows until the refreshed "rows" arrive.
						jsonArray.clear();
						nateListWork();
						adapter.setData(jsonArray);
						adapter.notifyDataSetChanged();
					}else{
						Toast.makeText(UsedAddresseActivity.this, JSONObject.parseObject(content).getString("msg"), Toast.LENGTH_SHORT).show();
						dialogtools.dismissDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(UsedAddresseActivity.this, "未知异常!", Toast.LENGTH_SHORT).show();
					dialogtools.dismissDialog();
				}
			}
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				Toast.makeText(UsedAddresseActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
				dialogtools.dismissDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_back:
			finish();
			break;
		case R.id.img_jia:
			Intent intent = new Intent(this,AddAddressActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Adapter over a JSONArray of address objects; each row shows the "address" string and a
	 * delete icon bound to that row's "id".
	 */
	public class MyAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private JSONArray jsonArray;
		
		public MyAdapter(Context context, JSONArray jsonArray) {
			inflater = LayoutInflater.from(context);
			this.jsonArray = jsonArray;
		}

		public void setData(JSONArray jsonArray){
			this.jsonArray = jsonArray;
		}
		
		@Override
		public int getCount() {
			return jsonArray==null?0:jsonArray.size();
		}

		@Override
		public Object getItem(int position) {
			return jsonArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as the item id; the server id is read from the row object where it
			// is needed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are recycled: a fresh inflate stores its two children in a ViewHolder tag,
			// and a reused view takes them back from the tag without calling findViewById.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.use_address_item, null);
				holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				holder.img_del = (ImageView) convertView.findViewById(R.id.img_del);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_address.setText(jsonArray.getJSONObject(position).getString("address"));
			// A new listener is set on every bind, so a recycled row's icon deletes the address
			// now at this position, not the one the view showed before.
			holder.img_del.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					DelNateWork(jsonArray.getJSONObject(position).getString("id"));
				}
				
			});
			
			return convertView;
		}
		
	}
	
	/**
	 * Caches the two child views of one row layout for reuse by getView.
	 */
	class ViewHolder{
		TextView tv_address;
		ImageView img_del;
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
		// Reads the row from the activity's own jsonArray rather than through the adapter's
		// getItem.
		choiceNateWork(jsonArray.getJSONObject(position).getString("id"));
	}
	
	/**
	 * Marks the chosen address as default for the stored user by posting "user_id", the address
	 * "id" and isdefault "1".
	 */
	private void choiceNateWork(String id){
		dialogtools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("user_id", SPUtil.get(context, "Id"));
		params.put("id",id);
		params.put("isdefault","1");
		new AsyncHttpClient().post(URLUtil.upDataAddress(),params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					Boolean res = JSONObject.parseObject(content).getBoolean("success");
					if(res){
						dialogtools.dismissDialog();
						// Success closes the screen and returns to the previous one; failure keeps
						// the list open with a toast.
						finish();
					}else{
						Toast.makeText(UsedAddresseActivity.this, JSONObject.parseObject(content).getString("msg"), Toast.LENGTH_SHORT).show();
						dialogtools.dismissDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(UsedAddresseActivity.this, "未知异常!", Toast.LENGTH_SHORT).show();
					dialogtools.dismissDialog();
				}
			}
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				Toast.makeText(UsedAddresseActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
				dialogtools.dismissDialog();
			}
		});
	}
	
}
