/*
 * Loads the current merchant's profile and shows its name, contact details, message counts, price
 * and stop date. The response is an array, and only its first element is used. That element is
 * also cached whole in ACache under "business_" plus its id, and the id is saved in SPUtils as
 * "bussinessId", which AddBusinessLinkManActivity needs before it can add a contact.
 */
package com.talnevio.repairbook.ui.user;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.SPUtils;
import com.talnevio.repairbook.data.API;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.base.HttpRequestActivity;
import com.talnevio.repairbook.data.entity.Business;
import com.talnevio.repairbook.util.ACache;
import com.talnevio.repairbook.util.CheckUtils;
import com.talnevio.repairbook.util.ConstantUtils;
import com.talnevio.repairbook.util.HttpUtils;
import com.talnevio.repairbook.util.MyHttpRequestCallBack;
import com.hjq.bar.TitleBar;

import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_business_info)
public class BusinessInfoActivity extends HttpRequestActivity {

    @ViewInject(R.id.titleBar_normal)
    TitleBar titleBar_normal;
    @ViewInject(R.id.tv_business_address)
    TextView tv_business_address;
    @ViewInject(R.id.tv_business_name)
    TextView tv_business_name;
    @ViewInject(R.id.tv_business_phone)
    TextView tv_business_phone;
    @ViewInject(R.id.tv_message_remark)
    TextView tv_message_remark;
    @ViewInject(R.id.tv_message_residue)
    TextView tv_message_residue;
    @ViewInject(R.id.tv_message_send_count)
    TextView tv_message_send_count;
    @ViewInject(R.id.tv_message_total_count)
    TextView tv_message_total_count;
    @ViewInject(R.id.tv_stop_time)
    TextView tv_stop_time;
    @ViewInject(R.id.tv_year_price)
    TextView tv_year_price;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar_normal.setTitle("商户信息");

        getBusinessInfo();
    }

    /**
     * The request sends only the default parameters from HttpUtils, with no merchant id, and
     * returns tagged GET_BUSINESS_INFO.
     */
    private void getBusinessInfo() {
        RequestParams params = HttpUtils.getDefaultRequestParams(API.GET_BUSINESS);
        sendPost(params, new MyHttpRequestCallBack(this, ConstantUtils.GET_BUSINESS_INFO));
    }

    /**
     * Fills every label from one Business; the stop time goes through CheckUtils.getDate before
     * display.
     */
    private void initView(Business business) {
        tv_business_name.setText(business.getName());
        tv_business_phone.setText(business.getPhone());
        tv_business_address.setText(business.getAddress());
        tv_message_residue.setText(business.getMessageResidueCount());
        tv_message_send_count.setText(business.getMessageSendCount());
        tv_year_price.setText(business.getPrice());
        tv_stop_time.setText(CheckUtils.getDate(business.getStopTime()));
        tv_message_total_count.setText(business.getMessageCount());
        tv_message_remark.setText(business.getRemark());


    }

    @Override
    public void onRequestDataFinished(boolean isSuccess, String result, int requestCode, String msg) {
        super.onRequestDataFinished(isSuccess, result, requestCode, msg);

        // On failure, or on an empty or null list, nothing is shown or cached and the merchant id
        // in SPUtils keeps its earlier value.
        if (isSuccess && ConstantUtils.GET_BUSINESS_INFO == requestCode) {

            List<Business> businessList = JSON.parseArray(result, Business.class);
            if (CheckUtils.listNotNull(businessList)) {
                Business business = businessList.get(0);
                if (null != business) {

                    // 缓存 7 天
                    ACache.get(getApplication()).put("business_"+business.getId(),result,604800);
                    // Later screens read this key to attach the merchant id to their requests.
                    SPUtils.getInstance().put("bussinessId", business.getId());
                    initView(business);
                }
            }
        }
    }
}
