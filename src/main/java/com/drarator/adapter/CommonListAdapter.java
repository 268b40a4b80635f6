/*
 * Shows each device function entry as a row carrying only the bean's name.
 */
package com.drarator.adapter;

import com.chad.adapter.base.BaseQuickAdapter;
import com.chad.adapter.base.BaseViewHolder;
import com.drarator.bean.CommonListBean;
import com.drarator.draggridview.R;

import java.util.List;

/**
 * 设备功能列表Adapter
 */
public class CommonListAdapter extends BaseQuickAdapter<CommonListBean, BaseViewHolder> {


    public CommonListAdapter(List<CommonListBean> data) {
        super(R.layout.item_setting, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, CommonListBean item) {
        // The name is the only field bound; no click handling is set here.
        helper.setText(R.id.setting_name_tv, item.getName());
    }
}
