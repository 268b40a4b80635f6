/*
 * Offers a bottom-anchored picker of three wheels, chosen by the type field: year, month and day;
 * hours, minutes and seconds; or hours and minutes with the third wheel hidden. initView finds the
 * wheels and wires their change and button listeners. initData fills the three string lists and
 * sets each wheel's starting index, so it needs the wheels to have been found first. On confirm,
 * the current text of each wheel is parsed back to an int and passed to the listener.
 */
package com.drarator.dialog;

import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.cncoderx.wheelview.WheelView;
import com.drarator.base.BaseDialogFragment;
import com.drarator.draggridview.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日期选择框（可用于选择年月日(0)，时分秒(1)，时分(2)）
 */
public class TimeDialog extends BaseDialogFragment implements View.OnClickListener {

    private int type; //显示类型(0:年月日；1:时分秒；2:时分)
    /**
     * In types 0 and 1, initData overwrites these with the current date or time, so values from
     * setDefault only take effect in type 2.
     */
    private int default1, default2, default3; //默认的三个数
    private WheelView wheelView1, wheelView2, wheelView3;
    private List<String> data1 = new ArrayList<>();
    private List<String> data2 = new ArrayList<>();
    private List<String> data3 = new ArrayList<>();
    private OnTimeChoiceListener onTimeChoiceListener;

    @Override
    public Object getResId() {
        return R.layout.dialog_time;
    }

    @Override
    public void initView() {
        wheelView1 = findViewById(R.id.time_picker1);
        wheelView2 = findViewById(R.id.time_picker2);
        wheelView3 = findViewById(R.id.time_picker3);

        if (type == 2) wheelView3.setVisibility(View.GONE);

        // Any change of the first wheel sends the second and third wheels back to index 0, for
        // example to January and day 1 in date mode.
        wheelView1.setOnWheelChangedListener((wheelView, oldIndex, newIndex) -> {
            wheelView2.setCurrentIndex(0);
            wheelView3.setCurrentIndex(0);
        });
        wheelView2.setOnWheelChangedListener((wheelView, oldIndex, newIndex) -> {
            // In date mode the day list is refilled with the length of the chosen month, for
            // example year 2024 and month 2 give 1 to 29, and handed to the day wheel again.
            if(type == 0){
                data3.clear();
                int days = getDayByYearMonth(Integer.parseInt(wheelView1.getCurrentItem().toString()), Integer.parseInt(wheelView2.getCurrentItem().toString()));
                for(int i = 1; i <= days; i++){
                    data3.add(String.valueOf(i));
                }
                wheelView3.setEntries(data3);
            }
            wheelView3.setCurrentIndex(0);
        });

        findViewById(R.id.time_confirm_btn).setOnClickListener(v -> {
            if(onTimeChoiceListener == null) return;
            // Hour, minute and second strings carry a leading zero, which Integer.parseInt
            // accepts, so "05" arrives as 5.
            onTimeChoiceListener.onTimeChanged(
                    Integer.parseInt(wheelView1.getCurrentItem().toString()),
                    Integer.parseInt(wheelView2.getCurrentItem().toString()),
                    Integer.parseInt(wheelView3.getCurrentItem().toString()));
            dismiss();
        });

        findViewById(R.id.time_exit_btn).setOnClickListener(v -> dismiss());
    }

    @Override
    public void initData() {
        data1.clear();
        data2.clear();
        data3.clear();

        int d1 = 0, d2 = 0, d3 = 0;
        Calendar calendar = Calendar.getInstance();
        if(type == 0){
            default1 = calendar.get(Calendar.YEAR);
            default2 = calendar.get(Calendar.MONTH) + 1;
            default3 = calendar.get(Calendar.DATE);

            // The year list runs from 2022 to 2200 and d1 counts the years before the default, so
            // a default of 2024 gives index 2.
            for(int i = 2022; i <= 2200; i++){
                data1.add(String.valueOf(i));
                if(i < default1) d1++;
            }

            for(int i = 1; i <= 12; i++){
                // Months are stored as 1 to 12, so month 3 lands at index 2.
                if(i == default2) d2 = i - 1;
                data2.add(String.valueOf(i));
            }

            // The day list length follows the default month, so a default of February 2023 gives
            // 28 entries.
            int days = getDayByYearMonth(default1, default2);
            for(int i = 1; i <= days; i++){
                if(i == default3) d3 = i - 1;
                data3.add(String.valueOf(i));
            }
        }else {
            if (type != 2) {
                default1 = calendar.get(Calendar.HOUR_OF_DAY); //时
                default2 = calendar.get(Calendar.MINUTE); //分
                default3 = calendar.get(Calendar.SECOND); //秒
            }

            // In the time modes each list value equals its index, so a default of 7 selects entry
            // "07" at index 7. A default beyond the list matches nothing and leaves index 0.
            for (int i = 0; i < 24; i++) {
                if (i == default1) {
                    d1 = i;
                }
                data1.add(i < 10 ? "0" + i : String.valueOf(i));
            }

            for (int i = 0; i < 60; i++) {
                if (i == default2) {
                    d2 = i;
                }
                data2.add(i < 10 ? "0" + i : String.valueOf(i));
            }

            for (int i = 0; i < 60; i++) {
                if (i == default3) {
                    d3 = i;
                }
                data3.add(i < 10 ? "0" + i : String.valueOf(i));
            }
        }
        wheelView1.setEntries(data1);
        wheelView1.setCurrentIndex(d1);
        wheelView2.setEntries(data2);
        wheelView2.setCurrentIndex(d2);
        wheelView3.setEntries(data3);
        wheelView3.setCurrentIndex(d3);
    }

    /**
     * Returns the day count of a month using the Gregorian leap rule: a year divisible by 4 but
     * not by 100, or one divisible by 400. So February gives 29 for 2000 and 28 for 2100, and a
     * month outside 1 to 12 gives 0.
     */
    private int getDayByYearMonth(int year, int month) {
        int day = 0;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:
                if ((0 == year % 4 && 0 != year % 100) || 0 == year % 400) {
                    day = 29;
                } else {
                    day = 28;
                }
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                day = 30;
                break;
            default:
                break;
        }
        return day;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Sets all three defaults at once; only initData reads them, so this must be called before the
     * lists are built.
     */
    public void setDefault(int d1, int d2, int d3){
        default1 = d1;
        default2 = d2;
        default3 = d3;
    }

    public void setDefault1(int default1) {
        this.default1 = default1;
    }

    public void setDefault2(int default2) {
        this.default2 = default2;
    }

    public void setDefault3(int default3) {
        this.default3 = default3;
    }

    public OnTimeChoiceListener getOnTimeChoiceListener() {
        return onTimeChoiceListener;
    }

    public void setOnTimeChoiceListener(OnTimeChoiceListener onTimeChoiceListener) {
        this.onTimeChoiceListener = onTimeChoiceListener;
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
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getViewWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onClick(View v) {

    }

    public interface OnTimeChoiceListener{
        void onTimeChanged(int int1, int int2, int int3);
    }

}
