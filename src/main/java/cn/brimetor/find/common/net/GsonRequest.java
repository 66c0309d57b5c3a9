/*
 * A Volley request that turns a response body into a typed object with Gson, using the Type the
 * subclass returns from getDefineType. Before parsing, parseNetworkResponse checks errno. For -1
 * it clears the saved cookie and login_response and opens LoginActivity, and for 9003 it swaps the
 * body for a fixed reply. It also saves the first Set-Cookie value from the response headers under
 * "Cookie" in SharedPreferences. The constructor reads that saved value back, so later requests
 * send it from getHeaders. Errors are logged, timeouts also raise a toast, and every error is then
 * passed to the error listener.
 */
package cn.brimetor.find.common.net;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.brimetor.find.activity.LoginActivity;
import cn.brimetor.find.common.constant.Constant;
import cn.brimetor.find.common.utils.LogUtil;
import cn.brimetor.find.common.utils.SharedPreferencesUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GsonRequest<T> extends Request<T> {

    private LogUtil mylogger = LogUtil.getLogger();
    private String mCookie = "";
    private String mUrl = "";
    private Gson mGson = new Gson();
    private final Response.Listener<T> mListener;
    private final Response.ErrorListener mErrorListener;
    private Context mContext;

    /**
     * Holds the last cookie taken from a response header; it stays null until some response
     * carries Set-Cookie.
     */
    public String cookieFromResponse;
    /**
     * The string form of the last response's header map, used only as the text the cookie pattern
     * searches.
     */
    private String mHeader;


    public GsonRequest(Context context, int method, String url,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mContext = context;
        this.mListener = listener;
        this.mErrorListener = errorListener;
        mylogger.i("请求url :: " + url);
        this.mUrl = url;

        // The cookie is read once here, so a cookie saved by a later response only reaches
        // requests created after it.
        this.mCookie = (String) SharedPreferencesUtils.getParam(context, "Cookie", "");
        mylogger.i("从SharedPreferences读取cookie");
    }

    /**
     * Get请求
     *
     * @param context
     * @param url
     * @param listener
     * @param errorListener
     */
    public GsonRequest(Context context, String url,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(context, Method.GET, url, listener, errorListener);
    }

    /**
     * This is the target type for Gson in parseNetworkResponse; a subclass can return a TypeToken
     * type for generic payloads.
     */
    public abstract Type getDefineType();


    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {

            // Decodes the bytes with the charset named in the response headers, and Volley uses a
            // default charset when none is named.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            mylogger.i("返回结果 :: " + jsonString);
            try {
                JSONObject object = new JSONObject(jsonString);

                // getInt throws JSONException when errno is missing or not numeric; the catch then
                // leaves jsonString unchanged and parsing goes on.
                int errno = object.getInt("errno");

                // 登录状态改变
                if (-1 == errno) {

                    // The flag, the cleared preferences and the LoginActivity start all depend on
                    // the Context given to the constructor.
                    Constant.isLoginChange = true;

                    // 清空已保存用户信息
                    SharedPreferencesUtils.setParam(mContext, "Cookie", "", false);
                    SharedPreferencesUtils.setObject(mContext, "login_response", null);
                    // 启动登录界面
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                    // Replaces the server body with a minimal reply, so the parsed object carries
                    // errno -1, an empty errmsg and no data.
                    jsonString = "{\"errno\": -1,\"errmsg\": \"\"}";
                } else {
                    // 反馈错误
                    if (9003 == errno) {
                        // For code 9003 the server body is replaced by this fixed reply, so any
                        // data the server sent is dropped.
                        jsonString = "{\"errno\": 9003,\"errmsg\": \"curl出错，错误码:60\"}";
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 得到header
            mHeader = response.headers.toString();
            // 从header中解析出cookies
            Pattern p = Pattern.compile("Set-Cookie.*?;");
            // The lazy pattern runs from "Set-Cookie" up to the first semicolon in the map's
            // toString text, for example matching "Set-Cookie=sid=abc;" in "Set-Cookie=sid=abc;
            // path=/".
            Matcher m = p.matcher(mHeader);
            while (m.find()) {
                cookieFromResponse = m.group();
                // Cutting the 11 characters of "Set-Cookie=" and the trailing semicolon turns
                // "Set-Cookie=sid=abc;" into "sid=abc".
                cookieFromResponse = cookieFromResponse.substring(11,
                        cookieFromResponse.length() - 1);
                mylogger.w("得到新的cookie");

                SharedPreferencesUtils.setParam(mContext, "Cookie", cookieFromResponse, false);

                // The break keeps only the first match, so at most one cookie is saved per
                // response.
                break;
            }

            // Cache headers are parsed from the same response, so Volley's caching applies to the
            // parsed result.
            return Response.success(mGson.fromJson(jsonString, getDefineType()),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Only an unsupported charset is turned into a ParseError here.
            return Response.error(new ParseError(e));
        }
    }


    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        // When the server sent an error body, it is logged as text decoded with the platform
        // default charset.
        if (null != error) {
            if (null != error.networkResponse) {
                byte[] htmlBodyBytes = error.networkResponse.data;
                mylogger.e("返回错误信息  :: " + new String(htmlBodyBytes));
            }
        }

        // A timeout gets a toast as well as the listener call below.
        if (TimeoutError.class.isInstance(error))
            Toast.makeText(mContext, "网络不给力.", Toast.LENGTH_SHORT).show();

        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // No form parameters are returned, so a subclass must override this to send any.
        return new HashMap<String, String>();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Headers are rebuilt on every call, and the Cookie header is added only when the
        // constructor read a non-empty cookie.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Charset", "UTF-8");
        headers.put("Content-Type",
                "application/x-www-form-urlencoded;charset=utf-8");
        if (!TextUtils.isEmpty(mCookie))
            headers.put("Cookie", mCookie);
        return headers;
    }

}
