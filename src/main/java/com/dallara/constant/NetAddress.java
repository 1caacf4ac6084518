/*
 * Holds the app's network endpoints as public static final String constants, grouped by the server
 * each one reaches. Most values join one of two base prefixes, IP_PRE or SECOND_IP_PRE, to a
 * suffix: the first base takes paths ending in .do, and the second takes a resource name plus a
 * methods query parameter that names the operation. The rest are full literals for hosted web
 * pages, an upload host or other servers, and several end in a query key so the caller appends an
 * id. Nothing here changes at runtime, because every field is final.
 */
package com.dallara.constant;

/**
 * Only static constants are declared, so callers read them by class name and need no instance.
 * Each value built from literals and other constants is a compile-time constant, so Java copies
 * its text into every class that reads it. A changed value therefore reaches those classes only
 * after they are recompiled.
 */
public class NetAddress {
	/**
	 * First base prefix, used by the .do endpoints. Its trailing slash lets suffixes such as
	 * androidMember/getAuthCode.do start without one, so a suffix with a leading slash would give
	 * a double separator. It must stay declared above its users, since Java rejects a static
	 * initializer that reads a later field by simple name. SYSTEM_PUSH_EDIT_URL writes this same
	 * prefix out as a literal instead of joining it, so changing IP_PRE does not move that
	 * constant.
	 */
	public static final String IP_PRE = "http://www.appserver.example:8099/tea/";
	/**
	 * A bare page file name with no host, so it only becomes a usable address once a caller joins
	 * it to some base.
	 */
	public static final String INDEX_HTML = "index.html";
	/**
	 * Second base prefix. Suffixes joined to it take the form resource?methods=operation, for
	 * example business?methods=addToShoppingCart, so the server picks the operation from the query
	 * parameter rather than from the path. Any extra parameter a caller adds has to join the
	 * existing query with an ampersand. TEA_HEADER repeats this prefix as a literal followed by
	 * shop_pass_inter, so TEA_HEADER and the tea-party constants built on it do not follow a
	 * change here; GET_ACTIVITY_LIST reaches that same resource through SECOND_IP_PRE.
	 */
	public static final String SECOND_IP_PRE = "http://203.0.113.10:54321/service/teabubble/";
	private static final String SECOND_IP_PRE_ADDRESS = "http://203.0.113.10:54321/service/teabubble/";
	/**
	 * A base on its own host and port; no other constant in this class is built from it.
	 */
	public static final String NEARBY_PRODUCT_DETAIL ="http://shop.vendor.example:8080/tea-shop/";
	/**
	 * Login without a password, under the androidMember path segment on the first base.
	 * GET_MEMBERID_BY_PHONE, SAVE_PERSON_DATA and GET_BROWSE_COUNT share that segment.
	 */
	public static final String IDENTIFY_LOGIN = IP_PRE + "androidMember/regNoPassword.do";

	/**
	 * Sits under the same androidMember segment as IDENTIFY_LOGIN, so a change to that segment on
	 * the server affects both constants.
	 */
	public static final String REQUEST_AUTH_CODE = IP_PRE + "androidMember/getAuthCode.do";

	// 获取开机页面公告和广告的数据
	public static final String GET_DYNAMIC_PAGE = IP_PRE + "common/getStartupPic.do";

	// 获取主界面广告数据接口
	public static final String GET_CIRCLE_ADS = IP_PRE + "common/getHomePageAdColumnList.do";

	// 版本检测
	public static final String VersionCheck = IP_PRE + "version/checkVersion.do";
	// 版本下载
	public static final String IP_DOWNLOAD = IP_PRE + "version/downLoad.do";
	// 圈子获取话题标签
	public static final String GET_DYNAMIC_TAG = IP_PRE + "clientShare/getTagList.do";
	// 圈子点击热门话题
	public static final String GET_HOT_SEARCH_KEYS = IP_PRE + "common/getTagByType.do";
	/**
	 * Same operation name as GET_HOT_SEARCH_KEYS, but sent to the second base and chosen through
	 * the business resource's methods parameter instead of a .do path. Switching between the two
	 * constants changes both the host and the request style.
	 */
	public static final String GET_HOT_SEARCH_KEYS2 = SECOND_IP_PRE + "business?methods=getTagByType";

	// 圈子话题按标签搜索
	public static final String SEARCH_TOPIC = IP_PRE + "clientShare/getShareListByTagName.do";
	// 圈子点击搜索输入想关键词联想
	public static final String INPUT_AUTO_MATCH_KEYS = IP_PRE + "common/getKeyWordList.do";
	/**
	 * Second-base counterpart of INPUT_AUTO_MATCH_KEYS. Its operation is named autoMatchInfo
	 * instead of reusing the first base's getKeyWordList path.
	 */
	public static final String INPUT_AUTO_MATCH_KEYS2 = SECOND_IP_PRE + "business?methods=autoMatchInfo";


    /**
     * Reads the club area list from the androidClub segment on the first base; AREA_LIST gets zone
     * data from the second base instead.
     */
    public static final String QueryArea=IP_PRE+"androidClub/getAllClubArea.do";

	// 根据手机号获取会员id
	public static final String GET_MEMBERID_BY_PHONE = IP_PRE + "androidMember/getMemberId.do";

