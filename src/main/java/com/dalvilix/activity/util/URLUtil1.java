/*
 * Builds the same backend addresses as URLUtil, but inserts the "sfdjweb/" folder between the base
 * from SplashActivity.geturl() and each relative path. The base therefore has to end in a slash
 * and stop just above that folder. A base ending in "/" plus getLogin yields
 * ".../sfdjweb/user/app-userlogin.action", while a base already ending in "sfdjweb/" would produce
 * ".../sfdjweb/sfdjweb/...". Each getter concatenates anew on every call and caches nothing.
 * Method names mostly match URLUtil, so the class a caller imports decides the final address.
 */
package com.dalvilix.activity.util;

import com.dalvilix.activity.ui.SplashActivity;

public class URLUtil1 {
	/**
	 * 后台接口的基础地址
	 */
	public static String getBaseUrl() {
		// Same delegation as URLUtil.getBaseUrl; both classes read one base, so for a given base
		// value their addresses differ by the "sfdjweb/" segment.
		return SplashActivity.geturl();
	}

	
	// 获取首页摩天轮数据
		public static String getMianData() {

		// getMianData, getMyData and getMyJifen return the same user-info path here as well.
		String url = getBaseUrl() + "sfdjweb/user/app-userInfo.action";
		return url;
	}
	// 获取验证码
	public static String getYanZhengMa() {

		// Points at app-regist.action, whereas URLUtil's getYanZhengMa uses
		// app-regist-get-code.action.
		String url = getBaseUrl() + "sfdjweb/user/app-regist.action";
		return url;
	}
	// 快速登陆
	public static String getKuaiLogin() {
		String url = getBaseUrl() + "sfdjweb/user/app-userquciklogin.action";
		return url;
	}
	
	// 登陆
		public static String getLogin() {
			String url = getBaseUrl() + "sfdjweb/user/app-userlogin.action";
		return url;
			
		}
		//注册
		public static String getZhuCe() {
			String url = getBaseUrl() + "sfdjweb/user/app-userRegist.action";
			return url;
		}
		
		//找回密码
		public static String getFindPwd() {
			String url = getBaseUrl() + "sfdjweb/user/app-userbackpass.action";
			return url;
		}
		//修改密码
		public static String getChangePwd() {
			String url = getBaseUrl() + "sfdjweb/user/app-updateuserpass.action";
			return url;
		}
		
		// 获取个人资料数据
		public static String getMyData() {
			String url = getBaseUrl() + "sfdjweb/user/app-userInfo.action";
			return url;
		}
		
		// 上传头像
		public static String getUpLoadPhoto() {
			String url = getBaseUrl() + "sfdjweb/user/app-updatepic.action";
			return url;
		}
		
		// 上传身份证
		public static String getUpLoadId() {
			String url = getBaseUrl() + "sfdjweb/user/app-updateuserpic.action";
			return url;
		}
		// 获取个人积分
		public static String getMyJifen() {
			String url = getBaseUrl() + "sfdjweb/user/app-userInfo.action";
			return url;
		}

		// 修改手机号
		public static String changePhone() {
			String url = getBaseUrl() + "sfdjweb/user/app-updateuserphone.action";
			return url;
		}
		// 修改用户昵称
		public static String getUserc() {
			String url = getBaseUrl() + "sfdjweb/user/app-updateusernamec.action";
			return url;
		}
		// 更改快速登录时电话
		public static String chageQuickPhone() {
			String url = getBaseUrl() + "sfdjweb/user/app-updateEmergent.action";
			return url;
		}
		
		// 获取地址列表
		public static String getAddressList() {
			// The address getters all share sfdjweb/address/ and differ only in the action name.
			String url = getBaseUrl() + "sfdjweb/address/app-addressList.action";
			return url;
		}
		
		// 删除地址
		public static String delAddress() {
			String url = getBaseUrl() + "sfdjweb/address/app-delAddress.action";
			return url;
		}
		
		
		// 修改地址
				public static String upDataAddress() {
					String url = getBaseUrl() + "sfdjweb/address/app-updateAddress.action";
					return url;
				}
				
				
				// 添加地址
				public static String addAddress() {
					String url = getBaseUrl() + "sfdjweb/address/app-addAddress.action";
					return url;
				}
				
				
				
		
		// 获取积分奖品列表
		public static String getJiFenShangC() {
			String url = getBaseUrl() + "sfdjweb/gift/list-gift.action";
			return url;
		}
		
		// 获取积分商城详情
		public static String getJiFenxq() {
			String url = getBaseUrl() + "sfdjweb/gift/look-gift.action";
			return url;
		}
		
		// 积分兑换
		public static String getJiFendh() {
			String url = getBaseUrl() + "sfdjweb/gift/gift-exchange.action";
			return url;
		}
		
		
		// 获取我的积分列表
		public static String getMyJiFen() {
			// Under intrecord/, not the user/ path used by getMyJifen.
			String url = getBaseUrl() + "sfdjweb/intrecord/list-intrescore.action";
			return url;
		}
		
		// 获取我的订单列表
		public static String getOrder() {
			String url = getBaseUrl() + "sfdjweb/orderform/order-user.action";
			return url;
		}
		
		// 获取我的订单详情
		public static String getOrderDetails() {
			// Same path as getOrderMapList at the end of this class.
			String url = getBaseUrl() + "sfdjweb/orderform/look-orderform.action";
			return url;
		}
		
		
		
