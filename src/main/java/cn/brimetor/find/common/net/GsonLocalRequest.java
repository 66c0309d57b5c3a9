/*
 * Loads JSON text for a url through Utils.getJsonData and hands the Gson-parsed result to a
 * listener. The whole load runs synchronously inside the constructor, so the listener fires before
 * the constructor returns. Subclasses supply the target type through getDefineType. That method is
 * called from this constructor before any subclass field initialisers have run, so it must not
 * depend on subclass fields.
 */
package cn.brimetor.find.common.net;

import android.content.Context;
import android.text.TextUtils;

import cn.brimetor.find.common.utils.LogUtil;
import cn.brimetor.find.common.utils.Utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public abstract class GsonLocalRequest<T> {
    private LogUtil mylogger = LogUtil.getLogger();
    private String mUrl = "";
    private Gson mGson = new Gson();
    private LocalRequestListener<T> mListener;
    private Context mContext;

    public GsonLocalRequest(Context context, String url,
                            LocalRequestListener<T> listener) {
        this.mContext = context;
        mylogger.d("请求url :: " + url);
        this.mUrl = url;
        this.mListener = listener;
        getResponse();
    }

    private void getResponse() {
        String json = Utils.getJsonData(mContext, mUrl);
        mylogger.d("返回结果 :: " + json);
        // Nothing is delivered when there is no listener or when the loaded text is null or empty.
        if (mListener != null && !TextUtils.isEmpty(json)) {
            mListener.onResponse(mGson.fromJson(json,
                    getDefineType()));
        }
    }

    /**
     * 实际解析过程中，针对不同的返回数据结构，把这部分修改成不同的类型就好 例如
     * <p/>
     * return new TypeToken<List<T>>(){}.getType()
     */
    public abstract Type getDefineType();

    public interface LocalRequestListener<T> {
        void onResponse(T response);
    }

}
