/*
 * Shows the add-device menu. Four entries open the capture, Bluetooth search, manual id input and
 * gateway list screens. The group entry asks for a name and stores a device group as a DeviceBean:
 * its MAC, name and group name are the entered text, its id is the text plus a comma, its type is
 * "9999" and its reachability is 0. Names are checked against the stored device list, which is
 * loaded on first use and then kept in memory.
 */
package com.drarator.activity;

import android.content.Intent;
import android.view.View;

import com.drarator.base.BaseActivity;
import com.drarator.bean.DeviceBean;
import com.drarator.db.DBHelper;
import com.drarator.dialog.ReNameDialog;
import com.drarator.draggridview.R;

import java.util.List;

public class AddDeviceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled lazily by checkGroupName and appended to each time a group is added, so a second
     * group with the same name in one session is also rejected.
     */
    private List<DeviceBean> mDeviceList;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_add;
    }

    @Override
    protected void init() {
        setTitle("添加设备");
        findViewById(R.id.adddevice_qr_ll).setOnClickListener(this);
        findViewById(R.id.adddevice_search_ll).setOnClickListener(this);
        findViewById(R.id.adddevice_putid_ll).setOnClickListener(this);
        findViewById(R.id.adddevice_group_ll).setOnClickListener(this);
        findViewById(R.id.adddevice_gateway_setting_ll).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.adddevice_qr_ll:
                intent.setClass(this, CaptureActivity.class);
                startActivity(intent);
                break;
            case R.id.adddevice_search_ll:
                intent.setClass(this, SearchBTActivity.class);
                startActivity(intent);
                break;
            case R.id.adddevice_putid_ll:
                intent.setClass(this, InPutIdActivity.class);
                startActivity(intent);
                break;
            case R.id.adddevice_gateway_setting_ll:
                intent.setClass(this, GatewayListActivity.class);
                startActivity(intent);
                break;
            case R.id.adddevice_group_ll:
                showDialog();
                break;
            default:
                break;
        }
    }

    private void showDialog() {
        ReNameDialog dialog = new ReNameDialog();
        dialog.setTitle("设备组命名");
        dialog.setMessage("请为组命名");
        dialog.show(getSupportFragmentManager(), "");

        dialog.setOnReNameCallback((nameDialog, txt) -> {
            // On a duplicate name the dialog is not dismissed, so the user can enter another name.
            if (checkGroupName(txt)) {
                showToast("已有同名组，请重命名。");
            } else {
                DeviceBean bean = new DeviceBean();
                bean.setMac(txt);
                bean.setId(txt + ",");
                bean.setName(txt);
                bean.setType("9999");
                bean.setGroupName(txt);
                bean.setReachability(0);
                // replaceDevice stores the group as an ordinary device row, which is why MAC and
                // id are derived from the name.
                DBHelper.getInstance().replaceDevice(bean);
                nameDialog.dismiss();

                showToast("添加成功");
                mDeviceList.add(bean);
            }
        });
    }

    private boolean checkGroupName(String name) {
        if (mDeviceList == null) {
            mDeviceList = DBHelper.getInstance().getDeviceList();
        }
        for (DeviceBean bean : mDeviceList) {
            if (bean.getGroupName().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
