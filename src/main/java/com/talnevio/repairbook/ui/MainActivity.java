/*
 * Runs the home screen. onCreate fires three POST requests, for merchant info, the vehicle list
 * and the news list. onRequestDataFinished tells the replies apart by the type constant each
 * MyHttpRequestCallBack carries, and fills the VIP expiry label, the vehicle list and the notice
 * line. One xUtils click handler routes the home items to other screens; the scan button depends
 * on the stored vehicle list. An event with code 1 and Vehicle.class reloads that list, and back
 * must be pressed twice within a second to leave.
 */
package com.talnevio.repairbook.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.talnevio.repairbook.data.API;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.base.HttpRequestActivity;
import com.talnevio.repairbook.data.entity.Business;
import com.talnevio.repairbook.data.entity.News;
import com.talnevio.repairbook.data.entity.Vehicle;
import com.talnevio.repairbook.ui.consume_recharge.IncomeTotalActivity;
import com.talnevio.repairbook.ui.consume_recharge.RechargeOrConsumeListManageActivity;
import com.talnevio.repairbook.ui.consume_recharge.VehicleWashCarTotalActivity;
import com.talnevio.repairbook.ui.message.HadSendMessageListActivity;
import com.talnevio.repairbook.ui.message.NotifyActivity;
import com.talnevio.repairbook.ui.message.VehicleMessageManageActivity;
import com.talnevio.repairbook.ui.repair.RepairListManageActivity;
import com.talnevio.repairbook.ui.user.BusinessManageActivity;
import com.talnevio.repairbook.ui.user.LoginActivity;
import com.talnevio.repairbook.ui.vehicle.AddAndEditVehicleActivity;
import com.talnevio.repairbook.ui.vehicle.CarORCActivity;
import com.talnevio.repairbook.ui.vehicle.VehicleListManageActivity;
import com.talnevio.repairbook.ui.vehicle.VehicleSearchActivity;
import com.talnevio.repairbook.util.ACache;
import com.talnevio.repairbook.util.CheckUtils;
import com.talnevio.repairbook.util.ConstantUtils;
import com.talnevio.repairbook.util.HttpUtils;
import com.talnevio.repairbook.util.MyHttpRequestCallBack;

import java.io.Serializable;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main)
public class MainActivity extends HttpRequestActivity
{

    @ViewInject(R.id.tv_vip_expire)
    TextView vipExpire;

    /**
     * Stays null until a successful vehicle-list reply is parsed. The scan button treats null as
     * having no list and sends the user to add a vehicle instead.
     */
    List<Vehicle> vehicleArrayList=null;
    @ViewInject(R.id.tv_consume_notify)
    TextView tv_consume_notify;