		// 更新订单状态
		public static String getUpdataOrder() {
			// Only path here with an underscore; keep it as written.
			String url = getBaseUrl() + "sfdjweb/orderform/update_istatus.action";
			return url;
		}
		
		
		// 客户取消订单
		public static String getCancelOrder() {
			String url = getBaseUrl() + "sfdjweb/orderform/client-cancel-order.action";
			return url;
		}
		
		
		
		//获取版本更新内容
		public static String getUpVersionContent() {
			String url = getBaseUrl() +"sfdjweb/version/findByItype.action";
			return url;
		}
		
		// 反馈意见
		public static String getFeedBack() {
			String url = getBaseUrl() + "sfdjweb/idea/create.action";
			return url;
		}
		
		// 获取代金券列表
		public static String getQuanMaList() {
			// Named getQuanMaList here; URLUtil builds this same path from getQuanMaListhas.
			String url = getBaseUrl() + "sfdjweb/password/password-getAllBD.action";
			return url;
		}
		
		// 绑定代金券
		public static String bdQuanMaList() {
			String url = getBaseUrl() + "sfdjweb/password/bind-password.action";
			return url;
		}
		
		// 附近司机列表
		public static String getDriverLists() {
			String url = getBaseUrl() + "sfdjweb/person/search-person.action";
			return url;
		}
		
		// 司机详细信息
		public static String getDriverDetails() {
			String url = getBaseUrl() + "sfdjweb/person/look-person.action";
			return url;
		}
		
		// 司机评价
		public static String getDriverPingjia() {
			String url = getBaseUrl() + "sfdjweb/person/look-personpj.action";
			return url;
		}
		
		// 平台订单
		public static String getDoOrder() {
			String url = getBaseUrl() + "sfdjweb/orderform/app-order.action";
			return url;
		}
		
		// 消费记录/储蓄记录
				public static String getXiaoFei() {
					String url = getBaseUrl() + "sfdjweb/account/list-recharge.action";
					return url;
				}
				
				// 查询城市价格
				public static String getCityPrice() {
					// getCityPrice and getPriceList_id yield the same city-price address.
					String url = getBaseUrl() + "sfdjweb/city/city-price.action";
					return url;
				}
				// 查询城市名称列表
				public static String getCityList() {
					String url = getBaseUrl() + "sfdjweb/city/find-list-city.action";
					return url;
				}
				// 城市详情
				public static String getPriceList() {
					String url = getBaseUrl() + "sfdjweb/city/city-price-name.action";
					return url;
				}
				// 城市详情ID
				public static String getPriceList_id() {
					String url = getBaseUrl() + "sfdjweb/city/city-price.action";
					return url;
				}
				
				//评价
				public static String getPing() {
					String url = getBaseUrl() + "sfdjweb/comment/createOrderformComment.action";
					return url;
				}
				//示例页面
				public static String getHttpPage() {
					String url = getBaseUrl() + "sfdjweb/staticPage/get.action";
					return url;
				}
				
				// 获取代金券(APP用)
				public static String getUseQuanMa() {
					String url = getBaseUrl() + "sfdjweb/password/password-users.action";
					return url;
				}
				
				//APP,提交发票信息
				public static String getFapiao() {
					String url = getBaseUrl() + "sfdjweb/invoice/create.action";
					return url;
				}
				//个人充值
				public static String getPay() {
					String url = getBaseUrl() + "sfdjweb/account/do-expense.action";
					return url;
				}
				
				//收入记录
				public static String getIncome() {
					// Built under orderform/, unlike the account/ path of getXiaoFei.
					String url = getBaseUrl() + "sfdjweb/orderform/partner-backrecord.action";
					return url;
				}
				
				
				//我要定制
				public static String getDriverDingZhi() {
					String url = getBaseUrl() + "sfdjweb/customizationweb/add-drivercu.action";
					return url;
				}
				//分享得红包
				public static String getShare() {
					String url = getBaseUrl() + "sfdjweb/passwordpool/create-passwordpool.action";
					return url;
				}
				//我要提现
				public static String getTiXian() {
					String url = getBaseUrl() + "sfdjweb/applyCash/create.action";
					return url;
				}
				//商户打折列表
				public static String getBussinessList() {
					String url = getBaseUrl() + "sfdjweb/merchantDiscount/find.action";
					return url;
				}
				//商户折扣券详情
				public static String getBussinessDetail() {
					String url = getBaseUrl() + "sfdjweb/merchantDiscount/look.action";
					return url;
				}
				//商务包车信息录入
				public static String getShangwuBaoche() {
					// getDriverDingZhi and getShangwuBaoche both target drivercu actions, under
					// customizationweb/ and business/ respectively.
					String url = getBaseUrl() + "sfdjweb/business/update-drivercu.action";
					return url;
				}
				//支付宝支付
				public static String getPays() {
					String url = getBaseUrl() + "sfdjweb/pay/alipayapi.action";
					return url;
				}
				
				//查看路线
				public static String getOrderMapList() {
					// Last getter in this class; unlike URLUtil, it has no getPhone for the
					// city-phone endpoint.
					String url = getBaseUrl() + "sfdjweb/orderform/look-orderform.action";
					return url;
				}
}
