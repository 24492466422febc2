/*
 * Lists wash-card usage per vehicle, with remaining, recharged and consumed counts, optionally
 * filtered by vehicle number. onCreate shows the search button, sets up the list and requests data
 * with no filter. Each successful reply replaces the contents of vehicleListTotal, which the
 * adapter shares. The adapter is created on the first non-empty reply and is only notified after
 * that.
 */
package com.talnevio.repairbook.ui.consume_recharge;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.talnevio.repairbook.data.API;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.base.HttpRequestActivity;
import com.talnevio.repairbook.data.entity.WashCard;
import com.talnevio.repairbook.ui.view.ClearEditText;
import com.talnevio.repairbook.util.CheckUtils;
import com.talnevio.repairbook.util.ConstantUtils;
import com.talnevio.repairbook.util.HttpUtils;
import com.talnevio.repairbook.util.MyHttpRequestCallBack;
import com.hjq.bar.TitleBar;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_recycle_show_list)
public class VehicleWashCarTotalActivity extends HttpRequestActivity {

    @ViewInject(R.id.titleBar_normal)
    TitleBar titleBar;

    @ViewInject(R.id.btn_search_content)
    Button btnSearch;

    @ViewInject(R.id.et_search_content)
    ClearEditText editText;

    @ViewInject(R.id.recycle_view)
    RecyclerView recyclerView;

    /**
     * Shared with the adapter, so it is updated in place rather than replaced.
     */
    List<WashCard> vehicleListTotal = new ArrayList<>();

    CommonAdapter commonAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        btnSearch.setVisibility(View.VISIBLE);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String temp = CheckUtils.getEditTextValue(editText);
                // Blank input sends no request. After a filtered search, the unfiltered list only
                // comes back when the activity is created again.
                if (!TextUtils.isEmpty(temp)) {
                    getData(temp);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        titleBar.setTitle("洗车卡使用情况");
        getData("");
    }

    private void getData(String carNumber) {
        RequestParams params = HttpUtils.getDefaultRequestParams(API.WASH_CARD_TOTAL);
        // Sends VehicleNumber only when non-empty, so getData("") requests with no vehicle filter.
        if (!TextUtils.isEmpty(carNumber)) {
            params.addBodyParameter("VehicleNumber", carNumber);
        }
        sendPost(params, new MyHttpRequestCallBack(this, ConstantUtils.REQUEST_WASH_CARD_TOTAL));
    }

    @Override
    public void onRequestDataFinished(boolean success, String result, int requestCode, String msg) {
        super.onRequestDataFinished(success, result, requestCode, msg);
        // Failed replies leave the current rows untouched.
        if (requestCode == ConstantUtils.REQUEST_WASH_CARD_TOTAL && success) {
            List<WashCard> washCards = JSON.parseArray(result, WashCard.class);
            // The list is cleared even when the reply is empty, so a search with no match empties
            // the rows already shown.
            vehicleListTotal.clear();
            if (CheckUtils.listNotNull(washCards)) {
                vehicleListTotal.addAll(washCards);
                // If the first successful reply is empty, no adapter is attached yet and the list
                // stays blank.
                if (commonAdapter == null) {
                    commonAdapter = getAdapter(vehicleListTotal);
                    recyclerView.setAdapter(commonAdapter);
                } else {
                    commonAdapter.notifyDataSetChanged();
                }
            } else if (commonAdapter != null) {
                commonAdapter.notifyDataSetChanged();
            }
        }
    }

    private CommonAdapter<WashCard> getAdapter(List<WashCard> mdatas) {
        return new CommonAdapter<WashCard>(this, R.layout.item_wash_card, mdatas) {
            @Override
            protected void convert(ViewHolder holder, WashCard t, int position) {
                // A row with no vehicle number shows a fixed label in its place.
                holder.setText(R.id.tv_car_number, TextUtils.isEmpty(t.getVehicleNumber()) ? "合计" : t.getVehicleNumber());
                holder.setText(R.id.tv_client_name, t.getClientName());
                holder.setText(R.id.tv_client_phone, t.getClientPhone());
                holder.setText(R.id.tv_surplus_count, "剩余：" + formatCount(t.getCarWashNumber()) + "次");
                holder.setText(R.id.tv_recharge_count, "充值：" + formatCount(t.getRechargeCount()) + "次");
                holder.setText(R.id.tv_use_count, "消费：" + formatCount(t.getConsumeCount()) + "次");
            }
        };
    }

    /**
     * Returns "0" for a null or empty count, so a missing count reads as zero instead of blank.
     * Any other value passes through unchanged.
     */
    public String formatCount(String count) {
        if (TextUtils.isEmpty(count)) {
            return "0";
        } else {
            return count;
        }
    }
}
