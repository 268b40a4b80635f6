/*
 * Bottom sheet that starts or stops a delayed action on one loop. The user picks hours, minutes
 * and one of seven scenes, and an Anticlock counts the delay down. The caller sets the loop, scene
 * and any remaining time before showing; initData then formats the loop title, fills the three
 * wheels and resumes the countdown if time is positive. The confirm button's text doubles as
 * state: "开始" shows the pickers and starts, "停止" shows the countdown and stops. Start and stop are
 * reported through OnDelayCallback, while the clock's completion only resets the view via showDef.
 */
package com.drarator.dialog;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cncoderx.wheelview.WheelView;
import com.drarator.base.BaseDialogFragment;
import com.drarator.draggridview.R;
import com.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import me.imid.view.Anticlock;

public class DelayDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView title;
    private LinearLayout pickerLl;
    private LinearLayout countDownLl;
    private Anticlock anticlock;
    private TextView loopTv;
    private TextView sceneTv;
    private Button confirmBtn;
    private WheelView hourWheelView;
    private WheelView minWheelView;
    private WheelView sceneWheelView;
    private int loop;
    private String scene;

    /**
     * Indexed both by setScene and by the scene wheel, so scene ids are positions 0–6 in this
     * array.
     */
    private String[] scenes = {"开", "关", "A场景", "B场景", "C场景", "D场景", "E场景" };

    /**
     * Delay in seconds, as computed in onClick and given to Anticlock.setTime.
     */
    private int time;
    private OnDelayCallback onDelayCallback;

    @Override
    public Object getResId() {
        return R.layout.layout_delay;
    }

    @Override
    public void initView() {
        title = findViewById(R.id.delay_title_tv);
        pickerLl = findViewById(R.id.delay_picker_ll);
        countDownLl = findViewById(R.id.delay_count_down_ll);
        anticlock = findViewById(R.id.chronometer);
        loopTv = findViewById(R.id.delay_loop_tv);
        sceneTv = findViewById(R.id.delay_scene_tv);
        confirmBtn = findViewById(R.id.delay_confirm_btn);

        // When the countdown completes, the dialog returns to the picker state without calling the
        // callback.
        anticlock.setOnTimeCompleteListener(this::showDef);
        confirmBtn.setOnClickListener(this);
        findViewById(R.id.delay_exit_btn).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Uses views bound in initView, so initView must have run first.
        String loopStr = Tools.getInstance().formatLoop(loop);
        title.setText(loopStr);
        loopTv.setText(loopStr);

        List<String> hourList = new ArrayList<>();
        for (int i = 0; i < 24 ; i++) {
            hourList.add(String.valueOf(i));
        }
        List<String> minList = new ArrayList<>();
        for (int i = 0; i < 60 ; i++) {
            minList.add(String.valueOf(i));
        }

        hourWheelView = findViewById(R.id.delay_hour_picker);
        minWheelView = findViewById(R.id.delay_min_picker);
        sceneWheelView = findViewById(R.id.delay_scene_picker);
        hourWheelView.setEntries(hourList);
        minWheelView.setEntries(minList);
        sceneWheelView.setEntries(scenes);

        // Stays empty if setScene was never called.
        sceneTv.setText(scene);

        // A positive time set via setTime resumes the countdown from that many seconds on open.
        // Otherwise the pickers are shown with the start label.
        if (time > 0) {
            anticlock.setTime(time);
            anticlock.start();
            showCountDown();
        } else {
            confirmBtn.setText("开始");
        }
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setLoop(int loop) {
        this.loop = loop;
    }

    /**
     * sceneId must be 0–6; any other value throws ArrayIndexOutOfBoundsException.
     */
    public void setScene(int sceneId) {
        this.scene = scenes[sceneId];
    }

    public void setOnDelayCallback(OnDelayCallback onDelayCallback) {
        this.onDelayCallback = onDelayCallback;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.delay_exit_btn) {
            dismiss();
        } else {
            // The button text is the only start/stop state, so it must match the "开始" literal set
            // in showDef and initData.
            if (confirmBtn.getText().equals("开始")) {
                scene = scenes[sceneWheelView.getCurrentIndex()];
                sceneTv.setText(scene);

                // For example, 1 h and 30 min give 3600 + 1800 = 5400 seconds; the modulo keeps
                // values within the wheel ranges.
                time = Integer.parseInt((String) hourWheelView.getCurrentItem())%24*60*60;
                time += Integer.parseInt((String) minWheelView.getCurrentItem())%60*60;

                // A zero delay does nothing and leaves the pickers shown.
                if (time == 0) return;
                // The callback must be set before the button is pressed. It receives time/2 (2700
                // for 5400), while the clock counts the full time.
                onDelayCallback.startDelay(time/2, sceneWheelView.getCurrentIndex());
                anticlock.setTime(time);
                anticlock.start();
                showCountDown();
            } else {
                // Stopping halts the clock and goes through the same reset as completion.
                onDelayCallback.stopDelay();
                anticlock.setTime(0);
                showDef();
            }
        }
    }

    /**
     * Resets all three wheels to index 0 (0 h, 0 min, "开") and relabels the button so the next
     * click starts a new delay.
     */
    private void showDef() {
        pickerLl.setVisibility(View.VISIBLE);
        hourWheelView.setCurrentIndex(0);
        minWheelView.setCurrentIndex(0);
        sceneWheelView.setCurrentIndex(0);
        countDownLl.setVisibility(View.GONE);
        confirmBtn.setText("开始");
    }

    private void showCountDown() {
        pickerLl.setVisibility(View.GONE);
        countDownLl.setVisibility(View.VISIBLE);
        confirmBtn.setText("停止");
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
     * startDelay gets the halved value from onClick plus the scene wheel index. stopDelay is sent
     * only from the stop button, not on natural completion.
     */
    public interface OnDelayCallback {
        void startDelay(long seconds, int scene);
        void stopDelay();
    }
}
