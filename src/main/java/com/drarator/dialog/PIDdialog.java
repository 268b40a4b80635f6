/*
 * Lets the user set a 16-bit code in one of three ways: as four hex digits on wheels, by picking
 * it from a list of recent codes, or by viewing it as on/off bits. The code lives in pidCodeH and
 * pidCodeL, one byte each. The wheels are set from these fields when the view is built, and the
 * save button writes the wheel values back before passing both bytes to the callback. Recent codes
 * are kept in pidList as ints equal to high*256+low. They are loaded from shared preferences on
 * open, kept newest first with duplicates skipped, and written back on save. Three tab headers
 * switch which of the wheel, list and bit panels is visible.
 */
package com.drarator.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cncoderx.wheelview.WheelView;
import com.drarator.base.BaseDialogFragment;
import com.drarator.draggridview.R;
import com.tools.Tools;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.List;

public class PIDdialog extends BaseDialogFragment {

    /**
     * High byte of the code. Set it before showing to preselect the first two wheels; save
     * overwrites it from the wheels.
     */
    private byte pidCodeH;
    private byte pidCodeL;

    private OnPIDcallback onPIDcallback;

    private  TextView pid_list_text;
    private  TextView pid_hex_text;

    /**
     * Entries for all four wheels, so a wheel's index equals its nibble value: index 11 shows B.
     */
    private String[] hexDigits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};

    private WheelView pickerView, pickerView1, pickerView2, pickerView3;
    private LinearLayout layout_four_pull;
    private LinearLayout pid_hex_list;

    private SharedPreferences preferences;

    /**
     * Recent codes as values 0 to 65535, with index 0 the most recent.
     */
    private List<Integer> pidList;

    @Override
    public Object getResId() {
        return R.layout.layout_pid;
    }

    @Override
    public void initView() {
        pidList=new ArrayList<>();
        // The count is stored under PID_Nums and the entries under PID_item_0, PID_item_1 and so
        // on. With nothing saved, the count defaults to 0 and the list starts empty.
        preferences = this.getActivity().getSharedPreferences("PID_DataList", Context.MODE_PRIVATE);
        int pid_nums=preferences.getInt("PID_Nums",0);
        for (int i=0;i<pid_nums;i++){
           pidList.add(preferences.getInt("PID_item_"+i,0));
        }
        TextView pid_pid_tv = findViewById(R.id.pid_pid_tv);
        RelativeLayout pid_pids_rl = findViewById(R.id.pid_pids_rl);
        LinearLayout ten_hex_lay   = findViewById(R.id.ten_hex_lay);

        layout_four_pull   = findViewById(R.id.layout_four_pull);
        pid_hex_list   = findViewById(R.id.pid_hex_list);
     pid_list_text   = findViewById(R.id.pid_list_text);
        pid_hex_text   = findViewById(R.id.pid_binary_text);

        TextView      pid_num_text   = findViewById(R.id.pid_num_text);
        pid_num_text.setText(String.format("%s个",pidList.size()));

        // Each switch and text pair shows one entry of pid_bools, in reverse: array slot 9 - i shows
        // entry i.
        ImageView[] switch_bits = new ImageView[10];
        switch_bits[0] = findViewById(R.id.Switch_pid_00);
        switch_bits[1] = findViewById(R.id.Switch_pid_01);
        switch_bits[2] = findViewById(R.id.Switch_pid_02);
        switch_bits[3] = findViewById(R.id.Switch_pid_03);
        switch_bits[4] = findViewById(R.id.Switch_pid_04);
        switch_bits[5] = findViewById(R.id.Switch_pid_05);
        switch_bits[6] = findViewById(R.id.Switch_pid_06);
        switch_bits[7] = findViewById(R.id.Switch_pid_07);
        switch_bits[8] = findViewById(R.id.Switch_pid_08);
        switch_bits[9] = findViewById(R.id.Switch_pid_09);

        TextView[] text_bits = new TextView[10];
        text_bits[0] = findViewById(R.id.Text_pid_00);
        text_bits[1] = findViewById(R.id.Text_pid_01);
        text_bits[2] = findViewById(R.id.Text_pid_02);
        text_bits[3] = findViewById(R.id.Text_pid_03);
        text_bits[4] = findViewById(R.id.Text_pid_04);
        text_bits[5] = findViewById(R.id.Text_pid_05);
        text_bits[6] = findViewById(R.id.Text_pid_06);
        text_bits[7] = findViewById(R.id.Text_pid_07);
        text_bits[8] = findViewById(R.id.Text_pid_08);
        text_bits[9] = findViewById(R.id.Text_pid_09);

        // Button slot j shows pidList entry j. PidListClickListener maps each button id back to
        // the same index.
        Button[] pid_button = new Button[10];
        pid_button[0] = findViewById(R.id.PID_list_01);
        pid_button[1] = findViewById(R.id.PID_list_02);
        pid_button[2] = findViewById(R.id.PID_list_03);
        pid_button[3] = findViewById(R.id.PID_list_04);
        pid_button[4] = findViewById(R.id.PID_list_05);
        pid_button[5] = findViewById(R.id.PID_list_06);
        pid_button[6] = findViewById(R.id.PID_list_07);
        pid_button[7] = findViewById(R.id.PID_list_08);
        pid_button[8] = findViewById(R.id.PID_list_09);


        pickerView = findViewById(R.id.pid_pickerview);
        pickerView1 = findViewById(R.id.pid_pickerview1);
        pickerView2 = findViewById(R.id.pid_pickerview2);
        pickerView3 = findViewById(R.id.pid_pickerview3);

        pickerView.setEntries(hexDigits);
        pickerView1.setEntries(hexDigits);
        pickerView2.setEntries(hexDigits);
        pickerView3.setEntries(hexDigits);

        // Splits the bytes into four nibbles. The & 0x0F after the shift drops sign-extended bits,
        // so pidCodeH = (byte) 0xA5 gives wheels 10 and 5 rather than a negative index.
        pickerView.setCurrentIndex((pidCodeH >> 4) & 0x0F);
        pickerView1.setCurrentIndex(pidCodeH & 0x0F);
        pickerView2.setCurrentIndex((pidCodeL >> 4) & 0x0F);
        pickerView3.setCurrentIndex(pidCodeL & 0x0F);
        // The dialog opens on the wheel tab, where only layout_four_pull is visible.
        pid_hex_list.setVisibility(View.GONE);
        ten_hex_lay.setVisibility(View.GONE);

        // Each of the three tab handlers shows exactly one panel. It colours its own header with
        // the theme colour and the other two with the plain text colour.
        pid_pid_tv.setOnClickListener(view -> {
            layout_four_pull.setVisibility(View.VISIBLE);
            ten_hex_lay.setVisibility(View.GONE);
            pid_hex_list.setVisibility(View.GONE);
            pid_pid_tv.setTextColor(ContextCompat.getColor(getContext(),R.color.color_theme));
            pid_list_text.setTextColor(ContextCompat.getColor(getContext(),R.color.color_tv));
            pid_hex_text.setTextColor(ContextCompat.getColor(getContext(),R.color.color_tv));
        });

        pid_pids_rl.setOnClickListener(view -> {
            layout_four_pull.setVisibility(View.GONE);
            pid_hex_list.setVisibility(View.VISIBLE);
            ten_hex_lay.setVisibility(View.GONE);
            pid_pid_tv.setTextColor(ContextCompat.getColor(getContext(),R.color.color_tv));
            pid_list_text.setTextColor(ContextCompat.getColor(getContext(),R.color.color_theme));
            pid_hex_text.setTextColor(ContextCompat.getColor(getContext(),R.color.color_tv));

            pid_hex_text.setTextColor(getResources().getColor(R.color.color_tv));
            // Slots past the list's length are made invisible rather than gone, so the remaining
            // buttons keep their layout positions. With 3 codes, slots 3 to 8 are hidden.
            for (int i=pidList.size();i<9;i++){
                pid_button[i].setVisibility(View.INVISIBLE);
            }
            for (int j = 0; j< pidList.size(); j++){
                // Masking and upper-casing turn 4660 into 1234 and 43981 into ABCD. Leading zeros
                // are not padded, so 0x00A5 shows as A5.
                pid_button[j].setText(Integer.toHexString(pidList.get(j) & 0xffff).toUpperCase());

                ViseLog.e(pidList.get(j) & 0xff);
                // A new listener is attached on each visit to this tab. It reads pidList at tap
                // time.
                pid_button[j].setOnClickListener(new PidListClickListener());
            }
        });

        pid_hex_text.setOnClickListener(view -> {
            layout_four_pull.setVisibility(View.GONE);
            pid_hex_list.setVisibility(View.GONE);
            ten_hex_lay.setVisibility(View.VISIBLE);
            pid_pid_tv.setTextColor(ContextCompat.getColor(getContext(),R.color.color_tv));
            pid_list_text.setTextColor(ContextCompat.getColor(getContext(),R.color.color_tv));
            pid_hex_text.setTextColor(ContextCompat.getColor(getContext(),R.color.color_theme));

            // Rebuilds the bytes from the current wheels, not from pidCodeH and pidCodeL, so the
            // bit panel shows unsaved edits. The modulo keeps each index in 0 to 15, and wheels 1
            // and 2 give 1*16+2 = 0x12.
            byte h_num = (byte) ((pickerView.getCurrentIndex() % hexDigits.length) * 16 + (pickerView1.getCurrentIndex() % hexDigits.length));
            byte l_num = (byte) ((pickerView2.getCurrentIndex() % hexDigits.length) * 16 + (pickerView3.getCurrentIndex() % hexDigits.length));

            // low byte bits go first, high byte bits from index 8
            boolean[] pid_bools = new boolean[16];

            boolean[] bools_low = Tools.getInstance().analyse_bool(l_num);
            System.arraycopy(bools_low, 0, pid_bools, 0, bools_low.length);
            boolean[] bools_high = Tools.getInstance().analyse_bool(h_num);
            System.arraycopy(bools_high, 0, pid_bools, 8, bools_high.length);
            // Only entries 0 to 9 of the 16 reach the panel; entries 10 to 15 are built but not
            // shown.
            for (int i=0;i<10;i++){
                if (pid_bools[i]){
                    switch_bits[9-i].setImageDrawable(getResources().getDrawable(R.drawable.switch_pid_on));
                    text_bits[9-i].setText("1");
                }else {
                    switch_bits[9-i].setImageDrawable(getResources().getDrawable(R.drawable.switch_pid_off));
                    text_bits[9-i].setText("0");
                }
            }


        });

        findViewById(R.id.save_button_zigbee).setOnClickListener(v -> {

            // Commits the wheels into the fields first, so the callback, the duplicate check and
            // the stored entry all use what is on screen rather than the values the dialog opened
            // with.
            setPidCodeH((byte) ((pickerView.getCurrentIndex() % hexDigits.length) * 16 + (pickerView1.getCurrentIndex() % hexDigits.length)));
            setPidCodeL((byte) ((pickerView2.getCurrentIndex() % hexDigits.length) * 16 + (pickerView3.getCurrentIndex() % hexDigits.length)));

            // The callback is optional. Without one, the code is still added to the list and
            // saved.
            if (onPIDcallback != null) {
                onPIDcallback.callback(getPidCodeH(), getPidCodeL());
            }
            boolean if_add=true;
            for (int i=0;i<pidList.size();i++){
                // Compares the combined value: H 0x12 and L 0x34 give 18*256+52 = 4660. Masking
                // with 0xff turns bytes above 0x7F back into 128 to 255 before combining.
                if (pidList.get(i)==((getPidCodeH()& 0xff)*256+(getPidCodeL()& 0xff))){
                    if_add=false;
                }
            }

            if (if_add){
                // New codes go to the front, so the list reads newest first. A code already
                // present keeps its old place instead of moving up.
                pidList.add(0,((getPidCodeH()& 0xff)*256+(getPidCodeL()& 0xff)));
                ViseLog.e(getPidCodeH()+"   "+getPidCodeL());
            }

            // Saves on every confirm, even when nothing was added.
            Save_pid_list();
            dismiss();
        });

    }

    private byte getPidCodeH() {
        return pidCodeH;
    }

    public PIDdialog setPidCodeH(byte pidCodeH) {
        this.pidCodeH = pidCodeH;
        return this;
    }

    private byte getPidCodeL() {
        return pidCodeL;
    }

    public PIDdialog setPidCodeL(byte pidCodeL) {
        this.pidCodeL = pidCodeL;
        return this;
    }

    public PIDdialog setOnPIDcallback(OnPIDcallback onPIDcallback) {
        this.onPIDcallback = onPIDcallback;
        return this;
    }

    // stores at most the first 9 entries
    private void Save_pid_list(){
        // With 12 codes, PID_Nums becomes 9 and only PID_item_0 to PID_item_8 are written. Loading
        // reads only as many keys as PID_Nums says, so the count alone decides the list length.
        int save_num=9;
        if (pidList.size()<9)
            save_num=pidList.size();

        SharedPreferences.Editor editor=preferences.edit();
        editor.putInt("PID_Nums",save_num);
        for (int i=0;i<save_num;i++){
            editor.putInt("PID_item_"+i,pidList.get(i));
        }
        // apply writes to disk in the background, so the dismiss that follows does not wait for
        // it.
        editor.apply();
    }
    /**
     * Receives the saved code as two bytes. Values above 0x7F arrive negative, so mask with 0xff
     * to read them unsigned.
     */
    public interface OnPIDcallback {
        void callback(byte H, byte L);
    }

    @Override
    public void initData() {

    }

    @Override
    public int getAnimationType() {
        return ANIMATION_BOTTOM;
    }

    @Override
    public int getViewGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public int getViewHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getViewWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Copies the tapped entry into pidCodeH and pidCodeL, moves the wheels to it, and returns to
     * the wheel tab. Nothing is reported or stored until the save button is pressed.
     */
    class PidListClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Button id PID_list_0n maps to list index n-1. Division and remainder by 256 split
            // the int: 4660 gives H 18 (0x12) and L 52 (0x34).
            switch (view.getId()) {
                case R.id.PID_list_01:
                    setPidCodeH((byte) ((pidList.get(0) / 256) & 0xff));
                    setPidCodeL((byte) ((pidList.get(0) % 256) & 0xff));
                    break;
                case R.id.PID_list_02:
                    setPidCodeH((byte) ((pidList.get(1) / 256) & 0xff));
                    setPidCodeL((byte) ((pidList.get(1) % 256) & 0xff));
                    break;
                case R.id.PID_list_03:
                    setPidCodeH((byte) ((pidList.get(2) / 256) & 0xff));
                    setPidCodeL((byte) ((pidList.get(2) % 256) & 0xff));
                    break;
                case R.id.PID_list_04:
                    setPidCodeH((byte) ((pidList.get(3) / 256) & 0xff));
                    setPidCodeL((byte) ((pidList.get(3) % 256) & 0xff));
                    break;
                case R.id.PID_list_05:
                    setPidCodeH((byte) ((pidList.get(4) / 256) & 0xff));
                    setPidCodeL((byte) ((pidList.get(4) % 256) & 0xff));
                    break;
                case R.id.PID_list_06:
                    setPidCodeH((byte) ((pidList.get(5) / 256) & 0xff));
                    setPidCodeL((byte) ((pidList.get(5) % 256) & 0xff));
                    break;
                case R.id.PID_list_07:
                    setPidCodeH((byte) ((pidList.get(6) / 256) & 0xff));
                    setPidCodeL((byte) ((pidList.get(6) % 256) & 0xff));
                    break;
                case R.id.PID_list_08:
                    setPidCodeH((byte) ((pidList.get(7) / 256) & 0xff));
                    setPidCodeL((byte) ((pidList.get(7) % 256) & 0xff));
                    break;
                case R.id.PID_list_09:
                    setPidCodeH((byte) ((pidList.get(8) / 256) & 0xff));
                    setPidCodeL((byte) ((pidList.get(8) % 256) & 0xff));
                    break;
                default:
                    break;
            }
            // Uses the same nibble split as initView, so the wheels now show the tapped code.
            pickerView.setCurrentIndex((getPidCodeH() >> 4) & 0x0F);
            pickerView1.setCurrentIndex(getPidCodeH() & 0x0F);
            pickerView2.setCurrentIndex((getPidCodeL() >> 4) & 0x0F);
            pickerView3.setCurrentIndex(getPidCodeL() & 0x0F);
            pid_hex_text.setTextColor(getResources().getColor(R.color.color_tv));
            pid_list_text.setTextColor(getResources().getColor(R.color.color_tv));
            // Switches straight back to the wheel panel without going through the pid_pid_tv
            // handler.
            pid_hex_list.setVisibility(View.GONE);
            layout_four_pull.setVisibility(View.VISIBLE);

        }
    }
}
