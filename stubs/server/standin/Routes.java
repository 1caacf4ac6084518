// Stand-in for the app's server API: each call the app makes mapped to one template over the stand-in's records.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;

/**
 * Route table. Keys: "<ctrl>/<op>.do" for the :8099/tea server (answers {"result":"000",...}) and
 * "<servlet>?<methods>" for the :54321/service family (answers {"code":"GOOD","content":...}).
 * Templates are lenient JSON (see Store for the operation syntax).
 */
final class Routes {
	private static final Map<String, JsonElement> TABLE = new HashMap<String, JsonElement>();
	private static final String ORDER = "join=goods:goodsId join=shops:shopId";
	private static final String AUTHOR = "join=members:sharePeopleId=memberId copy=sharePeoplePicUrl:memberPhotoString,sharePeopleAccount:memberAccount,sharePeopleName:nickName";
	private static final String TOPIC = counts("memberId") + AUTHOR;
	private static final String REVIEW = "join=members:beReplyPerson=memberId copy=beReplyPersonNickName:nickName";
	private static final String REVIEWED = "count=remarked:remarks:orderId&goodsId";
	private static final String REWARD = "join=members:rewardPeople=memberId copy=headUrl:memberPhotoString,rewardNickName:nickName";
	private static final String GOODS_SORT = "sort=sortType:1=-upTime,2=-saleCount,3=goodsPrice,4=-goodsPrice";
	private static final String GOT = "count=alreadyGot:myCoupons:couponId&phoneNum";
	private static final String USE_COUPONS = "_u:'@update? myCoupons phoneNum&couponId=platformCouponId/phoneNum&couponId=shopCouponId/phoneNum&couponId=shopList.shopCouponId couponType:2'";
	private static final String LESS_COUPONS = "sum=couponCash:couponUsableCash:coupons:couponId=platformCouponId/couponId=shopCouponId sum=payCash:payCash-couponCash";
	/**
	 * Payment fields are fixed here: Alipay's signInfo and WeChat's sign read 'unsigned', the
	 * timestamp is 0, and prepayId and nonceStr reuse the order id. A live server signs these
	 * fields and gets the prepay id from WeChat, so neither payment SDK would accept these values.
	 */
	private static final String PAY = "orderInfo:'partner=\"standin\"&out_trade_no=\"${orderId}\"&subject=\"${orderId}\"', signInfoAliPay:'unsigned',"
			+ " signInfoWxPay:'{\"partnerId\":\"standin\",\"prepayId\":\"${orderId}\",\"packageValue\":\"Sign=WXPay\",\"nonceStr\":\"${orderId}\",\"timeStamp\":\"0\",\"sign\":\"unsigned\"}'";
	private static final String UNPAID = "'!fail':'订单尚未支付', ";

	/** A topic's counts and the marks of the member who asks (request key viewer): like, reward, follow, follow back. */
	private static String counts(String viewer) {
		return "count=praiseNum:praises:shareId count=reviewNum:reviews:shareId has=hasPraise:praises:shareId&praisePerson=" + viewer
				+ " has=hasReward:rewards:shareId&rewardPeople=" + viewer + " has=hasAttent:attents:memberId=" + viewer + "&attentId=sharePeopleId"
				+ " has=isCommonAttent:attents:memberId=" + viewer + "&attentId=sharePeopleId+memberId=sharePeopleId&attentId=" + viewer + " ";
	}

	/** The coins a member earns by an action, by the rule of coinRules, added to the member's balance. */
	private static String coins(String action, String member) {
		return " currencyValue:'@get? coinRules ruleType:" + action + " >coins|0', _c:'@update members memberId=" + member + " sum=currency:currency+currencyValue'";
	}

	/** The member's unused coupons for the order's shops (and the platform's), split by the order's spend there (orderCash). */
	private static String coupons(String before, String order) {
		String mine = "@list myCoupons phoneNum couponType:0 join=coupons:couponId " + order;
		return "{" + before + "availableList:'" + mine + " drop=couponRequireCash>orderCash', unavailableList:'" + mine + " keep=couponRequireCash>orderCash'}";
	}

	static JsonElement get(String key) {
		return TABLE.get(key);
	}

