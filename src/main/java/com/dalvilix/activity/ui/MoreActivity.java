/*
 * Builds a settings screen whose rows all route clicks through one shared onClick switch keyed on
 * view id. Most rows open another screen. The feedback row first checks a stored user id and opens
 * login when it is empty, the share row hands fixed text to the system chooser, and the logout row
 * clears stored keys after confirmation. The version row posts a request, copies the returned
 * version fields into shared StaticValues, and shows a dialog whose confirm button starts
 * UpdataService only when the local version code is lower than the server's.
 */
package com.dalvilix.activity.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.dalvilix.activity.util.StaticValues;
import com.dalvilix.activity.util.URLUtil;
import com.dalvilix.activity.util.UpdataService;
import com.dalvilix.activity.util.UtilsVerson;

public class MoreActivity extends Activity implements OnClickListener{
	/**
	 * 返回按钮
	 */
	private LinearLayout ll_back;
	/**
	 * 标题
	 */
	private TextView tv_title,tv_shenqing;
	private RelativeLayout mains;
	private PopupWindow popupWindow;
	/**
	 * 内容
	 */
	public WebView tv_content;
	public View dialog_view;
	/**
	 * 推荐应用
	 */
	private LinearLayout ly_tuijian;
	/**
	 * 意见反馈
	 */
	private LinearLayout ly_fankui;
	/**
	 * 版本
	 */
	private LinearLayout ly_banben;
	/**
	 * 使用手册
	 */
	private LinearLayout ly_shouce;
	/**
	 * 关于我们
	 */
	private LinearLayout ly_women;
	/**
	 * 分享
	 */
	private LinearLayout ly_share;
	/**
	 * 收益
	 */
	private LinearLayout ly_incme;
	/**
	 * 点击退出登录
	 */
	private RelativeLayout rl_back;
	/**
	 * 协议跳转
	 */
	private LinearLayout ly_xieyi;
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * Created in init; the same instance shows the loading indicator in nateworkOne, and every
	 * outcome path of that request dismisses it.
	 */
	private DialogTools dialogTools;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more);
		// init assigns context and every view, so the lines below depend on it running first.
		init();
		tv_title.setText("更多");
		tv_shenqing.setVisibility(View.GONE);
		// The income row is shown only when the stored itype equals "6"; INVISIBLE keeps the row's
		// space in the layout instead of removing it as GONE would.
		if(SPUtil.get(context, "itype").equals("6")){
			ly_incme.setVisibility(View.VISIBLE);
		}else{
			ly_incme.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * 初始化控件
	 */
	private void init(){
		// Kept so anonymous listeners and SPUtil calls can reach the activity.
		context=this;
		dialogTools=new DialogTools();
		ll_back=(LinearLayout) findViewById(R.id.ll_back);
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_shenqing=(TextView) findViewById(R.id.tv_shenqing);
		mains=(RelativeLayout) findViewById(R.id.mains);
		ly_tuijian=(LinearLayout) findViewById(R.id.ly_tuijian);
		ly_fankui=(LinearLayout) findViewById(R.id.ly_fankui);
		ly_banben=(LinearLayout) findViewById(R.id.ly_banben);
		ly_shouce=(LinearLayout) findViewById(R.id.ly_shouce);
		ly_women=(LinearLayout) findViewById(R.id.ly_women);
		ly_share=(LinearLayout) findViewById(R.id.ly_share);
		ly_incme=(LinearLayout) findViewById(R.id.ly_incme);
		ly_xieyi=(LinearLayout) findViewById(R.id.ly_xieyi);
		rl_back=(RelativeLayout) findViewById(R.id.rl_back);
		// Each row registers this activity as its listener, and onClick tells them apart by view
		// id.
		ll_back.setOnClickListener(this);
		ly_tuijian.setOnClickListener(this);
		ly_fankui.setOnClickListener(this);
		ly_banben.setOnClickListener(this);
		ly_shouce.setOnClickListener(this);
		ly_women.setOnClickListener(this);
		ly_share.setOnClickListener(this);
		rl_back.setOnClickListener(this);
		ly_incme.setOnClickListener(this);
		ly_xieyi.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Intent intent;
		// Each case matches one id registered in init; any other id falls to default and does
		// nothing.
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.ly_tuijian://推荐应用
			 intent = new Intent(this,TJYingYongActivity.class);
			 startActivity(intent);
			 break;
		case R.id.ly_fankui://意见反馈
			// Logout stores an empty Id, so an empty value sends the user to the login screen
			// instead of feedback.
			if(!SPUtil.get(context, "Id").equals("")){
				intent = new Intent(this,FeedBackActivity.class);
				startActivity(intent);
			}else{
				Intent toLogin = new Intent(context,PuTongLoginActivity.class);
				startActivity(toLogin);
			}
			break;
		case R.id.ly_banben://版本说明
			nateworkOne();
			break;
		case R.id.ly_shouce:
			intent=new Intent(this,HandBookActivity.class);
			startActivity(intent);
			break;
		case R.id.ly_women://关于我们
			intent=new Intent(this,AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.ly_share://分享好友
			// ACTION_SEND with text/plain lets any app that accepts plain text receive the
			// message, and createChooser shows the picker every time.
			intent=new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");    //分享发送的数据类型
			String msg="顺风代驾,陪您安全回家,拒绝酒驾从我做起！4000000000,39元起噢！http://downloads.example/down.html"; //分享的内容
			intent.putExtra(Intent.EXTRA_SUBJECT, "分享");//分享主题
			intent.putExtra(Intent.EXTRA_TEXT, msg);//分享消息
			startActivity(Intent.createChooser(intent, "分享到"));//目标应用选择对话框的标题
			break;
		case R.id.ly_incme://我的收益
			
			intent=new Intent(this,MyIncomeActivity.class);
			startActivity(intent);
			break;
		case R.id.ly_xieyi://跳转协议
			
			intent=new Intent(this,XieYiStaticActivity.class);
			// The target screen receives the extra "type" as the string "1".
			intent.putExtra("type", "1");
			startActivity(intent);
			break;
		case R.id.rl_back://退出登录
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The dialog uses the negative slot for confirm and the neutral slot for cancel;
			// setCancelable(false) means the back key cannot close it, only a button.
			builder.setTitle("是否退出登录").setCancelable(false).setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int arg1) {
							// Clearing Id, phone and itype to empty strings makes the feedback
							// check send users to login and hides the income row next time; the
							// screen then closes.
							SPUtil.set(context, "Id", "");
							SPUtil.set(context, "phone", "");
							SPUtil.set(context, "itype", "");
							dialog.dismiss();
							finish();
						}

					});
			builder.setNeutralButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.show();
			break;
		default:
			break;
		}
	}
	//版本更新
	private void nateworkOne(){
		// Shown before the request; the success, server-error, exception and failure paths below
		// each dismiss it.
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		// The request body carries itype from StaticValues.ANDROID and istatus "5"; the response's
		// success flag selects the branch taken.
		params.put("itype", StaticValues.ANDROID);
		params.put("istatus","5");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getUpVersionContent(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						try {
							if (JSONObject.parseObject(arg0).getBoolean(
									"success")) {
								// The response is reparsed on each access; versionCode arrives as
								// a string and is parsed to int, so a non-numeric value throws and
								// lands in the catch below.
								StaticValues.serverVersionCode=Integer.parseInt(JSONObject.parseObject(arg0).getJSONObject("version").getString("versionCode"));
								StaticValues.serverVersionName=JSONObject.parseObject(arg0).getJSONObject("version").getString("vname");
								StaticValues.apk_url=JSONObject.parseObject(arg0).getJSONObject("version").getString("url");//更新地址
								// The local code is read here so the confirm button compares it
								// with the server code stored alongside it in StaticValues.
								StaticValues.localVersionCode=UtilsVerson.getVersionCode(MoreActivity.this);
								final Dialog dialog = new Dialog(context,R.style.dialog);
								View dialog_view = LayoutInflater.from(MoreActivity.this).inflate(R.layout.updata_version, null);
								WebView tv_content=(WebView) dialog_view.findViewById(R.id.tv_content);
								Button btn_que=(Button) dialog_view.findViewById(R.id.btn_que);//确认
								Button btn_del=(Button) dialog_view.findViewById(R.id.btn_del);//取消
								dialog.setContentView(dialog_view);
								
								// The intro field is rendered as HTML in UTF-8 with a null base
								// URL.
								tv_content.loadDataWithBaseURL(null, JSONObject.parseObject(arg0).getJSONObject("version").getString("intro"), "text/html", "utf-8", null);
								btn_que.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										// Example: local 3 and server 5 starts UpdataService if
										// apk_url is non-empty; local 5 and server 5 shows the
										// up-to-date toast instead. Either way the dialog closes.
										if(StaticValues.localVersionCode<StaticValues.serverVersionCode){
											if(!StaticValues.apk_url.equals("")){
												Intent updateIntent = new Intent(MoreActivity.this, UpdataService.class);
												startService(updateIntent);
											}
										}else{
											Toast.makeText(MoreActivity.this,"已经是新版本！", Toast.LENGTH_SHORT).show();
										}
										dialog.cancel();
									}
								});
								btn_del.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										dialog.cancel();
									}
								});
								// Touching outside the dialog cancels it, the same as the cancel
								// button.
								dialog.setCanceledOnTouchOutside(true);
								dialog.show();
								dialogTools.dismissDialog();
							} else {
								// When success is false, the server's msg field becomes the toast
								// text.
								Toast.makeText(
										MoreActivity.this,
										JSONObject.parseObject(arg0).getString(
												"msg"), Toast.LENGTH_SHORT)
										.show();
									dialogTools.dismissDialog();
							}
						} catch (Exception e) {
							// A parse error, a missing version object or a bad number ends here
							// with a generic toast.
							e.printStackTrace();
							Toast.makeText(MoreActivity.this, "未知异常!",
									Toast.LENGTH_SHORT).show();
							dialogTools.dismissDialog();
						}

					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						// Network or HTTP failure: no update dialog is built, only a toast is
						// shown.
						super.onFailure(arg0, arg1);
						Toast.makeText(MoreActivity.this, "服务器或网络异常!",
								Toast.LENGTH_SHORT).show();
							dialogTools.dismissDialog();
					}
				});
	}
}
