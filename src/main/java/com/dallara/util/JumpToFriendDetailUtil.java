/*
 * Asks the server whether a phone number is registered and how it relates to the current user,
 * then opens the friend-search detail screen with that answer. The request body carries the
 * caller's member ID and the target number. The response is handled asynchronously in netSuccess,
 * which launches the activity only when result is "000" and status is "0", "1" or "2".
 */
package com.dallara.util;

import android.content.Intent;
import android.os.Message;

import com.dallara.activity.SearchFriendOneNumActivity;
import com.dallara.base.BaseActivity;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class JumpToFriendDetailUtil {

	/**
	 * 根据号码跳转到添加好友的界面
	 * @param myMemberId 用户自己ID
	 * @param phoneNum 目标手机号码
	 * @param userName 目标用户名称
	 */
	public static void getOneNumStatus(final BaseActivity mActivity, String myMemberId, final String phoneNum, final String userName) {
		NetHandler netHandler = new NetHandler() {

			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String)msg.obj);
					// Any other result or status value leaves the user on the current screen with
					// no feedback.
					if(jObject.getString("result").equals("000")) {
						String status = jObject.getString("status");
						// memberId is read before the status branch, so a response without it
						// throws and nothing opens, even for status 2.
						String userId = jObject.getString("memberId");
						// The status is passed through unchanged as the Relation extra, and
						// statuses 0 and 1 also forward the returned memberId.
						if (status.equals("0")) {
							Intent nf = new Intent(mActivity, SearchFriendOneNumActivity.class);
							nf.putExtra("PhoneNum", phoneNum);
							nf.putExtra("Name", userName);
							nf.putExtra("Relation", "0");
							nf.putExtra("UserMemberId", userId);
							mActivity.startActivity(nf);
						} else if(status.equals("1")) {
							Intent nf = new Intent(mActivity, SearchFriendOneNumActivity.class);
							nf.putExtra("PhoneNum", phoneNum);
							nf.putExtra("Name", userName);
							nf.putExtra("Relation", "1");
							nf.putExtra("UserMemberId", userId);
							mActivity.startActivity(nf);
						} else if (status.equals("2")) {
							Intent nf = new Intent(mActivity, SearchFriendOneNumActivity.class);
							nf.putExtra("PhoneNum", phoneNum);
							nf.putExtra("Name", userName);
							nf.putExtra("Relation", "2");
							// For status 2 the member ID extra is an empty string, not the
							// response's memberId.
							nf.putExtra("UserMemberId", "");
							mActivity.startActivity(nf);
						}
					}
				} catch (JSONException e) {
					// A malformed response is only logged, and no screen opens.
					e.printStackTrace();
				}
			}
		};
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("memberId", myMemberId);
			jObject.put("memberAccount", phoneNum);
			AbHttpTask.getInstance().post("http://www.server.example:8099/tea/androidGoodFriend/checkReg.do", jObject.toString(), netHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
