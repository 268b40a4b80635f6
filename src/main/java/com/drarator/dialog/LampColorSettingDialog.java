/*
 * Bottom sheet of colour buttons for a lamp loop. Each tap is turned into a command byte array and
 * handed to a listener rather than sent. The device id and type set through the chained setters
 * feed a ContentBuild created in initView. Each button passes its own code, together with mLoop,
 * to ContentBuild.build. The dialog stays open after a colour tap; only the back button dismisses
 * it, and that path skips the listener.
 */
package com.drarator.dialog;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.drarator.base.BaseDialogFragment;
import com.drarator.draggridview.R;
import com.tools.ContentBuild;

public class LampColorSettingDialog extends BaseDialogFragment implements View.OnClickListener {

    private int mLoop;
    private String devId;
    private String type;
    /**
     * Created in initView from devId and type, so setDevId and setType must be called before the
     * view is built; later calls do not change it.
     */
    private ContentBuild send_con;
    private OnModifyColorListener onModifyColorListener;

    @Override
    public void initData() {

    }

    @Override
    public Object getResId() {
        return R.layout.layout_lamp_color;
    }

    @Override
    public void initView() {
        send_con = new ContentBuild(devId, type);

        findViewById(R.id.image_color_01).setOnClickListener(this);
        findViewById(R.id.image_color_02).setOnClickListener(this);
        findViewById(R.id.image_color_03).setOnClickListener(this);
        findViewById(R.id.image_color_04).setOnClickListener(this);
        findViewById(R.id.image_color_05).setOnClickListener(this);
        findViewById(R.id.image_color_06).setOnClickListener(this);
        findViewById(R.id.image_color_07).setOnClickListener(this);
        findViewById(R.id.image_color_plus).setOnClickListener(this);
        findViewById(R.id.image_color_sub).setOnClickListener(this);
        findViewById(R.id.lamp_color_back_btn).setOnClickListener(this);
    }

    /**
     * These setters return this so they can be chained before showing.
     */
    public LampColorSettingDialog setmLoop(int loop) {
        this.mLoop = loop;
        return this;
    }

    public LampColorSettingDialog setDevId(String devId) {
        this.devId = devId;
        return this;
    }

    public LampColorSettingDialog setType(String type) {
        this.type = type;
        return this;
    }

    public LampColorSettingDialog setOnModifyColorListener(OnModifyColorListener onModifyColorListener) {
        this.onModifyColorListener = onModifyColorListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Stays null for a view that matches no case, and that null is still passed to the
        // listener.
        byte[] msgData = null;
        switch (v.getId()) {
            case R.id.lamp_color_back_btn:
                // Returns here so the listener is not called on back.
                dismiss();
                return;
            case R.id.image_color_01:
                // Swatches 01–07 send codes 0xE1–0xE7 in order, and plus and minus send 0xDE and
                // 0xDF. Every message carries the loop set by setmLoop.
                msgData = send_con.build("Color",0xE1, mLoop);
                break;
            case R.id.image_color_02:
                msgData = send_con.build("Color",0xE2, mLoop);
                break;
            case R.id.image_color_03:
                msgData = send_con.build("Color",0xE3, mLoop);
                break;
            case R.id.image_color_04:
                msgData = send_con.build("Color",0xE4, mLoop);
                break;
            case R.id.image_color_05:
                msgData = send_con.build("Color",0xE5, mLoop);
                break;
            case R.id.image_color_06:
                msgData = send_con.build("Color",0xE6, mLoop);
                break;
            case R.id.image_color_07:
                msgData = send_con.build("Color",0xE7, mLoop);
                break;
            case R.id.image_color_plus:
                msgData = send_con.build("Color",0xDE, mLoop);
                break;
            case R.id.image_color_sub:
                msgData = send_con.build("Color",0xDF, mLoop);
                break;
            default:
                break;
        }

        // With no listener the built message is discarded. Either way the dialog remains open for
        // further taps.
        if(onModifyColorListener != null) onModifyColorListener.onModifyColor(msgData);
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
     * Receives the raw bytes from ContentBuild.build, or null as noted above.
     */
    public interface OnModifyColorListener {
        void onModifyColor(byte[] msgData);
    }
}
