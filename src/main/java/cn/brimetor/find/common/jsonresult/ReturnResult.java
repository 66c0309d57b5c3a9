/*
 * Holds a server reply as an error number, an error message and a typed payload, where errno 0
 * means success. The prompt methods choose the text to show by first looking errno up in
 * NoticeMsg, and they fall back to errmsg when that lookup gives an empty text. showPromptAndSkip
 * handles errno -1 by raising Constant.isLoginChange instead of showing a toast.
 */
package cn.brimetor.find.common.jsonresult;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.brimetor.find.common.constant.Constant;
import cn.brimetor.find.common.constant.NoticeMsg;
import cn.brimetor.find.common.utils.BeanUtil;

import java.io.Serializable;

public class ReturnResult<T> implements Serializable {

    private static final long serialVersionUID = -926928408876676525L;
    public int errno = 0;
    public String errmsg = "";
    public T data;


    /**
     * Only errno 0 counts as success, so any other value, negative or positive, is a failure.
     */
    public boolean isSucceed() {
        return errno == 0;
    }

    public void showPromptAndSkip(Context context) {
        if (context != null && !isSucceed()) {

            String msg = NoticeMsg.getMsgByKey(errno);
            if (TextUtils.isEmpty(msg)) {
                msg = errmsg;
            }
            // 登录状态改变
            if (-1 == errno) {
                // For errno -1 this sets the shared flag and shows no toast; every other failure
                // falls through to the toast.
                Constant.isLoginChange = true;
            } else {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Unlike showPromptAndSkip, this shows the toast for any errno, success included, and leaves
     * the login flag alone.
     */
    public void showPrompt(Context context) {
        if (context != null) {
            String msg = NoticeMsg.getMsgByKey(errno);
            if (TextUtils.isEmpty(msg)) {
                msg = errmsg;
            }
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public int getErrno() {
        return errno;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return BeanUtil.getString(this);
    }

}
