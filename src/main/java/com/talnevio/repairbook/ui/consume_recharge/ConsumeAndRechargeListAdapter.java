/*
 * Binds consume and recharge records to list rows. A tap on a row's delete view becomes an
 * event-bus message, and the adapter removes nothing itself. One mode flag, set from outside,
 * decides whether the amount line is filled.
 */
package com.talnevio.repairbook.ui.consume_recharge;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.data.entity.ConsumeAndRecharge;
import com.talnevio.repairbook.util.Event;
import com.talnevio.repairbook.util.EventBusUtil;

import java.util.List;

public class ConsumeAndRechargeListAdapter extends BaseQuickAdapter<ConsumeAndRecharge, BaseViewHolder> {

    public ConsumeAndRechargeListAdapter(int layoutResId, List<ConsumeAndRecharge> data) {
        super(layoutResId, data);
    }

    /**
     * Defaults to false, so rows show the amount unless setConsume(true) is called. The adapter is
     * not refreshed when the flag changes, so set it before rows are bound.
     */
    boolean isConsume = false;

    public void setConsume(boolean consume) {
        isConsume = consume;
    }

    @Override
    protected void convert(BaseViewHolder helper, final ConsumeAndRecharge consumeAndRecharge) {
        helper.setText(R.id.tv_vehicle_number, consumeAndRecharge.getVehicleNumber());
        helper.setText(R.id.tv_vehicle_color_brand, consumeAndRecharge.getVehicleColorName() + " " + consumeAndRecharge.getVehicleBrandName());
        helper.setText(R.id.tv_car_number, "时间：" + consumeAndRecharge.getCreateTime());
        helper.setText(R.id.tv_client_name, "次数：" + consumeAndRecharge.getNumber());
        // In consume mode the amount line is blanked rather than hidden, so the row keeps its
        // layout.
        if (isConsume) {
            helper.setText(R.id.tv_client_phone, "");
        } else {
            helper.setText(R.id.tv_client_phone, "金额：" + consumeAndRecharge.getMoney());
        }
        helper.setText(R.id.tv_consume_recharge_type, "备注：" + consumeAndRecharge.getRemark());

        // Posts an event with code 12 carrying this row's record; the row stays in the list until
        // the adapter's data is changed.
        helper.getView(R.id.tv_delete_linked_man).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBusUtil.sendEvent(new Event<ConsumeAndRecharge>(12, consumeAndRecharge));

            }
        });

    }


}
