/*
 * Shows the signed-in user's coupons in a list, lets the user bind a new coupon code, and redeems
 * a code, returning its price, id and code to the caller. onCreate builds the views, starts the
 * list request and attaches an adapter that shares the same ArrayList, so rows the response
 * appends appear after notifyDataSetChanged. Tapping a row copies its code into the input field.
 * The bind button and the "使用" title action both read that trimmed input and post it with the
 * stored user Id and phone. Each request first shows the DialogTools progress dialog and dismisses
 * it on every success, error, exception and failure path.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
 * 优惠券：选择优惠券
 */
public class ChoiceCouponActivity   extends  Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
    private  LinearLayout ll_back;
    private  TextView tv_title,tv_shenqing;
    /**
     * Last trimmed code read from the input by the bind or use action.
     */
    private  String quanma;
    private  EditText et_quan_ma;
    private  Button btn_bangding;
    private  ListView listview;
    private  DialogTools dialogtools;
    /**
     * Holds the "cody" array from the most recent list response.
     */
    private  JSONArray jsonArray;
    /**
     * The same instance is handed to MyAdapter, so rows and click positions index one list.
     */
    private  ArrayList<QuanMaModel> list;
    private  MyAdapter adapter;
    private Context context;
    private String codeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; Android rejects window features requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_choice_coupon);
        init();
        tv_title.setText("我的优惠券");
        tv_shenqing.setText("使用");
        // Only starts the request; the rows are appended later, in the response handler.
        nateListWork();
        // The adapter wraps the activity's own list, so the handler's appends and onItemClick's
        // lookups see the same rows in the same order.
        adapter = new MyAdapter(context, list);
        listview.setAdapter(adapter);
    }
    private void init() {
        context = this;
        dialogtools = new DialogTools();
        list = new ArrayList<QuanMaModel>();
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_title =(TextView) findViewById(R.id.tv_title);
        tv_shenqing =(TextView) findViewById(R.id.tv_shenqing);
        et_quan_ma = (EditText) findViewById(R.id.et_quan_ma);
        btn_bangding = (Button) findViewById(R.id.btn_bangding);
        listview = (ListView) findViewById(R.id.listview);
        ll_back.setOnClickListener(this);
        tv_shenqing.setOnClickListener(this);
        btn_bangding.setOnClickListener(this);
        listview.setOnItemClickListener(this);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        // Indexes the activity's list, which is the adapter's list, so the code copied is the one
        // shown in the tapped row; bind or use then acts on it.
        String code = list.get(position).getCode();
        et_quan_ma.setText(code);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back :
                Intent i = new Intent();
                i.putExtra("codeCosts", "");
                i.putExtra("codeId", "");
                finish();
                break;
            case R.id.btn_bangding :
                bdNatetWork();
                break;
            case R.id.tv_shenqing :
                useNatetWork();
                break;
            default :
                break;
        }
    }

    /**
     * 获取已绑定成功的券码列表
     */
    private void nateListWork() {
        dialogtools.showDialog(context);
        RequestParams params = new RequestParams();
        // The user Id and phone come from SPUtil storage under the keys "Id" and "phone".
        params.put("userId", SPUtil.get(context,"Id"));
        params.put("bindingPhone", SPUtil.get(context, "phone"));
        params.put("istatus", "3");
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(URLUtil.getQuanMaListhas(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    // getBoolean returns a Boolean, so a reply without "success" unboxes null and
                    // throws; malformed JSON also throws, and both end in the "未知异常!" catch below.
                    if(JSONObject.parseObject(content).getBoolean("success")){
                        jsonArray = JSONObject.parseObject(content).getJSONArray("cody");
                        if(jsonArray.size()!=0){
                            // Appends to the list, which init creates empty, rather than replacing
                            // its contents.
                            for (int i = 0; i < jsonArray.size(); i++) {
                                list.add(jsonArray.getObject(i, QuanMaModel.class));
                            }
                            // setData receives the list the adapter already holds, so
                            // notifyDataSetChanged is the call that redraws the rows.
                            adapter.setData(list);
                            adapter.notifyDataSetChanged();
                        }else{
                            // An empty "cody" array leaves the list empty and only shows a toast.
                            Toast.makeText(ChoiceCouponActivity.this,"没有数据",Toast.LENGTH_SHORT).show();
                        }
                        dialogtools.dismissDialog();
                    }else{
                        //错误信息
                        Toast.makeText(ChoiceCouponActivity.this,JSONObject.parseObject(content).getString("msg"),Toast.LENGTH_SHORT).show();
                        dialogtools.dismissDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ChoiceCouponActivity.this, "未知异常!", Toast.LENGTH_SHORT).show();
                    dialogtools.dismissDialog();
                }
            }
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Toast.makeText(ChoiceCouponActivity.this,"服务器或网络异常!",Toast.LENGTH_SHORT).show();
                dialogtools.dismissDialog();
            }
        });
    }

    /**
     * 绑定优惠券
     */
    private void bdNatetWork() {
        // Trimming means input of only spaces counts as empty and takes the "券码不能为空!" branch with
        // no request.
        quanma = et_quan_ma.getText().toString().trim();
        if (!quanma.equals("")) {
            dialogtools.showDialog(context);
            RequestParams params = new RequestParams();
            params.put("userId", SPUtil.get(context,"Id"));
            params.put("code", quanma);
            params.put("bindingPhone", SPUtil.get(context, "phone"));
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(URLUtil.bdQuanMaList(), params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    try {
                        if(JSONObject.parseObject(content).getBoolean("success")){
                            Toast.makeText(ChoiceCouponActivity.this,JSONObject.parseObject(content).getString("msg"),Toast.LENGTH_SHORT).show();
                            // Keeps the server's codeId; the list is not refreshed here, and the
                            // code stays in the input ready for 使用.
                            codeId = JSONObject.parseObject(content).getString("codeId");
                            dialogtools.dismissDialog();
                        }else{
                            //错误信息
                            Toast.makeText(ChoiceCouponActivity.this,JSONObject.parseObject(content).getString("msg"),Toast.LENGTH_SHORT).show();
                            dialogtools.dismissDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ChoiceCouponActivity.this, "未知异常!", Toast.LENGTH_SHORT).show();
                        dialogtools.dismissDialog();
                    }
                }
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    Toast.makeText(ChoiceCouponActivity.this,"服务器或网络异常!",Toast.LENGTH_SHORT).show();
                    dialogtools.dismissDialog();
                }
            });
        } else {
            // No dialog was shown on this path, so there is nothing to dismiss.
            Toast.makeText(ChoiceCouponActivity.this, "券码不能为空!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 使用优惠券，成功后把金额和券码返回给调用方
     */
    private void useNatetWork() {
        quanma = et_quan_ma.getText().toString().trim();
        if (!quanma.equals("")) {
            dialogtools.showDialog(context);
            RequestParams params = new RequestParams();
            // This endpoint receives the user id under "user_id", while the list and bind requests
            // send it as "userId".
            params.put("user_id", SPUtil.get(context,"Id"));
            params.put("code", quanma);
            params.put("bindingPhone", SPUtil.get(context, "phone"));
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(URLUtil.getUseQuanMa(), params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    try {
                        if(JSONObject.parseObject(content).getBoolean("success")){
                            // On success the toast shows the coupon's price instead of the "msg"
                            // text.
                            Toast.makeText(ChoiceCouponActivity.this,JSONObject.parseObject(content).getString("price"),Toast.LENGTH_SHORT).show();
                            Intent i = new Intent();
                            // The extras carry the response fields "price", "id" and "code" under
                            // the names codeCosts, codeId and code.
                            i.putExtra("codeCosts", JSONObject.parseObject(content).getString("price"));
                            i.putExtra("codeId", JSONObject.parseObject(content).getString("id"));
                            i.putExtra("code", JSONObject.parseObject(content).getString("code"));
                            // Result code 0 is the value of Activity.RESULT_CANCELED, so the
                            // caller has to accept that code to read these extras.
                            setResult(0, i);
                            // finish only schedules closing the activity, so the dialog is still
                            // dismissed on the next line in the same callback.
                            finish();
                            dialogtools.dismissDialog();
                        }else{
                            //错误信息
                            Toast.makeText(ChoiceCouponActivity.this,JSONObject.parseObject(content).getString("msg"),Toast.LENGTH_SHORT).show();
                            dialogtools.dismissDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ChoiceCouponActivity.this, "未知异常!", Toast.LENGTH_SHORT).show();
                        dialogtools.dismissDialog();
                    }
                }
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    Toast.makeText(ChoiceCouponActivity.this,"服务器或网络异常!",Toast.LENGTH_SHORT).show();
                    dialogtools.dismissDialog();
                }
            });
        } else {
            Toast.makeText(ChoiceCouponActivity.this, "券码不能为空!", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Caches a row's views in its tag so findViewById runs once per inflated row.
     */
    class ViewHolder {
        TextView tv_quan_name,tv_time;
        ImageView img_quanma;
    }

    /**
     *优惠券列表
     */
    public class MyAdapter extends BaseAdapter {
        /**
         * Built from the activity context passed in, and used to inflate quanma_list_item rows.
         */
        private LayoutInflater inflater;
        private ArrayList<QuanMaModel> list;
        public MyAdapter(Context context, ArrayList<QuanMaModel> list) {
            this.inflater = LayoutInflater.from(context);
            this.list = list;
        }
        /**
         * Only swaps the reference; the caller must still call notifyDataSetChanged.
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
            // The row position doubles as the item id; no id from the model is used.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A null convertView means a new row must be inflated and its holder built; otherwise
            // the recycled row's holder is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.quanma_list_item, null);
                holder.tv_quan_name = (TextView) convertView.findViewById(R.id.tv_quan_name);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.img_quanma = (ImageView) convertView.findViewById(R.id.img_quanma);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // Every bind overwrites both texts, so a recycled row never shows its previous coupon.
            holder.tv_quan_name.setText(list.get(position).getCode());
            holder.tv_time.setText(list.get(position).getEndTime());
            return convertView;
        }
    }

}
