/*
 * Shows one order's details fetched from the server and lets the user rate the trip and submit a
 * short review. onCreate reads the order id from the intent, init binds views and routes their
 * clicks to onClick, and nateworkAll posts the id and fills the text views from the response's
 * "orderform" object. Four tag views toggle code and label field pairs, and each toggle rewrites
 * the feedback box from the selected labels. Submit reads the text and star rating, joins the
 * selected codes, checks the length and posts the review through nateworkpinglun. The shared
 * progress dialog is shown before each request and dismissed in every callback branch.
 */
package com.dalvilix.activity.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
 * 订单详情及评价
 */
public class OrderPayDetailsActivity extends Activity implements View.OnClickListener
{
    private LinearLayout ll_back, ly_pinglun;
    private ImageView img_touxiang;
    private Button btn_pay, btn_submit, btn_del;
    /**
     * Filled from the "orderform" object in the details response; tv_order_hao is the exception
     * and shows the intent id.
     */
    private TextView tv_order_hao, tv_time, tv_money, tv_start_address, tv_end_address, tv_driver_user, tv_driver_age,
            tv_driver_num, tv_address, tv_gongfu, tv_jishu, tv_taidu, tv_shoufei, tv_driver_id;
    /**
     * id is the order id from the intent and is sent by both requests; content is the trimmed
     * feedback text captured on submit.
     */
    private String id, content;
    private RatingBar rb_myxing;
    private EditText et_feedback;
    private DialogTools dialogTools;
    private JSONObject jsonObject;
    private Context context;
    /**
     * Whole-star rating sent as "score", truncated from the RatingBar's float.
     */
    private int num;
    /**
     * Each flag is true while its tag is unselected, so the next click on that tag selects it;
     * flag1 to flag4 pair with gongfu, jishu, taidu and shoufei in that order.
     */
    private boolean flag1 = true, flag2 = true, flag3 = true, flag4 = true;
    /**
     * Each code field holds "1" to "4" while its tag is selected and "" otherwise, and each Str
     * field holds the matching label; content_two is the comma-joined code list sent as
     * complainType, and content_twoStr is the joined label text shown in the feedback box.
     */
    private String gongfu = "", jishu = "", taidu = "", shoufei = "", content_two = "", gongfuStr = "", jishuStr = "",
            taiduStr = "", shoufeiStr = "", content_twoStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_order_pay_details);
        // Read before the request starts because nateworkAll sends this id and also displays it as
        // the order number.
        id = getIntent().getStringExtra("id");
        // init must come first because nateworkAll uses the dialogTools and context that init
        // assigns.
        init();
        nateworkAll();
    }

    /*
         * 初始化
        */
    private void init()
    {
        dialogTools = new DialogTools();
        // Kept for the progress dialog calls in both request methods.
        context = this;
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        tv_order_hao = (TextView) findViewById(R.id.tv_order_hao);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_start_address = (TextView) findViewById(R.id.tv_start_address);
        tv_end_address = (TextView) findViewById(R.id.tv_end_address);
        img_touxiang = (ImageView) findViewById(R.id.img_touxiang);
        tv_driver_user = (TextView) findViewById(R.id.tv_driver_user);
        tv_driver_age = (TextView) findViewById(R.id.tv_driver_age);
        tv_driver_num = (TextView) findViewById(R.id.tv_driver_num);
        tv_address = (TextView) findViewById(R.id.tv_address);
        ly_pinglun = (LinearLayout) findViewById(R.id.ly_pinglun);
        rb_myxing = (RatingBar) findViewById(R.id.rb_myxing);
        tv_gongfu = (TextView) findViewById(R.id.tv_gongfu);
        tv_jishu = (TextView) findViewById(R.id.tv_jishu);
        tv_taidu = (TextView) findViewById(R.id.tv_taidu);
        tv_shoufei = (TextView) findViewById(R.id.tv_shoufei);
        et_feedback = (EditText) findViewById(R.id.et_feedback);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_del = (Button) findViewById(R.id.btn_del);
        tv_driver_id = (TextView) findViewById(R.id.tv_driver_id);
        // All clickable views share this activity as their listener, so onClick dispatches by view
        // id; the rating bar and feedback box get no listener and are only read on submit.
        ll_back.setOnClickListener(this);
        btn_pay.setOnClickListener(this);
        tv_gongfu.setOnClickListener(this);
        tv_jishu.setOnClickListener(this);
        tv_taidu.setOnClickListener(this);
        tv_shoufei.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        btn_del.setOnClickListener(this);
    }

    /*
     * 评论网络接口
     */
    private void nateworkpinglun()
    {
        // Dismissed on success, on a failed "success" flag, on a parse exception and on network
        // failure, so the dialog never stays up after a reply.
        dialogTools.showDialog(context);
        RequestParams params = new RequestParams();
        params.put("id", id);
        // Already trimmed and checked to be 1 to 50 characters by the submit handler before this
        // call.
        params.put("commentText", content);
        // Built by setEdtext just before this call, for example "1,3" when the first and third
        // tags are selected.
        params.put("complainType", content_two);
        // Sent as text, for example a rating of 3.5 is cast to 3 and sent as "3".
        params.put("score", num + "");
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(URLUtil.getPing(), params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(String content)
            {
                super.onSuccess(content);
                boolean success = false;
                try
                {
                    // If the body is not JSON, parseObject throws; if "success" is missing,
                    // getBoolean yields null and unboxing throws. Both fall to the catch below,
                    // which shows the generic error toast.
                    success = JSONObject.parseObject(content).getBoolean("success");
                    if (success)
                    {
                        Toast.makeText(OrderPayDetailsActivity.this, JSONObject.parseObject(content).getString("msg"),
                                Toast.LENGTH_SHORT).show();
                        dialogTools.dismissDialog();
                        // Closes the screen only after a successful review; in every other branch
                        // the activity stays open so the user can edit and submit again.
                        OrderPayDetailsActivity.this.finish();
                    }
                    else
                    {
                        Toast.makeText(OrderPayDetailsActivity.this, JSONObject.parseObject(content).getString("msg"),
                                Toast.LENGTH_SHORT).show();
                        dialogTools.dismissDialog();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(OrderPayDetailsActivity.this, "未知异常!", Toast.LENGTH_SHORT).show();
                    dialogTools.dismissDialog();
                }
            }

            // Runs for connection errors and error HTTP statuses, where the body is not parsed at
            // all.
            @Override
            public void onFailure(Throwable error, String content)
            {
                super.onFailure(error, content);
                Toast.makeText(OrderPayDetailsActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
                dialogTools.dismissDialog();
            }
        });
    }

    /*
     * 网络获取接口
     */
    private void nateworkAll()
    {
        dialogTools.showDialog(context);
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("username", "");
        params.put("password", "");
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(URLUtil.getOrderDetails(), params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(String content)
            {
                super.onSuccess(content);
                boolean success = false;
                try
                {
                    success = JSONObject.parseObject(content).getBoolean("success");
                    if (success)
                    {
                        // Every displayed field comes from this nested object, so a reply without
                        // "orderform" throws on the next calls and lands in the catch.
                        jsonObject = JSONObject.parseObject(content).getJSONObject("orderform");
                        tv_order_hao.setText(id);
                        tv_time.setText(jsonObject.getString("createTime"));
                        // Wraps the raw price with a currency sign and unit, for example "25"
                        // becomes "￥25元".
                        tv_money.setText("￥" + jsonObject.getString("price") + "元");
                        tv_start_address.setText(jsonObject.getString("startAddress"));
                        tv_end_address.setText(jsonObject.getString("endAddress"));
                        tv_driver_user.setText(jsonObject.getString("personName"));
                        tv_driver_id.setText(jsonObject.getString("gonghao"));
                        // Appends a unit suffix, for example jzAge "5" shows as "5年" and djnum
                        // "12" as "12次".
                        tv_driver_age.setText(jsonObject.getString("jzAge") + "年");
                        tv_driver_num.setText(jsonObject.getString("djnum") + "次");
                        tv_address.setText(jsonObject.getString("hometown"));
                    }
                    else
                    {
                        Toast.makeText(OrderPayDetailsActivity.this, JSONObject.parseObject(content).getString("msg"),
                                Toast.LENGTH_SHORT).show();
                    }
                    // Reached after either branch, so the dialog closes whether the server
                    // accepted the request or returned a message.
                    dialogTools.dismissDialog();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(OrderPayDetailsActivity.this, "未知异常!", Toast.LENGTH_SHORT).show();
                    dialogTools.dismissDialog();
                }
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                super.onFailure(error, content);
                Toast.makeText(OrderPayDetailsActivity.this, "服务器或网络异常!", Toast.LENGTH_SHORT).show();
                dialogTools.dismissDialog();
            }

        });
    }

    /*
     * 拼接所选评价类型编号
     */
    private String setEdtext()
    {
        // Reset on each call so codes from a tag deselected since the last submit are not carried
        // over.
        content_two = "";
        if (!gongfu.equals(""))
        {
            content_two = gongfu;
        }
        // A comma is added only when something is already present, so no leading comma appears;
        // the order is always 1, 2, 3, 4 whatever the click order, for example gongfu "1", jishu
        // "", taidu "3" and shoufei "4" give "1,3,4".
        if (!jishu.equals(""))
        {
            if (content_two.equals(""))
            {
                content_two = content_two + jishu;
            }
            else
            {
                content_two = content_two + "," + jishu;
            }
        }
        if (!taidu.equals(""))
        {
            if (content_two.equals(""))
            {
                content_two = content_two + taidu;
            }
            else
            {
                content_two = content_two + "," + taidu;
            }
        }
        if (!shoufei.equals(""))
        {
            if (content_two.equals(""))
            {
                content_two = content_two + shoufei;
            }
            else
            {
                content_two = content_two + "," + shoufei;
            }
        }
        return content_two;
    }

    /*
     * 拼接所选评价文字，用于填入EditText
     */
    private String setEdtextStr()
    {
        // Same joining rule as setEdtext but over the labels, for example the first and fourth
        // tags give "服务态度好,收费合理".
        content_twoStr = "";
        if (!gongfuStr.equals(""))
        {
            content_twoStr = gongfuStr;
        }
        if (!jishuStr.equals(""))
        {
            if (content_twoStr.equals(""))
            {
                content_twoStr = content_twoStr + jishuStr;
            }
            else
            {
                content_twoStr = content_twoStr + "," + jishuStr;
            }
        }
        if (!taiduStr.equals(""))
        {
            if (content_twoStr.equals(""))
            {
                content_twoStr = content_twoStr + taiduStr;
            }
            else
            {
                content_twoStr = content_twoStr + "," + taiduStr;
            }
        }
        if (!shoufeiStr.equals(""))
        {
            if (content_twoStr.equals(""))
            {
                content_twoStr = content_twoStr + shoufeiStr;
            }
            else
            {
                content_twoStr = content_twoStr + "," + shoufeiStr;
            }
        }
        return content_twoStr;
    }

    /*
     * 点击方法
    */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Back, pay and delete all just close the screen without any request.
            case R.id.ll_back:
                finish();
                break;
            case R.id.btn_pay:
                finish();
                break;
            case R.id.btn_del:
                finish();
                break;
            case R.id.tv_gongfu:
                // The first click selects the tag with the highlighted style and sets its code and
                // label; the next click restores the plain style and clears both. The other three
                // tags repeat this pattern with codes 2, 3 and 4.
                if (flag1)
                {
                    tv_gongfu.setBackgroundResource(R.drawable.ping);
                    gongfu = "1";
                    gongfuStr = "服务态度好";
                    tv_gongfu.setTextColor(getResources().getColor(R.color.whit));
                    flag1 = false;
                }
                else
                {
                    tv_gongfu.setBackgroundResource(R.drawable.ping_p);
                    tv_gongfu.setTextColor(getResources().getColor(R.color.gey_ziti));
                    gongfu = "";
                    gongfuStr = "";
                    flag1 = true;
                }
                // Replaces the whole feedback box with the joined labels, so anything the user
                // typed is lost on each tag toggle.
                et_feedback.setText(setEdtextStr());
                break;
            case R.id.tv_jishu:
                if (flag2)
                {
                    tv_jishu.setBackgroundResource(R.drawable.ping);
                    tv_jishu.setTextColor(getResources().getColor(R.color.whit));
                    jishu = "2";
                    jishuStr = "到达速度快";
                    flag2 = false;
                }
                else
                {
                    tv_jishu.setBackgroundResource(R.drawable.ping_p);
                    tv_jishu.setTextColor(getResources().getColor(R.color.gey_ziti));
                    jishu = "";
                    jishuStr = "";
                    flag2 = true;
                }
                et_feedback.setText(setEdtextStr());
                break;
            case R.id.tv_taidu:
                if (flag3)
                {
                    tv_taidu.setBackgroundResource(R.drawable.ping);
                    tv_taidu.setTextColor(getResources().getColor(R.color.whit));
                    taidu = "3";
                    taiduStr = "驾驶技术好";
                    flag3 = false;
                }
                else
                {
                    tv_taidu.setBackgroundResource(R.drawable.ping_p);
                    tv_taidu.setTextColor(getResources().getColor(R.color.gey_ziti));
                    taidu = "";
                    taiduStr = "";
                    flag3 = true;
                }
                et_feedback.setText(setEdtextStr());
                break;
            case R.id.tv_shoufei:
                if (flag4)
                {
                    tv_shoufei.setBackgroundResource(R.drawable.ping);
                    tv_shoufei.setTextColor(getResources().getColor(R.color.whit));
                    shoufei = "4";
                    shoufeiStr = "收费合理";
                    flag4 = false;
                }
                else
                {
                    tv_shoufei.setBackgroundResource(R.drawable.ping_p);
                    tv_shoufei.setTextColor(getResources().getColor(R.color.gey_ziti));
                    shoufei = "";
                    shoufeiStr = "";
                    flag4 = true;
                }
                et_feedback.setText(setEdtextStr());
                break;
            case R.id.btn_submit:
                // Trimmed before checking, so text of only spaces counts as empty.
                content = et_feedback.getText().toString().trim();
                // The cast drops any half star, for example 4.5 becomes 4.
                num = (int) rb_myxing.getRating();
                // Its return value is unused; the call updates the content_two field that
                // nateworkpinglun reads.
                setEdtext();
                // With any tag selected the box already holds its label, so the empty check can
                // only fail when no tag is selected and nothing was typed.
                if (!content.equals(""))
                {
                    // The limit is inclusive, so 50 characters pass and 51 are rejected with a
                    // toast and no request.
                    if (content.length() > 50)
                    {
                        Toast.makeText(this, "评论内容大于50字!", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        nateworkpinglun();
                    }
                }
                else
                {
                    Toast.makeText(this, "评论内容不能为空!", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
