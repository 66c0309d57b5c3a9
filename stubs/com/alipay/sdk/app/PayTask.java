/*
 * Stand-in for the Alipay SDK's PayTask. Alipay can't run here, so pay() pays nothing: it answers at once with
 * a result string of the form resultStatus={..};memo={..};result={..}, which PayResult parses. The answer is
 * 6001 (cancelled, not paid) unless a test set another status with setResultStatus ("9000" paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

    public static final String DEFAULT_RESULT_STATUS = "6001";

    private static String resultStatus = DEFAULT_RESULT_STATUS;

    /** The activity that asks to pay (the real SDK shows its cashier over it; the stand-in shows nothing). */
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests: the status every later payment answers; setResultStatus(DEFAULT_RESULT_STATUS) restores it. */
    public static synchronized void setResultStatus(String status) {
        resultStatus = status;
    }

    /** Pays the signed order payInfo; called off the main thread. */
    public String pay(String payInfo) {
        String status;
        synchronized (PayTask.class) {
            status = resultStatus;
        }
        String memo;
        switch (status) {
            case "9000":
                memo = "支付成功";
                break;
            case "8000":
                memo = "正在处理中";
                break;
            case "6001":
                memo = "用户中途取消";
                break;
            default:
                memo = "订单支付失败";
                break;
        }
        // A paid order echoes the order it paid; any other answer has no result.
        String result = "9000".equals(status) ? payInfo : "";
        Log.i("PayTask", activity.getClass().getSimpleName() + " pay -> " + status);
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