	private static void r(String key, String template) {
		TABLE.put(key, template.startsWith("@") ? new JsonPrimitive(template) : JsonParser.parseString(template));
	}

	static {
		// start, login, my account
		r("version/checkVersion.do", "{lastVersion:'@get? versions versionType versionCode>versionCode', isUpdate:'@get? versions versionType versionCode>versionCode >isUpdate|0'}");
		r("androidMember/loginNoPassword1.do", "{body:'@get members memberAccount'}");
		r("androidMember/regNoPassword.do", "{body:'@get members memberAccount', friendRemarkInfoList:'@list friends ownerId=body.memberId remarkName! copy=friendId:memberId,remark:remarkName', isFirst:'${isFirst}'}");
		r("androidMember/getMemberId.do", "{memberId:'@get members memberAccount=phoneNum >memberId'}");
		r("androidMember/updateMember.do", "{_m:'@update members memberId nickName memberSex ageSection memberHobby memberCity file=memberPhotoPath:memberPhotoString', photoName:'${_m.memberPhotoString}'}");
		r("androidMember/update.do", "{_m:'@update members memberId nickName memberSex file=memberPhotoPath:memberPhotoString', photoName:'${_m.memberPhotoString}'}");
		r("common/getStartupPic.do", "{'*':'@get startupPics picType'}");
		r("common/commitSuggest.do", "{_s:'@insert suggestions suggestId time=createTime'}");
		r("clientCurrency/getPersonalCurrency.do", "{currency:'@get members memberId >currency|0'}");
		r("score?add", "{_c:'@update? members memberAccount=phoneNum sum=currency:currency+score', '*':'@insert scores scoreId time=createTime >scoreId'}");
		r("clientGiftBag/getPersonalGiftBagInfo.do", "{count:'@count gifts phoneNum=memberAccount event:yes'}");
		r("clientGiftBag/getJsGiftBagList.do", "{'!wrap':'callbackJsGiftBagHandler(%s);', list:'@list gifts phoneNum'}");
		// the claim updates the gift only when the answer is "0", an unclaimed gift's orderStatus
		r("clientGiftBag/submitMailInfo.do", "{_g:'@get? gifts orderId&phoneNum time=now', result:'@case _g:?1 _g.orderStatus:1?2 _g.now>_g.expireTime?3 0',"
				+ " _u:'@update? gifts orderId&phoneNum&orderStatus=result memberName memberPhone memberAddress event:no orderStatus:1 time=gainTime'}");
		r("ad?exchange", "{'!fail':'兑换码无效或已使用', '*':'@update gifts exchangeCode&phoneNum: phoneNum >orderId'}");
		r("business?orderCounts", "['@count orders phoneNum orderStatus:1', '@count orders phoneNum orderStatus:2', '@count orders phoneNum orderStatus:3', '@count orders phoneNum orderStatus:4', '@count impressions phoneNum effectState!1']");
		r("business?impressPicListInfos", "@list impressions phoneNum page=sortId");
		r("business?confirmImpressPic", "{_i:'@update? impressions orderId effectState:1', _w:'@update? works workId status:1'}");
		// goods, search, shops, coupons
		r("business?getTagByType", "@list tags tagType >name");
		r("business?autoMatchInfo", "@list goods goodsName~key >goodsName");
		r("business?searchGoods", "{goodsList:'@list goods goodsName~searchKey " + GOODS_SORT + " page=sortId', diyList:'@list diyEntrances keywords~searchKey'}");
		r("business?recommendGoodsInfos", "@list goods isReco:1 page=sortId");
		r("business?goodsDetailInfos", "{'*':'@get goods goodsId', remarkList:'@list remarks goodsId join=members:phoneNum=memberAccount copy=remarkPersonNick:nickName'}");
		r("business?goodsListsInfos", "{baseInfo:'@get shops shopId', couponList:'@list coupons shopId " + GOT + "', goodsList:'@list goods shopId " + GOODS_SORT + " page=goodsId'}");
		r("business?storeDetailInfos", "@get shops shopId");
		r("business?storeCouponInfos", "{couponList:'@list coupons shopId " + GOT + "'}");
		r("business?addStoreCouponInfos", "{'!fail':'您已领取过该优惠券', _n:'@none myCoupons phoneNum couponId', '*':'@insert myCoupons myCouponId,sortId phoneNum couponId couponType:0 >myCouponId'}");
		r("business?myCouponInfos", "@list myCoupons phoneNum couponType page=sortId join=coupons:couponId");
		r("nearbyMerch?storeDetail", "{'*':'@get sellers phoneNum', productList:'@list sellerGoods sellerPhoneNum=phoneNum'}");
		r("prepare_shop?searchGoodsList", "@list preGoods productType| goodsName~key sort=orderType:0=-releaseTime,1=-orderedCount,2=goodsPrice,3=-goodsPrice page=orderId");
		r("prepare_shop?goodsList", "@list preGoods type page=orderId");
		r("ad?list", "@list ads type");
		r("ad?searchThemePage", "@list themes page=sortId");
		// cart, orders, payment (never paid here)
		r("business?goodsInCratCount", "@count cart phoneNum");
		r("business?addToShoppingCart", "@insert cart cartId >cartId");
		r("business?shoppingCartListInfos", "@list cart phoneNum join=goods:goodsId group=shops:shopId:goodsList");
		r("business?deleteShoppingCartGoods", "@delete cart cartId");
		r("business?addOrderCouponInfos", coupons("", "keep=shopId:/shopId=goodsList.shopId sum=orderCash:goodsPrice*buyCount:goodsList:shopId=shopId|"));
		r("business?createOrderInfo", "{'*':'@insert orders orderId,wholeCode,+orderCode,+sortId split=shopList join=goods:goodsId mul=payCash:goodsList.goodsPrice*goodsList.buyCount"
				+ " sum=couponCash:couponUsableCash:coupons:couponId=shopCouponId sum=payCash:payCash-couponCash orderStatus:1 remainPayTime:1800 payState:0 bigSpec:1 time=orderCreateTime ^',"
				+ " _p:'@update? orders orderCode sum=platformCash:couponUsableCash:coupons:couponId=platformCouponId sum=payCash:payCash-platformCash', " + USE_COUPONS
				+ ", _d:'@delete cart phoneNum cartId=shopList.goodsList.cartId'}");
		r("business?payOrderInfos", "{'*':'@get orders orderId=orderId/orderCode=orderId', " + PAY + "}");
		r("business?payOrderResult", "{" + UNPAID + "'*':'@get orders orderId=orderId/orderCode=orderId payState:1 >orderId'}");
		r("business?orderInfoList", "@list orders phoneNum orderStatus|0 page=sortId " + ORDER);
		r("business?orderDetailInfo", "@get orders orderCode " + ORDER);
		r("business?cancalOrder", "@update orders orderCode orderStatus:0 >orderCode");
		r("business?confirmHarvest", "@update orders orderCode orderStatus:4 time=recvTime >orderCode");
		r("business?expressInfo", "{_o:'@get orders orderCode', expressCompany:'${_o.expressCompany}', expressNum:'${_o.expressNo}', expressInfo:'@list expressTraces expressNo=_o.expressNo'}");
		r("business?commentsCenter", "@list orders phoneNum orderStatus:4 each=goodsList " + REVIEWED + " keep=remarked:0 page=goodsId join=goods:goodsId copy=goodsImageUrl:goodsImgUrl");
		r("business?saveCommentsInfos", "{_r:'@insert remarks remarkId goodsId orderId phoneNum remarkPics copy=remarkContent:remarkText,remarkScore:goodsStar time=remarkTime ^',"
				+ " _left:'@count orders orderId each=goodsList " + REVIEWED + " keep=remarked:0', _o:'@update? orders orderId&orderId=_left|0 orderStatus:5'}");
		r("address_manage?addressList", "@list addresses phoneNum");
		r("address_manage?list", "@list addresses phoneNum");
		r("address_manage?getZoneInfo", "@list zones");
		r("address_manage?addressAdd", "@insert addresses id >id");
		r("address_manage?addressEdit", "@update addresses id >id");
		r("address_manage?addressDelete", "@delete addresses id phoneNum");
		// pre-purchase / try-drink / sample orders (older flow)
		r("prepare_shop?goodsInfo", "{'*':'@get preGoods goodsId', hasCoinCount:'@get? members memberAccount=phoneNum >currency|0'}");
		r("my_order?buyAgain", "{'*':'@get preOrders orderId join=preGoods:goodsId', hasCoinCount:'@get? members memberAccount=phoneNum >currency|0'}");
		r("prepare_shop?generateOrder", "{'*':'@insert preOrders orderId,+rowNum orderStatus:1 remainPayTime:1800 payState:0 time=orderCreateTime ^', payPrice:'@get preGoods goodsId sum=payPrice:goodsPrice*orderCount-coinUseCount/100 >payPrice', _p:'@update preOrders orderId payPrice', " + PAY + "}");
		r("my_order?unpayedOrderInfo", "@get preOrders orderId join=preGoods:goodsId");
		r("my_order?payOrder", "{'*':'@get preOrders orderId', " + PAY + "}");
		r("prepare_shop?payResult", "{" + UNPAID + "'*':'@get preOrders orderId payState:1 >orderId'}");
		r("my_order?commonOrderList", "@list preOrders phoneNum orderStatus|8 page=rowNum join=preGoods:goodsId copy=buyCount:orderCount");
		r("my_order?commonOrderInfo", "@get preOrders orderId join=preGoods:goodsId copy=orderNo:orderId,buyCount:orderCount");
		r("my_order?cancelOrder", "@update preOrders orderId orderStatus:0 >orderId");
		r("my_order?recvOrder", "@update preOrders orderId orderStatus:4 time=receiveTime >orderId");
		r("my_order?evaluation", "@update preOrders orderId goodsScore expressScore comments orderStatus:5 >orderId");
		r("prepare_shop?focus", "@insert focuses focusId goodsId phoneNum >focusId");
		r("shop_pass_inter?generateCHYOrder", "{'*':'@insert sampleOrders orderId payState:0 time=createTime', " + PAY + "}");
		r("shop_pass?getPayResult", "{" + UNPAID + "'*':'@get sampleOrders orderId payState:1 >orderId'}");
		// coin exchange, events, gifts
		r("goods?list", "{listCommodity:'@list exchangeGoods'}");
		r("exchange?list", "@list exchanges phoneNum page=id join=exchangeGoods:goodsId=id");
		r("exchange?exchange", "{_e:'@get exchangeGoods id', _m:'@update members memberAccount=phoneNum sum=currency:currency-_e.score*exchangeCount',"
				+ " _g:'@update exchangeGoods id sum=remainCount:remainCount-exchangeCount sum=exchangedCount:exchangedCount+exchangeCount',"
				+ " '*':'@insert exchanges id copy=goodsId:id expressStatus:0 time=time >id'}");
		r("shop_pass_inter?getActivityList", "@list activities count=count:${events}");
		r("shop_pass_inter?getMyActivityStatic", "{teaSamplesNum:'@count mySamples phoneNum', teaPartyNum:'@count myParties phoneNum', crowdNum:'@count crowdfunds phoneNum'}");
		r("shop_pass_inter?getTeaPartyList", "@list parties page=#");
		r("shop_pass_inter?getTeaSamplesList", "@list samples page=#");
		r("shop_pass_inter?getMyTeaPartyList", "@list myParties phoneNum page=#");
		r("shop_pass_inter?getMyTeaSamplesList", "@list mySamples phoneNum page=#");
		// knowledge articles
		r("clientShare/getTeaTalkList.do", "{teaDoctorList:'@list articles cateType| articleTitle~key page=orderId'}");
		r("clientShare/viewTeaArticle.do", "{_a:'@get? articles articleId'}");
		r("clientShare/getMyTeaTalkList.do", "{teaDoctorList:'@list articleFavs phoneNum page=orderId join=articles:articleId'}");
		r("common/getTagByType.do", "{list:'@list tags tagType >name'}");
		r("clientShare/getArticleKeyWordList.do", "{list:'@list articles articleTitle~key >articleTitle'}");
		// friends and chat
		r("androidGoodFriend/queryMyFriendsList.do", "{memberInfoList:'@list friends ownerId=memberId join=members:memberId'}");
		r("clientMember/getPersonalInfo.do", "{memberInfo:{'*':'@get members memberId', isFriend:'@count friends ownerId=loginMemberId memberId'}, productList:'@list linkProducts sellerId=memberId >imgUrl', shareList:'@list topics sharePeopleId=memberId >coverUrl'}");
		r("androidGoodFriend/applyFriend.do", "{_a:'@insert friendApplies msgId time=createTime'}");
		r("androidGoodFriend/agreeOrRefuseInfo.do", "{_a:'@insert friends - ownerId memberId copy=ownerId:sendMemberId,memberId:acceptMemberId', _b:'@insert friends - ownerId memberId copy=ownerId:acceptMemberId,memberId:sendMemberId'}");
		r("androidGoodFriend/checkReg.do", "{_m:'@get? members memberAccount', memberId:'${_m.memberId}', status:'@get? members memberAccount >regStatus|2'}");
		r("androidGoodFriend/searchMemberList.do", "{memberList:'@list members nickName~keyWord/memberAccount~keyWord copy=memberPhotoUrl:memberPhotoString'}");
		r("androidGoodFriend/searchRegEdMerberInfo.do", "{memberInfo:'@get members memberAccount'}");
		// each number of the phone's contacts with its member, and whether the asking member (_me) has them as a friend
		r("androidGoodFriend/memberAccountFilter.do", "{_me:'${memberId}', _c:'@list ${accountList} one=members:memberAccount:member has=friend:friends:ownerId=_me&memberId=member.memberId"
				+ " copy=memberId:member.memberId', existList:'@list ${_c} keep=friend:1', noAddList:'@list ${_c} keep=friend:0&member.memberId!', noRegList:'@list ${_c} keep=member.memberId:'}");
		r("androidGoodFriend/updateFreindRemark.do", "{_u:'@update friends ownerId=myId&memberId=friendId copy=remarkName:remark'}");
		r("androidGoodFriend/deleteFriend.do", "{resultCode:'000', _d:'@delete friends ownerId=memberId&memberId=friendId/ownerId=friendId&memberId=memberId'}");
		r("androidGoodFriend/getMemberPhoto.do", "{otherUrl:'@get members memberId=otherId >memberPhotoString'}");
		r("androidGoodFriend/searchfriendChatInfo.do", "{friendChatInfoList:'@list chats speaker&listener/speaker=listener&listener=speaker page=record_id/callId<'}");
		r("androidGoodFriend/createFriendChatInfo.do", "{_c:'@insert chats - split=friendChatInfolist file=chat_content time=record_time'}");
		r("androidGroup/getMyMemberGroupList.do", "{myMemberGroupList:'@list groups memberIds=memberId'}");
		r("androidGroup/createGroup.do", "{'*':'@insert groups groupId memberIds copy=createUser:memberId add=memberIds:memberId groupName:${nickName}的茶友群 time=createTime ^'}");
		r("androidGroup/inviteJoinGroup.do", "{_g:'@update groups groupId add=memberIds:memberIds'}");
		r("androidGroup/getMemberGroupInfo.do", "{memberGroup:'@get groups groupId', groupMemberList:'@list members memberId=memberGroup.memberIds copy=memberNickName:nickName,memberPhotoUrl:memberPhotoString'}");
		r("androidGroup/updateGroupName.do", "{_g:'@update groups groupId groupName'}");
		r("androidGroup/removeGroupMember.do", "{_g:'@update groups groupId del=memberIds:removedMemberId'}");
		r("androidGroup/quitGroup.do", "{_g:'@update groups groupId del=memberIds:memberId'}");
		r("androidGroup/searchGroupChatInfo.do", "{groupChatInfoList:'@list groupChats groupId page=recordId<'}");
		r("androidGroup/createGroupChatInfo.do", "{_c:'@insert groupChats - groupId recordId chatType chatContent voiceTime split=groupChatInfolist copy=speaker:memberId,speakerHeadUrl:photoUrl,speakerNickName:nickName file=chatContent time=recordTime'}");
		// tea circle (topics)
		r("common/getHomePageAdColumnList.do", "{tagList:'@list circleTags >name'}");
		r("clientShare/getTagList.do", "{tagList:'@list tagGroups'}");
		r("clientShare/searchShareInfoList.do", "{shareList:'@list topics isHot=type|0 page=shareId " + TOPIC + "'}");
		r("clientShare/getMyAttentShareInfoList.do", "{_a:'@list attents memberId >attentId', shareList:'@list topics sharePeopleId=_a page=shareId " + TOPIC + "'}");
		r("clientMember/searchPersonalShareList.do", "{shareList:'@list topics sharePeopleId=memberId page=shareId " + counts("loginMemberId") + AUTHOR + "'}");
		r("clientShare/getShareListByTagName.do", "{shareList:'@list topics tagList.tagName=tagName page=shareId " + TOPIC + "'}");
		r("clientShare/getShareInfoDetail1.do", "{tagList:'@get topics shareId >tagList', shareInfo:{'*':'@get topics shareId " + TOPIC + "', picList:'@list topicPics shareId',"
				+ " praiseId:'@get? praises shareId praisePerson=memberId >praiseId', reviewList:'@list reviews shareId " + REVIEW + " page=reviewId',"
				+ " rewardList:'@list rewards shareId " + REWARD + "'}}");
		r("clientShare/getShareReviewList.do", "{reviewList:'@list reviews shareId " + REVIEW + " page=reviewId'}");
		r("androidReviewReply/creatReview.do", "{_r:'@insert reviews reviewId shareId reviewContent reviewPerson copy=reviewPersonNickName:nickName,isValid:isBid reviewType:1 time=reviewTime'," + coins("review", "reviewPerson") + "}");
		r("clientShare/creatReply.do", "{_r:'@insert reviews reviewId shareId reviewContent reviewPerson beReplyPerson parentReviewId copy=reviewPersonNickName:nickName reviewType:2 isValid:0 time=reviewTime'," + coins("reply", "reviewPerson") + "}");
		r("androidReviewReply/deleteReview.do", "{_d:'@delete reviews reviewId'}");
		r("androidReviewReply/createPraise.do", "{'*':'@insert praises praiseId shareId praisePerson nickName'," + coins("praise", "praisePerson") + "}");
		r("androidReviewReply/detelePraise.do", "{_d:'@delete praises praiseId'}");
		r("androidShare/deleteShareInfo.do", "{_d:'@delete topics shareId sharePeopleId=memberId'}");
		r("androidProduct/createAttent.do", "{_a:'@insert attents - memberId attentId'}");
		r("androidProduct/cancelAttent.do", "{_d:'@delete attents memberId attentId'}");
		r("clientShare/createShare.do", "{'*':'@insert topics shareId sharePeopleId shareText relationId tagList file=picCotent:coverUrl time=shareTime rewardNum:0 isHot:0 ^',"
				+ " _p:'@insert topicPics picId shareId picCotent copy=shareId:shareId,picCotent:coverUrl orderNo:0'," + coins("topic", "sharePeopleId") + "}");
		r("androidShare/createSharePic.do", "{_p:'@insert topicPics picId shareId orderNo file=picCotent'}");
		r("clientShare/getShopProductList.do", "{goodsList:'@list linkProducts sellerId=memberId'}");
		r("clientShare/shareReward.do", "{_r:'@insert rewards rewardId shareId copy=rewardPeople:reduceMemberId,rewardNum:score,rewardNickName:sendNickName time=rewardTime',"
				+ " _t:'@update topics shareId sum=rewardNum:rewardNum+score', _g:'@update members memberId=reduceMemberId sum=currency:currency-score', _p:'@update? members memberId=plusMemberId sum=currency:currency+score'}");
		r("clientShare/getShareRewardList.do", "{rewardList:'@list rewards shareId page=rewardId " + REWARD + "'}");
		// tea-pack DIY
		r("diy?sceneList", "@list scenes page=bysort");
		r("diy?showImgs", "@list packShows sceneId");
		r("diy?diyParamInfo", "@list packs sceneId nest=moulds:packId:mouldList");
		r("diy?myWorkDes", "@get works workId one=moulds:mouldId:mould join=packs:packId nest=workAreas:workId:workEditAreaList join=editAreas:editAreaId");
		r("business?myWorkList", "@list works phoneNum page=workId join=packs:packId join=moulds:mouldId");
		r("diy?saveMyDiyWork", "{_w:'@insert works workId type:0 status:1 time=createTime ^', _a:'@insert workAreas - split=editAreaListJson copy=workId:_w.workId,picUrl:imgUrl', '*':'${_w.workId}'}");
		r("diy?updateMyDiyWork", "{_d:'@delete workAreas workId', _a:'@insert workAreas - split=editAreaListJson copy=picUrl:imgUrl', '*':'@update works workId >workId'}");
		r("diy?deleteMyDiyWork", "@delete works workId phoneNum");
		r("diy?diyGoodsInfo", "@get scenes sceneId");
		r("diy?buyDiyAgain", "@get orders orderId join=scenes:sceneId copy=synPicUrl:synImgUrl");
		r("diy?teaLeafList", "@list diyTeas scenePackId");
		r("business?addCustomizationOrderCouponInfos", coupons("_s:'@get? scenes sceneId', ", "keep=shopId:/shopId=storeId sum=orderCash:goodsPrice*buyCount:_s"));
		r("business?creatreCustomizationOrder", "{'*':'@insert orders orderId,wholeCode,+orderCode,sortId join=scenes:sceneId one=diyTeas:teaId:tea copy=goodsImgUrl:synImgUrl,goodsName:sceneOrderName,buyerMessage:orderMessage shopName:"
				+ " diyProperties:${tea.name}·${tea.spec} coinUsePrice:0 orderStatus:1 remainPayTime:1800 payState:0 bigSpec:3 isDiy:1 goodsState:1 mul=payCash:goodsPrice*buyCount " + LESS_COUPONS
				+ " time=orderCreateTime pack=goodsList:goodsName,goodsImgUrl,goodsPrice,buyCount,isDiy ^', " + USE_COUPONS + "}");
		r("business?customizationOrderDetailInfo", "@get orders orderCode copy=goodsImageUrl:synImgUrl");
		r("diy?evaluationDiyOrder", "@update orders orderId goodsScore expressScore comments orderStatus:5 >orderId");
		// zisha teapot DIY
		r("custom?getRedwareMain", "{potList:'@list potTypes sellerId', craftsmanList:'@list artisans sellerId'}");
		r("custom?getPotByCraftsman", "@list pots potTypeId sellerId");
		r("custom?getCraftsmanPot", "@list pots craftsmanId");
		r("custom?getCraftsmanDetail", "{'*':'@get artisans craftsmanId', craftsmanWorkList:'@list pots craftsmanId', buyerShowList:'@list buyerShows craftsmanId'}");
		r("custom?getMultiImgs", "@list multiImgs businessId businessCode");
		r("custom?getCustomPotInfo", "{'*':'@get pots potId', itemList:'@list materials potId'}");
		r("custom?diyGoodsInfo", "@get pots potId join=artisans:craftsmanId copy=sellerHeadUrl:craftsmanHeadUrl,sellerName:craftsmanName");
		r("business?addRedwareMainOrderCouponInfos", coupons("", "keep=shopId:/shopId=storeId nest=materials:customId=itemId:items sum=orderCash:affectPrice*buyCount:items"));
		r("business?genRedwareMainOrder", "{'*':'@insert orders orderId,wholeCode,+orderCode,sortId join=pots:goodsId=potId join=artisans:craftsmanId copy=goodsImgUrl:potImg,goodsName:potName,"
				+ "shopName:craftsmanName,shopHeadUrl:craftsmanHeadUrl,receiveName:receiverName,receivePhone:receiverPhone,receiveAddress:receiverAddress,buyerMessage:orderMessage"
				+ " orderStatus:1 remainPayTime:1800 payState:0 bigSpec:4 isDiy:1 goodsState:1 nest=materials:customId=itemId:customList sum=optionDays:cycleTime:customList"
				+ " sum=cycleTime:cycleTime+optionDays diyProperties:${craftsmanName};${cycleTime} sum=goodsPrice:affectPrice:customList"
				+ " sum=extraPrice:affectPrice:customList:itemType!potPug&itemType!potCapacity sum=payCash:goodsPrice*buyCount " + LESS_COUPONS
				+ " time=orderCreateTime pack=goodsList:goodsName,goodsImgUrl,goodsPrice,buyCount,isDiy ^', " + USE_COUPONS + "}");
		r("business?redwareMainOrderDetailInfo", "@get orders orderCode join=artisans:craftsmanId copy=buyerName:craftsmanName,buyerHeadUrl:craftsmanHeadUrl nest=materials:customId=itemId:customList");
		r("custom?evaluationDiyOrder", "@update orders orderId goodsScore expressScore comments orderStatus:5 >orderId");
	}
}
