/*
 * Lists two network-setting entries and opens the tapped one through its intent action, passing
 * along the connected device. It extends MyGattDetail but ignores every reply, and it hides the
 * loading view half a second after setup.
 */
package com.drarator.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.adapter.base.BaseQuickAdapter;
import com.drarator.adapter.CommonListAdapter;
import com.drarator.bean.CommonListBean;
import com.drarator.draggridview.R;

import java.util.ArrayList;
import java.util.List;

public class CommonListActivity extends MyGattDetail {

    @Override
    protected void init() {
        super.init();
        setTitle("互联网设置");

        List<CommonListBean> list = new ArrayList<>();
        CommonListBean bean1 = new CommonListBean();
        bean1.setName("互联网基础设置");
        bean1.setAction("com.drarator.InternetSettingActivity");
        list.add(bean1);
        CommonListBean bean2 = new CommonListBean();
        bean2.setName("互联网端口设置");
        bean2.setAction("com.drarator.InternetPortSettingActivity");
        list.add(bean2);
        RecyclerView view = findViewById(R.id.common_list_rv);
        CommonListAdapter adapter = new CommonListAdapter(list);
        adapter.setLinearLayoutManagerV(view);
        view.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                CommonListBean item = (CommonListBean) adapter.getItem(position);
                Intent intent = new Intent();
                // Each entry opens through an implicit intent built from its action string, with
                // the current device attached as an extra.
                intent.setAction(item.getAction());
                intent.putExtra("intent_key_bluetoothdevice", getDevice());
                startActivity(intent);
            }
        });
        // onResponse never hides the loading view here, so a delayed post hides it after 500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoadIngView();
            }
        }, 500);
    }

    /**
     * Left empty, so replies from the box have no effect on this screen.
     */
    @Override
    protected void onResponse(byte[] bytes) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_common_list;
    }
}
