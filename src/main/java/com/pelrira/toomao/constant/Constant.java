/*
 * Gathers shared string constants: storage key names (the sp_ fields), order, goods, shop and
 * verification status tokens, two account ids, and server endpoint addresses. Most endpoint
 * addresses are built by putting a path after the private baseurl; uploadImgUrl uses uploadBase
 * instead, and a few use neither prefix. Every field is a compile-time constant, so the compiler
 * copies its final text into each class that reads it, and an edit to baseurl or a path takes
 * effect only in callers that are recompiled. Addresses containing {0} or {1} are templates, and
 * addresses ending in a slash expect the caller to append an id or more path.
 */
package com.pelrira.toomao.constant;

public class Constant {

	public static final String sp_userTitlePicture = "user_title_pic_url";// 头像
	// 接口前缀
	private final static String baseurl = "https://api.market.example";
	/**
	 * Shown code reads this host only in uploadImgUrl, so image uploads can point at another
	 * server without moving the other addresses; it holds the same text as baseurl.
	 */
	private final static String uploadBase = "https://api.market.example";
	// 首页默认城市相关
	public final static String sp_city = "city";
	public final static String sp_province = "province";
	public final static String sp_street = "street";
	public final static String sp_areaid = "areaid";
	public final static String sp_latitude = "latitude";
	public final static String sp_longitude = "longitude";
	/**
	 * The key text differs from the field name, so a search for stored data must look for the
	 * value, not the name.
	 */
	public final static String sp_lastLocationTime = "active_last_update_time";

	// 启动页
	public final static String sp_splashImg = "spalsh_img";
	/**
	 * The splash key values are spelled "spalsh_"; code must go through these constants rather
	 * than retype the text, or it will address a different key.
	 */
	public final static String sp_splashUrl = "spalsh_url";
	public final static String sp_splashValidTime = "spalsh_ValidTime";

	public static final String sp_sessionToken = "sessionToken";
	public static final String sp_userId = "user_id";
	public static final String sp_nickName = "nickname";
	public static final String sp_sex = "sex";
	public static final String sp_unionId = "union_id";// 唯一的用户id号
	public static final String sp_userName = "username";// 用户名
	public static final String sp_userPhoneNumber = "userPhoneNumber";
	public static final String sp_userSecret = "userSecret";// 密码的MD5
	public static final String sp_paysecret = "sp_paysecret";
	public static final String sp_category = "shop_category";
	public static final String sp_all_category = "shop_all_category";
	public static final String sp_hxId = "hxid";
	public static final String sp_hxPwd = "huanxin_password";
	public static final String sp_shopId = "shop_id";
	public static final String sp_isUserHelp = "user_help";// 是否显示帮助
	public final static String sp_allCityVersion = "all_city_version";
	public final static String sp_locationAreaId = "location_city_id";
	public final static String sp_locationFailed = "failed";
	public final static String sp_expList = "all_exp_list";
	/**
	 * Addresses placed among the key names; both are built on baseurl like the endpoints further
	 * down.
	 */
	public final static String allAddrVersion = baseurl + "/city/version";//全国所有地址版本号
	public final static String cityAllUrl = baseurl + "/city/all";// 全国地址

	public static final String ACCOUNT_REMOVED = "account_removed";
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";

	// 订单/商品/店铺状态
	public static final String ORDER_PAYED = "1";
	/**
	 * Statuses are numeric strings, so compare them with equals, not with == or as numbers;
	 * ORDER_PAYED and GOODS_STATUS_OFFSHELF both hold "1", so a code means something only together
	 * with the kind of record it came from.
	 */
	public static final String ORDER_REFUND = "7";
	public static final String ORDER_REFUNDING = "8";
	public static final String GOODS_STATUS_OFFSHELF = "1";
	public static final String SHOP_STATUS_PASSED = "2";

