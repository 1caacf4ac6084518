/*
 * Collects free-text feedback and posts it together with the member id, rejecting an empty field
 * with a toast before any request. A response whose "result" is "000" shows a success toast and
 * closes the page, while every other outcome shows a toast and keeps the text so the user can
 * retry. A progress dialog covers the request from netStart to netFinish.
 */
package com.dallara.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norveren.activity.R;
import com.dallara.base.BaseActivity;
import com.dallara.http.AbHttpTask;
import com.dallara.http.NetHandler;
import com.dallara.manager.PrefersConfig;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见建议页面
 */
public class FeedbackActivity extends BaseActivity {
	private View view_back;
	private TextView tv_submit;
	private EditText et_feedback;

	@Override
	protected int findContentView() {
		return R.layout.activity_feedback;
	}

	@Override
	protected void findViews() {
		view_back = findViewById(R.id.rl_back);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		et_feedback = (EditText) findViewById(R.id.et_feedback);
	}

	@Override
	protected void setViews(Bundle savedInstanceState) {
	}

	@Override
	protected void registerListeners() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.rl_back:
					finish();
					break;
				case R.id.tv_submit:
					MobclickAgent.onEvent(FeedbackActivity.this, "feedback_submit");
					// Any character, a space included, counts as content for this check.
					if (et_feedback.getText().length() == 0) {
						showToast("请输入内容");
					} else {
						submitFeedback();
					}
					break;
				}
			}
		};
		view_back.setOnClickListener(listener);
		tv_submit.setOnClickListener(listener);
	}

	@Override
	protected void doOtherEvents() {
	}

	/**
	 * Sends memberId and suggestContent as a JSON body; the handler callbacks report the outcome
	 * on screen.
	 */
	private void submitFeedback() {
		NetHandler handler = new NetHandler() {
			@Override
			public void netNull() {
				showToast("请检查网络");
			}

			@Override
			public void netStart() {
				showProgressDialog("正在提交……");
			}

			@Override
			public void netFinish() {
				removeProgressDialog();
			}

			@Override
			public void netSuccess(Message msg) {
				try {
					JSONObject jObject = new JSONObject((String) msg.obj);
					// "result" is compared as the string "000", and a missing key throws
					// JSONException, which lands in the parse-error toast.
					if (jObject.getString("result").equals("000")) {
						showToast("提交成功");
						removeProgressDialog();
						finish();
					} else {
						showToast("提交失败");
					}
				} catch (JSONException e) {
					showToast("数据解析错误");
					e.printStackTrace();
				}
			}

			@Override
			public void netFailure() {
				// A transport failure shows the same message as a rejected submission, and the
				// typed text stays in place.
				showToast("提交失败");
			}
		};

		JSONObject jObject = new JSONObject();
		try {
			jObject.put("memberId", PrefersConfig.getInstance().getAccountId());
			jObject.put("suggestContent", et_feedback.getText().toString());
			AbHttpTask.getInstance().post("http://www.shop.example:8099/tea/common/commitSuggest.do",
					jObject.toString(), handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
