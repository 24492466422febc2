/*
 * Shows the vehicle list in pages using the adapter's load-more support. refreshData and the
 * load-more listener each set the isRefresh/isLoadMore pair and call getData with a page number.
 * getData records that number in currentPageNumber and posts it with defaultPageSize.
 * onRequestDataFinished then either replaces the adapter's data or appends to it. A refresh runs
 * on create, on pull-to-refresh and on a Vehicle event with code 1, and it restarts at page 0 each
 * time.
 */
package com.talnevio.repairbook.ui.vehicle;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ActivityUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talnevio.repairbook.data.API;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.base.HttpRequestActivity;
import com.talnevio.repairbook.data.entity.Vehicle;
import com.talnevio.repairbook.util.CheckUtils;
import com.talnevio.repairbook.util.ConstantUtils;
import com.talnevio.repairbook.util.HttpUtils;
import com.talnevio.repairbook.util.MyHttpRequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.vehicle_list_main)
public class VehicleListManageActivityCopy extends HttpRequestActivity {

    @ViewInject(R.id.recycle_view)
    RecyclerView recyclerView;

    /**
     * The page most recently requested; pages are numbered from 0.
     */
    int currentPageNumber = 0;
    /**
     * isRefresh and isLoadMore are set as a pair before each request and decide how the list
     * response is applied.
     */
    boolean isRefresh = false;
    boolean isLoadMore = false;

    @Event({R.id.et_vehicle_search, R.id.ic_back_custom})
    private void searchClick(View view) {
        switch (view.getId()) {
            case R.id.et_vehicle_search:
                ActivityUtils.startActivity(VehicleSearchActivity.class);
                break;
            case R.id.ic_back_custom:
                finish();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAdapter();
        refreshData();
    }

    public void addVehicle(View view) {
        ActivityUtils.startActivity(AddAndEditVehicleActivity.class);
    }

    @Override
    protected void receiveEvent(com.talnevio.repairbook.util.Event event) {
        super.receiveEvent(event);
        if (event.getData() == Vehicle.class) {
            if (event.getCode() == 1) {
                refreshData();
            }
        }
    }

    @Override
    protected void onRecycleRefresh() {
        super.onRecycleRefresh();
        refreshData();
    }

    /**
     * The initial backing list handed to the adapter in initAdapter.
     */
    List<Vehicle> totalVehicleList = new ArrayList<>();
    VehicleListAdapter vehicleListAdapter = null;


    private void initAdapter() {
        vehicleListAdapter = new VehicleListAdapter(R.layout.item_vehicle, totalVehicleList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(vehicleListAdapter);
        // The listener fires as the list scrolls near its end. The recyclerView argument ties that
        // trigger to this view.
        vehicleListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                isLoadMore = true;
                isRefresh = false;
                // Example: after a refresh of page 0, two load-mores request pages 1 and 2. If
                // page 2 fails, the failure branch steps back to 1, so the next load-more asks for
                // 2 again.
                currentPageNumber++;
                getData(currentPageNumber);
            }
        }, recyclerView);
        // Load-more stays off when the first page does not fill the screen. Preload number 3
        // starts the next page while three rows are still unseen.
        vehicleListAdapter.disableLoadMoreIfNotFullPage();
        vehicleListAdapter.setPreLoadNumber(3);
        vehicleListAdapter.openLoadAnimation();
    }

    private void refreshData() {
        isLoadMore = false;
        isRefresh = true;
        // The flags are set before page 0 is requested, so the reply replaces rather than appends.
        getData(0);
    }

    private void getData(int pageNumber) {
        currentPageNumber = pageNumber;
        RequestParams rp = HttpUtils.getDefaultRequestParams(API.GET_VEHICLE_LIST);
        // Both numbers are sent as strings. defaultPageSize comes from the base class.
        rp.addBodyParameter("PageNumber", "" + currentPageNumber);
        rp.addBodyParameter("PageSize", defaultPageSize + "");
        sendPost(rp, new MyHttpRequestCallBack(this, ConstantUtils.REQUEST_VEHICLE_LIST));
    }

    @Override
    public void onRequestDataFinished(boolean isSuc, String result, int requestCode, String msg) {
        super.onRequestDataFinished(isSuc, result, requestCode, msg);
        if (requestCode == ConstantUtils.REQUEST_VEHICLE_LIST) {
            if (isRefresh) {   //刷新时
                if (isSuc) {
                    List<Vehicle> vehicles = JSON.parseArray(result, Vehicle.class);
                    // Replaces every row, discarding pages loaded earlier.
                    vehicleListAdapter.setNewData(vehicles);
                    refreshResult(true);
                } else {
                    // A failed refresh keeps the current rows.
                    refreshResult(false);
                }
            } else if (isLoadMore) {   //加载更多
                if (isSuc) {
                    List<Vehicle> vehicles = JSON.parseArray(result, Vehicle.class);
                    // An empty or null page means there is nothing more to load, so loadMoreEnd
                    // marks the end of the data for the adapter.
                    if (CheckUtils.listNotNull(vehicles)) {
                        vehicleListAdapter.addData(vehicles);
                        vehicleListAdapter.loadMoreComplete();
                    } else {
                        vehicleListAdapter.loadMoreEnd();
                    }
                } else {
                    // Marks the load as failed so the adapter's footer shows the failure; the page
                    // steps back so that a retry asks for the same page again.
                    currentPageNumber--;
                    vehicleListAdapter.loadMoreFail();
                }
            }
        }
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }
}