	// 完善或者修改信息
	public static final String SAVE_PERSON_DATA = IP_PRE + "androidMember/updateMember.do";
	// 修改个人信息
	public static final String ModifyMyInfo = IP_PRE + "androidMember/update.do";
	// 圈子获取动态列表
	public static final String GET_TOPIC_LIST = IP_PRE + "clientShare/searchShareInfoList.do";
	// 圈子获取成员动态列表
	public static final String PERSON_TOPIC_LIST = IP_PRE + "clientMember/searchPersonalShareList.do";
	// 圈子获取收藏列表
	public static final String GET_FAVOR_TOPIC_LIST = IP_PRE + "clientShare/getMyAttentShareInfoList.do";
	// 圈子取消关注
	public static final String CANCEL_ATTENT = IP_PRE + "androidProduct/cancelAttent.do";
	// 圈子创建关注
	public static final String CREATE_ATTENT = IP_PRE + "androidProduct/createAttent.do";
	//圈子我的茶博币
	public static final String MY_MONEY_COUNT = IP_PRE + "clientCurrency/getPersonalCurrency.do";
	// 圈子获取成员个人信息
	public static final String PERSON_DETAIL_INFO = IP_PRE + "clientMember/getPersonalInfo.do";
	// 单条评价信息
	public static final String ONE_REMARK = SECOND_IP_PRE + "business?methods=singleCommentsInfos";
	// 圈子获取动态详情信息
	public static final String TOPIC_DETAIL = IP_PRE + "clientShare/getShareInfoDetail1.do";
	//圈子获取话题打赏排行榜信息和个人打赏信息列表
	public static final String GET_REWARD_MAN_LIST = IP_PRE + "clientShare/getShareRewardList.do";
	// 平台活动列表
	public static final String PROMOTION_LIST = IP_PRE + "clientShare/getPlatformActivityList.do";
	// 圈子获取话题文章列表  测试用
	public static final String PROMOTION_LIST_TEXT = SECOND_IP_PRE + "ad?methods=searchThemePage";
	// 圈子创建话题 上传图片接口
	public static final String UPLOAD_PIC = "http://203.0.113.20:80/upload/document";
	// 圈子创建话题
	public static final String CREATE_TOPIC = IP_PRE + "clientShare/createShare.do";
	// 圈子分享图片
	public static final String SharePic = IP_PRE + "androidShare/createSharePic.do";
	// 圈子个人资料搜索成员信息
	public static final String QueryPersonInfo = IP_PRE + "androidGoodFriend/searchRegEdMerberInfo.do";
	// 点击发送添加好友消息
	public static final String SendInfoToAddFriend = IP_PRE + "androidGoodFriend/applyFriend.do";
	// 点击同意或者拒绝其它人添加好友
	public static final String DealFriendMsg = IP_PRE + "androidGoodFriend/agreeOrRefuseInfo.do";
	// 好友搜索
	public static final String SEARCH_FOR_ADD_FRIEND = IP_PRE + "androidGoodFriend/searchMemberList.do";
	// 查询好友信息
	public static final String QueryMyFriends = IP_PRE + "androidGoodFriend/queryMyFriendsList.do";
	// 查询待处理消息
	public static final String QueryAllNumStatus = IP_PRE + "androidGoodFriend/memberAccountFilter.do";
	// 再查询待处理消息的获取状态
	public static final String QueryOneNumStatus = IP_PRE + "androidGoodFriend/checkReg.do";
	// 再查询待处理消息的获取状态第二波数据
	public static final String QueryTwoUrl = IP_PRE + "androidGoodFriend/getMemberPhoto.do";
	// 发送好友信息
	public static final String SendChatContentForFriend = IP_PRE + "androidGoodFriend/createFriendChatInfo.do";
	// 查询好友聊天信息
	public static final String QueryChatContentForFriend = IP_PRE + "androidGoodFriend/searchfriendChatInfo.do";
	// 圈子修改好友备注
	public static final String ModifyFriendRemark = IP_PRE + "androidGoodFriend/updateFreindRemark.do";
	// 圈子删除好友
	public static final String DelFriend = IP_PRE + "androidGoodFriend/deleteFriend.do";
	// 圈子我要建群
	public static final String CREATE_GROUP_CHAT = IP_PRE + "androidGroup/createGroup.do";
	// 圈子拉人建群
	public static final String ADD_GROUP_CHAT_MEMBER = IP_PRE + "androidGroup/inviteJoinGroup.do";
	// 圈子群聊
	public static final String SEND_GROUP_CHAT_RECORD = IP_PRE + "androidGroup/createGroupChatInfo.do";
	// 圈子查询群聊信息
	public static final String GET_GROUP_CHAT_RECORD = IP_PRE + "androidGroup/searchGroupChatInfo.do";
	// 圈子修改群名称
	public static final String MODIFY_GROUP_NAME = IP_PRE + "androidGroup/updateGroupName.do";
	// 圈子获取群聊列表
	public static final String GET_GROUP_LIST = IP_PRE + "androidGroup/getMyMemberGroupList.do";
	// 圈子获取群聊详情
	public static final String GET_GROUP_DETAIL = IP_PRE + "androidGroup/getMemberGroupInfo.do";
	// 圈子退出群组
	public static final String SECEDE_FROM_GROUP = IP_PRE + "androidGroup/quitGroup.do";
	// 圈子删除群成员
	public static final String REMOVE_GROUP_MEMBER = IP_PRE + "androidGroup/removeGroupMember.do";
	// 圈子删除动态信息
	public static final String DeleteShare = IP_PRE + "androidShare/deleteShareInfo.do";
	// 圈子评论最新的动态和最热动态
	public static final String TopicAllShareNewDis = IP_PRE + "androidReviewReply/creatReview.do";
	// 圈子话题文章评论列表
	public static final String GET_COMMENT_LIST = IP_PRE + "clientShare/getShareReviewList.do";
	// 圈子给评论加好评
	public static final String SayGood = IP_PRE + "androidReviewReply/createPraise.do";
	// 圈子取消评论的赞
	public static final String CancelSayGood = IP_PRE + "androidReviewReply/detelePraise.do";
	// 圈子评论回复功能
	public static final String ADD_REPLY = IP_PRE + "clientShare/creatReply.do";
	// 圈子分享成功后获取获取的金币数量，并差入分享成功数据
	public static final String GET_MONEY_AFTER_SHARE_SUCCESS = IP_PRE + "clientCurrency/shareCallBack.do";
	// 圈子删除自己的评论
	public static final String DELETE_COMMENT = IP_PRE + "androidReviewReply/deleteReview.do";
	/**
	 * Targets loginNoPassword1.do under androidMember on the first base, next to IDENTIFY_LOGIN's
	 * regNoPassword.do. Callers receive whatever that login path returns.
	 */
	public static final String GET_BROWSE_COUNT = IP_PRE + "androidMember/loginNoPassword1.do";
	// 圈子打赏
	public static final String GIVE_REWARD = IP_PRE + "clientShare/shareReward.do";
	// 圈子意见反馈
	public static final String FEEDBACK = IP_PRE + "common/commitSuggest.do";

