/*
 * Shows the points page as HTML supplied by the server. onCreate sets the layout, binds views
 * through init, configures the header and then calls natework, so the page is requested once each
 * time the activity is created. natework shows the progress dialog and posts itype "45" to the
 * static-page URL. On success the HTML in staticPage.content is rendered in the WebView; otherwise
 * the server message or a generic error is toasted. Every callback path dismisses the dialog, and
 * the only click handled is the back area, which finishes.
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
 * 积分界面
 *
 */
public class GetJiFenActivity extends Activity implements View.OnClickListener {

    private LinearLayout ll_back;
    private TextView tv_title;
    private TextView tv_shenqing;
    private WebView webview;
    private Context context;
    private DialogTools dialogTools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_get_ji_fen);
        init();
        tv_title.setText("我的积分");
        tv_shenqing.setVisibility(View.GONE);
        // Called after init because it uses dialogTools and context, which init assigns.
        natework();


    }

    private void init() {
        context = this;
        dialogTools = new DialogTools();
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_shenqing = (TextView) findViewById(R.id.tv_shenqing);
        webview = (WebView) findViewById(R.id.webview);

        ll_back.setOnClickListener(this);
    }

    private void natework() {
        dialogTools.showDialog(context);
        RequestParams params = new RequestParams();
        params.put("itype", "45");
        AsyncHttpClient ahc = new AsyncHttpClient();
        ahc.post(URLUtil.getHttpPage(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                try {
                    if (JSONObject.parseObject(arg0).getBoolean("success")) {
                        // A null base URL makes loadDataWithBaseURL render the string directly as
                        // UTF-8 HTML. If staticPage is absent, getJSONObject returns null and the
                        // chained getString throws, so control goes to the catch.
                        webview.loadDataWithBaseURL(null, JSONObject.parseObject(arg0).getJSONObject("staticPage").getString("content"), "text/html", "utf-8", null);
                        dialogTools.dismissDialog();
                    } else {
                        Toast.makeText(GetJiFenActivity.this, JSONObject.parseObject(arg0).getString("msg"), Toast.LENGTH_SHORT).show();
                        dialogTools.dismissDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(GetJiFenActivity.this, "未知异常!", Toast.LENGTH_SHORT).show();
                    dialogTools.dismissDialog();
                }
            }

            @Override
            public void onFailure(Throwable arg0, String arg1) {
                super.onFailure(arg0, arg1);
                Toast.makeText(GetJiFenActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
                // After a failure the WebView keeps its earlier content, which on first load is
                // nothing. The request is not retried until the activity is created again.
                dialogTools.dismissDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only ll_back is registered in init, so no other id reaches this switch.
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
        }
    }

}
