/*
 * Fills each item_searchbt row from a SearchBTBean: the device name and MAC text, plus an icon
 * background chosen from the bean's type string.
 */
package com.drarator.adapter;

import android.widget.ImageView;

import com.chad.adapter.base.BaseQuickAdapter;
import com.chad.adapter.base.BaseViewHolder;
import com.drarator.bean.SearchBTBean;
import com.drarator.draggridview.R;

import java.util.List;

public class SearchBTAdapter extends BaseQuickAdapter<SearchBTBean, BaseViewHolder> {
    public SearchBTAdapter(List<SearchBTBean> data) {
        super(R.layout.item_searchbt, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchBTBean item) {
        // Name and MAC are set before the switch, so they update even when the type matches no
        // icon.
        helper.setText(R.id.search_bt_name_tv, item.getDeviceName());
        helper.setText(R.id.search_bt_mac_tv, item.getMac());
        ImageView search_bt_icon_iv = helper.getView(R.id.search_bt_icon_iv);
        // Type codes are grouped by the icon they share. A type not listed leaves the background
        // untouched, so a reused row keeps whatever icon it showed last; a null type makes the
        // String switch throw NullPointerException.
        switch (item.getType()) {
            case "8603":
            case "8605":
            case "8811":
                search_bt_icon_iv.setBackgroundResource(R.drawable.drarator_box);
                break;
            case "8610":
                search_bt_icon_iv.setBackgroundResource(R.drawable.socket_02);
                break;
            case "6601":
            case "8760":
            case "8720":
            case "8780":
            case "8710":
                search_bt_icon_iv.setBackgroundResource(R.drawable.rail_controller);
                break;
            case "8261":
            case "8320":
            case "0010":
                search_bt_icon_iv.setBackgroundResource(R.drawable.induction_probe);
                break;
            case "8321":
                search_bt_icon_iv.setBackgroundResource(R.drawable.ic_lm_sensor);
                break;
            case "8815":
            case "8816":
                search_bt_icon_iv.setBackgroundResource(R.drawable.ic_4g_online);
                break;
            case "1501":
            case "8552":
                search_bt_icon_iv.setBackgroundResource(R.drawable.energy_management_module);
                break;
            // 8553 maps to the same drawable as 1501 and 8552, under its own case.
            case "8553":
                search_bt_icon_iv.setBackgroundResource(R.drawable.energy_management_module);
                break;
        }
    }
}