	/**
	 * Account ids kept as text, so matching is by exact string: an incoming id with leading zeros
	 * or spaces would not equal 21811 or 33308.
	 */
	public static final String TOOMAO_GUOGUO = "21811";// 官方账号
	public static final String TOOMAO_HUIHUI = "33308";// 官方账号
	public static final String sp_identify = "identify";//官方认证
	/**
	 * The six verification states share the prefix "identify_" but all hold different values, so
	 * one equals chain or switch can tell them apart; sp_identify is the key name, not a state.
	 */
	public static final String IDENTIFY_UN = "identify_un";//未认证
	public static final String IDENTIFY_REFUSE = "identify_refuse";//未通过
	public static final String IDENTIFY_ING = "identify_ing";//认证中
	public static final String IDENTIFY_ED = "identify_ed";//认证通过
	public static final String IDENTIFY_CLOSE = "identify_close";//认证关闭
	public static final String IDENTIFY_FS = "identify_fs";//永久封店

	public final static String zhaoshangUrl = baseurl + "/1.1/merchants";//招商信息
	public final static String zhaoshangGetIdentifyCodeUrl = baseurl + "/1.1/requestMerchantSmsCode";//招商验证码
	/**
	 * loadSquareInfo, loadLocal and loadLocalInfo use the 1.2 path while most neighbours use 1.1;
	 * loadLocalInfo ends with a slash, so a region id is appended, e.g. 5 gives baseurl +
	 * "/1.2/regional/5".
	 */
	public final static String loadSquareInfo = baseurl + "/1.2/home";//首页广场内容
	public final static String loadLocal = baseurl + "/1.2/regional/show";//首页地域
	public final static String loadLocalInfo = baseurl + "/1.2/regional/";// 地域详情
	public final static String loadThemeInfo = baseurl + "/1.1/topics/";// 首页地域详情的专题详情
	public static final String loginUrl = baseurl + "/1.1/login";// 登陆
	public static final String loginInfoUrl = baseurl + "/1.1/info";// 获取登录信息
	/**
	 * Written out in full with its own host and plain http, so it does not follow changes to
	 * baseurl.
	 */
	public static final String registXieyiUrl = "http://m.market.example/user/protocol";// 注册协议
	public static final String registMessageVery = baseurl + "/1.1/requestRegisterSmsCode";// 短信验证(注册)
	public static final String regist = baseurl + "/1.1/usersByMobilePhone";// 注册
	public static final String addBandCardMessageVery = baseurl + "/1.1/requestBindBankCard";// 绑定银行卡短信验证
	public static final String binkBankCard = baseurl + "/1.1/bindBankCard";// 绑定银行卡
	/**
	 * {0} is a template slot: substituting card id 12 gives baseurl + "/1.1/bankcards/12"; used
	 * without substitution, the literal braces would stay in the address.
	 */
	public static final String unBindCard = baseurl + "/1.1/bankcards/{0}";// 解绑银行卡
	public static final String bankListUrl = baseurl + "/1.1/bankcards";// 获取银行卡列表
	/**
	 * Absolute address on another host; the query ends with "cardnum=", so the card number is
	 * appended directly after it.
	 */
	public static final String bankInfoUrl = "http://apis.baidu.com/datatiny/cardinfo_vip/cardinfo_vip?cardnum=";// 根据银行卡号展示银行卡详细信息
	public static final String addBankCardXieyiUrl = "";// 添加银行卡协议
	public static final String getMessage = baseurl + "/1.1/messages";
	public static final String delMsg = baseurl + "/1.1/messages/";
	public static final String delNoteMsg = baseurl + "/1.1/notemessages/";
	public static final String newMsg = baseurl + "/1.1/messages/recent";
	public static final String noteMsg = baseurl + "/1.1/notemessages";
	public static final String getMsg = baseurl + "/1.1/chat";
	public static final String interestGood = baseurl + "/1.1/my/favProducts";
	public static final String attShop = baseurl + "/1.1/my/favShops";
	/**
	 * getRecAdd and commitRecAdd hold the same address; editing one leaves the other unchanged, so
	 * both must be kept in step.
	 */
	public static final String getRecAdd = baseurl + "/1.1/my/addresses";
	public static final String commitRecAdd = baseurl + "/1.1/my/addresses";
	public static final String resetPasswd = baseurl + "/1.1/resetPasswordBySmsCode/";
	public static final String loadCity = baseurl + "/1.1/areas/active";//可开通城市列表
	public static final String allCate = baseurl + "/1.1/categories/tree";//获取分类所有
	public static final String categoryUrl = baseurl + "/1.1/categories";//分类
	public static final String categorySelectUrl = baseurl + "/1.1/categories/select";//选择分类
	/**
	 * Shown code builds only this address from uploadBase rather than baseurl.
	 */
	public static final String uploadImgUrl = uploadBase + "/1.1/images";//上传图片所有
	public static final String saveActiveUrl = baseurl + "/1.1/events/{0}/collect";//收藏活动
	public static final String unSaveActiveUrl = baseurl + "/1.1/events/{0}/uncollect";//取消收藏活动
	public static final String activePrice = baseurl + "/1.1/events/{0}/praise";//活动点赞
	public static final String activeUnprice = baseurl + "/1.1/events/{0}/unpraise";//活动取消点赞
	public static final String addCommentUrl = baseurl + "/1.1/events/{0}/addcomments";//添加活动评论
	/**
	 * Two slots in path order: {0} takes the event id and {1} the comment id, e.g. 3 and 9 give
	 * baseurl + "/1.1/events/3/comments/9".
	 */
	public static final String delActiveComment = baseurl + "/1.1/events/{0}/comments/{1}";//删除活动评论
	public static final String commentUrl = baseurl + "/1.1/events/{0}/listcomments";//活动评论列表
	public static final String changeMyInfo = baseurl + "/1.1/my/info";//修改个人信息
	public static final String changeToomaoLoginSecretUrl = baseurl + "/1.1/changePassword"; //修改密码
	public static final String myActive = baseurl + "/1.1/my/favEvents";//我的活动
	public final static String myshop_url = baseurl + "/1.1/shops/";// 店铺信息