	// 花币-----------------------------------
	// 圈子查看礼包列表
	public static final String GIFT_LIST = IP_PRE + "clientGiftBag/getJsGiftBagList.do";
	// 圈子提交信息兑换礼品和填写物流信息
	public static final String GIFT_TAKE = IP_PRE + "clientGiftBag/submitMailInfo.do";
	// 圈子我的模块中提醒有礼品未领取
	public static final String UNRECEIVED_GIFT_WARN = IP_PRE + "clientGiftBag/getPersonalGiftBagInfo.do";
	// 主页=========================
	// 首页
	public static final String HOME_INDEX = "http://picture.appserver.example/yuanchaPlatform/shouye/index.html";
	//测试用的
	public static final String HOME_INDEX_TEST = "http://picture.appserver.example/beta/shouye/index.html";

	// 分类页

	public static final String CLASSIFY_INDEX = "http://picture.appserver.example/yuanchaPlatform/classification/index.html";
	// 茶会分享
	public static final String SHARE_MEET = "http://picture.appserver.example/chashangtong/tea_party/index.html?sellerId=";
	// 试饮
	public static final String TRY_DRINK_AD = SECOND_IP_PRE + "ad?methods=list";
	// 话题关联商品列表
	public static final String TOPIC_LINK_TO_PRODUCT_LIST = IP_PRE + "clientShare/getShopProductList.do";

	/**
	 * A complete page address on the picture host, not a base-plus-suffix join, so it is
	 * unaffected by a change to either base prefix.
	 */
	public static final String TRY_PRODUCT_DETAIL = "http://picture.appserver.example/151203/chapp-dongtai/detail.html";

	// 邀请好友分享页
	public static final String SHARE_TO_FRIENDS_URL ="http://picture.appserver.example/yuanchaPlatform/cpp_invitation/index.html";

	// 我的优惠券
	public static final String MY_COUPON = SECOND_IP_PRE + "business?methods=myCouponInfos";
	// =====================花币主页
	public static final String COIN_MAIN = "http://picture.appserver.example/151211/chabi/index.html";
	// 我的茶礼卡
	public static final String TEA_GIFT = "http://picture.appserver.example/151211/chabi/myclb.html";
	/**
	 * Same page path as TEA_GIFT, but on a host given by numeric address, so choosing one constant
	 * or the other decides which server delivers the page.
	 */
	public static final String TEA_GIFT2 = "http://203.0.113.30:8080/151211/chabi/myclb.html";
	// 花币兑换
	public static final String COIN_CONSUME = "http://picture.appserver.example/151211/chabi/dui.html";
	// 赚花币
	public static final String COIN_EARN = "http://picture.appserver.example/151211/chabi/zhuan.html";


	// 常用分享地址
	// =====================================================商品详情分享地址
	public static final String HOT_PRODUCT_DETAIL = "http://picture.appserver.example/151203/chapp-detail/index.html";
	/**
	 * Ends with the goodsId key and an equals sign, so the caller appends the goods id. For id 42
	 * the request is this text followed by 42, and any further parameter must be added after an
	 * ampersand.
	 */
	public static final String GOODS_REMARK_NEW = "http://picture.appserver.example/yuanchaPlatform/evaluation/index.html?goodsId=";
	/**
	 * Built like GOODS_REMARK_NEW: a page on the same host under a different folder, waiting for
	 * the goods id to be appended after its trailing equals sign.
	 */
	public static final String GOODS_DETAIL_NEW = "http://picture.appserver.example/yuanchaPlatform/promise/index.html?goodsId=";

