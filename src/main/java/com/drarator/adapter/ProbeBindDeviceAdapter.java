package com.drarator.adapter;

import com.chad.adapter.base.BaseQuickAdapter;
import com.chad.adapter.base.BaseViewHolder;
import com.drarator.bean.ProbeBindDeviceBean;
import com.drarator.draggridview.R;

import java.util.List;

import me.imid.view.SwitchButton;

public class ProbeBindDeviceAdapter extends BaseQuickAdapter<ProbeBindDeviceBean, BaseViewHolder> {

    public ProbeBindDeviceAdapter(List<ProbeBindDeviceBean> data) {
        super(R.layout.item_probe_device, data);

    }


    @Override
    protected void convert(BaseViewHolder helper, final ProbeBindDeviceBean item) {
        // The item id is shown with an "地址:" prefix.
        helper.setText(R.id.equ_num, String.format("地址:%s", item.getId()));
        helper.setText(R.id.equ_group, item.getGroup());

        SwitchButton checkBox = helper.getView(R.id.checkbox_light);//灯是否关联
        SwitchButton checkBoxPenson = helper.getView(R.id.checkbox_penson);

        // The switches show the inverse of the bean's checked state. The old listeners are dropped
        // first, so a reused row does not write this state into the item it showed before.
        checkBox.setOnCheckedChangeListener(null);
        checkBoxPenson.setOnCheckedChangeListener(null);
        checkBox.setChecked(!item.isLightChecked());
        checkBoxPenson.setChecked(!item.isPersonChecked());


        // The switch shows the inverse, so the listener writes the inverse back. Switch on means
        // lightChecked is false.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            item.setLightChecked(!isChecked);
        });
        // Same inversion for the person switch. Switch on means personChecked is false.
        checkBoxPenson.setOnCheckedChangeListener((buttonView, isChecked) -> {
            item.setPersonChecked(!isChecked);
        });
    }
}
