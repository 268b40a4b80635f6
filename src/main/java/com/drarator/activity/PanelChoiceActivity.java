/*
 * Edits one panel slot passed in by PanelActivity: the user picks a type from a grid of fifteen
 * candidates, toggles enable and picks a group in ChoiceLoopDialog. The slot's group, number,
 * position and enable are held in fields apart from the chosen bean. On confirm they are copied
 * onto whichever candidate is selected, and that bean is returned with RESULT_OK under the same
 * extra key. So the returned bean comes from the grid but keeps the original slot's position,
 * which PanelActivity uses to put it back.
 */
package com.drarator.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarator.adapter.PanelChoiceAdapter;
import com.drarator.base.BaseActivity;
import com.drarator.bean.PanelBean;
import com.drarator.dialog.ChoiceLoopDialog;
import com.drarator.draggridview.R;
import com.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class PanelChoiceActivity extends BaseActivity implements View.OnClickListener {

    private int number;
    private int enable;
    private int position;
    /**
     * Current group; the -8 default is replaced in init by the incoming slot's group and later by
     * the dialog's choice.
     */
    private byte mLoopGroup = -8;
    /**
     * Starts as the incoming slot and becomes whichever grid item is tapped; confirm returns it,
     * so confirming without a tap returns the slot with only the field edits.
     */
    private PanelBean selectBean;
    private ImageView enableIv;
    private TextView groupTv;
    private ChoiceLoopDialog choiceLoopDialog;


    @Override
    protected void init() {
        // init needs this extra to be present, since the getters below run on it with no null
        // check.
        selectBean = (PanelBean) getIntent().getSerializableExtra("intent_key_panel");
        mLoopGroup = selectBean.getGroup();
        number = selectBean.getNumber();
        position = selectBean.getPosition();
        enable = selectBean.getEnable();

        enableIv = findViewById(R.id.panel_act_enable_iv);
        groupTv = findViewById(R.id.panel_act_group_name_tv);
        // Any enable value other than 1 shows the off image.
        if (enable == 1) {
            enableIv.setImageResource(R.drawable.ic_125);
        } else {
            enableIv.setImageResource(R.drawable.ic_122);
        }

        groupTv.setText(Tools.getInstance().formatLoop(selectBean.getGroup()));

        enableIv.setOnClickListener(this);
        findViewById(R.id.panel_act_group_ll).setOnClickListener(this);
        findViewById(R.id.common_list_confirm_btn).setOnClickListener(this);

        initRv();
    }

    private void initRv() {
        // 初始化数据源
        List<PanelBean> list = new ArrayList<>();
        // The list order is the grid order, three items per row as set below.
        list.add(new PanelBean(11, R.drawable.ic_launcher, 0));
        list.add(new PanelBean(21, R.drawable.ic_launcher, 0));
        list.add(new PanelBean(22, R.drawable.ic_launcher, 0));
        list.add(new PanelBean(23, R.drawable.ic_launcher, 0));
        list.add(new PanelBean(24, R.drawable.ic_launcher, 0));
        list.add(new PanelBean(25, R.drawable.ic_launcher, 0));
        list.add(new PanelBean(26, R.drawable.ic_launcher, 0));
        list.add(new PanelBean(29, R.drawable.ic_launcher, 0));
        list.add(new PanelBean(31, R.drawable.ic_launcher, 0));
        list.add(new PanelBean(39, R.drawable.ic_launcher, 0));
        list.add(new PanelBean(41, R.drawable.ic_launcher, 0));
        list.add(new PanelBean(42, R.drawable.ic_launcher, 0));
        list.add(new PanelBean(43, R.drawable.ic_launcher, 0));
        list.add(new PanelBean(44, R.drawable.ic_launcher, 0));
        list.add(new PanelBean(49, R.drawable.ic_launcher, 0));

        // 默认选择
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getType() == selectBean.getType()) {
                list.set(i, new PanelBean(selectBean));
            }
        }

        RecyclerView rcy = findViewById(R.id.common_list_rv);
        PanelChoiceAdapter adapter = new PanelChoiceAdapter(list);
        adapter.setGridLayoutManager(rcy, 3);
        rcy.setAdapter(adapter);
        // The lambda's position parameter is the tapped index and hides the position field, which
        // keeps the slot's position for confirm.
        adapter.setOnItemClickListener((quickAdapter, view, position) -> {
            if (quickAdapter.getItem(position) == null) {
                return;
            }
            selectBean = (PanelBean) quickAdapter.getItem(position);
            if (selectBean == null) {
                return;
            }

            // Every non-null item is marked selected only at the tapped index, so exactly one item
            // shows as chosen.
            for (int i = 0; i < quickAdapter.getData().size(); i++) {
                if (quickAdapter.getData().get(i) != null) {
                    ((PanelBean) quickAdapter.getData().get(i)).setSelect(i == position);
                }
            }
            quickAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_list_confirm_btn:
                if (selectBean == null) {
                    showToast("请选择类型。");
                    return;
                }

                // The chosen candidate takes the slot's group, number, position and enable from
                // the fields, which overrides whatever those values were on the candidate.
                selectBean.setGroup(mLoopGroup);
                selectBean.setNumber(number);
                selectBean.setPosition(position);
                selectBean.setEnable(enable);

                Intent data = new Intent();
                data.putExtra("intent_key_panel", selectBean);
                setResult(Activity.RESULT_OK, data);
                finish();
                break;

            case R.id.panel_act_enable_iv:
                // Toggles between 1 and 0; the value reaches the bean only on confirm.
                enable = (enable == 1 ? 0 : 1);
                if (enable == 1) {
                    enableIv.setImageResource(R.drawable.ic_125);
                } else {
                    enableIv.setImageResource(R.drawable.ic_122);
                }
                break;

            case R.id.panel_act_group_ll:
                // The dialog is created once and reused; each time it opens, its selection is set
                // from mLoopGroup.
                if (choiceLoopDialog == null) {
                    choiceLoopDialog = new ChoiceLoopDialog();
                }

                choiceLoopDialog.setSelectLoop(mLoopGroup);
                choiceLoopDialog.show(getSupportFragmentManager(), "");

                // The listener is set again after every show. A choice updates the shown text and
                // mLoopGroup and, if a bean is selected, that bean's group at once.
                choiceLoopDialog.setOnSaveLoopGroupListener((selectLoopGroup, row) -> {
                    mLoopGroup = selectLoopGroup;
                    groupTv.setText(row);

                    if (selectBean != null) {
                        selectBean.setGroup(mLoopGroup);
                    }
                });
                break;

            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_panel_choice;
    }
}
