/*
 * Builds the side menu: a header that shows either a login prompt or the signed-in user's profile,
 * plus entries that open other screens. The stored "Id" value from SPUtil decides the state: empty
 * means signed out, anything else signed in, and the lifecycle methods and onClick branch on it.
 * When signed in, onResume calls natework, which posts the Id to the server and fills name, phone,
 * balance, points, avatar and level badge from the response's userinfo object. init must run
 * before anything touches the view fields or context, since it assigns them.
 */
package com.dalvilix.activity.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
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
import com.dalvilix.activity.imgloader.ImageLoader;
import com.dalvilix.activity.ui.MoreActivity;
import com.dalvilix.activity.ui.MyAccountActivity;
import com.dalvilix.activity.ui.MyChongZhiActivity;
import com.dalvilix.activity.ui.MyDataActivity;
import com.dalvilix.activity.ui.MyOrderActivity;
import com.dalvilix.activity.ui.MyPriceActivity;
import com.dalvilix.activity.ui.MyShareActivity;
import com.dalvilix.activity.ui.MyYouHuiActivity;
import com.dalvilix.activity.ui.PuTongLoginActivity;
import com.dalvilix.activity.ui.ScoreActivity;
import com.dalvilix.activity.ui.ShangJiaYouHuiActivity;
import com.dalvilix.activity.util.DialogTools;
import com.dalvilix.activity.util.SPUtil;
import com.dalvilix.activity.util.StaticValues;
import com.dalvilix.activity.util.URLUtil;

/**
 * 左边菜单
 */
public class LeftFragment extends Fragment implements View.OnClickListener {
	private ImageView img_touxiang;
	private ImageView img_dengji;
	private TextView tv_username;
	private TextView tv_phone;
	private TextView tv_yu_e;
	private TextView tv_jifen;
	private TextView tv_phonenum;
	private LinearLayout img_myzhanghu;
	private LinearLayout img_mydingdan;
	private LinearLayout img_myyouhui;
	private LinearLayout img_mychongzhi;
	private LinearLayout img_myfenxiang;
	private LinearLayout img_myprice;
	private LinearLayout ly_more;
	private LinearLayout ly_jifen;
	private LinearLayout ly_yu_e;
	private LinearLayout ly_shangjia;
	/**
	 * rl_kuaisu is shown while signed out and opens the login screen; rl_xianshi is shown while
	 * signed in and opens MyDataActivity. Every visibility change here shows one of them and hides
	 * the other.
	 */
	private RelativeLayout rl_xianshi;
	private RelativeLayout rl_kuaisu;
	private LinearLayout ly_yu_ji;
	
	private ImageLoader imageLoader;
	
	/**
	 * Assigned from getActivity() in init; null before onCreateView has run.
	 */
	private Context context;
	private String natePath;
	private View view;
	private LinearLayout mlist;
	/**
	 * Shared login intent reused by each guarded menu entry; started without a request code, so
	 * returning from it does not reach onActivityResult.
	 */
	private Intent intentToLogin;

