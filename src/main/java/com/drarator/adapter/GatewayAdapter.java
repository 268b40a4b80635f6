/*
 * Lists devices found by a Bluetooth search, one row per bean showing its name and MAC address,
 * with no click handling of its own.
 */
package com.drarator.adapter;

import com.chad.adapter.base.BaseQuickAdapter;
import com.chad.adapter.base.BaseViewHolder;
import com.drarator.bean.DeviceBean;
import com.drarator.draggridview.R;

import java.util.List;

/**
 * 蓝牙搜索列表Adapter
 */
public class GatewayAdapter extends BaseQuickAdapter<DeviceBean, BaseViewHolder> {

    public GatewayAdapter(List<DeviceBean> data) {
        super(R.layout.item_searchbt, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceBean item) {
        helper.setText(R.id.search_bt_name_tv, item.getName());
        helper.setText(R.id.search_bt_mac_tv, item.getMac());
    }
}