    /**
     * xUtils routes clicks on each id listed here into itemClick.
     */
    @Event({
            R.id.tv_business_manage,
            R.id.tv_car_list,
            R.id.tv_consume_list,
            R.id.tv_message_send,
            R.id.tv_message_send_list,
            R.id.tv_repair_list,
            R.id.tv_recharge_list,
            R.id.tv_about_app,
            R.id.tv_income,
            R.id.et_vehicle_search,
            R.id.iv_scan,
            R.id.tv_consume_notify,
            R.id.ic_back_custom,
            R.id.tv_repair_wx,
            R.id.tv_open_vip,
            R.id.tv_wash_card_use_info
    })
    private void itemClick(View view) {
        switch (view.getId()) {

            case R.id.tv_open_vip:
                // An empty or missing "token" preference blocks the VIP page with a toast.
                String token= SPUtils.getInstance().getString("token");
                if (TextUtils.isEmpty(token))
                    ToastUtils.showShort("请先登录！");
                else
                {
                    // Adds the token as the AccessToken query parameter after the server host and
                    // opens the page in an external browser through ACTION_VIEW.
                    Uri uri=Uri.parse(API.HOST_SERVER + "/Recharge/WapIndex?AccessToken="+token);
                    startActivity(new Intent(Intent.ACTION_VIEW,uri));
                }
                break;
            case R.id.ic_back_custom:
                // Closes the home screen itself.
                finish();
                break;

            case R.id.tv_consume_notify:
                ActivityUtils.startActivity(NotifyActivity.class);
                break;
            case R.id.tv_wash_card_use_info:
                ActivityUtils.startActivity(VehicleWashCarTotalActivity.class);
                break;
            /**
             * 业务管理
             */
            case R.id.tv_business_manage:
                ActivityUtils.startActivity(BusinessManageActivity.class);
                break;
            /**
             * 车辆列表管理
             */
            case R.id.tv_car_list:
                ActivityUtils.startActivity(VehicleListManageActivity.class);
                break;
            /**
             * 消费列表
             */
            case R.id.tv_consume_list:

                // The consume and recharge lists open the same screen; the two launches differ
                // only in the "type" extra, 消费 here and 充值 below.
                Intent intentConsume = new Intent(MainActivity.this, RechargeOrConsumeListManageActivity.class);
                intentConsume.putExtra("type","消费");
                startActivity(intentConsume);

                break;
            /**
             * 营业消息
             */
            case R.id.tv_message_send:
                ActivityUtils.startActivity(VehicleMessageManageActivity.class);
                break;
            /**
             * 营业消息列表
             */
            case R.id.tv_message_send_list:
                ActivityUtils.startActivity(HadSendMessageListActivity.class);
                break;
            /**
             * 维修清单
             */
            case R.id.tv_repair_list:
                ActivityUtils.startActivity(RepairListManageActivity.class);
                break;
            /**
             * 充值清单
             */
            case R.id.tv_recharge_list:

                Intent intentCharge = new Intent(MainActivity.this, RechargeOrConsumeListManageActivity.class);
                    intentCharge.putExtra("type","充值");
                    startActivity(intentCharge);

                break;
            /**
             * 关于我们
             */
            case R.id.tv_about_app:
                ActivityUtils.startActivity(AboutUsActivity.class);
                break;
            /**
             * 退出app
             */
            case R.id.tv_quite_app:
                ActivityUtils.startActivity(LoginActivity.class);
                break;

            /**
             * 收益明细
             */
            case R.id.tv_income:
                ActivityUtils.startActivity(IncomeTotalActivity.class);
                break;
            /**
             * 搜索车辆
             */
            case R.id.et_vehicle_search:
                ActivityUtils.startActivity(VehicleSearchActivity.class);
                break;
            /**
             * 首页扫描按钮
             */
            case R.id.iv_scan:
                // Before the first successful vehicle-list reply, the scan falls back to adding a
                // vehicle. An empty parsed list is not null, so it still opens the scanner.
                if (vehicleArrayList == null) {
                    addVehicle(null);
                } else {
                    Intent intent=new Intent(this,CarORCActivity.class);
                    // Passes the whole vehicle list to the scanner screen as a Serializable extra.
                    intent.putExtra("vehicleList", (Serializable) vehicleArrayList);
                    startActivity(intent);
                }

                break;
            /**
             * 微信公众号
             */
            case R.id.tv_repair_wx:
                ActivityUtils.startActivity(WXGZHActivity.class);
                break;

        }
    }

    /**
     * Takes a View so it matches a click-handler signature; the scan case calls it with null. The
     * isFromHome extra is set to true for the add/edit screen.
     */
    public void addVehicle(View view) {
        Intent intent=new Intent(this, AddAndEditVehicleActivity.class);
        intent.putExtra("isFromHome",true);
        startActivity(intent);
    }

    /**
     * 一秒内连续点击返回键两次退出app
     *
     */

    long lastTime=System.currentTimeMillis();
    @Override
    public void onBackPressed() {

        if ((System.currentTimeMillis()-lastTime)<1000)
            super.onBackPressed();
        else
            ToastUtils.showShort("再按一次退出！");
        // Updated on every press, whether it exits or not, so each press opens a new one-second
        // window.
        lastTime=System.currentTimeMillis();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three requests go out back to back without waiting. Their replies are matched by
        // type constant, not by arrival order.
        getBusinessInfo();
        getData();
        getNewsList();

    }

