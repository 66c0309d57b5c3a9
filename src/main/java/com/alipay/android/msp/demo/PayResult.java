package com.alipay.android.msp.demo;

import android.text.TextUtils;

/**
 * 支付宝支付结果: parses the text that PayTask.pay returns, made of ';'-separated parts in the
 * form key={value}, e.g. "resultStatus={9000};memo={};result={...}". resultStatus 9000 means paid,
 * 8000 means the result is still being confirmed; anything else is a failure.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		// Null or empty input leaves both fields null.
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}

		String[] resultParams = rawResult.split(";");
		for (String resultParam : resultParams) {
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			}
			// "result=" includes the '=' so that the "resultStatus=" part is not also taken as the
			// result.
			if (resultParam.startsWith("result=")) {
				result = getValue(resultParam, "result");
			}
		}
	}

	/**
	 * The text between "key={" and the last "}".
	 */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		// Uses the last '}' of the part, so braces inside the value are kept. For example,
		// getValue("resultStatus={9000}", "resultStatus") gives "9000", and "memo={}" gives "".
		return content.substring(content.indexOf(prefix) + prefix.length(),
				content.lastIndexOf("}"));
	}

	/**
	 * @return the resultStatus
	 */
	public String getResultStatus() {
		return resultStatus;
	}

	/**
	 * @return the result
	 */
	public String getResult() {
		return result;
	}
}
