/*
 * Lets the user create or edit a remote-controller record, save it through DBHelper and return it
 * to the caller with RESULT_OK. init reads the record, the mode title and the device MAC from the
 * intent. In modify mode it splits the stored loop byte into a loop mask and a lamp-group index,
 * and it builds two choice grids from that selection. Radio clicks set the controller type, and
 * confirm reads the grids back through saveInfo before writing to the database. Delete removes the
 * record by id and returns it flagged as deleted.
 */
package com.drarator.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.drarator.adapter.ChoiceLoopAdapter;
import com.drarator.base.BaseActivity;
import com.drarator.bean.ChoiceLoopBean;
import com.drarator.bean.ControlerBean;
import com.drarator.db.DBHelper;
import com.drarator.draggridview.R;

import java.util.ArrayList;
import java.util.List;

public class AddControlerActivity extends BaseActivity implements View.OnClickListener {

    private EditText mNameEdit;

    private ChoiceLoopAdapter mLoopAdapter;
    private ChoiceLoopAdapter mLampGroupAdapter;

    private ControlerBean mControlData;
    /**
     * Mode title from the intent. It is both the screen title and the value that selects add or
     * modify behaviour in init and on confirm.
     */
    private String mType = "";
    /**
     * MAC of the owning device. It is written into the record only in add mode.
     */
    private String mDeviceAddress;
    // 遥控器类型 1-开关，2-场景，3-组灯
    private int mControlerType = 1;
    // 选择的回路
    private int mSelectLoop = 0x1F;
    // 选择的灯组
    private int mSelectLampGroup = 0;

