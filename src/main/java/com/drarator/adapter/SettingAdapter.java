/*
 * Fills each item_setting row from a ScanBean, using the bean's flags to choose between a switch
 * row and a remarks row with an optional arrow. The content text serves both as the remarks string
 * and, for switch rows, as the on/off state. Toggling a switch is reported through the adapter's
 * item click listener rather than a separate callback.
 */
package com.drarator.adapter;

import android.text.TextUtils;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.adapter.base.BaseQuickAdapter;
import com.chad.adapter.base.BaseViewHolder;
import com.drarator.bean.ScanBean;
import com.drarator.draggridview.R;

import java.util.List;

import me.imid.view.SwitchButton;

public class SettingAdapter extends BaseQuickAdapter<ScanBean, BaseViewHolder> {
    public SettingAdapter(List<ScanBean> data) {
        super(R.layout.item_setting, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, ScanBean item) {
        helper.setText(R.id.setting_name_tv, item.getName());
        helper.setGone(R.id.setting_cb, item.isSwitchBtn());
        helper.setGone(R.id.setting_arrow,!item.isNoArrow());

        helper.setVisible(R.id.setting_remarks_tv, !item.isSwitchBtn());
        TextView tv = helper.getView(R.id.setting_remarks_tv);
        tv.setText(item.getContent());
        // Color is picked by substring, with the error phrase checked first, so content containing
        // both phrases gets the error color. Null or empty content skips this, so a reused row
        // keeps its earlier color.
        if (!TextUtils.isEmpty(item.getContent())) {
            if (item.getContent().contains("模块异常")) {
                tv.setTextColor(ContextCompat.getColor(mContext, R.color.drarator_err));
            } else if(item.getContent().contains("无法组网")){
                tv.setTextColor(ContextCompat.getColor(mContext, R.color.drarator_warn));
            }else{
                tv.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666));
            }
        }

        if (item.isSwitchBtn()) {
            final SwitchButton switchButton = helper.getView(R.id.setting_cb);
            // Content "1" means on, and any other value means off. Content must be non-null here,
            // or equals throws. The old listener is dropped first so setting the state does not act.
            switchButton.setOnCheckedChangeListener(null);
            switchButton.setChecked(item.getContent().equals("1"));
            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The toggle is forwarded as a click on the switch view at the holder's
                    // current position; with no listener set, the change is not reported.
                    if (getOnItemClickListener() == null) {
                        return;
                    }
                    getOnItemClickListener().onItemClick(SettingAdapter.this, switchButton, helper.getAdapterPosition());
                }
            });

        }

    }
}
