/*
 * Drop-down menu anchored top-right with a close entry, a routine-settings entry and an optional
 * senior-settings entry. Labels and visibility come from chained setters read in initView, so they
 * must be set before the view is built; empty names keep the layout's text. Every tap, close
 * included, does nothing when no listener is set. Otherwise the menu dismisses before calling the
 * matching method.
 */
package com.drarator.dialog;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarator.base.BaseDialogFragment;
import com.drarator.draggridview.R;

public class MenuDialog extends BaseDialogFragment implements View.OnClickListener {

    private String routinelySettingName;
    private String seniorSettingName;
    private boolean hideSeniorSetting;
    private OnMenuClickListener onMenuClickListener;

    @Override
    public void initData() {

    }

    @Override
    public Object getResId() {
        return R.layout.layout_menu;
    }

    @Override
    public void initView() {

        findViewById(R.id.menu_routinely_close_tv).setOnClickListener(this);
        TextView routinelySettingTv = findViewById(R.id.menu_routinely_setting_tv);
        if (!TextUtils.isEmpty(routinelySettingName)) {
            routinelySettingTv.setText(routinelySettingName);
        }
        routinelySettingTv.setOnClickListener(this);
        TextView seniorSettingTv = findViewById(R.id.menu_senior_setting_tv);
        // A hidden senior entry also gets no click listener.
        if (hideSeniorSetting) seniorSettingTv.setVisibility(View.GONE);
        else {
            if (!TextUtils.isEmpty(seniorSettingName)) {
                seniorSettingTv.setText(seniorSettingName);
            }
            seniorSettingTv.setOnClickListener(this);
        }
    }

    public MenuDialog setRoutinelySettingName(String routinelySettingName) {
        this.routinelySettingName = routinelySettingName;
        return this;
    }

    public MenuDialog setSeniorSettingName(String seniorSettingName) {
        this.seniorSettingName = seniorSettingName;
        return this;
    }

    public MenuDialog setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        this.onMenuClickListener = onMenuClickListener;
        return this;
    }

    public MenuDialog setHideSeniorSetting(boolean hideSeniorSetting) {
        this.hideSeniorSetting = hideSeniorSetting;
        return this;
    }

    @Override
    public int getViewGravity() {
        return Gravity.TOP | Gravity.RIGHT;
    }

    @Override
    public int getViewWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getViewHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getAnimationType() {
        return ANIMATION_DROP_DOWN;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, even the close entry does not dismiss.
        if (onMenuClickListener == null) return;
        // The close entry matches no case below, so for it this dismiss is the whole effect.
        dismiss();
        switch (v.getId()) {
            case R.id.menu_routinely_setting_tv:
                onMenuClickListener.onRoutinelySetting();
                break;
            case R.id.menu_senior_setting_tv:
                onMenuClickListener.onSeniorSetting();
                break;
        }
    }

    /**
     * onSeniorSetting is never called while the senior entry is hidden.
     */
    public interface OnMenuClickListener {
        void onRoutinelySetting();
        void onSeniorSetting();
    }
}
