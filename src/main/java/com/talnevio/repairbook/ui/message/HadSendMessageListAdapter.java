/*
 * Binds one sent message to a row: vehicle number, creation time and message content, with the
 * colour and brand view hidden.
 */
package com.talnevio.repairbook.ui.message;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevio.repairbook.R;
import com.talnevio.repairbook.data.entity.HadSendedMessage;

import java.util.List;

public class HadSendMessageListAdapter extends BaseQuickAdapter<HadSendedMessage, BaseViewHolder> {
    public HadSendMessageListAdapter(@LayoutRes int layoutResId, @Nullable List<HadSendedMessage> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HadSendedMessage item) {
        helper.setText(R.id.tv_vehicle_number,item.getVehicleNumber());
        // Set to GONE on every bind, so no row shows it, recycled views included.
        helper.getView(R.id.tv_vehicle_color_brand).setVisibility(View.GONE);
        // The creation time goes into the view with id tv_vehicle_Wash_number.
        helper.setText(R.id.tv_vehicle_Wash_number,item.getCreateTime());
        helper.setText(R.id.tv_message_content,item.getContent());
    }
}