    @Override
    protected void receiveEvent(com.talnevio.repairbook.util.Event event) {
        super.receiveEvent(event);
        // Only code 1 with the Vehicle class object as data triggers a reload. The data is
        // compared by identity with the class literal.
        if (event.getCode()==1&&event.getData()== Vehicle.class)
            getData();
    }

    public void getBusinessInfo()
    {
        // Sends the merchant endpoint with default parameters; the reply is handled under
        // GET_BUSINESS_INFO below.
        sendPost(HttpUtils.getDefaultRequestParams(API.GET_BUSINESS), new MyHttpRequestCallBack(this, ConstantUtils.GET_BUSINESS_INFO));
    }

    /**
     * 获取车辆列表
     */
    private void getData() {

        sendPost(HttpUtils.getDefaultRequestParams(API.GET_VEHICLE_LIST), new MyHttpRequestCallBack(this, ConstantUtils.REQUEST_VEHICLE_LIST));
    }

    private void getNewsList()
    {
        sendPost(HttpUtils.getDefaultRequestParams(API.GET_NEWS_LIST), new MyHttpRequestCallBack(this, ConstantUtils.GET_NEWS_LIST));
    }

    @Override
    public void onRequestDataFinished(boolean isSuccess, String resultStr, int type, String errorMsg) {
        // The base class handles the reply first, then this method acts per request type.
        super.onRequestDataFinished(isSuccess, resultStr, type, errorMsg);
        switch (type)
        {
            case ConstantUtils.REQUEST_VEHICLE_LIST:
                if (isSuccess)
                    vehicleArrayList= JSON.parseArray(resultStr, Vehicle.class);
                break;
            case ConstantUtils.GET_BUSINESS_INFO:
                if (isSuccess)
                {
                    List<Business> list=JSON.parseArray(resultStr,Business.class);
                    // When CheckUtils.listNotNull rejects the list, nothing is updated and no
                    // toast appears, unlike a failed request.
                    if (CheckUtils.listNotNull(list))
                    {
                        String stopTime;
                        // Only the first merchant in the reply is used.
                        Business business=list.get(0);
                        if (business!=null)
                        {
                            if (!TextUtils.isEmpty(business.getStopTime()))
                            {
                                // Keeps the text before the first space, so a date followed by a
                                // time shows only the date. A value with no space is used whole,
                                // and an empty or null value passes through unchanged.
                                String[] parts=business.getStopTime().contains(" ")?business.getStopTime().split(" "):new String[]{business.getStopTime()};
                                stopTime=parts[0];
                            }
                            else
                                stopTime=business.getStopTime();

                            // A remark containing 试用 replaces whatever stop time was computed
                            // above with 未开通.
                            if (business.getRemark().contains("试用"))
                            {
                                stopTime="未开通";
                            }
                            vipExpire.setText("VIP到期日期："+stopTime);
                            // Caches the raw reply under the merchant id for 7 × 24 × 60 × 60 =
                            // 604800 seconds, one week. The id is also stored in preferences under
                            // "bussinessId".
                            ACache.get(getApplication()).put("business_"+business.getId(),resultStr,7 * 24 * 60 * 60);
                            SPUtils.getInstance().put("bussinessId",business.getId());
                        }
                        else
                            ToastUtils.showShort("商户信息获取失败");

                    }
                }
                else
                    ToastUtils.showShort("商户信息获取失败");
                break;
            case ConstantUtils.GET_NEWS_LIST:
                if (isSuccess)
                {
                    List<News> newsList=JSON.parseArray(resultStr,News.class);
                    if (CheckUtils.listNotNull(newsList))
                    {
                        // Only the first news item's title is shown. An empty list leaves the
                        // label unchanged.
                        String title=newsList.get(0).getTitle();
                        tv_consume_notify.setText(title);

                    }
                }
                break;
        }
    }

    @Override
    protected boolean isRegisterEventBus() {
        // Turns on the base class's event-bus registration for this screen, which receiveEvent
        // depends on.
        return true;
    }
}
