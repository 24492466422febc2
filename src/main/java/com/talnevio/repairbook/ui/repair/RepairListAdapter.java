/*
 * Binds each Repair to a list row showing the vehicle number, colour and brand, the cost with a
 * yen sign and a labelled creation time. The two row buttons do not act on their own but post the
 * row's Repair on the event bus with codes 11 and 10, while a tap on the row opens
 * RepairDetailActivity with the record id.
 */
package com.talnevio.repairbook.ui.repair;

import android.content.Intent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.data.entity.Repair;
import com.talnevio.repairbook.util.Event;
import com.talnevio.repairbook.util.EventBusUtil;

import java.util.List;

public class RepairListAdapter extends BaseQuickAdapter<Repair, BaseViewHolder> {

    public RepairListAdapter(int layoutResId, List<Repair> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final Repair repair) {
        // The cost goes into the tv_vehicle_Wash_number view, prefixed with "￥".
        helper.setText(R.id.tv_vehicle_number, repair.getVehicleNumber())
                .setText(R.id.tv_vehicle_color_brand, repair.getVehicleColorName() + " " + repair.getVehicleBrandName())
                .setText(R.id.tv_vehicle_Wash_number, "￥" + repair.getMoney())
                .setText(R.id.tv_repair_time, "维修时间：" + repair.getCreateTime());
        helper.getView(R.id.tv_delete_linked_man).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 11 tags this button's event so subscribers can tell it from the 10 sent by
                // the update button.
                EventBusUtil.sendEvent(new Event<>(11, repair));
            }
        });
        helper.getView(R.id.tv_update_repair).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBusUtil.sendEvent(new Event<>(10, repair));
            }
        });
        helper.getView(R.id.layout_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item view's context is used because the adapter holds no Activity of its
                // own.
                Intent intent=new Intent(helper.itemView.getContext(),RepairDetailActivity.class);
                intent.putExtra("id",repair.getId());
                helper.itemView.getContext().startActivity(intent);
            }
        });
    }
}
