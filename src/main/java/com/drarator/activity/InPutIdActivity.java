/*
 * Lets the user add a device by hand: a picker chooses a label from types, and an edit text takes
 * a 4- or 8-character id. On confirm the chosen index is mapped to a four-digit type code and the
 * id is upper-cased. The id and type pair is checked against every device DBHelper returns before
 * a new DeviceBean is saved with replaceDevice. The form is then reset so another device can be
 * entered.
 */
package com.drarator.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarator.base.BaseActivity;
import com.drarator.bean.DeviceBean;
import com.drarator.db.DBHelper;
import com.drarator.dialog.OnePickerViewDialog;
import com.drarator.draggridview.R;

public class InPutIdActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Order matters: the picker index selects both this label and the type code in the switch in
     * onClick.
     */
    private final String[] types = new String[]{
            "智能开关",
            "导轨式智能开关",
            "三相导轨式智能开关",
            "客房控制模块",
            "感应探头",
            "能源管理模块",
            "三相能源管理模块",
            "智能插座",
            "物联网光环境控制器",
            "4G网关",
            "继电器开关",
            "区域面板",
            "照度传感器"
    };
    private TextView typeTv;
    private EditText idEdit;
    private OnePickerViewDialog mPickerViewDialog;
    /**
     * -1 means nothing has been chosen; confirm refuses to go on until the picker sets a value.
     */
    private int position = -1;

    @Override
    protected void init() {
        setTitle("添加设备");
        typeTv = findViewById(R.id.inputid_type_tv);
        idEdit = findViewById(R.id.inputid_id_edit);
        findViewById(R.id.inputid_type_ll).setOnClickListener(this);
        findViewById(R.id.inputid_confirm_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.inputid_type_ll:
                // The dialog is created once and reused; its data, position and listener are set
                // again on each open.
                if (null == mPickerViewDialog) {
                    mPickerViewDialog = new OnePickerViewDialog();
                }
                mPickerViewDialog.setData(types);
                mPickerViewDialog.setPosition(position);
                mPickerViewDialog.setOnSaveClickListener(new OnePickerViewDialog.OnSaveClickListener() {
                    @Override
                    public void onSave(int options) {
                        // Picker indices past the end of types are ignored.
                        if (options < types.length) {
                            position = options;
                            typeTv.setText(types[position]);
                        }
                    }
                });
                mPickerViewDialog.show(getSupportFragmentManager(), "");
                break;
            case R.id.inputid_confirm_btn:
                if (0 > position) {
                    showToast("请选择类型");
                    return;
                }
                // Only the length is checked; for example 12ab passes and is stored as 12AB.
                if (4 != idEdit.getText().length() && 8 != idEdit.getText().length()) {
                    showToast("请输入正确ID");
                    return;
                }
                String id = idEdit.getText().toString().toUpperCase();
                // Device type code for the selected entry
                String type = "";
                switch (position) {
                    case 0:
                        type = "8603";
                        break;
                    case 1:
                        type = "8760";
                        break;
                    case 2:
                        type = "8780";
                        break;
                    case 3:
                        type = "8720";
                        break;
                    case 4:
                        type = "8320";
                        break;
                    case 5:
                        type = "8552";
                        break;
                    case 6:
                        type = "8553";
                        break;
                    case 7:
                        type = "8610";
                        break;
                    case 8:
                        type = "8816";
                        break;
                    case 9:
                        type = "8815";
                        break;
                    case 10:
                        type = "8710";
                        break;
                    case 11:
                        type = "8811";
                        break;
                    case 12:
                        type = "8321";
                        break;
                    case 13:
                        type = "8605";
                        break;
                }
                // A duplicate means the same upper-cased id and the same type code; the same id
                // with another type is allowed.
                for (DeviceBean di : DBHelper.getInstance().getDeviceList()) {
                    if (di.getId().equals(id) && di.getType().equals(type)) {
                        showToast("已存在相同设备");
                        return;
                    }
                }
                DeviceBean device = new DeviceBean();
                // The one id string fills mac, id and name alike.
                device.setMac(id);
                device.setId(id);
                device.setType(type);
                device.setName(id);
                DBHelper.getInstance().replaceDevice(device);
                showToast("添加成功");
                idEdit.setText("");
                // Cleared so the next confirm needs a fresh type choice.
                position = -1;
                typeTv.setText("");
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inputid;
    }
}
