/*
 * Shows one custom remote control described by a ControlerBean. For type 0 it only offers an add
 * button, which opens AddControlerActivity through the host activity. For other types it shows the
 * remote's name, its loop range and a three-column grid of buttons. Type 1 gets on, off,
 * brightness and temperature buttons; type 2 gets scenes A to E and off. A tap sends the button's
 * command for the bean's loop, and a long press on some buttons sends a fixed level instead.
 */
package com.drarator.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.adapter.base.BaseQuickAdapter;
import com.drarator.activity.AddControlerActivity;
import com.drarator.activity.ControlerActivity;
import com.drarator.adapter.ControlerCustomAdapter;
import com.drarator.base.BaseGattFragment;
import com.drarator.bean.ControlerBean;
import com.drarator.draggridview.R;
import com.drarator.enums.ControlerCustomBtnEnum;
import com.tools.ContentBuild;
import com.tools.Tools;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.List;

public class ControlerCustomFragment extends BaseGattFragment implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemLongClickListener {
    private ControlerActivity mActivity;
    private ContentBuild send_con;
    private List<ControlerCustomBtnEnum> mData;

    private TextView mControlerNameTv;
    private TextView mLoopNameTv;
    /**
     * Unsigned value of the bean's loop byte, from 0 to 255; for example, byte -8 becomes 248.
     */
    private int mLoop;
    private String mLoopName;
    private ControlerBean mControlerBean;

    /**
     * The constructor only stores the bean; views, the grid and the command builder are created
     * later in init.
     */
    public ControlerCustomFragment(ControlerBean controlerBean) {
        this.mControlerBean = controlerBean;

    }

    /**
     * Needs the views and mData that init creates for a type other than 0. The button list is
     * rebuilt for the new type and the grid redrawn.
     */
    public void refresh(ControlerBean controlerBean) {
        this.mControlerBean = controlerBean;
        mControlerNameTv.setText(controlerBean.getControlerName());
        mLoop = mControlerBean.getControlerLoop() & 0xFF;
        mLoopName = Tools.getInstance().formatLoop(mLoop);

        mLoopName = String.format("控制范围：%s", mLoopName);
        mLoopNameTv.setText(mLoopName);
        // addControlerData refills the same list object the adapter was given in init, so
        // notifyDataSetChanged is enough to redraw the grid.
        addControlerData();
        ((RecyclerView) findViewById(R.id.controler_custom_rv)).getAdapter().notifyDataSetChanged();
    }

    public ControlerBean getControler() {
        return mControlerBean;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_controler_custom;
    }

    @Override
    protected void init() {
        if (!(getActivity() instanceof ControlerActivity)) return;
        mActivity = (ControlerActivity) getActivity();
        send_con = new ContentBuild(mActivity.getDevice().getId(), mActivity.getDevice().getType());
        setTitleBarVisible(false);
        // Type 0 hides operate_1 and wires only the add button. mData, the grid and the name and
        // loop views are left unset.
        if (mControlerBean.getControlerType() == 0) {
            findViewById(R.id.operate_1).setVisibility(View.GONE);
            findViewById(R.id.add_contarler).setOnClickListener(this);
        } else {
            mControlerNameTv = findViewById(R.id.text_name_contral);
            mLoopNameTv = findViewById(R.id.contral_extend);
            mControlerNameTv.setText(mControlerBean.getControlerName());
            mLoop = mControlerBean.getControlerLoop() & 0xFF;
            ViseLog.d("loop   " + mLoop);
            mLoopName = Tools.getInstance().formatLoop(mLoop);

            mLoopName = String.format("控制范围：%s", mLoopName);
            mLoopNameTv.setText(mLoopName);
            findViewById(R.id.operate_2).setVisibility(View.GONE);
            // The list is created once here; addControlerData clears and reuses it rather than
            // replacing it.
            mData = new ArrayList<>();
            addControlerData();
            RecyclerView mControlRv = findViewById(R.id.controler_custom_rv);
            mControlRv.setElevation(5);
            ControlerCustomAdapter adapter = new ControlerCustomAdapter(mData);
            adapter.setGridLayoutManager(mControlRv, 3);
            mControlRv.setAdapter(adapter);
            adapter.setOnItemClickListener(this);
            adapter.setOnItemLongClickListener(this);
        }

    }
    /**
     * With three columns, the first three entries form the top row: open, bright, cold above
     * close, dark, warm. Types other than 1 and 2 leave the list empty, so the grid is blank.
     */
    private void addControlerData() {
        mData.clear();
        if(mControlerBean.getControlerType()==1){
            mData.add(ControlerCustomBtnEnum.open);
            mData.add(ControlerCustomBtnEnum.bright);
            mData.add(ControlerCustomBtnEnum.cold);
            mData.add(ControlerCustomBtnEnum.close);
            mData.add(ControlerCustomBtnEnum.dark);
            mData.add(ControlerCustomBtnEnum.warm);
        }else if(mControlerBean.getControlerType()==2){
            mData.add(ControlerCustomBtnEnum.sceneA);
            mData.add(ControlerCustomBtnEnum.sceneB);
            mData.add(ControlerCustomBtnEnum.sceneC);
            mData.add(ControlerCustomBtnEnum.close);
            mData.add(ControlerCustomBtnEnum.sceneD);
            mData.add(ControlerCustomBtnEnum.sceneE);
        }
    }
    @Override
    public void onResponse(byte[] bytes) {

    }

    /**
     * Every command from this remote uses the loop stored in the bean, not one chosen on screen.
     */
    private void sendToBox(String name,int data) {
        mActivity.sendToBox(send_con.build(name, data,mLoop));
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.add_contarler:
                intent = new Intent(getActivity(), AddControlerActivity.class);
                intent.putExtra("intent_key_addormodify_controler_type", "添加遥控器");
                intent.putExtra("intent_key_device_mac", mActivity.getDevice().getMac());
                // Request code 3 goes to the activity's startActivityForResult, so the host
                // activity, not this fragment, receives the result.
                mActivity.startActivityForResult(intent, 3);
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Every tap first calls the activity's shortShake, then sends the button's command.
        mActivity.shortShake();
        switch (mData.get(position)) {
            case open:
                sendToBox("on",0);
                break;
            case bright:
                sendToBox("light_plus_1",0);
                break;
            case cold:
                sendToBox("temp_plus_1",0);
                break;
            case close:
                sendToBox("off",0);
                break;
            case dark:
                sendToBox("light_sub_1",0);
                break;
            case warm:
                sendToBox("temp_sub_1",0);
                break;
            case sceneA:
                sendToBox("A",0);
                break;
            case sceneB:
                sendToBox("B",0);
                break;
            case sceneC:
                sendToBox("C",0);
                break;
            case sceneD:
                sendToBox("D",0);
                break;
            case sceneE:
                sendToBox("E",0);
                break;
        }

    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        switch (mData.get(position)) {
            // A long press on open sends nothing and returns false, so the normal click follows.
            case open:

                break;
            case bright:
                // Long presses send fixed levels: bright and cold send 7, dark and warm send 1,
                // using the light_num and temp_num commands.
                sendToBox("light_num",7);
                return true;
            case cold:
                sendToBox("temp_num",7);
                return true;
            case close:
                // 248 is the unsigned form of the whole-group loop value
                if(mLoop==248){
                    sendToBox("cut",0);
                    return true;
                }
                break;
            case dark:
                sendToBox("light_num",1);
                return true;
            case warm:
                sendToBox("temp_num",1);
                return true;
        }
        // A long press that sent a command is consumed, so no click follows it; any other is not,
        // and the click still sends the button's own command.
        return false;
    }

}
