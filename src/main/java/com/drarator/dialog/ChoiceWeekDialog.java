/*
 * Bottom sheet for choosing the weekdays on which something runs, encoded in one byte. setDefWeek
 * supplies the starting byte, which getLoopList turns into nine items: a "智能跳过" entry, a "全周"
 * entry and seven single days. On confirm, saveInfo rebuilds mWeek and a display string from the
 * ticks. The listener gets both unless every day came out unselected (0xFF).
 */
package com.drarator.dialog;

import android.view.Gravity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drarator.adapter.ChoiceWeekAdapter;
import com.drarator.base.BaseDialogFragment;
import com.drarator.bean.ChoiceLoopBean;
import com.drarator.draggridview.R;
import com.drarator.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class ChoiceWeekDialog extends BaseDialogFragment {

    private ChoiceWeekAdapter mWeekAdapter;
    private OnSaveClickListener onSaveClickListener;
    /**
     * Default 0x80 (bit 7 set, no day bits) means every day, so the dialog opens with "全周" and all
     * day items ticked.
     */
    private byte mWeek = (byte)0x80;
    private String mShowWeek;

    @Override
    public void initData() {

    }

    @Override
    public Object getResId() {
        return R.layout.layout_choice_week;
    }

    @Override
    public void initView() {
        RecyclerView rv = findViewById(R.id.choice_week_rv);
        mWeekAdapter = new ChoiceWeekAdapter(getLoopList());
        mWeekAdapter.setGridLayoutManager(rv, 3);
        rv.setAdapter(mWeekAdapter);

        // An empty day selection yields 0xFF from saveInfo, which keeps the dialog open with a
        // toast instead of calling the listener.
        findViewById(R.id.choice_week_confirm_btn).setOnClickListener(v -> {
            saveInfo();
            if(mWeek == (byte)0xFF) {
                showToast("请选择执行日期");
            } else {
                if(onSaveClickListener != null)onSaveClickListener.onSaveWeek(mWeek, mShowWeek);
                dismiss();
            }
        });
    }

    /**
     * Read only by getLoopList during initView, so it must be set before the view is built.
     */
    public void setDefWeek(byte week) {
        mWeek = week;
    }

    public void setOnSaveClickListener(OnSaveClickListener onSaveClickListener) {
        this.onSaveClickListener = onSaveClickListener;
    }

    public interface OnSaveClickListener {
        void onSaveWeek(byte week, String showWeek);
    }

    // A set day bit means that day is not selected
    private void saveInfo() {
        StringBuilder sBuilder = new StringBuilder();
        // Item order decides precedence: "智能跳过" beats "全周", which beats any single-day ticks.
        if (mWeekAdapter.getData().get(0).isSelect()) {
            // 0x7F (bit 7 clear, all day bits set) is the value stored for "智能跳过"; getLoopList
            // also reads 0 that way.
            mWeek =(byte)0x7F;
            mShowWeek = sBuilder.append("智能跳过").toString();
        } else if(mWeekAdapter.getData().get(1).isSelect()) {
            mWeek = (byte)0x80;
            mShowWeek = sBuilder.append("全周").toString();
        } else {
            // Starts from 0x80 and sets one bit for each unticked day, with items 2–8 mapped to
            // bits 0–6. For example, ticking only items 2 and 4 leaves bits 0 and 2 clear: 0x80 |
            // 0x7A = 0xFA.
            mWeek = (byte)0x80;
            sBuilder.append("周");
            byte loopData = 0x01;
            for (int i = 2; i < mWeekAdapter.getData().size() ; i++) {
                if (mWeekAdapter.getData().get(i).isSelect()) {
                    sBuilder.append(CommonUtil.getShowWeek(i-1));
                    sBuilder.append("、");
                } else {
                    mWeek |= loopData;
                }
                loopData <<= 1;
            }
            // Drops the trailing 、. With no day ticked it drops the "周" itself, giving an empty
            // string while mWeek ends at 0xFF.
            mShowWeek = sBuilder.substring(0, sBuilder.length() - 1);
        }
    }

    @Override
    public int getViewGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public int getViewWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getViewHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getAnimationType() {
        return ANIMATION_BOTTOM;
    }

    /**
     * Inverse of saveInfo: a clear day bit ticks that day.
     */
    private List<ChoiceLoopBean> getLoopList() {
        List<ChoiceLoopBean> mList = new ArrayList<>();
        boolean isSelectIntelligence = false;
        boolean isSelectAll = false;
        boolean isSelectNull = false;
        // Both 0x7F and 0 select "智能跳过" and force every day item off via the override below.
        if(mWeek == 0x7F || mWeek == 0) isSelectIntelligence = true;
        // Only exactly 0x80 ticks "全周", which also ticks every day item.
        if(!isSelectIntelligence && mWeek == (byte)0x80) isSelectAll = true;
        byte loopData = 0x01;
        for (int i = 0; i < 9; i++) {
            if(i == 0) {
                mList.add(new ChoiceLoopBean("智能跳过", isSelectIntelligence));
                continue;
            }

            if (i == 1) {
                mList.add(new ChoiceLoopBean("全周", isSelectAll));
                continue;
            }

            // For example, 0xFA ticks the first and third day items, since bits 0 and 2 are clear.
            isSelectNull = ((mWeek & loopData) == 0);
            if(isSelectIntelligence) isSelectNull = false;
            mList.add(new ChoiceLoopBean("周"+CommonUtil.getShowWeek(i-1),isSelectNull || isSelectAll));
            loopData <<= 1;
        }
        return mList;
    }
}
