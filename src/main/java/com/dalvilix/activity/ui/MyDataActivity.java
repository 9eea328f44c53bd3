/*
 * Shows the signed-in user's profile, reloaded from the server on each resume, and lets the user
 * change the avatar, open the screens that edit single fields, or log out. The user Id stored
 * through SPUtil keys both the profile request and the avatar update. An avatar change runs as a
 * chain: a popup starts the camera or gallery, onActivityResult passes the picture to the system
 * crop screen, then writes the cropped bitmap to external storage and uploads it, and nateworksend
 * stores the returned filename on the user before the new image is shown. The request codes and
 * the mCurrentPhotoPath, bitmap and photo_url fields carry state between these steps, so each must
 * be set before the next step reads it.
 */
package com.dalvilix.activity.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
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
import com.dalvilix.activity.imgloader.ImageLoader;
import com.dalvilix.activity.util.DialogTools;
import com.dalvilix.activity.util.PictureUtil;
import com.dalvilix.activity.util.SPUtil;
import com.dalvilix.activity.util.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * 
* 类名称：MyDataActivity   
* 类描述：   我的资料
 */
public class MyDataActivity extends Activity implements View.OnClickListener {
	private Context context;
	private LinearLayout ll_back;
	/**
	 * init registers this activity as click listener on these rows, and onClick dispatches on
	 * their view ids.
	 */
	private RelativeLayout rl_back,rl_touxiang,rl_dengji,rl_zhanghao,rl_chengwei,rl_vip,rl_jinji_dianhua,rl_changyong_dizhi,rl_usertype;
	private TextView tv_title,tv_shenqing,tv_dengji,tv_zhanghao,tv_chengwei,tv_jinji_phone,tv_changyong_dizhi,tv_user_type;
	
	private ImageView img_touxiang;
	private String itype;
	
	private ImageLoader imageLoader;
	
	/**
	 * Request codes that onActivityResult uses to tell camera, gallery and crop results apart;
	 * they must stay distinct.
	 */
	private static final int REQUEST_TAKE_PHOTO = 0;
	private static final int REQUEST_TAKE_XC = 1;
	private static final int PHOTO_REQUEST_CUT = 2; // 裁剪结果
	
	/**
	 * Set by createImageFile before the camera starts and read back when the camera returns; the
	 * gallery branch overwrites it with the chosen file's path.
	 */
	private String mCurrentPhotoPath = "";// 图片的绝对路径
	
	private File filePhoto;
	
	/**
	 * Cropped bitmap taken from the crop result; it is put on img_touxiang only after the server
	 * accepts the new picture in nateworksend.
	 */
	private Bitmap bitmap;
	
	private PopupWindow popupWindow;
	
	private DialogTools dialogTools;
	private File idimg_card;
	/**
	 * Server-side filename from the upload reply, sent as user_pic by nateworksend.
	 */
	private String photo_url;
	
