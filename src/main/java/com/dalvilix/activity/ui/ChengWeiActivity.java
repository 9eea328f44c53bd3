/*
 * Lets the user choose a gender and a form of address, and saves them with the header's right-hand
 * text view acting as a save button. The sex and userc fields start at the StaticValues "sir"
 * defaults. Tapping either option swaps the two backgrounds and sets sex, and it sets userc to the
 * matching default only while the text box is empty. On save, non-empty typed text replaces userc,
 * and the id, sex and usernc are posted with a loading dialog. A successful reply closes the
 * screen.
 */
package com.dalvilix.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class ChengWeiActivity extends Activity implements OnClickListener{
	private LinearLayout ll_back,ly_xiansheng,ly_nvshi;
	private TextView tv_title,tv_shenqing;
	private EditText et_chengwei;
	/**
	 * These defaults are sent if the user saves without tapping either option.
	 */
	private String sex = StaticValues.SEX_SIR;
	private String userc = StaticValues.USER_SIR;
	private Context context;
	private DialogTools dialogtools;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cheng_wei);
		init();
		tv_title.setText("您的称谓");
		// The header's right-hand view is relabelled here and handled as the save action in
		// onClick.
		tv_shenqing.setText("保存");
	}
	private void init() {
		dialogtools = new DialogTools();
		context = this;
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_shenqing = (TextView) findViewById(R.id.tv_shenqing);
		et_chengwei = (EditText) findViewById(R.id.et_chengwei);
		ly_xiansheng = (LinearLayout) findViewById(R.id.ly_xiansheng);
		ly_nvshi = (LinearLayout) findViewById(R.id.ly_nvshi);
		ll_back.setOnClickListener(this);
		tv_shenqing.setOnClickListener(this);
		ly_xiansheng.setOnClickListener(this);
		ly_nvshi.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_shenqing:
			// Typed text takes priority over the option defaults. Example: tap the lady option
			// with the box empty, so userc is USER_LADY and sex is SEX_LADY; then type "X" and
			// save, and the request sends usernc "X" with sex SEX_LADY.
			if(!et_chengwei.getText().toString().trim().equals("")){
				userc = et_chengwei.getText().toString().trim();
			}
			dialogtools.showDialog(context);
			RequestParams params = new RequestParams();
			// The account id comes from the SPUtil key "Id"; userc is sent under the key "usernc".
			params.put("id", SPUtil.get(context, "Id"));
			params.put("sex", sex);
			params.put("usernc", userc);
			// A new client is created for each save instead of using StaticValues.httpclient.
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(URLUtil.getUserc(), params, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(String arg0) {
					super.onSuccess(arg0);
					try {
						JSONObject json = JSONObject.parseObject(arg0);
						// On a true success flag the dialog is closed and the screen finishes;
						// otherwise the server's msg is shown and the user stays on the screen.
						if(json.getBoolean("success")){
							Toast.makeText(ChengWeiActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
							dialogtools.dismissDialog();
							finish();
						}else{
							Toast.makeText(ChengWeiActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
							dialogtools.dismissDialog();
						}
					} catch (Exception e) {
						e.printStackTrace();
						dialogtools.dismissDialog();
						Toast.makeText(ChengWeiActivity.this, "未知异常！", Toast.LENGTH_LONG).show();
					}
				}
				@Override
				public void onFailure(Throwable arg0, String arg1) {
					Toast.makeText(ChengWeiActivity.this, "服务器异常！", Toast.LENGTH_LONG).show();
					dialogtools.dismissDialog();
					super.onFailure(arg0, arg1);
				}
			});
			break;
		case R.id.ly_xiansheng:
			// userc is changed only when the box is empty, so any text the user has typed still
			// decides the form of address at save time.
			if(et_chengwei.getText().toString().trim().equals("")){
				userc = StaticValues.USER_SIR;
			}
			// The chosen option gets its plain drawable and the other option its "_p" drawable,
			// which keeps the two backgrounds in step with sex.
			ly_xiansheng.setBackgroundResource(R.drawable.xiansheng);
			ly_nvshi.setBackgroundResource(R.drawable.nvshi_p);
			sex = StaticValues.SEX_SIR;
			break;
		case R.id.ly_nvshi:
			// The same rule as the other option applies, with the lady defaults and the drawables
			// swapped.
			if(et_chengwei.getText().toString().trim().equals("")){
				userc = StaticValues.USER_LADY;
			}
			ly_xiansheng.setBackgroundResource(R.drawable.xiansheng_p);
			ly_nvshi.setBackgroundResource(R.drawable.nvshi);
			sex = StaticValues.SEX_LADY;
			break;
		default:
			break;
		}
	}
}
