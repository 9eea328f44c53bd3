/*
 * Collects free-text feedback and posts it to the feedback endpoint. onCreate sets the layout,
 * then init binds the header views, text field and button and registers this activity as their
 * click listener. A tap on submit stores the trimmed text in content and calls natework. natework
 * shows the shared progress dialog and posts asynchronously; the response callbacks dismiss that
 * dialog on every path, and finish the screen only when the server reports success. The back area
 * simply finishes.
 */
package com.dalvilix.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import com.dalvilix.activity.util.URLUtil;

/**
 * 意见反馈
 *
 */
public class FeedBackActivity extends Activity implements View.OnClickListener {

    private LinearLayout ll_back;
    private TextView tv_title;
    private TextView tv_shenqing;
    private EditText et_feedback;
    private Button btn_submit;
    /**
     * Set from the text field on each submit click and read by natework when it builds the
     * request, so it must be assigned before natework runs.
     */
    private String content;
    private Context context;
    private DialogTools dialogTools;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must come before init, because init looks up views with findViewById, which would return
        // null without an inflated layout.
        setContentView(R.layout.activity_feed_back);

        init();

        tv_title.setText("意见反馈");
        // The tv_shenqing header view has no role on this screen and is hidden.
        tv_shenqing.setVisibility(View.GONE);


    }

    private void init() {
        dialogTools = new DialogTools();
        // Kept for natework, which passes it to the progress dialog and to SPUtil when reading the
        // stored user id.
        context = this;

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_shenqing = (TextView) findViewById(R.id.tv_shenqing);

        et_feedback = (EditText) findViewById(R.id.et_feedback);
        btn_submit = (Button) findViewById(R.id.btn_submit);


        ll_back.setOnClickListener(this);
        btn_submit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Trimming turns a field of only spaces into an empty value; no length check is
                // made before posting.
                content = et_feedback.getText().toString().trim();
                natework();
                break;
            case R.id.ll_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void natework() {
        dialogTools.showDialog(context);
        RequestParams params = new RequestParams();
        // The user id is read from SPUtil under the key "Id" at submit time, and itype "1" goes
        // out unchanged with every post.
        params.put("userId", SPUtil.get(context, "Id"));
        params.put("itype", "1");
        params.put("content", content);
        AsyncHttpClient ahc = new AsyncHttpClient();
        ahc.post(URLUtil.getFeedBack(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                try {
                    // The body is parsed again in each branch. If success is absent, getBoolean
                    // yields null and unboxing throws, so the catch below shows the generic error;
                    // malformed JSON ends there too.
                    if (JSONObject.parseObject(arg0).getBoolean("success")) {
                        Toast.makeText(FeedBackActivity.this, JSONObject.parseObject(arg0).getString("msg"), Toast.LENGTH_SHORT).show();
                        dialogTools.dismissDialog();
                        // Only a successful submission closes the screen; when the server refuses,
                        // the text stays in the field for another try.
                        finish();
                    } else {
                        Toast.makeText(FeedBackActivity.this, JSONObject.parseObject(arg0).getString("msg"), Toast.LENGTH_SHORT).show();
                        dialogTools.dismissDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(FeedBackActivity.this, "未知异常!", Toast.LENGTH_SHORT).show();
                    dialogTools.dismissDialog();
                }
            }

            @Override
            public void onFailure(Throwable arg0, String arg1) {
                super.onFailure(arg0, arg1);
                // Runs on network or HTTP errors; the dialog is still dismissed so the screen is
                // not left blocked.
                Toast.makeText(FeedBackActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
                dialogTools.dismissDialog();
            }
        });
    }
}
