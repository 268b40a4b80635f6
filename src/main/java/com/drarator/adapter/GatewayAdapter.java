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

    /**
     * Binds nothing; rows show item_searchbt as laid out.
     */
    @Override
    protected void convert(BaseViewHolder helper, DeviceBean item) {
    }
}
