/*
 * Lists the coupons bound to the current user and lets them bind a new one by code. onCreate binds
 * the views, starts nateListWork and attaches a MyAdapter over the shared list. The list request
 * sends the stored user id and phone, appends each element of the response's cody array to list as
 * a QuanMaModel, and refreshes the adapter. The header's right-hand text opens a dialog whose
 * confirm button passes the trimmed code to bdNatetWork. That method posts the code with the same
 * user id and phone and shows the server's msg. Each request shows the progress dialog first and
 * dismisses it on every outcome.
 */
package com.dalvilix.activity.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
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
import com.dalvilix.activity.model.QuanMaModel;
import com.dalvilix.activity.util.DialogTools;
import com.dalvilix.activity.util.SPUtil;
import com.dalvilix.activity.util.URLUtil;

import java.util.ArrayList;

/**
 * 类描述：我的优惠券
 */
public class MyYouHuiActivity extends Activity implements OnClickListener {

	private TextView tv_title,tv_shenqing;
	private LinearLayout ll_back;
	private Context context;
	private ListView lv_youhui;
	private MyAdapter adapter;
	private JSONArray jsonArray;
	/**
	 * Backing data for the adapter. The adapter holds this same ArrayList object, so appending
	 * here and calling notifyDataSetChanged is enough to update the rows.
	 */
	private ArrayList<QuanMaModel> list;
	private DialogTools dialogtools;
	private DialogTools dialogTools;
	private AlertDialog alertDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏 
		setContentView(R.layout.activity_my_you_hui);
		init();
		tv_title.setText("我的优惠券");
		tv_shenqing.setText("绑定");
		// loopj delivers the callback on the main thread, so it cannot run until onCreate returns.
		// By then adapter is assigned, so the handler's setData call has an adapter to use.
		nateListWork();
		adapter = new MyAdapter(context,list);
		lv_youhui.setAdapter(adapter);
	}

	private void init() {
		list = new ArrayList<QuanMaModel>();
		context = this;
		dialogtools = new DialogTools();
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_shenqing = (TextView) findViewById(R.id.tv_shenqing);
		lv_youhui = (ListView) findViewById(R.id.lv_youhui);
		ll_back.setOnClickListener(this);
		tv_shenqing.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_shenqing:
			// Builds the bind-code dialog from bangding_quanma. Both of its buttons close it with
			// cancel.
			final Dialog dialog = new Dialog(context, R.style.dialog); 
			View dialog_view = LayoutInflater.from(this).inflate( 
					R.layout.bangding_quanma, null); 
			dialog.setContentView(dialog_view); 
			final EditText et_quanma = (EditText) dialog_view.findViewById(R.id.et_quanma);
			Button btn_no = (Button) dialog_view.findViewById(R.id.btn_no);
			Button btn_yes = (Button) dialog_view.findViewById(R.id.btn_yes);
			btn_no.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			btn_yes.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Trimming means input of only spaces reaches bdNatetWork as "" and is
					// rejected there. The dialog closes whether or not a request is sent.
					bdNatetWork(et_quanma.getText().toString().trim());
					dialog.cancel();
				}
			});
			// Taps outside are ignored, so the dialog closes only through its two buttons.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			break;
		}
	}

	private void nateListWork() {
		dialogtools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("userId", SPUtil.get(context, "Id"));
		params.put("bindingPhone", SPUtil.get(context, "phone"));
		params.put("istatus", "3");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getQuanMaListhas(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						
						try {
							if (JSONObject.parseObject(content).getBoolean(
									"success")) {
								// A missing cody key leaves jsonArray null, and the size call then
								// throws into the catch, which shows the bad-data toast.
								jsonArray = JSONObject.parseObject(content).getJSONArray("cody");
								if(jsonArray.size() != 0){
									// Rows are appended to list without clearing it first. An
									// empty array adds nothing and shows the no-data toast
									// instead.
									for (int i = 0; i < jsonArray.size(); i++) {
										list.add(jsonArray.getObject(i, QuanMaModel.class));
									}
									adapter.setData(list);
									adapter.notifyDataSetChanged();
								}else {
									Toast.makeText(MyYouHuiActivity.this,"没有数据",Toast.LENGTH_SHORT).show();
								}
								dialogtools.dismissDialog();
							} else {
								Toast.makeText(MyYouHuiActivity.this,JSONObject.parseObject(content).getString("msg"),Toast.LENGTH_SHORT).show();
								dialogtools.dismissDialog();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(MyYouHuiActivity.this, "数据返回不正确!",Toast.LENGTH_SHORT).show();
							dialogtools.dismissDialog();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(MyYouHuiActivity.this, "服务器或网络异常!",Toast.LENGTH_SHORT).show();
						dialogtools.dismissDialog();
					}
				});
	}
	
	//绑定优惠券
	private void bdNatetWork(String quanma) {
		// The code arrives already trimmed, so this check rejects both empty and blank input
		// without any network call or progress dialog.
		if(!quanma.equals("")){
			dialogtools.showDialog(context);
			RequestParams params = new RequestParams();
			params.put("userId", SPUtil.get(context, "Id"));
			params.put("code", quanma);
			params.put("bindingPhone", SPUtil.get(context, "phone"));
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(URLUtil.bdQuanMaList(), params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							try {
								if (JSONObject.parseObject(content).getBoolean(
										"success")) {
									// Both branches show the server's msg. The list is not
									// reloaded here, so a newly bound coupon appears only when
									// nateListWork runs again.
									String str = JSONObject.parseObject(content)
											.getString("msg");
									Toast.makeText(MyYouHuiActivity.this, str,Toast.LENGTH_SHORT).show();
									dialogtools.dismissDialog();
									
								} else {
									Toast.makeText(MyYouHuiActivity.this,JSONObject.parseObject(content).getString("msg"),Toast.LENGTH_SHORT).show();
									dialogtools.dismissDialog();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(MyYouHuiActivity.this, "未知异常!",Toast.LENGTH_SHORT).show();
								dialogtools.dismissDialog();
							}
						}
						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							Toast.makeText(MyYouHuiActivity.this, "服务器或网络异常!",Toast.LENGTH_SHORT).show();
							dialogtools.dismissDialog();
						}
					});
		}else{
			Toast.makeText(this, "券码不能为空!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Adapter that shows one coupon per row, with its code, price, status and end time as returned
	 * by the model's getters.
	 */
	public class MyAdapter extends BaseAdapter{
		private ArrayList<QuanMaModel> list;
		private LayoutInflater inflater;

		public MyAdapter(Context context, ArrayList<QuanMaModel> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
		}

		/**
		 * This swaps the reference only. The activity passes its own list, so here it is the same
		 * object the adapter already holds.
		 */
		public void setData(ArrayList<QuanMaModel> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row position doubles as the id, because the models are given no id of their own
			// here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated only when the ListView has no recycled view to offer. Recycled
			// rows reuse the holder stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.youhuiquan_list_item,
						null);
				holder.tv_quanma = (TextView) convertView.findViewById(R.id.tv_quanma);
				holder.tv_price  = (TextView) convertView.findViewById(R.id.tv_price);
				holder.tv_stype  = (TextView) convertView.findViewById(R.id.tv_stype);
				holder.tv_time   = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_quanma.setText( list.get(position).getCode());
			
			holder.tv_price.setText( list.get(position).getPrice());
			holder.tv_stype.setText( list.get(position).getIstatus());
			holder.tv_time.setText( list.get(position).getEndTime());
			return convertView;
		}

	}

	/**
	 * Caches a row's four TextViews on the row via setTag, so rebinding a recycled row skips the
	 * findViewById lookups.
	 */
	class ViewHolder {
		TextView tv_quanma,tv_price,tv_stype,tv_time;
	}
	
}