	// 预购商品详情
	public static final String PREBUY_PRODUCT_DETAIL = "http://picture.appserver.example/151203/chapp-time/teaAbout.html";
	// 茶样分享
	public static final String SHARE_TEA_URL = "http://picture.appserver.example/chashangtong/sample/index.html?activityId=";
	// 茶人汇分享
	public static final String CIRCLE_TOPIC_SHARE_URL = "http://picture.appserver.example/common/wxshare/teaCircle.html?shareId=";
	// 系统推送内容
	public static final String SYSTEM_PUSH_EDIT_URL = "http://www.appserver.example:8099/tea/teaArticle/getPushNoticeContent.do?pushRecordId=";
	// 众筹历史记录
	public static final String CROWDFUNDING_HISTORY_TEST = "http://picture.appserver.example/test/zhongchou/my.html";
	/**
	 * Pairs with CROWDFUNDING_HISTORY_TEST on the same host. The two differ only in the folder
	 * before the page, one under common and the other under test.
	 */
	public static final String CROWDFUNDING_HISTORY = "http://picture.appserver.example/common/zhongchou/my.html";
	//茶广场 推广活动头页面
	public static final String TEA_HEADER="http://203.0.113.10:54321/service/teabubble/shop_pass_inter";
	//茶广场获取茶会列表
	public static final String GET_TEA_PART_LIST=TEA_HEADER+"?methods=getTeaPartyList";
	//茶广场获取我的茶会列表
	public static final String GET_MY_TEA_PART_LIST=TEA_HEADER+"?methods=getMyTeaPartyList";
    //获取我的活动数量统计
	public static final String GET_MY_ACTIVITY_STATIC =TEA_HEADER+"?methods=getMyActivityStatic";
    //获取茶样列表
	public static final String GET_TEA_SAMPLES_LIST =TEA_HEADER+"?methods=getTeaSamplesList";
    //获取获取我的茶样列表
	public static final String GET_MY_TEA_SAMPLES_LIST =TEA_HEADER+"?methods=getMyTeaSamplesList";
    //领取茶样并且生成订单
	public static final String GENERATE_CHY_ORDER =TEA_HEADER+"?methods=generateCHYOrder";

    // 地区列表
    public static final String AREA_LIST = SECOND_IP_PRE + "address_manage?methods=getZoneInfo";
    //得到搜索结果数据
    public static final String GET_SEARCH_RESULT = SECOND_IP_PRE + "prepare_shop?methods=searchGoodsList";
    /**
     * A second search endpoint on the second base. GET_SEARCH_RESULT uses the prepare_shop
     * resource with searchGoodsList, while this one uses the business resource with searchGoods.
     */
    public static final String GET_SEARCH_RESULT2= SECOND_IP_PRE + "business?methods=searchGoods";

    /**
     * Opens a block of article endpoints that return to the first base and its clientShare
     * segment, although the constants around them use the second base.
     */
    public static final String KNOWLEDGE_SEARCH_RESULT = IP_PRE + "clientShare/getTeaTalkList.do";

    /**
     * Carries no query key, so nothing is appended to this string the way ids are appended to the
     * page constants that end in an equals sign.
     */
    public static final String KNOWLEDGE_VIEW_TEA_ARTICLE = IP_PRE + "clientShare/viewTeaArticle.do";

    /**
     * Calls doFocus under clientShare on the first base; FOLLOW_PRODUCT is a different operation,
     * focus, on the second base's prepare_shop resource.
     */
    public static final String KNOWLEDGE_COLLECT = IP_PRE + "clientShare/doFocus.do";

    /**
     * By path name, the per-member form of the getTeaTalkList operation used by
     * KNOWLEDGE_SEARCH_RESULT, on the same first-base segment.
     */
    public static final String MY_KNOWLEDGE_COLLECTION = IP_PRE + "clientShare/getMyTeaTalkList.do";

    /**
     * Keyword suggestion through getArticleKeyWordList. It is separate from INPUT_AUTO_MATCH_KEYS,
     * which uses common/getKeyWordList.do on the same base.
     */
    public static final String KNOWLEDGE_INPUT_AUTO_MATCH_KEYS = IP_PRE + "clientShare/getArticleKeyWordList.do";

