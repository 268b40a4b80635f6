/*
 * Lays out the custom control buttons from ControlerCustomBtnEnum as cells, each showing the
 * button's default image and its name.
 */
package com.drarator.adapter;

import android.view.Gravity;
import android.widget.LinearLayout;

import com.chad.adapter.base.BaseQuickAdapter;
import com.chad.adapter.base.BaseViewHolder;
import com.drarator.draggridview.R;
import com.drarator.enums.ControlerCustomBtnEnum;

import java.util.List;

/**
 * 控制器自定义适配器
 */
public class ControlerCustomAdapter extends BaseQuickAdapter<ControlerCustomBtnEnum, BaseViewHolder> {

    public ControlerCustomAdapter(List<ControlerCustomBtnEnum> data) {
        super(R.layout.item_controler_custom, data);

    }

    @Override
    protected void convert(BaseViewHolder helper, ControlerCustomBtnEnum item) {
        // Hides the divider on every third cell, positions 2, 5, 8 and so on; for example,
        // position 5 gives (5 + 1) % 3 == 0.
        if ((helper.getAdapterPosition() + 1) % 3 == 0) {
            helper.setVisible(R.id.controler_custom_item_line, false);
        } else {
            helper.setVisible(R.id.controler_custom_item_line, true);
        }
        LinearLayout linearLayout = helper.getView(R.id.controler_custom_item_ll);
        // Positions 0 to 2 align content to the top and 3 to 5 to the bottom; later positions keep
        // whatever gravity the holder already has.
        switch (helper.getAdapterPosition()) {
            case 0:
            case 1:
            case 2:
                linearLayout.setGravity(Gravity.TOP);
                break;
            case 3:
            case 4:
            case 5:
                linearLayout.setGravity(Gravity.BOTTOM);
                break;
            default:
                break;
        }
        helper.setImageResource(R.id.controler_custom_item_iv, item.getDefImgId());
        helper.setText(R.id.controler_custom_item_tv, item.getName());

    }
}