	// ------------------店铺相关------------------
	public static final String shopInfo = baseurl + "/1.1/shops/";// 获取店铺信息

	// -----------------购物车相关----------------------
	public final static String delShoppingCarGoodsUrl = baseurl + "/1.1/cart/update";//批量操作商品
	public final static String updateShoppingCarGoodsNum = baseurl + "/1.1/cart/amount";//修改数量
	/**
	 * Same address as delShoppingCarGoodsUrl, so moving the cart update endpoint means editing
	 * both fields.
	 */
	public final static String addToCar = baseurl + "/1.1/cart/update";//添加到购物车
	public final static String shoppingCarUrl = baseurl + "/1.1/cart/show";// 购物车展示
	/**
	 * Not an address and not prefixed by baseurl, unlike its neighbours.
	 */
	public static final String imgWH = "widthw_heighth_1e%7Cwidthxheight-5rc";//图片长宽比例

	//---------------广场相关-------------------
	public final static String goodsBycate = baseurl + "/1.1/productsByCategory"; // 搜索某一分类商品(无keyword不显示自己的)
	public final static String searchGoods = baseurl + "/1.1/search";// 按照关键字搜索(我的宝贝在外面有显示)
	public final static String searchByTag = baseurl + "/1.1/productsByTag";// 按照标签搜索(不显示自己的商品)
	/**
	 * Uses the 1.2 prefix, unlike the other order addresses, which use 1.1.
	 */
	public final static String getPayChageUrl = baseurl + "/1.2/orders/charge"; // 获取ping++的charge
	public final static String activeDetailUrl = baseurl + "/1.1/activities/";// 广场相关-活动详情
	public static final String unUseCoupon = baseurl + "/1.1/orders/getVouchers";// 可用优惠卷列表
	//----------------------------------------

	public final static String loadOrderInfo = baseurl + "/1.1/orders/";// 订单详情
	/**
	 * loadOrderInfo, orderDetailUrl, cancelOrder, remindUrl and refundApply all hold baseurl +
	 * "/1.1/orders/"; the caller appends the order id and any further path, e.g. id 88 gives
	 * ".../orders/88".
	 */
	public final static String orderDetailUrl = baseurl + "/1.1/orders/";// 订单详情
	public final static String cancelOrder = baseurl + "/1.1/orders/";// 取消订单
	public final static String goodInfo = baseurl + "/1.1/products/";
	/**
	 * goodInfo, collGoods and uncollGoods share baseurl + "/1.1/products/"; they differ only in
	 * what the caller appends after the slash.
	 */
	public final static String collGoods = baseurl + "/1.1/products/";
	public final static String uncollGoods = baseurl + "/1.1/products/";
	public final static String remindUrl = baseurl + "/1.1/orders/";
	/**
	 * Unlike the slash-ended order addresses above, this one takes the order id through the {0}
	 * slot.
	 */
	public final static String delOrderUrl = baseurl + "/1.1/orders/{0}/delByShop";
	public static final String calculateExpressUrl = baseurl + "/1.1/orders/calculate";


