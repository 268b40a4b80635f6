/*
 * Shows each lamp as a row with its id, a 1-based two-digit number and whether fault detection is
 * on. It also shows an online or abnormal state, with a matching icon and text color.
 */
package com.drarator.adapter;

import androidx.core.content.ContextCompat;

import com.chad.adapter.base.BaseQuickAdapter;
import com.chad.adapter.base.BaseViewHolder;
import com.drarator.bean.LampBean;
import com.drarator.draggridview.R;

import java.util.List;

import me.imid.view.SwitchButton;

public class LampAdapter extends BaseQuickAdapter<LampBean, BaseViewHolder> {
    public LampAdapter(List<LampBean> data) {
        super(R.layout.item_lamp, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LampBean item) {
        helper.setText(R.id.lamp_item_id_tv, item.getId());
        // The bean number is 0-based: 0 shows as "01", 8 as "09" and 9 as "10".
        if (item.getNumber()+1<10){
            helper.setText(R.id.lamp_item_number_tv, "0"+(item.getNumber()+1));
        }else {
            helper.setText(R.id.lamp_item_number_tv, String.valueOf(item.getNumber()+1));
        }

        helper.setText(R.id.lamp_item_enable_tv, item.isCheck()?"故障检测开":"故障检测关");
        // isNormal alone picks the icon, the label and the theme or hint color together.
        if (item.isNormal()){
            helper.setImageResource(R.id.lamp_item_icon_iv, R.drawable.aboutusup);
            helper.setText(R.id.lamp_item_state_tv, "在线");
            helper.setTextColor(R.id.lamp_item_state_tv, ContextCompat.getColor(mContext, R.color.color_theme));
        }else {
            helper.setImageResource(R.id.lamp_item_icon_iv, R.drawable.about_us);
            helper.setText(R.id.lamp_item_state_tv, "异常");
            helper.setTextColor(R.id.lamp_item_state_tv, ContextCompat.getColor(mContext, R.color.color_hint));
        }
        SwitchButton switchButton = helper.getView(R.id.lamp_item_enable_cb);
        // The switch only reflects isCheck; no listener is attached in this adapter, so toggling
        // it does not change the bean.
        switchButton.setChecked(item.isCheck());
    }
}
