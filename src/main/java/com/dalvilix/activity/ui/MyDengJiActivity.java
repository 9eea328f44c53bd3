/*
 * Shows the user's membership level. On creation it binds the views, hides the header's secondary
 * action and posts the stored user id to the points endpoint. The callback then fills in the
 * points multiplier and picks one of four level badges, together with the matching "left to
 * upgrade" label. A loading dialog is shown before the request and dismissed on each success,
 * rejection, exception and failure path. Two rows open other screens, and back finishes the
 * activity.
 */
package com.dalvilix.activity.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvilix.activity.R;
import com.dalvilix.activity.util.DialogTools;
import com.dalvilix.activity.util.SPUtil;
import com.dalvilix.activity.util.URLUtil;

/**
 * Silences lint's newer-API warnings across the whole class.
 */
@SuppressLint("NewApi")
public class MyDengJiActivity extends Activity implements View.OnClickListener {
	/**
	 * tv_one, tv_two and tv_three are the per-level progress labels; the level branches show at
	 * most one of them at a time.
	 */
	private TextView tv_title, tv_shenqing, tv_huiyuan, tv_guize, tv_one, tv_two, tv_three;
	private LinearLayout ll_back;
	private ImageView img_dengji, img_hang;
	private RelativeLayout rl_dengji, rl_tisheng;
	/**
	 * Holds this activity so helper calls and the request handler can use it.
	 */
	private Context context;
	private DialogTools dialogTools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_deng_ji);
		// init fills every view field, so it has to come before the setText and setVisibility
		// calls below.
		init();
		tv_title.setText("我的等级");
		tv_shenqing.setVisibility(View.GONE);
		// The request runs asynchronously; the level views keep their layout defaults until the
		// response arrives.
		natework();
	}

	/**
	 * Binds views by id and makes this activity the click listener for the back, privileges and
	 * upgrade-rule rows; the other views are only written by the request callback.
	 */
	private void init() {
		context = this;
		dialogTools = new DialogTools();
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_shenqing = (TextView) findViewById(R.id.tv_shenqing);
		tv_huiyuan = (TextView) findViewById(R.id.tv_huiyuan);
		tv_guize = (TextView) findViewById(R.id.tv_guize);
		tv_one = (TextView) findViewById(R.id.tv_one);
		tv_two = (TextView) findViewById(R.id.tv_two);
		tv_three = (TextView) findViewById(R.id.tv_three);
		img_dengji = (ImageView) findViewById(R.id.img_dengji);
		img_hang = (ImageView) findViewById(R.id.img_hang);
		rl_dengji = (RelativeLayout) findViewById(R.id.rl_dengji);
		rl_tisheng = (RelativeLayout) findViewById(R.id.rl_tisheng);

		ll_back.setOnClickListener(this);
		rl_dengji.setOnClickListener(this);
		rl_tisheng.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		// Ids other than the three registered rows fall through and do nothing.
		switch (view.getId()) {
		case R.id.ll_back: // 返回
			finish();
			break;
		case R.id.rl_dengji: // 等级特权

			intent = new Intent(MyDengJiActivity.this,
					DengJiQuanXianActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_tisheng: // 查看升级规则
			intent = new Intent(MyDengJiActivity.this, UpRuleActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Sends the value stored under "Id" as the "id" parameter and shows a blocking dialog until
	 * the response is handled.
	 */
	private void natework() {
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		params.put("id", SPUtil.get(context, "Id"));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getMyJifen(), params, new AsyncHttpResponseHandler() {
			// Toast text for any exception thrown while parsing the response or filling the views.
			String error = "数据返回不正确!";
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					// A missing "success" key makes getBoolean return null, and unboxing it
					// throws; the catch below handles that with the generic error toast.
					if (JSONObject.parseObject(content).getBoolean("success")) {
						// A null intrecordNum falls back to a 1.0 multiplier; a returned "1.5" is
						// shown as "(享受1.5倍积分)".
						if(JSONObject.parseObject(content).getJSONObject("userinfo").getString("intrecordNum")==null){
							tv_guize.setText("(享受1.0倍积分)");
						}else{
							tv_guize.setText("(享受"+JSONObject.parseObject(content).getJSONObject("userinfo").getString("intrecordNum")+"倍积分)");
						}
						// class_num chooses one of four levels. A value other than "1" to "4"
						// leaves the views untouched, and a missing value throws on equals and
						// ends in the catch.
						if (JSONObject.parseObject(content).getJSONObject("userinfo").getString("class_num").equals("1")) {
							img_dengji.setBackgroundDrawable(getResources().getDrawable(R.drawable.putong));
							img_hang.setBackgroundDrawable(getResources().getDrawable(R.drawable.hang1));
							tv_one.setVisibility(View.VISIBLE);
							tv_two.setVisibility(View.GONE);
							tv_three.setVisibility(View.GONE);
							tv_huiyuan.setText("普通会员");
							// sjNum is joined into the label as returned; if it is absent, Java
							// concatenation prints "null".
							tv_one.setText("还差"+JSONObject.parseObject(content).getJSONObject("userinfo").getString("sjNum")+"升级");
						} else if (JSONObject.parseObject(content).getJSONObject("userinfo").getString("class_num").equals("2")) {
							img_dengji.setBackgroundDrawable(getResources().getDrawable(R.drawable.baiyin));
							img_hang.setBackgroundDrawable(getResources().getDrawable(R.drawable.hang2));
							tv_one.setVisibility(View.GONE);
							tv_two.setVisibility(View.VISIBLE);
							tv_three.setVisibility(View.GONE);
							tv_huiyuan.setText("白银会员");
							tv_two.setText("还差"+JSONObject.parseObject(content).getJSONObject("userinfo").getString("sjNum")+"升级");
						} else if (JSONObject.parseObject(content).getJSONObject("userinfo").getString("class_num").equals("3")) {
							img_dengji.setBackgroundDrawable(getResources().getDrawable(R.drawable.huangjin));
							img_hang.setBackgroundDrawable(getResources().getDrawable(R.drawable.hang3));
							tv_one.setVisibility(View.GONE);
							tv_two.setVisibility(View.GONE);
							tv_three.setVisibility(View.VISIBLE);
							tv_huiyuan.setText("黄金会员");
							tv_three.setText("还差"+JSONObject.parseObject(content).getJSONObject("userinfo").getString("sjNum")+"升级");
						} else if (JSONObject.parseObject(content).getJSONObject("userinfo").getString("class_num").equals("4")) {
							img_dengji.setBackgroundDrawable(getResources().getDrawable(R.drawable.zuanshi));
							img_hang.setBackgroundDrawable(getResources().getDrawable(R.drawable.hang4));
							tv_one.setVisibility(View.GONE);
							tv_two.setVisibility(View.GONE);
							tv_three.setVisibility(View.GONE);
							// Level four hides all three progress labels, so no remaining amount
							// is shown for it.
							tv_huiyuan.setText("钻石会员");
						}
						dialogTools.dismissDialog();
					} else {
						// When the server rejects the request, its own "msg" text is shown as the
						// toast.
						String res = JSONObject.parseObject(content)
								.getString("msg");
						Toast.makeText(MyDengJiActivity.this,
								res, Toast.LENGTH_SHORT).show();
						dialogTools.dismissDialog();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(MyDengJiActivity.this,
							error, Toast.LENGTH_SHORT)
							.show();
					dialogTools.dismissDialog();
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				String erroInfo = "服务器或网络异常!";
				Toast.makeText(MyDengJiActivity.this, erroInfo,
						Toast.LENGTH_SHORT).show();
				dialogTools.dismissDialog();
			}

		});
	}

}
