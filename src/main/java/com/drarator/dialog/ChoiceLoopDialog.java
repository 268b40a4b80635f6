/*
 * Bottom sheet that lets the user pick circuits ("loops") and one lamp group, packed together into
 * a single byte. The byte given to setSelectLoop is unpacked in initView into two three-column
 * grids: bits 3–7 mark loops 1–5 and bits 0–2 hold the lamp group index. On save, saveInfo
 * re-packs the grid ticks into mLoopGroup and builds a display name. The listener receives both
 * only when at least one loop bit is set; otherwise a toast is shown and the dialog stays open.
 */
package com.drarator.dialog;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drarator.adapter.ChoiceLoopAdapter;
import com.drarator.base.BaseDialogFragment;
import com.drarator.bean.ChoiceLoopBean;
import com.drarator.draggridview.R;
import com.drarator.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class ChoiceLoopDialog extends BaseDialogFragment {

    private ChoiceLoopAdapter mLoopAdapter;
    private ChoiceLoopAdapter mLampGroupAdapter;
    /**
     * Default 0xF8 means all five loop bits set and lamp group 0, so a fresh dialog opens with
     * every loop and "全组" ticked.
     */
    private byte mLoopGroup = (byte)0xF8;
    private OnSaveClickListener onSaveClickListener;
    /**
     * Display text built by saveInfo: the loop part ending in "回路," followed by the group label.
     * It is passed to the listener together with the byte.
     */
    private String mLoopGroupName;

    @Override
    public void initData() {

    }

    @Override
    public Object getResId() {
        return R.layout.layout_choice_loop_lampgroup;
    }

    @Override
    public void initView() {
        findViewById(R.id.choice_loop_lampgroup_save_btn).setVisibility(View.VISIBLE);

        RecyclerView loopRv = findViewById(R.id.choice_loop_lampgroup_loop_rv);
        // Both lists are derived from mLoopGroup here, so setSelectLoop only has an effect if it
        // is called before initView runs.
        mLoopAdapter = new ChoiceLoopAdapter(getLoopList(), ChoiceLoopAdapter.TYPE_LOOP);
        mLoopAdapter.setGridLayoutManager(loopRv, 3);
        loopRv.setAdapter(mLoopAdapter);

        RecyclerView lampGroupRv = findViewById(R.id.choice_loop_lampgroup_lampgroup_rv);
        mLampGroupAdapter = new ChoiceLoopAdapter(getLampGroupList(), ChoiceLoopAdapter.TYPE_LAMP_GROUP);
        mLampGroupAdapter.setGridLayoutManager(lampGroupRv, 3);
        lampGroupRv.setAdapter(mLampGroupAdapter);

        // saveInfo must run first, because it overwrites mLoopGroup and mLoopGroupName from the
        // current grid ticks before they are checked and handed out.
        findViewById(R.id.choice_loop_lampgroup_save_btn).setOnClickListener(v -> {
            saveInfo();
            // The loop bits are the high five; without one no loop was ticked, whatever the group.
            if ((mLoopGroup & 0xF8) == 0) {
                showToast("请选择回路");
            } else {
                if(onSaveClickListener != null) onSaveClickListener.onSaveLoopAndLampGroup(mLoopGroup, mLoopGroupName);
                dismiss();
            }
        });
    }

    public void setSelectLoop(byte loopGroup) {
        this.mLoopGroup = loopGroup;
    }

    public void setOnSaveLoopGroupListener(OnSaveClickListener onSaveClickListener) {
        this.onSaveClickListener = onSaveClickListener;
    }

    public interface OnSaveClickListener {
        void onSaveLoopAndLampGroup(byte loopGroup, String loopGroupName);
    }

    // Loop bits are shifted up by 3; the lamp group index fills the low 3 bits
    private void saveInfo() {
        StringBuilder sBuilder = new StringBuilder();
        // Cleared so that bits from the previous value cannot leak into the new packing.
        mLoopGroup = 0;
        // Item 0 is the all-loops entry. When it is ticked, the individual items are ignored and
        // all five bits are set.
        if (mLoopAdapter.getData().get(0).isSelect()) {
            mLoopGroup =(byte)0x1F;
            sBuilder.append("全回路,");
        } else {
            // Items 1–5 map to bits 0–4. For example, ticking loops 1 and 3 gives 0x01 | 0x04 =
            // 0x05, with names from CommonUtil.numToChinese joined by 、.
            byte loopData = 0x01;
            for (int i = 1; i < mLoopAdapter.getData().size(); i++) {
                if (mLoopAdapter.getData().get(i).isSelect()) {
                    mLoopGroup |= loopData;
                    sBuilder.append(CommonUtil.numToChinese(i));
                    sBuilder.append("、");
                }
                loopData <<= 1;
            }
            // Drops the trailing 、. With no loop ticked the builder is empty, so this is skipped
            // and only "回路," is appended.
            if(sBuilder.length() > 1) {
                sBuilder.delete(sBuilder.length() - 1, sBuilder.length());
            }
            sBuilder.append("回路,");
        }

        for (int i = 0; i < mLampGroupAdapter.getData().size(); i++) {
            if (mLampGroupAdapter.getData().get(i).isSelect()) {
                // Moves the loop bits up and stores the group index below them. Loops 0x05 with
                // group 2 give (0x05 << 3) | 2 = 0x2A; all loops 0x1F with group 0 give 0xF8.
                mLoopGroup = (byte)((mLoopGroup << 3) | i);
                if(i == 0) {
                    sBuilder.append("全组");
                } else {
                    sBuilder.append(i);
                    sBuilder.append("组");
                }
            }
        }

        mLoopGroupName = sBuilder.toString();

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
     * Rebuilds the six loop items from mLoopGroup: item 0 is "全回路", and items 1–5 read bits 0–4 of
     * the shifted value.
     */
    private List<ChoiceLoopBean> getLoopList() {
        // The mask undoes sign extension: 0xF8 shifts to -1, which masks to 0x1F.
        byte mLoop = (byte)((mLoopGroup >> 3) & 0x1F);
        List<ChoiceLoopBean> mList = new ArrayList<>();
        boolean isSelectAll = false;
        byte loopData = 0x01;
        // Both all loops (0x1F) and no loops (0) open with every item ticked.
        if(mLoop == (byte)0x1F || mLoop == 0) {
            isSelectAll = true;
        }
        for (int i = 0; i < 6; i++) {
            if(i == 0) {
                mList.add(new ChoiceLoopBean("全回路", isSelectAll));
                continue;
            }
            // For example, a stored 0x2A shifts down to 0x05, which ticks loops 1 and 3.
            boolean select = ((mLoop & loopData) != 0);
            mList.add(new ChoiceLoopBean(String.format("回路%s", i),select || isSelectAll));
            loopData <<= 1;
        }
        return mList;
    }

    private List<ChoiceLoopBean> getLampGroupList() {
        // Only the item whose index equals the low three bits is ticked. Values 6 and 7 match none
        // of the six items.
        int lampGroup = mLoopGroup & 0x07;
        List<ChoiceLoopBean> mList = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            if(i == 0) {
                mList.add(new ChoiceLoopBean("全组", i == lampGroup));
            } else {
                mList.add(new ChoiceLoopBean(String.format("灯组%s", i), i == lampGroup));
            }
        }
        return mList;
    }
}
