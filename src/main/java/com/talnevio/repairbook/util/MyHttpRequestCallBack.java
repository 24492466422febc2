/*
 * An xUtils string callback that parses each response into a BaseEntity. It stores the success
 * flag, the payload text and a message in fields. In onFinished it hands these values, with the
 * request code, to the activity or fragment that implements HttpCallbackResult. xUtils calls
 * onSuccess, onError or onCancelled before onFinished, so the values set there are the ones the
 * receiver gets. The fields are never reset, so a reused instance keeps whatever an earlier
 * request left in them.
 */
package com.talnevio.repairbook.util;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.talnevio.repairbook.data.entity.BaseEntity;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;

/*
 * 自定义请求返回类，解析参数，
 * 将回调的内容转给context或fragment
 * context或fragment只需实现HttpCallbackResult，便能获得请求回来的数据
 * */

public class MyHttpRequestCallBack implements Callback.CommonCallback<String> {
    public static final String TAG = "MyHttpRequestCallBack";

    public Context context = null;

    private HttpCallbackResult callbackResult;

    /**
     * result is the appendData text. It is "" when appendData is absent and null when the body
     * could not be parsed into an entity.
     */
    public interface HttpCallbackResult {

        void onRequestDataFinished(boolean isSuccess, String result, int requestCode, String msg);

    }

    private int requestCode = 0;

    private String result;//请求返回的数据

    private String msg = "";

    private boolean isSuccess = false;

    /**
     * The context itself must implement HttpCallbackResult; otherwise a ClassCastException is
     * thrown that includes the context's text.
     */
    public MyHttpRequestCallBack(Context context, int requestCode) {
        this.context = context;
        this.requestCode = requestCode;
        try {
            callbackResult = (HttpCallbackResult) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + " Must implent SuccessResult");
        }
    }

    /**
     * Results go to the fragment itself, not its activity. The context comes from getActivity(),
     * which is null while the fragment is detached.
     */
    public MyHttpRequestCallBack(Fragment fragment, int requestCode) {
        this.context = fragment.getActivity();
        this.requestCode = requestCode;
        try {
            callbackResult = (HttpCallbackResult) fragment;
        } catch (Exception e) {
            throw new ClassCastException(fragment.toString() + " Must implent SuccessResult");
        }
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    public void onFinished() {
        callbackResult.onRequestDataFinished(isSuccess, result, requestCode, msg);
    }

    @Override
    public void onSuccess(String s) {
        //请求成功
        BaseEntity baseEntity = JSON.parseObject(s, BaseEntity.class);

        if (baseEntity != null) {
            // Only resultType 0 counts as success. For example, resultType 1 gives isSuccess false
            // while result and msg are still filled in from the response.
            isSuccess = baseEntity.getResultType() == 0;
            result = baseEntity.getAppendData() != null ? baseEntity.getAppendData().toString() : "";
            msg = baseEntity.getMessage() != null ? baseEntity.getMessage() : "";
        } else {
            isSuccess = false;
            result = null;
            msg = "服务器异常";
        }
    }

    @Override
    public void onError(Throwable throwable, boolean b) {
        // result is left as it was, which is null on a fresh instance.
        isSuccess = false;
        // HttpException covers failures that xUtils reports with an HTTP status. Any other
        // throwable gets the server-error message.
        if (throwable instanceof HttpException) { // 网络错误
            HttpException httpEx = (HttpException) throwable;
            httpEx.getCode();
            msg = "网络异常";
            httpEx.getMessage();
            httpEx.getResult();
        } else { // 其他错误
            msg = "服务器异常";
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException e) {
        // Only msg changes here, so isSuccess stays false on a fresh instance.
        msg = "请求取消";
    }

}
