/*
 * Represents one row of a share detail list, tagged with a type code that says which fields
 * matter: IMAGE, TEXT and FAVOR rows carry only content, LINK rows add a relation id and auction
 * data, and COMMENT rows keep the source ThemeShareReviewInfo. The seven-argument constructor
 * carries a reward list with share and user ids. The static turnFrom methods convert raw share
 * data into rows, preformatting text as spans so the content can be displayed directly.
 */
package com.dallara.entity;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.norveren.activity.R;
import com.dallara.base.BaseApplication;
import com.dallara.util.ExpressionUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicDetailItem {
	/**
	 * Row type codes returned by getType; each constructor takes the code as given and does not
	 * check it against the fields it fills.
	 */
	public static final int IMAGE = 0;
	public static final int TEXT = 1;
	public static final int FAVOR = 2;
	public static final int COMMENT = 3;
	public static final int LINK = 4;
	public static final int REWARD = 5;

	private CharSequence content;
	private int type;
	private ThemeShareReviewInfo commentInfo;
	private String relationId;//关联id
	private List<RewardInfo> mRewardList;
	private int hasReward=0;//是否打赏
	private String shareId;
	private String userId;
	private String userTel;
	private boolean auctionOn;
	private int maxPrice;
	
	public TopicDetailItem(){}
	
	public TopicDetailItem(int type, CharSequence content) {
		this.type = type;
		this.content = content;
	}
	
	public TopicDetailItem(int type, CharSequence content,
						   String relationId,boolean auctionOn,int maxPrice) {
		this.type = type;
		this.content = content;
		this.relationId=relationId;
		this.auctionOn=auctionOn;
		this.maxPrice=maxPrice;
	}

	public TopicDetailItem(int type, CharSequence content,
			ThemeShareReviewInfo commentInfo) {
		this.type = type;
		this.content = content;
		this.commentInfo = commentInfo;
	}
	
	public TopicDetailItem(int type, CharSequence content,int hasReward,
			List<RewardInfo> mRewardList,String shareId,String userId,String userTel) {
		this.type = type;
		this.content = content;
		this.hasReward=hasReward;
		this.mRewardList=mRewardList;
		this.shareId=shareId;
		this.userId=userId;
		this.userTel=userTel;
	}
	
	
	
	public int getType() {
		return type;
	}
	
	public CharSequence getContent() {
		return content;
	}
	
	/**
	 * Defined only for rows built with a ThemeShareReviewInfo; on other rows commentInfo is null
	 * and this throws NullPointerException.
	 */
	public boolean isValidPrice()
	{
		return commentInfo.isValid();
	}
	
	public ThemeShareReviewInfo getCommentInfo() {
		return commentInfo;
	}
	
	public void setContent(CharSequence content)
	{
		this.content=content;
	}

	public void setCommentInfo(ThemeShareReviewInfo commentInfo) {
		this.commentInfo = commentInfo;
	}
	
	public String getRelationId()
	{
		return relationId;
	}
	
	public List<RewardInfo> getRewardList()
	{
		return mRewardList;
	}

	public int getHasReward() {
		return hasReward;
	}

	public void setHasReward(int hasReward) {
		this.hasReward = hasReward;
	}

	public String getShareId() {
		return shareId;
	}

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserTel() {
		return userTel;
	}

	public void setUserTel(String userTel) {
		this.userTel = userTel;
	}

	public boolean isAuctionOn() {
		return auctionOn;
	}

	public int getMaxPrice() {
		return maxPrice;
	}

	/**
	 * Makes one IMAGE row per picture in list order, using getPicCotent as content; an empty list
	 * gives an empty result and a null list throws NullPointerException.
	 */
	public static ArrayList<TopicDetailItem> turnFromImage(List<SharePicInfo> list) {
		ArrayList<TopicDetailItem> imageList = new ArrayList<TopicDetailItem>();
		for(SharePicInfo info : list) {
			imageList.add(new TopicDetailItem(IMAGE, info.getPicCotent()));
		}
		return imageList;
	}
	
	public static TopicDetailItem turnFromText(String text) {
		return new TopicDetailItem(TEXT, ExpressionUtil.getExpressionString(text));
	}
	
	public static TopicDetailItem turnFromLink(String content,
			   String relationId, boolean auctionOn, int maxPrice) {
		return new TopicDetailItem(LINK, content, relationId, auctionOn, maxPrice);
	}
	
	/**
	 * The count becomes the row's text, so 12 gives content "12".
	 */
	public static TopicDetailItem turnFromFavor(int num) {
		return new TopicDetailItem(FAVOR, String.valueOf(num));
	}
	
	public static ArrayList<TopicDetailItem> turnFromComment(List<ThemeShareReviewInfo> list) {
		ArrayList<TopicDetailItem> commentList = new ArrayList<TopicDetailItem>();
		// The green color is resolved once before the loop and shared by every span.
		int color = BaseApplication.getInstance().getResources().getColor(R.color.text_green);
		for(ThemeShareReviewInfo info : list) {
			CharSequence commentContent;
			if (info.getReviewType().equals("1"))
			{
				String fullText=info.getReviewPersonNickName()+" "+info.getReviewContent();
				SpannableString span=new SpannableString(fullText);
				if (info.isValid())
				{
					// valid comments are shown wholly in green, without expression parsing
					span.setSpan(new ForegroundColorSpan(color), 0, fullText.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					commentContent = span;
				}
				else
				{
					// Only the author's nickname is colored before the span goes through
					// ExpressionUtil; here and in the reply branch a null nickname throws on
					// length().
					span.setSpan(new ForegroundColorSpan(color), 0, info.getReviewPersonNickName().length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					commentContent = ExpressionUtil.getExpressionString(span);
				}
			}
			else //回复
			{
				
				String fullText=info.getReviewPersonNickName()+" 回复 "+info.getBeReplyPersonNickName()+" "+info.getReviewContent();
				SpannableString span=new SpannableString(fullText);
				span.setSpan(new ForegroundColorSpan(color), 0, info.getReviewPersonNickName().length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Four is the length of the " 回复 " separator, so the second span covers the
				// replied-to nickname: with author "Ann" and target "Bo", the text is "Ann 回复 Bo
				// ..." and the span runs from 7 to 9.
				span.setSpan(new ForegroundColorSpan(color), info.getReviewPersonNickName().length()+4, info.getReviewPersonNickName().length()+4+info.getBeReplyPersonNickName().length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				commentContent = ExpressionUtil.getExpressionString(span);
			}
			// Each row keeps its ThemeShareReviewInfo, which isValidPrice and getCommentInfo later
			// read.
			commentList.add(new TopicDetailItem(COMMENT, commentContent, info));
		}
		return commentList;
	}
	
}
