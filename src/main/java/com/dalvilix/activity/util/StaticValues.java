/*
 * Holds values shared across the whole process through static fields: fixed codes and labels kept
 * as strings, storage folder names, the user's position and city, app-update details, and one
 * AsyncHttpClient. The non-final fields are public and mutable, so any code can change them and
 * every reader sees the latest write. They go back to these initial values whenever the process
 * restarts.
 */
package com.dalvilix.activity.util;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.AsyncHttpClient;

public class StaticValues {


	/**
	 * 客户端应用名称
	 */
	public static final String APP_NAME_CODE = "sfdj";
	/**
	 * 客户端类型，1--苹果，2--安卓
	 */
	public static final String ANDROID = "2";
	
	
	/**
	 * Codes "1" and "2" pair with the labels USER_SIR and USER_LADY further down.
	 */
	public static final String SEX_SIR="1";
	public static final String SEX_LADY="2";

	/** 换一批的状态值 */
	public static final String STATIC_ONE = "13";
	/** 关注的状态值 */
	public static final String STATIC_TWO = "14";
	/** 展示中的状态值 */
	public static final String STATIC_FOUR = "40";
	/** 已下架的状态值 */
	public static final String STATIC_FIVE = "41";

	
	public static final String STATIC_THREE = "45";

	
	public static final String DEL_STUTAS_ONE = "2";

	public static final String DEL_STUTAS_TWO = "15";

	
	public static final String MONEY_YIBAI = "100";
	public static final String MONEY_ERBAI = "200";
	public static final String MONEY_WUBAI = "500";
	public static final String MONEY_YIQIAN = "1000";
	
	
	
	public static final String USER_SIR="先生";
	public static final String USER_LADY="女士";
	
	/**
	 * 数据的存放路径
	 */
	public static final String ROOT_DIR = "sfdj";

	/**
	 * 个人图片的存放文件夹
	 */
	public static final String ROOT_DIR_PERSON = "person";
	
	
	
	public static String uname="";
	public static String isChange="1";
	
	
	
	//用户手动打开的城市
	public static String handGetAddress="";
	
	public static double Latitude=0;
	//用户定位情况的接口值
	public static double Longitude=0;
	
	
	//我所在的位置
	public static double  MyLongitude=0;
	public static double MyLatitude=0;
	public static String MyGetAddress="";
	/**
	 * Starts as the full city name with the 市 suffix, while CITY below holds the short form
	 * without it, so compare against the matching one.
	 */
	public static String GetCity="北京市";
	
	public static final String CITY="北京";
	
	/**
	 * Null until something assigns it, so readers have to check for null before use.
	 */
	public static JSONArray jsonarray;
	
	
	
	
	/**
	 * The URL builders in URLUtil and URLUtil1 take their base from SplashActivity.geturl(), not
	 * from this field directly.
	 */
	public static String serverurl = "http://www.driver-service.example/sfdjweb/";
	public static int localVersionCode = 0;// 本地apk的版本号
	public static int serverVersionCode = 0;// 服务器上最新的apk的版本号
	public static int apksize = 7402946;
	public static String serverVersionName = "";// 服务器上最新的apk的版本名称，用来显示在更新提示信息
	public static String apk_url = "";
	/**
	 * Evaluates to "sfdj/apk/", a relative folder under ROOT_DIR.
	 */
	public static String downloadDir = ROOT_DIR + "/apk/";// APK
	public static long appFileSize = 0;// 更新的apk的大小(以byte为单位)
	
	
	//网络访问的异步访问框架
	public static AsyncHttpClient httpclient = new AsyncHttpClient();

	

}
