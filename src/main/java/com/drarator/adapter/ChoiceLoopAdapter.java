/*
 * Lists loops or lamp groups as checkable rows, with the icon chosen by the type given at
 * construction. In loop mode row 0 acts as select-all: clicking it flips every row, and clicking
 * another row flips just that row. Row 0 then reflects whether all other rows are selected. In
 * lamp group mode a click selects only the clicked row. Both modes change the beans in the
 * adapter's own data and redraw the whole list.
 */
package com.drarator.adapter;

import android.widget.CheckBox;

import com.chad.adapter.base.BaseQuickAdapter;
import com.chad.adapter.base.BaseViewHolder;
import com.drarator.bean.ChoiceLoopBean;
import com.drarator.draggridview.R;
import com.vise.log.ViseLog;

import java.util.List;

public class ChoiceLoopAdapter extends BaseQuickAdapter<ChoiceLoopBean, BaseViewHolder> {


    public static final int TYPE_LOOP       = 0;
    public static final int TYPE_LAMP_GROUP = 1;
    private             int type;

    public ChoiceLoopAdapter(List<ChoiceLoopBean> data, int type) {
        super(R.layout.item_choice_loop, data);
        this.type =type;
    }


    @Override
    protected void convert(BaseViewHolder helper, ChoiceLoopBean item) {
        helper.setText(R.id.choice_loop_item_name_tv, item.getName());
        CheckBox checkBox = helper.getView(R.id.choice_loop_item_icon_iv);
        checkBox.setChecked(item.isSelect());
        if (type == ChoiceLoopAdapter.TYPE_LOOP) {
            checkBox.setBackgroundResource(R.drawable.ic_loop);
        } else {
            checkBox.setBackgroundResource(R.drawable.ic_lamp_group);
        }
        helper.getView(R.id.choice_loop_item_root_ll).setOnClickListener(v -> {
            ViseLog.d("click");
            if (type == ChoiceLoopAdapter.TYPE_LOOP) {
                // Example: rows all, A, B with only A selected; clicking B selects it, every row
                // after 0 is then selected, so row 0 becomes selected too.
                boolean isSelect = getData().get(0).isSelect();
                boolean itemSelect = item.isSelect();
                boolean isSelectAll = true;
                for (int i = 0; i < getData().size(); i++) {
                    if (helper.getAdapterPosition() == 0) {
                        getData().get(i).setSelect(!isSelect);
                    } else {
                        item.setSelect(!itemSelect);
                    }

                    if (i != 0 && !getData().get(i).isSelect()) {
                        isSelectAll = false;
                    }
                }
                getData().get(0).setSelect(isSelectAll);
                notifyDataSetChanged();
            } else {
                for (int i = 0; i < getData().size(); i++) {
                    // Single choice: every row is rewritten, so exactly the clicked position ends
                    // up selected.
                    getData().get(i).setSelect(helper.getAdapterPosition() == i);
                }
                notifyDataSetChanged();
            }
        });
    }

}
