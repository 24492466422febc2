/*
 * Builds xUtils request parameters with cookies on, no retries and the saved login token, then
 * sends them as GET or POST through x.http(). Each request is sent with a MyHttpRequestCallBack
 * that receives the outcome. addParams returns the same object it was given, so calls can be
 * chained.
 */
package com.talnevio.repairbook.util;

import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * http工具类
 */

public class HttpUtils {

    public static RequestParams getDefaultRequestParams(String url) {
        RequestParams params = new RequestParams(url);
        params.setUseCookie(true);
        // Read from the default SPUtils store under "token". When it is missing or empty, no
        // AccessToken is sent.
        String token = SPUtils.getInstance().getString("token");//登录后的token
        if (!TextUtils.isEmpty(token)) {//添加登录后的token
            params.addBodyParameter("AccessToken", token);
        }
        // A retry count of 0 means a failed request is not resent.
        params.setMaxRetryCount(0);
        return params;
    }

    public static RequestParams addParams(RequestParams params, String name, String value) {
        params.addBodyParameter(name, value);
        return params;
    }

    private static void debugParams(RequestParams params, int requestCode) {
        params.toString();
    }

    public static Callback.Cancelable get(RequestParams params, MyHttpRequestCallBack requestCallBack) {
        return x.http().get(params, requestCallBack);
    }

    public static Callback.Cancelable post(RequestParams params, MyHttpRequestCallBack requestCallBack) {
        // The request code is read from the callback first, so the callback must not be null.
        debugParams(params, requestCallBack.getRequestCode());
        return x.http().post(params, requestCallBack);
    }

}