	public final static String bindNewPhoneUrl = baseurl + "/1.1/bindNewMobilePhone";//绑定新的手机
	public final static String unBindPhoneUrl = baseurl + "/1.1/unbindMobilePhone";//解除绑定手机绑定
	public final static String requestPaySmsUrl = baseurl + "/1.1/requestPayCodeSmsCode";// 获取修改支付密码短信验证码
	public final static String setPaySecretUrl = baseurl + "/1.1/my/payCode"; //设置支付支付密码
	public static final String expListUrl = baseurl + "/1.1/exp/list";//快递列表
	public static final String changeIdentifyCodeUrl = baseurl + "/1.1/requestRebindSmsCode";//更换手机号码获取验证码
	public static final String resetPasswdMessageVery = baseurl + "/1.1/requestPasswordResetBySmsCode"; //找回密码短信验证
	public static final String getCashDetail = baseurl + "/1.1/my/account";//提现详情
	/**
	 * The seller variant puts the shop id in {0}; the buyer variant getCashDetail has no slot.
	 */
	public static final String getCashDetailSeller = baseurl + "/1.1/shops/{0}/account";//提现详情(卖家)
	public static final String getGiftCard = baseurl + "/1.1/my/giftCard"; //获取虚拟充值激活码卡券
	public static final String couponList = baseurl + "/1.1/mycoupon/list";
	/**
	 * Ends with a slash so the coupon record id can be appended.
	 */
	public static final String delCoupon = baseurl + "/1.1/coupon/record/";//删除卡券
	public static final String shopStatusUrl = baseurl + "/1.1/shops/{0}/status";//获取店铺状态
	public static final String shopIdentify = baseurl + "/1.1/shops/{0}/apply";//店铺认证
	//退款相关
	public static final String refundApply = baseurl + "/1.1/orders/";//申请退款
	public static final String refundAgreen = baseurl + "/1.1/refunds/{0}/accept";//同意退款
	public static final String refundList = baseurl + "/1.1/orders/{0}/refunds";
	/**
	 * Refund addresses mix both styles: refundAgreen and refundList take an id through {0}, while
	 * cancelRefund expects the id appended after the slash.
	 */
	public static final String cancelRefund = baseurl + "/1.1/refunds/";
	public static final String dongtaiCommonListUrl = baseurl + "/1.1/activities/{0}/listcomments"; // 动态评论列表
	/**
	 * {0} is the activity id and {1} the comment id, in path order.
	 */
	public static final String deleteDongtaiComment = baseurl + "/1.1/activities/{0}/comments/{1}"; // 删除动态评论
	public static final String dongtaiCommonUrl = baseurl + "/1.1/activities/{0}/addcomments"; // 添加动态评论
	public static final String dongtaiZanUrl = baseurl + "/1.1/activities/{0}/praise"; // 动态点赞
	public static final String dongtaiUnZanUrl = baseurl + "/1.1/activities/{0}/unpraise"; // 取消动态点赞
	/**
	 * delDongtaiUrl and changeDongtaiUrl hold the same slash-ended address; the activity id is
	 * appended to it.
	 */
	public static final String delDongtaiUrl = baseurl + "/1.1/activities/"; // 删除动态
	public static final String closeShopUrl = baseurl + "/1.1/shops/{0}/close"; //永久停业
	public static final String reOpenShopUrl = baseurl + "/1.1/shops/{0}/reopen"; //重新开业
	public static final String newestVersionUrl = baseurl + "/1.1/app/version"; //最新版本

