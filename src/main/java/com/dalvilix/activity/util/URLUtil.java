/*
 * Builds backend endpoint addresses by appending a fixed relative path to the base returned by
 * SplashActivity.geturl(). Each getter concatenates anew on every call and caches nothing, so a
 * base changed at runtime applies to every later call. The paths have no leading slash, so the
 * base has to end in a slash and already include the web-application folder. For example, a base
 * ending in "sfdjweb/" plus getLogin yields ".../sfdjweb/user/app-userlogin.action". URLUtil1
 * builds the same kinds of addresses but adds that folder itself.
 */
package com.dalvilix.activity.util;

import com.dalvilix.activity.ui.SplashActivity;

public class URLUtil {
	/**
	 * 后台接口的基础地址
	 */
	public static String getBaseUrl() {
		// Called by every getter below, so they all move together when the base changes; if it
		// returned null, concatenation would yield text beginning with "null" rather than
		// throwing.
		return SplashActivity.geturl();
	}

	
	// 获取首页摩天轮数据
	public static String getMianData() {

		// getMianData, getMyData and getMyJifen all return this same user-info path, so editing
		// one string leaves the other two unchanged.
		String url = getBaseUrl() + "user/app-userInfo.action";
		return url;
	}
	// 获取验证码
	public static String getYanZhengMa() {

		// Uses app-regist-get-code.action, while URLUtil1's getYanZhengMa uses app-regist.action,
		// so the two classes reach different endpoints here.
		String url = getBaseUrl() + "user/app-regist-get-code.action";
		return url;
	}
	// 快速登陆
	public static String getKuaiLogin() {
		String url = getBaseUrl() + "user/app-userquciklogin.action";
		return url;
	}
	
	// 登陆
		public static String getLogin() {
			String url = getBaseUrl() + "user/app-userlogin.action";
		return url;
			
		}
		//注册
		public static String getZhuCe() {
			String url = getBaseUrl() + "user/app-userRegist.action";
			return url;
		}
		
		//找回密码
		public static String getFindPwd() {
			String url = getBaseUrl() + "user/app-userbackpass.action";
			return url;
		}
		//修改密码
		public static String getChangePwd() {
			String url = getBaseUrl() + "user/app-updateuserpass.action";
			return url;
		}
		
		// 获取个人资料数据
		public static String getMyData() {
			String url = getBaseUrl() + "user/app-userInfo.action";
			return url;
		}
		
		// 上传头像
		public static String getUpLoadPhoto() {
			String url = getBaseUrl() + "user/app-updatepic.action";
			return url;
		}
		
		// 上传身份证
		public static String getUpLoadId() {
			String url = getBaseUrl() + "user/app-updateuserpic.action";
			return url;
		}
		// 获取个人积分
		public static String getMyJifen() {
			String url = getBaseUrl() + "user/app-userInfo.action";
			return url;
		}

		// 修改手机号
		public static String changePhone() {
			String url = getBaseUrl() + "user/app-updateuserphone.action";
			return url;
		}
		// 修改用户昵称
		public static String getUserc() {
			String url = getBaseUrl() + "user/app-updateusernamec.action";
			return url;
		}
		// 更改快速登录时电话
		public static String chageQuickPhone() {
			String url = getBaseUrl() + "user/app-updateEmergent.action";
			return url;
		}
		
		// 获取地址列表
		public static String getAddressList() {
			// The four address getters share the address/ folder and differ only in the action
			// name.
			String url = getBaseUrl() + "address/app-addressList.action";
			return url;
		}
		
		// 删除地址
		public static String delAddress() {
			String url = getBaseUrl() + "address/app-delAddress.action";
			return url;
		}
		
		
		// 修改地址
				public static String upDataAddress() {
					String url = getBaseUrl() + "address/app-updateAddress.action";
					return url;
				}
				
				
				// 添加地址
				public static String addAddress() {
					String url = getBaseUrl() + "address/app-addAddress.action";
					return url;
				}
				
				
				
		
		// 获取积分奖品列表
		public static String getJiFenShangC() {
			String url = getBaseUrl() + "gift/list-gift.action";
			return url;
		}
		
		// 获取积分商城详情
		public static String getJiFenxq() {
			String url = getBaseUrl() + "gift/look-gift.action";
			return url;
		}
		
		// 积分兑换
		public static String getJiFendh() {
			String url = getBaseUrl() + "gift/gift-exchange.action";
			return url;
		}
		
		
		// 获取我的积分列表
		public static String getMyJiFen() {
			// Reads from the intrecord/ folder, not the user/ path used by getMyJifen.
			String url = getBaseUrl() + "intrecord/list-intrescore.action";
			return url;
		}
		
		// 获取我的订单列表
		public static String getOrder() {
			String url = getBaseUrl() + "orderform/order-user.action";
			return url;
		}
		
		// 获取我的订单详情
		public static String getOrderDetails() {
			// Identical to the path of getOrderMapList further down.
			String url = getBaseUrl() + "orderform/look-orderform.action";
			return url;
		}
		
		
		
