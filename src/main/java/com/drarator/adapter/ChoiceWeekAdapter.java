/*
 * Backs a weekday picker in which rows 0 and 1 are special. Row 0 is an exclusive choice: toggling
 * it clears every other row. Row 1 toggles itself and all later rows together. Any other row flips
 * alone; row 0 is then cleared, and row 1 is selected only when every row from index 2 on is
 * selected. Each click edits the shared beans and redraws the list.
 */
package com.drarator.adapter;

import android.widget.CheckBox;

import com.chad.adapter.base.BaseQuickAdapter;
import com.chad.adapter.base.BaseViewHolder;
import com.drarator.bean.ChoiceLoopBean;
import com.drarator.draggridview.R;

import java.util.List;

public class ChoiceWeekAdapter extends BaseQuickAdapter<ChoiceLoopBean, BaseViewHolder> {


    public ChoiceWeekAdapter(List<ChoiceLoopBean> data) {
        super(R.layout.item_choice_loop, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, ChoiceLoopBean item) {
        helper.setText(R.id.choice_loop_item_name_tv, item.getName());
        CheckBox checkBox = helper.getView(R.id.choice_loop_item_icon_iv);
        checkBox.setChecked(item.isSelect());
        checkBox.setBackgroundResource(R.drawable.ic_lamp_group);
        helper.getView(R.id.choice_loop_item_root_ll).setOnClickListener(v -> {
            boolean isSelect = getData().get(0).isSelect();
            if (helper.getAdapterPosition() == 0) {
                getData().get(0).setSelect(!isSelect);
                for (int i = 1; i < getData().size(); i++) {
                    getData().get(i).setSelect(false);
                }
                notifyDataSetChanged();
                return;
            } else {
                // Reached for any row except 0, so the list needs at least two rows.
                boolean isSelect1 = getData().get(1).isSelect();
                if (helper.getAdapterPosition() == 1) {
                    boolean isWeekDay = !isSelect1;
                    getData().get(0).setSelect(false);
                    for (int i = 1; i < getData().size(); i++) {
                        getData().get(i).setSelect(isWeekDay);
                    }
                    notifyDataSetChanged();
                    return;
                }
            }
            boolean itemSelect = item.isSelect();
            boolean isSelectAll = true;
            for (int i = 0; i < getData().size(); i++) {
                // Every pass writes the same value, so the clicked row is already flipped before
                // any row is checked.
                item.setSelect(!itemSelect);
                //除去前两项后剩余的都选上则第二项也选上
                if (i > 1 && !getData().get(i).isSelect()) {
                    isSelectAll = false;
                }
            }
            //每一项均设置完成后，处理前两项的标志位
            getData().get(0).setSelect(false);
            // Example: with rows 2 to 8 all selected but one, selecting that row selects row 1,
            // and clearing any of them clears it.
            getData().get(1).setSelect(isSelectAll);
            notifyDataSetChanged();
        });
    }
}