	public static final String addGoodsUrl = baseurl + "/1.1/shops/{0}/products"; // 添加商品
	public static final String myBaoMing = baseurl + "/1.1/my/offline"; // 获取我报名的线下活动
	public static final String goodsEditUrl = baseurl + "/1.1/products/{0}/edit"; // 获取未发布商品内容，供编辑使用
	/**
	 * changeGoodsUrl and deleteGoodsUrl hold the same template, so the product id fills {0} in
	 * both.
	 */
	public static final String changeGoodsUrl = baseurl + "/1.1/products/{0}"; // 修改线下活动/普通商品
	public static final String goodsOnShelfUrl = baseurl + "/1.1/products/{0}/onshelf"; // 上架商品
	public static final String deleteGoodsUrl = baseurl + "/1.1/products/{0}"; // 删除商品（未发布的）
	public static final String goodsOffShelfUrl = baseurl + "/1.1/products/{0}/offshelf"; // 下架商品
	public static final String getOfflineGoods = baseurl + "/1.1/products/offshelf"; // 获取下架的商品
	public static final String getOnlineGoods = baseurl + "/1.1/products/onshelf"; // 获取在售商品
	/**
	 * dongtaiList and addDongtaiUrl share one template with the shop id in {0}.
	 */
	public static final String dongtaiList = baseurl + "/1.1/shops/{0}/activities"; // 当前店铺的所有动态列表（仅本店使用）
	public static final String changeDongtaiUrl = baseurl + "/1.1/activities/"; // 修改动态内容
	public static final String addDongtaiUrl = baseurl + "/1.1/shops/{0}/activities"; // 添加动态
	public static final String findListUrl = baseurl + "/1.1/activities"; // 发现动态
	public static final String fansUrl = baseurl + "/1.1/shops/{0}/fans"; // 店铺粉丝

	// 微信登录相关
	public static final String weixinRegistUrl = baseurl + "/1.1/registerByWechat"; // 微信注册新用户
	/**
	 * Five login-related addresses, none with slots; each is a fixed path under baseurl.
	 */
	public static final String weixinBindUrl = baseurl + "/1.1/bindByWechat"; // 微信绑定老用户
	public static final String weixinLoginUrl = baseurl + "/1.1/loginByWechat"; // 微信直接登录
	public static final String weixinBindStatusUrl = baseurl + "/1.1/bindByWechatLogin";//判断微信是否绑定
	public static final String weixinUnBindUrl = baseurl + "/1.1/unbindWechat";//微信解除绑定

	//订单相关
	public static final String orderListUrl = baseurl + "/1.1/orders/shop/{0}"; // 卖家订单列表
	/**
	 * The seller list above takes the shop id in {0}; this buyer list has no slot.
	 */
	public static final String buyerOrders = baseurl + "/1.1/orders/user"; // 买家订单列表
	public static final String createOrderUrl = baseurl + "/1.1/orders"; // 下单

	/**
	 * Template: the order id fills {0}.
	 */
	public static final String updateOrderStatus = baseurl + "/1.1/orders/{0}/deliver"; // 订单发货（添加物流信息）
	//购物车相关
	public static final String submitCarOrder = baseurl + "/1.1/cart/submit"; // 生成订单

	//支付相关
	public static final String getCashUrl = baseurl + "/1.1/my/withdraw";// 获取提现
	/**
	 * Seller payment addresses take the shop id in {0}; their buyer counterparts getCashUrl and
	 * getLeftMoneyUrl have no slot.
	 */
	public static final String getCashUrlSeller = baseurl + "/1.1/shops/{0}/withdraw";// 卖家获取提现
	public static final String getLeftMoneySellerUrl = baseurl + "/1.1/shops/{0}/balance";// 卖家账户余额
	public static final String getLeftMoneyUrl = baseurl + "/1.1/my/balance";//查询账户余额
	public static final String paySuccessCallBackUrl = baseurl + "/1.1/orders/payed"; // 支付成功回调
	public static final String notificationPayedUrl = baseurl + "/1.1/orders/payedByAssets";//通知官方更改订单状态
	/**
	 * Like every field here it is a compile-time constant, so the order in which fields are
	 * declared has no effect at run time.
	 */
	public static final String paySmsIdentifyUrl = baseurl + "/1.1/verifySmsCode"; //验证短信验证码是否正确
}