	private DialogTools dialogTools;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 1 comes from the login entry and from img_myzhanghu; whatever the
		// resultCode, the header switches to the signed-in block, and onResume runs afterwards to
		// set the rest from the stored Id.
		if(requestCode==1) {

			rl_kuaisu.setVisibility(View.GONE);
			rl_xianshi.setVisibility(View.VISIBLE);

		}
	}
	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		// Re-checked on every resume so that signing in or out on another screen updates the
		// header; while signed in, the profile is fetched from the server again each time.
		if (SPUtil.get(context, "Id").equals("")) {
			rl_kuaisu.setVisibility(View.VISIBLE);
			rl_xianshi.setVisibility(View.GONE);
			ly_yu_ji.setVisibility(View.GONE);
			img_touxiang.setVisibility(View.INVISIBLE);
		} else {
			rl_kuaisu.setVisibility(View.GONE);
			rl_xianshi.setVisibility(View.VISIBLE);
			ly_yu_ji.setVisibility(View.VISIBLE);
			img_touxiang.setVisibility(View.VISIBLE);
			natework();
		}
		super.onResume();
	}
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.left_fragment, null);
		
		view.setAnimation(AnimationUtils
				.loadAnimation(this.getActivity(), R.anim.my_alpha_action));
		view.setAnimation(AnimationUtils.loadAnimation(this.getActivity(),
				R.anim.scale_translate));
		// init assigns context and every view field, so it must precede the visibility code below.
		init();
		tv_phonenum.setText("400-000-0000");
		// Unlike onResume, the signed-out branch here leaves ly_yu_ji as the layout defines it.
		if (SPUtil.get(context, "Id").equals("")) {
			rl_kuaisu.setVisibility(View.VISIBLE);
			rl_xianshi.setVisibility(View.GONE);

			img_touxiang.setVisibility(View.INVISIBLE);
		} else {
			rl_kuaisu.setVisibility(View.GONE);
			rl_xianshi.setVisibility(View.VISIBLE);
			ly_yu_ji.setVisibility(View.VISIBLE);
			img_touxiang.setVisibility(View.VISIBLE);
		}
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		
	}
	private void init() {
		context = getActivity();
		dialogTools = new DialogTools();
		imageLoader = new ImageLoader(context);
		intentToLogin = new Intent(context,
				PuTongLoginActivity.class);
		// Width and height are stored as double strings, so a 1080-pixel-wide display is saved
		// under "kuan" as "1080.0".
		double Width = this.getActivity().getWindowManager().getDefaultDisplay().getWidth();
		double Height = this.getActivity().getWindowManager().getDefaultDisplay().getHeight();
		SPUtil.set(context, "kuan",Width+"");
		SPUtil.set(context, "gao",Height+"");
		tv_username = (TextView) view.findViewById(R.id.tv_username);
		tv_phone = (TextView) view.findViewById(R.id.tv_phone);
		tv_yu_e = (TextView) view.findViewById(R.id.tv_yu_e);
		tv_jifen = (TextView) view.findViewById(R.id.tv_jifen);
		tv_phonenum = (TextView) view.findViewById(R.id.tv_phonenum);
		rl_xianshi = (RelativeLayout) view.findViewById(R.id.rl_xianshi);
		rl_kuaisu = (RelativeLayout) view.findViewById(R.id.rl_kuaisu);
		img_touxiang = (ImageView) view.findViewById(R.id.img_touxiang);
		img_dengji = (ImageView) view.findViewById(R.id.img_dengji);
		img_myzhanghu = (LinearLayout) view.findViewById(R.id.img_myzhanghu);
		img_mydingdan = (LinearLayout) view.findViewById(R.id.img_mydingdan);
		img_myyouhui = (LinearLayout) view.findViewById(R.id.img_myyouhui);
		img_mychongzhi = (LinearLayout) view.findViewById(R.id.img_mychongzhi);
		img_myfenxiang = (LinearLayout) view.findViewById(R.id.img_myfenxiang);
		img_myprice = (LinearLayout) view.findViewById(R.id.img_myprice);
		ly_more = (LinearLayout) view.findViewById(R.id.ly_more);
		mlist = (LinearLayout) view.findViewById(R.id.mlist);
		ly_jifen = (LinearLayout) view.findViewById(R.id.ly_jifen);
		ly_yu_e = (LinearLayout) view.findViewById(R.id.ly_yu_e);
		ly_yu_ji = (LinearLayout) view.findViewById(R.id.ly_yu_ji);
		// The menu list is 85% of the display width, e.g. 850 pixels on a 1000-pixel display, and
		// fills its parent's height.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(this.getActivity().getWindowManager().getDefaultDisplay().getWidth()*0.85),LinearLayout.LayoutParams.FILL_PARENT);
		mlist.setLayoutParams(lp);
		
		ly_shangjia=(LinearLayout) view.findViewById(R.id.ly_shangjia);

		rl_xianshi.setOnClickListener(this);
		rl_kuaisu.setOnClickListener(this);
		img_touxiang.setOnClickListener(this);
		img_myzhanghu.setOnClickListener(this);
		img_mydingdan.setOnClickListener(this);
		img_myyouhui.setOnClickListener(this);
		img_mychongzhi.setOnClickListener(this);
		img_myfenxiang.setOnClickListener(this);
		ly_jifen.setOnClickListener(this);
		ly_yu_e.setOnClickListener(this);
		img_myprice.setOnClickListener(this);
		ly_more.setOnClickListener(this);
		ly_shangjia.setOnClickListener(this);
		
		tv_phonenum.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Routes by view id; guarded entries open the login screen instead when the stored Id is
		// empty, while the profile, balance, price, more and merchant entries open their screens
		// without that check.
		switch (v.getId()) {
		case R.id.rl_xianshi:
			Intent intent10 =new Intent(context,
					MyDataActivity.class);
			startActivity(intent10);
			
			break;
		case R.id.rl_kuaisu:
			Intent intent8 = new Intent(context,
					PuTongLoginActivity.class);
			
			// Request code 1 makes the login result arrive in onActivityResult, which switches the
			// header.
			startActivityForResult(intent8,1);
		
			break;
		case R.id.ly_yu_e:

			Intent intent11 =new Intent(context,
					MyAccountActivity.class);
			
			startActivity(intent11);
		
			break;
		case R.id.ly_jifen:
			if (!SPUtil.get(context, "Id").equals("")) {
				Intent intent9 = new Intent(context,ScoreActivity.class);
				startActivity(intent9);
			} else {
				startActivity(intentToLogin);
			}
			

			break;
		case R.id.img_myzhanghu:
			if (!SPUtil.get(context, "Id").equals("")) {
				Intent intent1 = new Intent(context,
						MyAccountActivity.class);
				// Also uses request code 1, so coming back from the account screen takes the same
				// onActivityResult path.
				startActivityForResult(intent1,1);
			} else {
				startActivity(intentToLogin);
			}
			break;
		case R.id.img_mydingdan:
			if (!SPUtil.get(context, "Id").equals("")) {
				Intent intent2 = new Intent(context,
						MyOrderActivity.class);
				startActivity(intent2);
			} else {
				startActivity(intentToLogin);
			}
			break;
		case R.id.img_myyouhui:
			if (!SPUtil.get(context, "Id").equals("")) {
				Intent intent3 = new Intent(context,
						MyYouHuiActivity.class);
				startActivity(intent3);
			} else {
				startActivity(intentToLogin);
			}

			break;
		case R.id.img_mychongzhi:
			if (!SPUtil.get(context, "Id").equals("")) {
				Intent intent4 = new Intent(context,
						MyChongZhiActivity.class);
				startActivity(intent4);
			} else {
				startActivity(intentToLogin);
			}

			break;
		case R.id.img_myfenxiang:
			if (!SPUtil.get(context, "Id").equals("")) {
				Intent intent5 = new Intent(context,
						MyShareActivity.class);
				startActivity(intent5);
			} else {
				startActivity(intentToLogin);
			}
			break;
		case R.id.img_myprice:
			Intent intent6 = new Intent(context,
					MyPriceActivity.class);
			startActivity(intent6);
			break;
		case R.id.ly_more:
			Intent intent7 = new Intent(context,
					MoreActivity.class);
			startActivity(intent7);
			
		break;
		case R.id.ly_shangjia:
			Intent intent12 = new Intent(context,
					ShangJiaYouHuiActivity.class);
			startActivity(intent12);
			
		break;
		case R.id.tv_phonenum:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			intent.setData(Uri.parse("tel:" + "400-000-0000"));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the stored Id to URLUtil.getMianData() and, if the JSON success flag is true, fills
	 * the header from userinfo, re-parsing the response string for each field. A false flag shows
	 * the server's msg; any exception while parsing or filling, such as a missing userinfo object,
	 * shows a generic error toast; a request failure shows a network error toast.
	 */
	private void natework() {
		RequestParams params = new RequestParams();
		params.put("id", SPUtil.get(context, "Id"));

		new AsyncHttpClient().post(URLUtil.getMianData(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);

						try {
							if (JSONObject.parseObject(response).getBoolean(
									"success")) {
								tv_username.setText(JSONObject
										.parseObject(response)
										.getJSONObject("userinfo")
										.getString("usernc"));
								tv_phone.setText(JSONObject
										.parseObject(response)
										.getJSONObject("userinfo")
										.getString("phone"));
								tv_yu_e.setText("余额:"
										+ JSONObject
												.parseObject(response)
												.getJSONObject("userinfo")
												.getString("useinfo_costs"));
								// A null integral shows a bare "0", without the points prefix used
								// otherwise.
								if (JSONObject.parseObject(response)
										.getJSONObject("userinfo")
										.getString("integral") == null) {
									tv_jifen.setText("0");
								} else {
									tv_jifen.setText("积分:"
											+ JSONObject
													.parseObject(response)
													.getJSONObject("userinfo")
													.getString("integral"));
								}
								natePath = JSONObject
										.parseObject(response)
										.getJSONObject("userinfo")
										.getString("user_pic");
								// A null natePath throws here and ends in the catch, so the badge
								// after it is not set; an empty string just skips the image load.
								if(!natePath.equals("")){
									imageLoader.DisplayImage(natePath,
											img_touxiang);
								}
								
								// class_num "1" to "4" select one of four badge drawables; any
								// other value leaves the badge as it was, and a null value throws
								// into the catch.
								if (JSONObject.parseObject(response).getJSONObject("userinfo").getString("class_num").equals("1")){
									img_dengji.setBackgroundDrawable(getResources().getDrawable(R.drawable.putong));
								}else if(JSONObject.parseObject(response).getJSONObject("userinfo").getString("class_num").equals("2")){
									img_dengji.setBackgroundDrawable(getResources().getDrawable(R.drawable.baiyin));
								}else if(JSONObject.parseObject(response).getJSONObject("userinfo").getString("class_num").equals("3")){
									img_dengji.setBackgroundDrawable(getResources().getDrawable(R.drawable.huangjin));
								}else if(JSONObject.parseObject(response).getJSONObject("userinfo").getString("class_num").equals("4")){
									img_dengji.setBackgroundDrawable(getResources().getDrawable(R.drawable.zuanshi));
								}
							} else {
								Toast.makeText(
										context,
										JSONObject.parseObject(response)
												.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(context, "数据返回不正确!",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(context, "服务器或网络异常！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	/**
	 * Posts StaticValues.GetCity as cityName to URLUtil.getPhone(); on success only the success
	 * flag is read, and a parse error is printed, not shown.
	 */
	private void nateworks() {
		RequestParams params = new RequestParams();
		params.put("cityName", StaticValues.GetCity);

		new AsyncHttpClient().post(URLUtil.getPhone(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);

						try {
							JSONObject.parseObject(response).getBoolean(
									"success").booleanValue();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(context, "服务器或网络异常!left1",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

}
