/*
 * Pulls the resultStatus value out of the raw Alipay result string and ignores the other parts.
 */
package com.dallara.entity;

import android.text.TextUtils;

/**
 * 支付宝支付结果，PayTask.pay()返回的字符串形如
 * resultStatus={9000};memo={...};result={...}
 * resultStatus: 9000 成功，8000 处理中，其他为失败
 */
public class AliPayResult {

	private String resultStatus;

	public AliPayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		String prefix = "resultStatus={";
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith(prefix) && resultParam.endsWith("}")) {
				// For "resultStatus={9000}", dropping the 14-character prefix and the trailing
				// brace gives "9000". Null or empty input leaves the status null. If several parts
				// match, the last one wins.
				resultStatus = resultParam.substring(prefix.length(), resultParam.length() - 1);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
