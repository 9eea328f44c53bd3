/*
 * Shows the usage handbook as HTML fetched from the server. onCreate inflates the layout, lets
 * init bind the views and the back listener, hides the unused header view and then calls natework.
 * natework shows the shared progress dialog and posts itype "40" to the static-page URL. The
 * success callback renders staticPage.content in the WebView; a refusal, parse error or network
 * failure shows a toast instead. The dialog is dismissed on each of these paths.
 */
package com.dalvilix.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvilix.activity.R;
import com.dalvilix.activity.util.DialogTools;
import com.dalvilix.activity.util.URLUtil;

/**
 * 使用手册界面
 *
 */
public class HandBookActivity extends Activity implements View.OnClickListener {

    private LinearLayout ll_back;
    private TextView tv_title;
    private TextView tv_shenqing;
    /**
     * Filled only by natework's success callback and stays blank until the response arrives.
     */
    private WebView wv_handbook;
    private DialogTools dialogTools;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_hand_book);

        init();

        tv_title.setText("使用手册");
        tv_shenqing.setVisibility(View.GONE);
        // Placed last because it needs dialogTools and context from init. The request fires on
        // every creation of the activity.
        natework();

    }

    private void init() {
        context = this;
        dialogTools = new DialogTools();
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_shenqing = (TextView) findViewById(R.id.tv_shenqing);
        wv_handbook = (WebView) findViewById(R.id.wv_handbook);
        ll_back.setOnClickListener(this);
    }

    /**
     * 使用手册
     */
    private void natework() {
        dialogTools.showDialog(context);
        RequestParams params = new RequestParams();
        // The only parameter sent. GetJiFenActivity makes the same request to the same URL with
        // "45" instead.
        params.put("itype", "40");
        AsyncHttpClient ahc = new AsyncHttpClient();
        ahc.post(URLUtil.getHttpPage(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                try {
                    // If success is missing, unboxing the null Boolean throws and the catch shows
                    // the generic error, so a malformed reply never reaches the WebView.
                    if (JSONObject.parseObject(arg0).getBoolean("success")) {
                        wv_handbook.loadDataWithBaseURL(null, JSONObject.parseObject(arg0).getJSONObject("staticPage").getString("content"), "text/html", "utf-8", null);
                        dialogTools.dismissDialog();

                    } else {
                        // The server's msg text is shown as is; if it is absent, the toast
                        // receives null.
                        Toast.makeText(HandBookActivity.this, JSONObject.parseObject(arg0).getString("msg"), Toast.LENGTH_SHORT).show();
                        dialogTools.dismissDialog();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(HandBookActivity.this, "未知异常!", Toast.LENGTH_SHORT).show();
                    dialogTools.dismissDialog();

                }
            }

            @Override
            public void onFailure(Throwable arg0, String arg1) {
                super.onFailure(arg0, arg1);
                // Network or HTTP errors land here, and the handbook view stays empty.
                Toast.makeText(HandBookActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
                dialogTools.dismissDialog();

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only ll_back is given this listener, so the single case covers every click received.
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }
}