		// 更新订单状态
		public static String getUpdataOrder() {
			// The only path in this class joined with an underscore instead of hyphens; keep it as
			// written when editing.
			String url = getBaseUrl() + "orderform/update_istatus.action";
			return url;
		}
		
		
		// 客户取消订单
		public static String getCancelOrder() {
			String url = getBaseUrl() + "orderform/client-cancel-order.action";
			return url;
		}
		
		
		
		//获取版本更新内容
		public static String getUpVersionContent() {
			String url = getBaseUrl() +"version/findByItype.action";
			return url;
		}
		
		// 反馈意见
		public static String getFeedBack() {
			String url = getBaseUrl() + "idea/create.action";
			return url;
		}
		
		// 获取我的代金券
		public static String getQuanMaListhas() {
			// URLUtil1 returns the same relative path from a method named getQuanMaList, so
			// switching classes means renaming these calls.
			String url = getBaseUrl() + "password/password-getAllBD.action";
			return url;
		}
		
		// 绑定代金券
		public static String bdQuanMaList() {
			String url = getBaseUrl() + "password/bind-password.action";
			return url;
		}
		
		// 附近司机列表
		public static String getDriverLists() {
			String url = getBaseUrl() + "person/search-person.action";
			return url;
		}
		
		// 司机详细信息
		public static String getDriverDetails() {
			String url = getBaseUrl() + "person/look-person.action";
			return url;
		}
		
		// 司机评价
		public static String getDriverPingjia() {
			String url = getBaseUrl() + "person/look-personpj.action";
			return url;
		}
		
		// 平台订单
		public static String getDoOrder() {
			String url = getBaseUrl() + "orderform/app-order.action";
			return url;
		}
		
		// 消费记录/储蓄记录
				public static String getXiaoFei() {
					String url = getBaseUrl() + "account/list-recharge.action";
					return url;
				}
				
				// 查询城市价格
				public static String getCityPrice() {
					// getCityPrice and getPriceList_id build the same city-price path;
					// getPriceList uses city-price-name instead.
					String url = getBaseUrl() + "city/city-price.action";
					return url;
				}
				// 查询城市名称列表
				public static String getCityList() {
					String url = getBaseUrl() + "city/find-list-city.action";
					return url;
				}
				// 城市详情
				public static String getPriceList() {
					String url = getBaseUrl() + "city/city-price-name.action";
					return url;
				}
				// 城市详情ID
				public static String getPriceList_id() {
					String url = getBaseUrl() + "city/city-price.action";
					return url;
				}
				
				//评价
				public static String getPing() {
					String url = getBaseUrl() + "comment/createOrderformComment.action";
					return url;
				}
				//示例页面
				public static String getHttpPage() {
					String url = getBaseUrl() + "staticPage/get.action";
					return url;
				}
				
				// APP,获取代金券
				public static String getUseQuanMa() {
					String url = getBaseUrl() + "password/password-users.action";
					return url;
				}
				
				//APP,提交发票信息
				public static String getFapiao() {
					String url = getBaseUrl() + "invoice/create.action";
					return url;
				}
				
				//个人充值
				public static String getPay() {
					String url = getBaseUrl() + "account/do-expense.action";
					return url;
				}
				
				//收入记录
				public static String getIncome() {
					// Lives under orderform/, not under account/ like the recharge records of
					// getXiaoFei.
					String url = getBaseUrl() + "orderform/partner-backrecord.action";
					return url;
				}
				
				
				//我要定制
				public static String getDriverDingZhi() {
					String url = getBaseUrl() + "customizationweb/add-drivercu.action";
					return url;
				}
				//分享得红包
				public static String getShare() {
					String url = getBaseUrl() + "passwordpool/create-passwordpool.action";
					return url;
				}
				//我要提现
				public static String getTiXian() {
					String url = getBaseUrl() + "applyCash/create.action";
					return url;
				}
				//商户打折列表
				public static String getBussinessList() {
					String url = getBaseUrl() + "merchantDiscount/find.action";
					return url;
				}
				
				//商户折扣券详情
				public static String getBussinessDetail() {
					String url = getBaseUrl() + "merchantDiscount/look.action";
					return url;
				}
				//商务包车信息录入
				public static String getShangwuBaoche() {
					// getDriverDingZhi and getShangwuBaoche both end in drivercu actions, but
					// under different folders, customizationweb/ and business/.
					String url = getBaseUrl() + "business/update-drivercu.action";
					return url;
				}
				//支付宝支付
				public static String getPays() {
					String url = getBaseUrl() + "pay/alipayapi.action";
					return url;
				}
				
				//查看路线
				public static String getOrderMapList() {
					// Returns the same path as getOrderDetails.
					String url = getBaseUrl() + "orderform/look-orderform.action";
					return url;
				}
				//城市电话
				public static String getPhone() {
					// Present only in this class; URLUtil1 has no city-phone getter.
					String url = getBaseUrl() + "cityphone/look-cityphone.action";
					return url;
				}
}