	// 商品详情
    public static final String GOODS_DETAIL_2 = SECOND_IP_PRE+"business?methods=goodsDetailInfos";
    //商品评价列表
    public static final String REMARK_CENTER = SECOND_IP_PRE+"business?methods=commentsCenter";
    //推荐商品
    public static final String RECOMMENDED_LIST = SECOND_IP_PRE+"business?methods=recommendGoodsInfos";
    //添加购物车
    public static final String ADD_TO_CART = SECOND_IP_PRE + "business?methods=addToShoppingCart";
    /**
     * The address constants all share the address_manage resource on the second base and differ
     * only in the methods value after the question mark; addressAdd here.
     */
    public static final String ADDRESS_ADD = SECOND_IP_PRE + "address_manage?methods=addressAdd";
    /**
     * Same address_manage resource as ADDRESS_ADD, selecting addressDelete.
     */
    public static final String ADDRESS_DELETE = SECOND_IP_PRE + "address_manage?methods=addressDelete";
    /**
     * Same address_manage resource, selecting addressEdit; ADDRESS_ADD and ADDRESS_DELETE differ
     * from it only in that value.
     */
    public static final String ADDRESS_EDIT = SECOND_IP_PRE + "address_manage?methods=addressEdit";
    /**
     * Lists addresses with methods=addressList, while ADDRESS_LIST_OLD asks the same resource for
     * methods=list, so the two can return different data.
     */
    public static final String ADDRESS_LIST = SECOND_IP_PRE + "address_manage?methods=addressList";
    /**
     * Same resource as ADDRESS_LIST with a shorter operation name; AREA_LIST also uses
     * address_manage, selecting getZoneInfo.
     */
    public static final String ADDRESS_LIST_OLD = SECOND_IP_PRE + "address_manage?methods=list";
    //获取购物车数量
    public static final String CART_NUM = SECOND_IP_PRE +"business?methods=goodsInCratCount";
    //清除购物车
    public static final String CART_DELETE = SECOND_IP_PRE +"business?methods=deleteShoppingCartGoods";
    //获取购物车数据
    public static final String CART_LIST = SECOND_IP_PRE +"business?methods=shoppingCartListInfos";
    //订单数目
    public static final String VARIOUS_ORDER_NUM = SECOND_IP_PRE +"business?methods=orderCounts";
    //订单数目-根据状态
    public static final String VARIOUS_STATUS_ORDER_NUM = SECOND_IP_PRE+"my_order?methods=orderCount";

    //订单列表
    public static final String ORDER_LIST=SECOND_IP_PRE+"my_order?methods=commonOrderList";
    //订单列表 新接口
    public static final String ORDER_LIST_NEW=SECOND_IP_PRE+"business?methods=orderInfoList";
    //紫砂定制订单详情
    public static final String ZS_DIY_ORDER_NEW=SECOND_IP_PRE+"business?methods=redwareMainOrderDetailInfo";
    //定制订单详情
    public static final String QY_DIY_ORDER_NEW=SECOND_IP_PRE+"business?methods=customizationOrderDetailInfo";
    //订单详情
    public static final String ORDER_DETAIL_NEW=SECOND_IP_PRE+"business?methods=orderDetailInfo";
    //订单取消 新
    public static final String ORDER_CANCEL_NEW=SECOND_IP_PRE+"business?methods=cancalOrder";
    //获取店铺优惠券列表
    public static final String SHOP_COUPON_LIST=SECOND_IP_PRE+"business?methods=storeCouponInfos";
    //领取优惠券
    public static final String TAKE_COUPON=SECOND_IP_PRE+"business?methods=addStoreCouponInfos";
    /**
     * Order detail through the my_order resource with commonOrderInfo. ORDER_DETAIL_NEW asks the
     * business resource's orderDetailInfo operation instead.
     */
    public static final String ORDER_DETAIL = SECOND_IP_PRE + "my_order?methods=commonOrderInfo";
    //店铺主页接口
    public static final String SHOP_DETAIL = SECOND_IP_PRE+"business?methods=storeDetailInfos";
    //附近店铺列表
    public static final String NEARBY_SHOP_GET = SECOND_IP_PRE+"nearbyMerch?methods=list";
    //附近店铺详情
    public static final String NEARBY_SHOP_DETAIL = SECOND_IP_PRE+"nearbyMerch?methods=storeDetail";
    //获取确定订单信息
    public static final String PLACE_ORDER=SECOND_IP_PRE+"prepare_shop?methods=generateOrder";
    //获取确定订单信息
    public static final String PLACE_ORDER_NEW=SECOND_IP_PRE+"business?methods=createOrderInfo";

    //获取二级分类的商品列表
    public static final String SHOP_GOODS_LIST=SECOND_IP_PRE+"business?methods=goodsListsInfos";
    /**
     * Receipt confirmation through my_order with recvOrder. RECEIVE_RECOGNIZE goes through
     * business?methods=confirmHarvest, and the DIY and teapot versions use recvDiyOrder on their
     * own resources.
     */
    public static final String RECOGNIZE_RECEIVE=SECOND_IP_PRE+"my_order?methods=recvOrder";
    //逛逛在线购买
    public static final String GET_EXCHANGE_LIST  =SECOND_IP_PRE+"goods?methods=list";
    //逛逛获取兑换码
    public static final String GET_ACCOUNT_EXCHANGE_LIST  =SECOND_IP_PRE+"exchange?methods=list";
    //逛逛兑换
    public static final String EXCHANGE  =SECOND_IP_PRE+"exchange?methods=exchange";

    /**
     * Uses the ad resource, like TRY_DRINK_AD and PROMOTION_LIST_TEXT, instead of the exchange
     * resource that EXCHANGE calls.
     */
    public static final String GIFT_EXCHANGE  =SECOND_IP_PRE+"ad?methods=exchange";
    //获取订单支付签名参数
    public static final String  GET_ORDER_SIGN_PARAM= SECOND_IP_PRE +"business?methods=payOrderInfos";
    //获取支付结果
    public static final String GET_PAY_RESULT=SECOND_IP_PRE+"shop_pass?methods=getPayResult";
    //增加积分
    public static final String PAY_SHARE_ADD_COIN=SECOND_IP_PRE+"score?methods=add";
    //查询支付结果
    public static final String CHECK_PAY_RESULT=SECOND_IP_PRE+"business?methods=payOrderResult";
    //支付结果查询
    public static final String PAY_RESULT_INQUIRE=SECOND_IP_PRE+"prepare_shop?methods=payResult";
    //订单评论
    public static final String  GOODS_COMMENT= SECOND_IP_PRE +"my_order?methods=evaluation";

