/*
 * One reward record with id, time, amount, giver id, avatar and nickname, exposed through getters
 * only.
 */
package com.dallara.entity;

public class RewardInfo {
	private String rewardId;
	private String rewardTime;
	private String rewardNum;
	private String rewardPeople;
	private String headUrl;
	private String rewardNickName;
	
	public RewardInfo(){}
	/**
	 * rewardManId is stored as rewardPeople and nick as rewardNickName. This constructor leaves
	 * rewardTime null.
	 */
	public RewardInfo(String rewardId,String rewardNum,String rewardManId,String headUrl,String nick){
		this.rewardId = rewardId;
		this.rewardNum = rewardNum;
		rewardPeople = rewardManId;
		this.headUrl = headUrl;
		rewardNickName = nick;
	}
	
	
	public String getRewardId() {
		return rewardId;
	}
	public String getRewardTime() {
		return rewardTime;
	}
	public String getRewardNum() {
		return rewardNum;
	}
	public String getRewardPeople() {
		return rewardPeople;
	}
	public String getHeadUrl() {
		return headUrl;
	}
	public String getRewardNickName() {
		return rewardNickName;
	}

	
}
