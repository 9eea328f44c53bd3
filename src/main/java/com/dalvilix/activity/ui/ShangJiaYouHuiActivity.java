/*
 * Shows a paged grid of business offers from the server, with pull-down to reload and pull-up to
 * load more. onCreate binds the views in init and then calls natework for page 1. Each response
 * appends its rows to grid_all_list, which the adapter shares, and redraws the grid. Header
 * refresh resets page to 1 and empties the list before fetching; footer refresh increments page
 * and fetches, so the list grows one page at a time. Tapping a cell opens ShangJiaYHDetailActivity
 * with that item's id.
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
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvilix.activity.R;
import com.dalvilix.activity.model.BussinessModel;
import com.dalvilix.activity.refresh.PullToRefreshView;
import com.dalvilix.activity.util.URLUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ShangJiaYouHuiActivity extends Activity implements View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener,
PullToRefreshView.OnFooterRefreshListener{
	/**
	 * 声明视频GridView,标题,申请 等按钮
	 */
	
	private GridView gv_youhui;
	private LinearLayout ll_back;
	private TextView tv_title;
	private TextView tv_shenqing;
	private Context mContext;
	
	/**
	 * 视频得数据
	 */
	private ArrayList<BussinessModel> grid_all_list;
	
	/**
	 * 解析服务端得json
	 */
	private JSONArray jsonArray;
	private JSONObject jsonObject;
	
	/**
	 * 刷新得View
	 */
	private PullToRefreshView pullToRefreshView;
	private BussinessGridAdapter grid_adapter;
	
	/**
	 * Scratch holder reassigned on every getView call, so it carries no state from one cell to the
	 * next.
	 */
	private GridViewHolder grid_holder = null;
	private static final String DATE_FORMAT_STR = "yyyy年MM月dd日 HH:mm";
	private String time;
	
	/**
	 * Next page to request; only onFooterRefresh raises it and only onHeaderRefresh resets it.
	 */
	private int page = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shangjiayouhui);
		mContext = this;
		// init must run before the title is set and before natework, because it looks up tv_title
		// and creates the list and adapter that the response handler fills.
		init();
		tv_title.setText("商家优惠信息");
		tv_shenqing.setVisibility(View.GONE);
		
		natework();
	}
	
	private void natework(){
		RequestParams params = new RequestParams();
		// page is sent as a string and is the only parameter that differs between calls; rows and
		// cityId are fixed.
		params.put("page", page+"");
		params.put("rows", "4");
		params.put("cityId", "1");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getBussinessList(), params,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				jsonObject = JSONObject.parseObject(content);
				JSONArray jsonArray = jsonObject.getJSONArray("rows");
				
				// Rows are appended, never replaced, so successive pages accumulate; only
				// onHeaderRefresh clears the list.
				for(int i=0;i<jsonArray.size();i++){
					grid_all_list.add(jsonArray.getObject(i, BussinessModel.class));
				}
				// An empty rows array adds nothing and only shows the no-more-messages toast,
				// leaving the grid as it was.
				if(jsonArray.size()==0){
					Toast.makeText(mContext, "没有更多消息了！", Toast.LENGTH_SHORT).show();
				}
				
				// grid_all_list is the same instance the adapter already holds, so setData changes
				// nothing; notifyDataSetChanged is what makes the GridView query getCount again.
				grid_adapter.setData(grid_all_list);
				grid_adapter.notifyDataSetChanged();

			}
			
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				Toast.makeText(mContext, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
			}
			
		});
	}

	/**
	 * 初始化	findViewById
	 */
	private void init() {
		ll_back = (LinearLayout)findViewById(R.id.ll_back);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_shenqing = (TextView)findViewById(R.id.tv_shenqing);
		
		gv_youhui = (GridView)findViewById(R.id.gv_youhui);
		pullToRefreshView = (PullToRefreshView)findViewById(R.id.grid_pull_refresh_view);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		
		// Created before the adapter because the adapter keeps this exact reference rather than a
		// copy.
		grid_all_list = new ArrayList<BussinessModel>();
		
		ll_back.setOnClickListener(this);
		
		grid_adapter = new BussinessGridAdapter(mContext,grid_all_list);
		gv_youhui.setAdapter(grid_adapter);
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:// 返回键
			ShangJiaYouHuiActivity.this.finish();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Grid适配器
	 */
	public class BussinessGridAdapter extends BaseAdapter {

		/**
		 * Same ArrayList as grid_all_list, so clearing or appending to that field changes getCount
		 * and getItem directly.
		 */
		private ArrayList<BussinessModel> list;
		private LayoutInflater inflater;

		public BussinessGridAdapter(Context context,
				ArrayList<BussinessModel> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
		}

		public void setData(ArrayList<BussinessModel> list) {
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// gridview_item is inflated only when no recycled view is passed in; the holder is
			// stored in the view's tag so a recycled cell skips findViewById.
			if (convertView == null) {
				grid_holder = new GridViewHolder();
				convertView = inflater.inflate(R.layout.gridview_item, null);
				grid_holder.tv_grid_name = (TextView) convertView.findViewById(R.id.tv_play_name);
				grid_holder.ll_item_all = (LinearLayout)convertView.findViewById(R.id.ll_item_all);
				grid_holder.img_gridview_video=(ImageView)convertView.findViewById(R.id.img_gridview_video);
				convertView.setTag(grid_holder);
			} else {
				grid_holder = (GridViewHolder) convertView.getTag();
			}
			// The title is read from grid_all_list by position, which is the list the adapter
			// counts, so positions line up.
			grid_holder.tv_grid_name.setText(grid_all_list.get(position).getTitle());
			// The listener is set again on every bind, so a recycled cell opens the item at its
			// current position rather than the one it first showed.
			grid_holder.ll_item_all.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ShangJiaYHDetailActivity.class);
					intent.putExtra("id",grid_all_list.get(position).getId());
					startActivity(intent);
				}
			});
			return convertView;
		}

	}
	
	class GridViewHolder {
		TextView tv_grid_name;
		LinearLayout ll_item_all;
		ImageView img_gridview_video;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Both refresh handlers wait 1000 ms before acting.
		pullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The footer indicator is closed before the request is sent, not when the response
				// arrives.
				pullToRefreshView.onFooterRefreshComplete();
				page++;
				natework();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		
		pullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Formats the current time with DATE_FORMAT_STR in the Chinese locale and hands it
				// to the header as its refresh label.
				SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_STR, Locale.CHINA);
				time = sdf.format(new Date());
				pullToRefreshView.onHeaderRefreshComplete(time);
				page = 1;
				// Emptying the shared list and notifying at once leaves the grid blank until
				// natework appends page 1.
				grid_all_list.clear();
				grid_adapter.notifyDataSetChanged();
				natework();
			}
		}, 1000);
		
	}

}
