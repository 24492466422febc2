/*
 * Binds each Vehicle to an item_vehicle row for a BaseQuickAdapter list: plate number, colour plus
 * brand, and the remaining wash count. Each row's four buttons open another screen with the row's
 * vehicle in the "vehicle" extra, and the extra "add" or "isConsume" tells the target which mode
 * to open in.
 */
package com.talnevio.repairbook.ui.vehicle;

import android.content.Intent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.data.entity.Vehicle;
import com.talnevio.repairbook.ui.consume_recharge.AddConsumeRechargeActivity;
import com.talnevio.repairbook.ui.repair.AddAndEditRepairActivity;

import java.util.List;

public class VehicleListAdapter extends BaseQuickAdapter<Vehicle, BaseViewHolder> {

    public VehicleListAdapter(int layoutResId, List<Vehicle> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Vehicle vehicle) {
        holder.setText(R.id.tv_vehicle_number,vehicle.getVehicleNumber());
        String color_brand = vehicle.getVehicleColorName() + " " + vehicle.getVehicleBrandName();
        holder.setText(R.id.tv_vehicle_color_brand,color_brand);
        holder.setText(R.id.tv_vehicle_Wash_number,"剩余：" + vehicle.getCarWashNumber() + "次");
        holder.getView(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click uses the row view's context to start the target activity.
                Intent intent = new Intent(holder.itemView.getContext(), AddAndEditVehicleActivity.class);
                // Edit opens AddAndEditVehicleActivity with "add" false, whereas the repair button
                // below opens AddAndEditRepairActivity with "add" true.
                intent.putExtra("add", false);
                intent.putExtra("vehicle", vehicle);
                holder.itemView.getContext().startActivity(intent);
            }
        });
        holder.getView(R.id.btn_repair).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(holder.itemView.getContext(), AddAndEditRepairActivity.class);
                intent.putExtra("add", true);
                intent.putExtra("vehicle", vehicle);
                holder.itemView.getContext().startActivity(intent);
            }
        });
        holder.getView(R.id.btn_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(holder.itemView.getContext(), AddConsumeRechargeActivity.class);
                // Recharge and consume share AddConsumeRechargeActivity and differ only in
                // "isConsume": false here, true for the consume button.
                intent.putExtra("isConsume", false);
                intent.putExtra("vehicle", vehicle);
                holder.itemView.getContext().startActivity(intent);
            }
        });
        holder.getView(R.id.btn_consume).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(holder.itemView.getContext(), AddConsumeRechargeActivity.class);
                intent.putExtra("isConsume", true);
                intent.putExtra("vehicle", vehicle);
                holder.itemView.getContext().startActivity(intent);
            }
        });
    }
}