    //提交商品评价
    public static final String  REMARK_SUBMIT= SECOND_IP_PRE +"business?methods=saveCommentsInfos";
    /**
     * Creates a redware main order on the business resource. ZS_DIY_ORDER_NEW and DIY_ZS_COUPON
     * share the redwareMainOrder naming for the detail and coupon steps.
     */
    public static final String  DIY_ZS_PLACE_ORDER= SECOND_IP_PRE +"business?methods=genRedwareMainOrder";
    //退款提交 新
    public static final String  AFTER_SALE_REQUEST= SECOND_IP_PRE+"my_order?methods=needAfterSaleService";
    //退款记录
    public static final String  AFTER_SALE_ORDER_LIST= SECOND_IP_PRE+"my_order?methods=afterSaleServiceOrderList";
    //退款记录详情
    public static final String  AFTER_SALE_ORDER_DETAIL= SECOND_IP_PRE+"my_order?methods=afterSaleServiceOrderInfo";

    //客服信息
    public static final String  CUSTOMER_SERVICE_INFO= SECOND_IP_PRE+"business?methods=serviceInfo";
    //逛逛商城获得订单支付签名
    public static final String  PAY_SIGN_INFO= SECOND_IP_PRE+"my_order?methods=payOrder";
    //逛逛商城获得未支付订单详情
    public static final String  PAY_INFO_REQUEST= SECOND_IP_PRE+"my_order?methods=unpayedOrderInfo";
    //我的模块中确认收货
    public static final String  RECEIVE_RECOGNIZE= SECOND_IP_PRE+"business?methods=confirmHarvest";
    //我的模块中物流查询
    public static final String  LOGISTICS_INQUIRE= SECOND_IP_PRE+"business?methods=expressInfo";
    //取消订单
    public static final String  CANCEL_ORDER= SECOND_IP_PRE+"my_order?methods=cancelOrder";
    //商品详情
    public static final String  GOODS_DETAIL= SECOND_IP_PRE+"prepare_shop?methods=goodsInfo";
    //预购商品列表
    public static final String  PREPURCHASE_LIST= SECOND_IP_PRE+"prepare_shop?methods=goodsList";
    //关注商品
    public static final String  FOLLOW_PRODUCT= SECOND_IP_PRE+"prepare_shop?methods=focus";

    //获取活动列表
    public static final String  GET_ACTIVITY_LIST= SECOND_IP_PRE+"shop_pass_inter?methods=getActivityList";
    //再次购买
    public static final String  BUY_AGAIN_GOODS_DETAIL= SECOND_IP_PRE+"my_order?methods=buyAgain";
    /**
     * Opens the diy resource endpoints on the second base, which differ only in the methods value,
     * for example deleteMyDiyWork here and saveMyDiyWork in DIY_WORK_CREATE.
     */
    public static final String  DIY_WORK_DELETE= SECOND_IP_PRE+"diy?methods=deleteMyDiyWork";
    /**
     * Calls buyDiyAgain on diy; BUY_AGAIN_GOODS_DETAIL performs buyAgain on my_order instead.
     */
    public static final String  DIY_BUY_AGAIN_GOODS_INFO= SECOND_IP_PRE+"diy?methods=buyDiyAgain";
    /**
     * Calls myWorkDes on diy, while the work list, DIY_WORK_LIST, sits on the business resource.
     */
    public static final String  DIY_WORK_DETAIL= SECOND_IP_PRE+"diy?methods=myWorkDes";
    /**
     * Calls sceneList on diy. DIY_COMMENT_SHOW is a page that takes a sceneId appended after its
     * equals sign.
     */
    public static final String  DIY_SCENE_LIST= SECOND_IP_PRE+"diy?methods=sceneList";
    //保存作品
    public static final String  DIY_WORK_CREATE= SECOND_IP_PRE+"diy?methods=saveMyDiyWork";
    //定制订单优惠券
    public static final String  DIY_QI_COUPON= SECOND_IP_PRE+"business?methods=addCustomizationOrderCouponInfos";

