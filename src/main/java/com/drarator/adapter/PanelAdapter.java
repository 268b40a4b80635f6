/*
 * Fills each item_panel row from a PanelBean, and BaseQuickAdapter calls convert once per bound
 * row. The number label is always set. Type 0 marks the panel as unused, while any other type
 * shows an enable image, an icon, group text from Tools.formatLoop and a name from
 * Tools.getNameByType.
 */
package com.drarator.adapter;

import com.chad.adapter.base.BaseQuickAdapter;
import com.chad.adapter.base.BaseViewHolder;
import com.drarator.bean.PanelBean;
import com.drarator.draggridview.R;
import com.tools.Tools;

import java.util.List;

public class PanelAdapter extends BaseQuickAdapter<PanelBean, BaseViewHolder> {
    public PanelAdapter(List<PanelBean> data) {
        super(R.layout.item_panel, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PanelBean item) {
        // Numbers below 10 get a leading space so they line up with two-digit ones: 7 becomes "
        // 7#面板", while 12 stays "12#面板".
        if (item.getNumber() < 10) {
            helper.setText(R.id.panel_item_number_tv, " " + item.getNumber() + "#面板");
        } else {
            helper.setText(R.id.panel_item_number_tv, item.getNumber() + "#面板");
        }

        if (item.getType() == 0) {
            helper.setText(R.id.panel_item_name_tv, "未使用");
            helper.setGone(R.id.panel_item_icon_tv, false);
            helper.setGone(R.id.panel_item_group_tv, false);
            helper.setGone(R.id.panel_item_enable_iv, false);
        } else {
            helper.setGone(R.id.panel_item_icon_tv, true);
            helper.setGone(R.id.panel_item_group_tv, true);
            helper.setGone(R.id.panel_item_enable_iv, true);
            if (item.getEnable() == 1) {
                helper.setImageResource(R.id.panel_item_enable_iv, R.drawable.ic_125);
            } else {
                helper.setImageResource(R.id.panel_item_enable_iv, R.drawable.ic_122);
            }
            // An icon of 0 is replaced with the launcher drawable and written back into the bean,
            // so the item itself changes, not just the row.
            if (item.getIcon() == 0) {
                item.setIcon(R.drawable.ic_launcher);
            }
            helper.setImageResource(R.id.panel_item_icon_tv, item.getIcon());
            helper.setText(R.id.panel_item_group_tv, Tools.getInstance().formatLoop(item.getGroup()));
            helper.setText(R.id.panel_item_name_tv, Tools.getInstance().getNameByType(item.getType()));
        }
    }
}
