/*
 * Activity base for screens that make HTTP calls. sendPost starts a POST through HttpUtils and
 * keeps the returned handle. onDestroy cancels every kept handle before the base teardown runs. A
 * failed request shows its errorMsg as a short toast, and successful results are left to
 * subclasses.
 */
package com.talnevio.repairbook.base;

import android.os.Bundle;

import com.blankj.utilcode.util.ToastUtils;
import com.talnevio.repairbook.util.HttpUtils;
import com.talnevio.repairbook.util.MyHttpRequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class HttpRequestActivity extends BaseActivity implements MyHttpRequestCallBack.HttpCallbackResult {

    /**
     * Handles are only ever added, never removed, so finished requests stay listed until destroy.
     */
    List<Callback.Cancelable> cancelableList = new ArrayList<>();

    @Override
    public void onRequestDataFinished(boolean isSuccess, String result, int requestCode, String errorMsg) {
        if (!isSuccess) {
            ToastUtils.showShort(errorMsg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Requests are cancelled before BaseActivity tears down the collector entry and the
        // EventBus subscription.
        cancelableAllRequest();
        super.onDestroy();
    }

    protected void sendPost(RequestParams params, MyHttpRequestCallBack callBack) {
        Callback.Cancelable cancelable = HttpUtils.post(params, callBack);
        cancelableList.add(cancelable);
    }

    private void cancelableAllRequest() {
        if (cancelableList != null) {
            for (Callback.Cancelable cancelable : cancelableList) {
                cancelable.cancel();
            }
        }
    }


}