	private String natePath = "";
	/**
	 * True until the first successful profile load has handled the avatar; later reloads leave
	 * img_touxiang untouched.
	 */
	private boolean getimg=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_data);
		// Set here so the first profile load after creation also loads the avatar.
		getimg=true;
		init();
		tv_title.setText("我的资料");
		tv_shenqing.setVisibility(View.GONE);
	}
	
	/**
	 * 每次显示时重新加载用户资料
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume makes changes made in the screens opened from onClick show up
		// on return.
		natework();
	}

	/**
	 * Posts the stored user Id to the profile endpoint and fills the text views from the userinfo
	 * object of the JSON reply; a reply with success false shows its msg, and any exception while
	 * parsing or reading fields is caught and shown as a generic toast.
	 */
	private void natework() {
		RequestParams params = new RequestParams();
		params.put("id", SPUtil.get(context, "Id"));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getMyData(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				super.onSuccess(arg0);
				try {
					JSONObject jsonObject = JSONObject.parseObject(arg0);
					if (jsonObject.getBoolean("success")) {
						// Maps class_num to a tier label: "3" picks the third branch, and any
						// value other than 1 to 4 falls back to the same label as "1".
						if (jsonObject.getJSONObject("userinfo").getString("class_num").equals("1")) {
							tv_dengji.setText("普通会员");
						} else if (jsonObject.getJSONObject("userinfo").getString("class_num").equals("2")) {
							tv_dengji.setText("白银会员");
						} else if (jsonObject.getJSONObject("userinfo").getString("class_num").equals("3")) {
							tv_dengji.setText("黄金会员");
						} else if (jsonObject.getJSONObject("userinfo").getString("class_num").equals("4")) {
							tv_dengji.setText("钻石会员");
						} else {
							tv_dengji.setText("普通会员");
						}
						tv_jinji_phone.setText(jsonObject.getJSONObject("userinfo").getString("emergent_phone"));
						if(!jsonObject.getJSONObject("userinfo").equals("")){
							tv_changyong_dizhi.setText(jsonObject.getJSONObject("userinfo").getString("address"));
						}
						
						tv_zhanghao.setText(jsonObject.getJSONObject("userinfo").getString("username"));
						tv_chengwei.setText(jsonObject.getJSONObject("userinfo").getString("usernc"));
						// itype is kept in the field as well as mapped to a label; codes 1 to 8
						// each get their own text, anything else gets the same text as "1".
						itype = jsonObject.getJSONObject("userinfo").getString("itype");
						if (itype.equals("1")) {
							tv_user_type.setText("普通用户");
						} else if (itype.equals("2")) {
							tv_user_type.setText("个人代驾");
						} else if (itype.equals("3")) {
							tv_user_type.setText("公司代驾");
						} else if (itype.equals("4")) {
							tv_user_type.setText("公司用户");
						}else if(itype.equals("5")){
							tv_user_type.setText("推广专员");
						}else if (itype.equals("6")) {
							tv_user_type.setText("合作伙伴");
						}else if(itype.equals("7")){
							tv_user_type.setText("集团客户");
						}else if(itype.equals("8")){
							tv_user_type.setText("Vip客户");
						}else{
							tv_user_type.setText("普通用户");
						}	
						// The avatar URL goes to ImageLoader only when non-empty, yet getimg is
						// cleared either way, so later reloads skip this block.
						if(getimg){
							natePath = jsonObject.getJSONObject("userinfo").getString("user_pic");
							if(!natePath.equals("")){
								imageLoader.DisplayImage(natePath, img_touxiang);
							}
							getimg=false;
						}
						
					}else{
						Toast.makeText(MyDataActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),"未知异常！", Toast.LENGTH_LONG).show();
				}
			}
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				Toast.makeText(getApplicationContext(),"服务器异常！", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		File storageDir = Environment.getExternalStorageDirectory(); 
		File imgfile = new File(storageDir,"photo_user.png");
		if (requestCode == REQUEST_TAKE_PHOTO) {// 拍照回调
			if (resultCode == RESULT_OK) {
				// On success the captured file at mCurrentPhotoPath is added to the gallery and
				// cropped; on any other result that path is passed to PictureUtil.deleteTempFile.
				PictureUtil.galleryAddPic(this, mCurrentPhotoPath);
				filePhoto = new File(mCurrentPhotoPath);
				Uri uri = Uri.fromFile(filePhoto);
				crop(uri);
			} else {
				PictureUtil.deleteTempFile(mCurrentPhotoPath);
			}
		} else if (requestCode == REQUEST_TAKE_XC) {
			if (resultCode == RESULT_OK) {
				Uri uri;
				// getData() gives the content URI of the chosen picture; crop starts first, then
				// the MediaStore DATA column is read to store the picture's file path in
				// mCurrentPhotoPath.
				uri = data.getData();
				crop(uri);
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
				// 获得用户选择的图片的索引值
				int actual_image_column_index = actualimagecursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// 将光标移至开头
				actualimagecursor.moveToFirst();
				// 最后根据索引值获取图片路径
				mCurrentPhotoPath = actualimagecursor.getString(actual_image_column_index);
				Log.e("uri", uri.toString());
				getContentResolver();
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {// 结果回调
			// With no result intent nothing is saved or uploaded.
			if (data != null) {
				// The crop intent set return-data, so the cropped image comes back as a Bitmap
				// parcelable under the data key.
				bitmap = data.getParcelableExtra("data");
				try {
					FileOutputStream out = new FileOutputStream(imgfile);
					// PNG is lossless, so the quality argument of 0 does not lower image quality.
					bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					// Nothing was saved, so nothing is uploaded.
					Toast.makeText(getApplicationContext(), "上传失败",Toast.LENGTH_SHORT).show();
					return;
				}
				// Reached only after the file was written and closed.
				uploadImg(imgfile);//网络上传
			}
		}

	}
	
	/**
	 * Resolves a content URI to a File by reading the MediaStore DATA column from the first row of
	 * a managed query, logging the path before returning.
	 */
	private File uri2File(Uri uri) {
		String img_path;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
		int actual_image_column_index = actualimagecursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		actualimagecursor.moveToFirst();
		img_path = actualimagecursor.getString(actual_image_column_index);
		File file = new File(img_path);
		Log.v("RegisterActivity", img_path);
		return file;
	}
	
	
	/**
	 * 上传照片
	 * @param imgfile
	 */
	private void uploadImg(File imgfile) {
		// This dialog is dismissed when the upload fails, or else in nateworksend's handlers.
		dialogTools.showDialog(context);
		RequestParams params = new RequestParams();
		// put with a File can throw FileNotFoundException; it is only logged and the post below
		// still goes out.
		try {
			params.put("file", imgfile);
		} catch (FileNotFoundException e) {
			Log.v("RegisterActivity", "CatchException");
			e.printStackTrace();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URLUtil.getUpLoadPhoto(), params,new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String arg0) {
						super.onSuccess(arg0);
						boolean flag = JSONObject.parseObject(arg0).getBoolean("success");
						if (flag) {
							// photo_url must be set before nateworksend runs, since that method
							// sends it as user_pic.
							photo_url = JSONObject.parseObject(arg0).getString("filename");
							Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
							nateworksend();
						} else {
							Toast.makeText(getApplicationContext(), "上传失败",Toast.LENGTH_SHORT).show();
							dialogTools.dismissDialog();
						}
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						Toast.makeText(getApplicationContext(), "上传失败",Toast.LENGTH_SHORT).show();										
						dialogTools.dismissDialog();
					}
		});
	}
	
	/**
	 * Second step of the avatar change: links the uploaded filename to the stored user Id. Only
	 * when the server reports success is the cropped bitmap shown in img_touxiang; the progress
	 * dialog is dismissed on success, on a false flag and on failure.
	 */
	private void nateworksend() {
		RequestParams params = new RequestParams();
		params.put("id", SPUtil.get(context,"Id"));
        params.put("user_pic",photo_url);
      
        AsyncHttpClient client=new AsyncHttpClient();
        
        client.post(URLUtil.getUpLoadId(), params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String arg0) {
                        super.onSuccess(arg0);
                 
                        boolean flag = JSONObject.parseObject(arg0).getBoolean("success");
                        if(flag){
                        	img_touxiang.setImageBitmap(bitmap);
                        }
                    
                    	dialogTools.dismissDialog();
                    }
                    
                    @Override
                    public void onFailure(Throwable arg0, String arg1) {
                        super.onFailure(arg0, arg1);
                        Toast.makeText(getApplicationContext(), "上传失败",
                                Toast.LENGTH_SHORT).show();
                        dialogTools.dismissDialog();
                    }

                });
	}

	private void init() {
		// context is set first because imageLoader, dialogTools and every later SPUtil call use
		// it; init must run after setContentView, since the findViewById lookups need the inflated
		// layout.
		context=this;
		imageLoader = new ImageLoader(context);
		dialogTools = new DialogTools();
		
		ll_back = (LinearLayout)findViewById(R.id.ll_back);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_shenqing = (TextView)findViewById(R.id.tv_shenqing);
		tv_dengji = (TextView)findViewById(R.id.tv_dengji);
		tv_jinji_phone = (TextView)findViewById(R.id.tv_jinji_phoness);
		tv_changyong_dizhi = (TextView)findViewById(R.id.tv_changyong_dz);
		tv_chengwei = (TextView)findViewById(R.id.tv_chengwei);
		tv_zhanghao = (TextView)findViewById(R.id.tv_zhanghao);
		tv_user_type = (TextView)findViewById(R.id.tv_user_type);
		
		img_touxiang = (ImageView)findViewById(R.id.img_touxiang);
		
		rl_back = (RelativeLayout)findViewById(R.id.rl_back);
		rl_touxiang = (RelativeLayout)findViewById(R.id.rl_touxiang);
		rl_dengji = (RelativeLayout)findViewById(R.id.rl_dengji);
		rl_zhanghao = (RelativeLayout)findViewById(R.id.rl_zhanghao);
		rl_chengwei = (RelativeLayout)findViewById(R.id.rl_chengwei);
		rl_vip = (RelativeLayout)findViewById(R.id.rl_vip);
		rl_jinji_dianhua = (RelativeLayout)findViewById(R.id.rl_jinji_dianhua);
		rl_changyong_dizhi = (RelativeLayout)findViewById(R.id.rl_changyong_dizhi);
		rl_usertype = (RelativeLayout)findViewById(R.id.rl_usertype);
	
		ll_back.setOnClickListener(this);
		
		rl_back.setOnClickListener(this);
		rl_touxiang.setOnClickListener(this);
		rl_dengji.setOnClickListener(this);
		rl_zhanghao.setOnClickListener(this);
		rl_chengwei.setOnClickListener(this);
		rl_vip.setOnClickListener(this);
		rl_jinji_dianhua.setOnClickListener(this);
		rl_changyong_dizhi.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// ll_back only closes the screen, while rl_back asks for confirmation and then logs out.
		case R.id.ll_back:
			finish();
			break;
		case R.id.rl_back://退出
			AlertDialog.Builder builder2 = new AlertDialog.Builder(MyDataActivity.this);
			builder2.setTitle("是否退出登录")
			.setCancelable(false)
			.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							// Logout overwrites the stored Id, phone and itype through SPUtil
							// before closing the screen.
							SPUtil.set(context, "Id", "");
							SPUtil.set(context, "phone", "");
							SPUtil.set(context, "itype", "");
							dialog.dismiss();
							finish();
						}
					});
			builder2.setNeutralButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
					});
			builder2.show();
			break;
		case R.id.rl_touxiang://头像
			
			// The chooser popup is rebuilt on every tap, and both options dismiss it before
			// starting their activity.
			View dialog_view = LayoutInflater.from(this).inflate(R.layout.mytouxiang, null);
			LinearLayout ly_paizhao = (LinearLayout)dialog_view.findViewById(R.id.ly_paizhao);
			LinearLayout ly_xiangce = (LinearLayout)dialog_view.findViewById(R.id.ly_xiangce);
			ly_paizhao.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();		
					Intent takePictureIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					try {
						// createImageFile runs before the camera starts and sets
						// mCurrentPhotoPath, which the REQUEST_TAKE_PHOTO branch of
						// onActivityResult reads; if it throws, the exception is printed and the
						// camera is not opened.
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(createImageFile()));
						startActivityForResult(takePictureIntent,REQUEST_TAKE_PHOTO);
					} catch (Exception e) {
						e.printStackTrace();
					}
						
				}
			});
			ly_xiangce.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					Intent intent = new Intent();
					intent.setType("image/*");
					// ACTION_PICK with an image type returns a content URI, handled in the
					// REQUEST_TAKE_XC branch.
					intent.setAction(Intent.ACTION_PICK);
					startActivityForResult(intent, REQUEST_TAKE_XC);
				}
			});
			
			// 将自定义的布局文件设置给PopupWindow
			popupWindow = new PopupWindow(dialog_view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// 这句是为了防止弹出菜单获取焦点之后，点击activity的其他组件没有响应
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			// Shown centred over the view with id main in this layout.
			popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 0);
			
			break;
		case R.id.rl_dengji://账号等级
			Intent intent1 = new Intent(this, MyDengJiActivity.class);
			startActivity(intent1);
			break;
		case R.id.rl_zhanghao://账号
			Intent intent2 = new Intent(this, ChangePhoneActivity.class);
			startActivity(intent2);
			break;
		case R.id.rl_chengwei://设置称谓
			Intent intent3 = new Intent(this, ChengWeiActivity.class);
			startActivity(intent3);
			break;
		case R.id.rl_vip:
			Toast.makeText(context,"该功能暂未开通！",Toast.LENGTH_SHORT).show();
			break;
		case R.id.rl_jinji_dianhua:
			Intent intent4 = new Intent(this, QuickPhoneActivity.class);
			startActivity(intent4);
			break;
		case R.id.rl_changyong_dizhi:
			Intent intent5 = new Intent(this, UsedAddresseActivity.class);
			startActivity(intent5);
			break;
		}
	}

	@SuppressLint("SimpleDateFormat")
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = "kuaxue_" + timeStamp + ".jpg";// 头像名称
		File image = new File(PictureUtil.getAlbumDir(), imageFileName);// 准备需要输出的头像文件
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}
	
	private void crop(Uri uri) {
		// Uses the crop action with a 1:1 aspect and 350 by 350 output; return-data makes the
		// result come back inside the intent under PHOTO_REQUEST_CUT rather than in a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 350);
        intent.putExtra("outputY", 350);
        intent.putExtra("outputFormat", "PNG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
}
