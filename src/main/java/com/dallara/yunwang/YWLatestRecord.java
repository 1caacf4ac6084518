package com.dallara.yunwang;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.YWConversation;
import com.dallara.entity.RecordBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 阿里百川（客服）会话的未读数和最近一条记录
 */
public class YWLatestRecord {

	/** 所有会话的未读消息数，IM未初始化时为0 */
	public static int getUnreadCount() {
		List<YWConversation> list = getConversations();
		int count = 0;
		if (list != null) {
			for (YWConversation conversation : list) {
				count += conversation.getUnreadCount();
			}
		}
		return count;
	}

	/** 最近的一条客服记录，没有时为null */
	public static RecordBean getLatestOne() {
		List<YWConversation> list = getConversations();
		if (list == null || list.isEmpty()) {
			return null;
		}
		YWConversation latest = list.get(0);
		for (YWConversation conversation : list) {
			if (conversation.getLatestTimeInMillisecond() > latest.getLatestTimeInMillisecond()) {
				latest = conversation;
			}
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		return new RecordBean("客服记录", latest.getLatestContent(),
				format.format(new Date(latest.getLatestTimeInMillisecond())), getUnreadCount());
	}

	private static List<YWConversation> getConversations() {
		YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
		if (imKit == null) {
			return null;
		}
		return imKit.getConversationService().getConversationList();
	}
}
