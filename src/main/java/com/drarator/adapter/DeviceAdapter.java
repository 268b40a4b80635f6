/*
 * Renders each DeviceBean as a list row with its name, delay and selection markers, and an icon.
 * The icon depends on the type code and on whether the device is reachable. Type codes are grouped
 * in the switch so that each group shares one pair of online and offline icons. An unknown type
 * gets the launcher icon, and its name is replaced by an unsupported notice.
 */
package com.drarator.adapter;

import android.widget.ImageView;

import com.chad.adapter.base.BaseQuickAdapter;
import com.chad.adapter.base.BaseViewHolder;
import com.drarator.bean.DeviceBean;
import com.drarator.draggridview.R;

import java.util.List;

/**
 * 设备列表Adapter
 */
public class DeviceAdapter extends BaseQuickAdapter<DeviceBean, BaseViewHolder> {

    public DeviceAdapter(List<DeviceBean> data) {
        super(R.layout.item_device, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceBean item) {
        // The delay marker follows the bean here, but the offline rail controller branch below
        // hides it again.
        helper.setVisible(R.id.device_delay_iv, item.isDelay());
        //设置显示的设备名字
        helper.setText(R.id.device_name_tv, item.getName());
        // The selection marker depends only on the bean's select flag, not on the type.
        helper.setVisible(R.id.device_select_iv, item.isSelect());
        ImageView ivLogo = helper.getView(R.id.device_logo_iv);
        // Type is a string code; switching on a null type throws NullPointerException.
        // getReachability() > 0 picks the online icon; 0 or less picks the offline one.
        switch (item.getType()) {
        case "8603":
        case "8605":
        case "8811":
            //设置图标
            if (item.getReachability() > 0) {
                ivLogo.setImageResource(R.drawable.drarator_box);
            } else {
                ivLogo.setImageResource(R.drawable.drarator_box_close);
            }
            break;
        case "8610":
            if (item.getReachability() > 0) {
                ivLogo.setImageResource(R.drawable.socket_02);
            } else {
                ivLogo.setImageResource(R.drawable.socket_05);
            }
            break;
        case "8815":
        case "8816":
            if (item.getReachability() > 0) {
                ivLogo.setImageResource(R.drawable.ic_4g_online);
            } else {
                ivLogo.setImageResource(R.drawable.ic_4g_offline);
            }
            break;
        case "9999":
            if (item.getReachability() > 0) {
                ivLogo.setImageResource(R.drawable.the_new_file);
            } else {
                ivLogo.setImageResource(R.drawable.the_new_file_crose);
            }
            break;
        case "8320":
        case "8261":
        case "0010":
            if (item.getReachability() > 0) {
                ivLogo.setImageResource(R.drawable.induction_probe);
            } else {
                ivLogo.setImageResource(R.drawable.induction_probe_close);
            }
            break;
        case "1501":
        case "8552":
        case "8553":
            if (item.getReachability() > 0) {
                ivLogo.setImageResource(R.drawable.energy_management_module);
            } else {
                ivLogo.setImageResource(R.drawable.energy_management_module_crose);
            }
            break;
        case "6601":
        case "8710":
        case "8720":
        case "8760":
        case "8780":
            if (item.getReachability() > 0) {
                // For the rail controller group, going offline hides the delay marker as well as
                // switching the icon; no other branch touches that marker.
                ivLogo.setImageResource(R.drawable.rail_controller);
            } else {
                helper.setVisible(R.id.device_delay_iv, false);
                ivLogo.setImageResource(R.drawable.rail_controller_crose);
            }
            break;
        case "8321":
            if (item.getReachability() > 0) {
                ivLogo.setImageResource(R.drawable.ic_lm_sensor);
            } else {
                ivLogo.setImageResource(R.drawable.ic_lm_sensor_offline);
            }
            break;
        default:
            // Any code not listed above, such as an empty string, lands here.
            ivLogo.setImageResource(R.drawable.ic_launcher);
            // Overwrites the name set earlier, so an unknown type never shows the bean's own name.
            helper.setText(R.id.device_name_tv, "暂不支持该类型");
            break;
        }

    }


}