    private DBHelper db;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_controler_add;
    }

    @Override
    protected void init() {
        Intent intent = getIntent();
        db = DBHelper.getInstance();
        mControlData = (ControlerBean) intent.getSerializableExtra("intent_key_addormodify_controler");
        mType = intent.getStringExtra("intent_key_addormodify_controler_type");

        mDeviceAddress = intent.getStringExtra("intent_key_device_mac");

        mNameEdit = findViewById(R.id.controler_name_edit);
        Button deleteBtn = findViewById(R.id.addcontroler_delete_btn);

        setTitle(mType);
        // Add mode starts from an empty record and hides delete, because there is nothing stored
        // to remove yet.
        if (mType.equals("添加遥控器")) {
            mControlData = new ControlerBean();
            deleteBtn.setVisibility(View.GONE);
        } else if (mType.equals("修改遥控器")) {
            mNameEdit.setText(mControlData.getControlerName());
            RadioButton sceneRbtn = findViewById(R.id.addcontrol_act_scene_rbtn);
            RadioButton lampGroupRbtn = findViewById(R.id.addcontrol_act_lempgroup_rbtn);

            // Any type other than 2 or 3 leaves mControlerType at its default of 1, the switch
            // type.
            if (mControlData.getControlerType() == 2) {
                mControlerType = 2;
                sceneRbtn.setChecked(true);
            } else if (mControlData.getControlerType() == 3) {
                mControlerType = 3;
                lampGroupRbtn.setChecked(true);
            }

            // The stored loop byte packs a 5-bit loop mask above a 3-bit lamp-group index. For
            // example, 0xFA gives mask 0x1F (all loops) and group 2.
            int loopByte = mControlData.getControlerLoop() & 0xFF;
            mSelectLoop = loopByte >> 3;
            mSelectLampGroup = loopByte & 0x07;
        }
        // Runs after the mode branch so the grids show the unpacked selection. In add mode that
        // selection is all loops (0x1F) and group 0.
        initLoop();

        findViewById(R.id.addcontrol_act_switch_rbtn).setOnClickListener(this);
        findViewById(R.id.addcontrol_act_scene_rbtn).setOnClickListener(this);
        findViewById(R.id.addcontrol_act_lempgroup_rbtn).setOnClickListener(this);

        findViewById(R.id.addcontroler_confirm_btn).setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
    }

    private void initLoop() {
        RecyclerView loopRv = findViewById(R.id.choice_loop_lampgroup_loop_rv);
        mLoopAdapter = new ChoiceLoopAdapter(getLoopList(), ChoiceLoopAdapter.TYPE_LOOP);
        mLoopAdapter.setGridLayoutManager(loopRv, 3);
        loopRv.setAdapter(mLoopAdapter);

        RecyclerView lampgroupRv = findViewById(R.id.choice_loop_lampgroup_lampgroup_rv);
        mLampGroupAdapter = new ChoiceLoopAdapter(getLampGroupList(), ChoiceLoopAdapter.TYPE_LAMP_GROUP);
        mLampGroupAdapter.setGridLayoutManager(lampgroupRv, 3);
        lampgroupRv.setAdapter(mLampGroupAdapter);
    }

    /**
     * Row 0 is the all-loops choice and is selected only when the mask is 0x1F. Rows 1 to 5 each
     * test one mask bit, starting from bit 0, so mask 0x05 selects loops 1 and 3.
     */
    private List<ChoiceLoopBean> getLoopList() {
        List<ChoiceLoopBean> dataList = new ArrayList<>();
        byte bit = 1;
        for (int i = 0; i < 6; i++) {
            boolean isSelect;
            if (i == 0) {
                isSelect = mSelectLoop == 0x1F;
                dataList.add(new ChoiceLoopBean("全回路", isSelect));
            } else {
                isSelect = (mSelectLoop & bit) != 0;
                dataList.add(new ChoiceLoopBean(String.format("回路%s", i), isSelect));
                bit <<= 1;
            }
        }
        return dataList;
    }

    /**
     * Single-choice list: a row is selected only when its index equals the stored lamp-group
     * index, and row 0 stands for all groups.
     */
    private List<ChoiceLoopBean> getLampGroupList() {
        List<ChoiceLoopBean> dataList = new ArrayList<>();
        boolean isSelect;
        for (int i = 0; i < 6; i++) {
            if (i == 0) {
                isSelect = i == mSelectLampGroup;
                dataList.add(new ChoiceLoopBean("全组", isSelect));
            } else {
                isSelect = i == mSelectLampGroup;
                dataList.add(new ChoiceLoopBean(String.format("灯组%s", i), isSelect));
            }
        }
        return dataList;
    }

    /**
     * Rebuilds the selection from the adapters. A selected all-loops row forces 0x1F; otherwise
     * rows 1 to 5 set bits 0 to 4. For lamp groups the last selected row wins, and if no row is
     * selected mSelectLampGroup keeps its earlier value.
     */
    private void saveInfo() {
        mSelectLoop = 0;
        if (mLoopAdapter.getData().get(0).isSelect()) {
            mSelectLoop = 0x1F;
        } else {
            byte bit = 1;
            for (int i = 1; i < mLoopAdapter.getData().size(); i++) {
                if (mLoopAdapter.getData().get(i).isSelect()) {
                    mSelectLoop = mSelectLoop | bit;
                }
                bit <<= 1;
            }
        }

        for (int i = 0; i < mLampGroupAdapter.getData().size(); i++) {
            if (mLampGroupAdapter.getData().get(i).isSelect()) {
                mSelectLampGroup = i;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addcontrol_act_switch_rbtn:
                mControlerType = 1;
                break;
            case R.id.addcontrol_act_scene_rbtn:
                mControlerType = 2;
                break;
            case R.id.addcontrol_act_lempgroup_rbtn:
                mControlerType = 3;
                break;
            case R.id.addcontroler_confirm_btn:
                // The grids are read before validation so that the empty-loop check sees the
                // current choice.
                saveInfo();
                if (mNameEdit.getText().length() < 1) {
                    showToast("请命名");
                    return;
                }
                if (mSelectLoop == 0) {
                    showToast("请选择回路");
                    return;
                }
                mControlData.setControlerName(mNameEdit.getText().toString());
                // Packs the loop mask and group into one value. For example, mask 0x05 and group 3
                // give 8*5+3 = 43 (0x2B). The largest value, 8*0x1F+5, is 253 and still fits in a
                // byte.
                mControlData.setControlerLoop(8 * (mSelectLoop) + mSelectLampGroup);
                mControlData.setControlerType(mControlerType);

                Intent intent = new Intent();
                switch (mType) {
                    case "添加遥控器":
                        // Only a new record gets the device MAC; a modified record keeps its own.
                        mControlData.setDeviceMac(mDeviceAddress);
                        db.addContral(mControlData);
                        break;
                    case "修改遥控器":
                        db.updateContral(mControlData);
                        break;
                    // An unknown mode returns without saving or finishing.
                    default:
                        return;
                }

                intent.putExtra("intent_key_addormodify_controler", mControlData);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.addcontroler_delete_btn:
                // The same extra key carries the deleted record back with its delete flag set, so
                // the caller can tell a removal from an edit.
                db.deleteContral(mControlData.getControlerId());
                mControlData.setDelete(true);
                intent = new Intent();
                intent.putExtra("intent_key_addormodify_controler", mControlData);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

}
