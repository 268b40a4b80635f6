/*
 * Fills each item_panel_choice row with a PanelBean's type name from Tools.getNameByType and its
 * icon, then colors the name by the bean's selected flag.
 */
package com.drarator.adapter;

import androidx.core.content.ContextCompat;

import com.chad.adapter.base.BaseQuickAdapter;
import com.chad.adapter.base.BaseViewHolder;
import com.drarator.bean.PanelBean;
import com.drarator.draggridview.R;
import com.tools.Tools;

import java.util.List;

public class PanelChoiceAdapter extends BaseQuickAdapter<PanelBean, BaseViewHolder> {
    public PanelChoiceAdapter(List<PanelBean> data) {
        super(R.layout.item_panel_choice, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PanelBean item) {
        helper.setText(R.id.panel_item_choice_name_tv, Tools.getInstance().getNameByType(item.getType()));
        helper.setImageResource(R.id.panel_item_choice_icon_tv, item.getIcon());
        // Both branches set a color, so a reused row never keeps the previous item's highlight;
        // selected names use the theme color.
        if (item.isSelect()) {
            helper.setTextColor(R.id.panel_item_choice_name_tv, ContextCompat.getColor(mContext, R.color.color_theme));
        } else {
            helper.setTextColor(R.id.panel_item_choice_name_tv, ContextCompat.getColor(mContext, R.color.color_tv));
        }
    }
}