    //紫砂订单优惠券
    public static final String  DIY_ZS_COUPON= SECOND_IP_PRE+"business?methods=addRedwareMainOrderCouponInfos";
    //编辑作品
    public static final String  DIY_WORK_EDIT= SECOND_IP_PRE+"diy?methods=updateMyDiyWork";
    /**
     * Calls payDiyOrder on diy. TEAPOT_GET_PAY_SIGN uses the same operation name on the custom
     * resource, so the two strings differ only in the resource segment.
     */
    public static final String  DIY_GET_PAY_SIGN= SECOND_IP_PRE+"diy?methods=payDiyOrder";
    /**
     * Calls evaluationDiyOrder on diy, the same operation name that TEAPOT_COMMENT sends to
     * custom.
     */
    public static final String  DIY_GOODS_COMMENT = SECOND_IP_PRE +"diy?methods=evaluationDiyOrder";
    /**
     * Calls applyDiyAfterSale on diy, the same operation name that TEAPOT_REQUEST_AFTER_SALE sends
     * to custom.
     */
    public static final String  DIY_ORDER_REQUEST_AFTER_SALE = SECOND_IP_PRE +"diy?methods=applyDiyAfterSale";
    /**
     * A complete page literal on the picture host that takes no appended value.
     */
    public static final String DIY_USE_GUIDE = "http://picture.appserver.example/common/Custominstructions/index.html";
    /**
     * The trailing sceneId and equals sign mean the caller appends a scene id; for scene 7 the
     * request is this text followed by 7.
     */
    public static final String DIY_COMMENT_SHOW = "http://picture.appserver.example/common/dzpingjia/dzpingjia.html?sceneId=";
    /**
     * Lists works through business?methods=myWorkList, not through the diy resource that the other
     * work endpoints use.
     */
    public static final String DIY_WORK_LIST = SECOND_IP_PRE + "business?methods=myWorkList";
    /**
     * Calls diyGoodsInfo on diy, the same operation name that TEAPOT_BUY_INFO sends to custom.
     */
    public static final String DIY_DIRECT_GOODS_INFO= SECOND_IP_PRE+"diy?methods=diyGoodsInfo";
    /**
     * Creates an order through the business resource with creatreCustomizationOrder, whereas
     * DIY_PLACE_ORDER calls genDiyOrder on diy.
     */
    public static final String DIY_NEW_PLACE_ORDER = SECOND_IP_PRE+"business?methods=creatreCustomizationOrder";
    /**
     * Calls payDiyResult on diy, the same name that TEAPOT_PAY_RESULT_CHECK sends to custom.
     */
    public static final String DIY_PAY_RESULT_CHECK = SECOND_IP_PRE+"diy?methods=payDiyResult";
    /**
     * Calls showImgs on diy; ARTISAN_SHOW fetches images from custom with getMultiImgs.
     */
    public static final String DIY_PACK_SHOW = SECOND_IP_PRE+"diy?methods=showImgs";
    /**
     * Calls genDiyOrder on diy, which TEAPOT_PLACE_ORDER mirrors on custom.
     */
    public static final String DIY_PLACE_ORDER = SECOND_IP_PRE+"diy?methods=genDiyOrder";
    /**
     * Calls recvDiyOrder on diy, which TEAPOT_RECOGNIZE_RECEIVE mirrors on custom.
     */
    public static final String DIY_RECOGNIZE_RECEIVE = SECOND_IP_PRE+"diy?methods=recvDiyOrder";
    //印记图片列表
    public static final String IMPRESS_LIST = SECOND_IP_PRE+"business?methods=impressPicListInfos";
    /**
     * The after-sale, detail, cancel and list constants here each have a TEAPOT_ twin with the
     * same methods value on custom; this one uses afterSaleDiyOrderList.
     */
    public static final String DIY_ABNORMAL_ORDER_LIST = SECOND_IP_PRE+"diy?methods=afterSaleDiyOrderList";
    /**
     * Uses afterSaleDiyOrderDes, shared by name with TEAPOT_ABNORMAL_ORDER_DETAIL.
     */
    public static final String DIY_ABNORMAL_ORDER_DETAIL = SECOND_IP_PRE+"diy?methods=afterSaleDiyOrderDes";
    /**
     * Uses commonDiyOrderDes, shared by name with TEAPOT_ORDER_DETAIL.
     */
    public static final String DIY_NORMAL_ORDER_DETAIL = SECOND_IP_PRE+"diy?methods=commonDiyOrderDes";
    /**
     * Uses cancelDiyOrder, shared by name with TEAPOT_ORDER_CANCEL.
     */
    public static final String DIY_CANCEL_ORDER = SECOND_IP_PRE+"diy?methods=cancelDiyOrder";
    /**
     * Uses commonDiyOrderList, shared by name with TEAPOT_ORDER_LIST.
     */
    public static final String DIY_ORDER_LIST = SECOND_IP_PRE+"diy?methods=commonDiyOrderList";
    //茶叶列表
    public static final String DIY_TEA_LIST = SECOND_IP_PRE+"diy?methods=teaLeafList";
    //包装参数列表
    public static final String DIY_PACK_LIST = SECOND_IP_PRE+"diy?methods=diyParamInfo";
    //获取茶壶+手艺人信息
    public static final String TEAPOT_AND_ARTISAN_LIST = SECOND_IP_PRE+"custom?methods=getRedwareMain";
    //选择茶壶
    public static final String SELECT_ARTISAN_BY_TEAPOT = SECOND_IP_PRE+"custom?methods=getPotByCraftsman";
    //选择手艺人
    public static final String SELECT_TEAPOT_FROM_ARTISAN = SECOND_IP_PRE+"custom?methods=getCraftsmanPot";
    //某件壶的信息
    public static final String TEAPOT_BUY_INFO = SECOND_IP_PRE+"custom?methods=diyGoodsInfo";
    //生成壶订单
    public static final String TEAPOT_PLACE_ORDER = SECOND_IP_PRE+"custom?methods=genDiyOrder";
    /**
     * Calls payDiyOrder on custom. Because the teapot constants reuse the diy operation names, a
     * diy constant used in place of a custom one still reaches a server operation with the same
     * name.
     */
    public static final String TEAPOT_GET_PAY_SIGN = SECOND_IP_PRE+"custom?methods=payDiyOrder";
    //壶的列表
    public static final String TEAPOT_DIY = SECOND_IP_PRE+"custom?methods=getCustomPotInfo";
    //手艺人秀场页面
    public static final String ARTISAN_SHOW = SECOND_IP_PRE+"custom?methods=getMultiImgs";
    //手艺人信息
    public static final String ARTISAN_DETAIL = SECOND_IP_PRE+"custom?methods=getCraftsmanDetail";
    /**
     * Calls addOrderCouponInfos on business, beside the addCustomizationOrderCouponInfos and
     * addRedwareMainOrderCouponInfos operations used by DIY_QI_COUPON and DIY_ZS_COUPON.
     */
    public static final String ORDER_COUPON_LIST = SECOND_IP_PRE+"business?methods=addOrderCouponInfos";
    /**
     * The teapot pages on the picture host end with goodsId and an equals sign, so the caller
     * appends the goods id.
     */
    public static final String TEAPOT_DETAIL_H5 = "http://picture.appserver.example/dingzhi/zishaDingzhi/comIntroduct.html?goodsId=";
    /**
     * Same folder and trailing goodsId key as TEAPOT_DETAIL_H5, but a different page.
     */
    public static final String TEAPOT_COMMENT_H5 = "http://picture.appserver.example/dingzhi/zishaDingzhi/dzpingjia.html?goodsId=";
    /**
     * Same folder and trailing goodsId key as the other teapot pages; only the page name differs.
     */
    public static final String TEAPOT_CERTIFICATION_H5 = "http://picture.appserver.example/dingzhi/zishaDingzhi/ptotectImgList.html?goodsId=";
    /**
     * Already carries businessCode=potSource and ends with businessId and an equals sign, so only
     * the id is appended. With id 15 the query reads businessCode=potSource&businessId=15.
     */
    public static final String TEAPOT_SOURCE_H5 = "http://picture.appserver.example/dingzhi/zishaDingzhi/multiImgs.html?businessCode=potSource&businessId=";
    /**
     * Calls cancelDiyOrder on custom, mirroring DIY_CANCEL_ORDER on diy.
     */
    public static final String TEAPOT_ORDER_CANCEL = SECOND_IP_PRE+"custom?methods=cancelDiyOrder";
    /**
     * Calls afterSaleDiyOrderList on custom, mirroring DIY_ABNORMAL_ORDER_LIST.
     */
    public static final String TEAPOT_ABNORMAL_ORDER_LIST = SECOND_IP_PRE+"custom?methods=afterSaleDiyOrderList";
    /**
     * Calls afterSaleDiyOrderDes on custom, mirroring DIY_ABNORMAL_ORDER_DETAIL.
     */
    public static final String TEAPOT_ABNORMAL_ORDER_DETAIL = SECOND_IP_PRE+"custom?methods=afterSaleDiyOrderDes";
    /**
     * Calls commonDiyOrderDes on custom, mirroring DIY_NORMAL_ORDER_DETAIL.
     */
    public static final String TEAPOT_ORDER_DETAIL = SECOND_IP_PRE+"custom?methods=commonDiyOrderDes";
    /**
     * Calls evaluationDiyOrder on custom, mirroring DIY_GOODS_COMMENT.
     */
    public static final String TEAPOT_COMMENT = SECOND_IP_PRE+"custom?methods=evaluationDiyOrder";
    /**
     * Calls applyDiyAfterSale on custom, mirroring DIY_ORDER_REQUEST_AFTER_SALE.
     */
    public static final String TEAPOT_REQUEST_AFTER_SALE = SECOND_IP_PRE +"custom?methods=applyDiyAfterSale";
    /**
     * Calls commonDiyOrderList on custom, mirroring DIY_ORDER_LIST.
     */
    public static final String TEAPOT_ORDER_LIST = SECOND_IP_PRE +"custom?methods=commonDiyOrderList";
    /**
     * Calls recvDiyOrder on custom, mirroring DIY_RECOGNIZE_RECEIVE.
     */
    public static final String TEAPOT_RECOGNIZE_RECEIVE = SECOND_IP_PRE+"custom?methods=recvDiyOrder";
    /**
     * Calls getNoticeInfo on custom; it has no diy twin with the same name.
     */
    public static final String TEAPOT_PIC_PREVIEW= SECOND_IP_PRE+"custom?methods=getNoticeInfo";
    /**
     * Calls payDiyResult on custom, mirroring DIY_PAY_RESULT_CHECK.
     */
    public static final String TEAPOT_PAY_RESULT_CHECK = SECOND_IP_PRE+"custom?methods=payDiyResult";
    /**
     * Goes to business?methods=confirmImpressPic instead of custom, alongside IMPRESS_LIST, which
     * also reads impress pictures from the business resource.
     */
    public static final String TEAPOT_PIC_SURE = SECOND_IP_PRE+"business?methods=confirmImpressPic";
}
