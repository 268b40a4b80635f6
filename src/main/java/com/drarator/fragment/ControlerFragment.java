/*
 * Drives a light controller screen. Each button press is turned into command bytes by a
 * ContentBuild bound to the host device's id and type, and those bytes are passed to
 * ControlerActivity.sendToBox. A Handler also keeps resending the fixed mBody frame built in init:
 * every 200 ms until onResponse first fires, and every 10 s after that. The send is skipped while
 * the fragment is not user-visible. onResponse stores the version read from the reply, which
 * getVersion returns. init must run first, because clicks, resume and polling all go through
 * mActivity and send_con.
 */
package com.drarator.fragment;

import android.os.Handler;
import android.view.View;

import com.drarator.activity.ControlerActivity;
import com.drarator.base.BaseGattFragment;
import com.drarator.bean.SceneBean;
import com.drarator.db.DBHelper;
import com.drarator.draggridview.R;
import com.drarator.utils.CommonUtil;
import com.tools.ContentBuild;

import me.imid.view.ControlerBtn;

public class ControlerFragment extends BaseGattFragment implements View.OnClickListener, View.OnLongClickListener {

    private ControlerActivity mActivity;
    /**
     * The poll runnable reads this flag to choose its 200 ms or 10 s delay.
     */
    private boolean loadSuccess = false;    //是否一开始连接Box获取成功

    private int version;

    private ControlerBtn mSceneA, mSceneB, mSceneC, mSceneD, mSceneE;

    private ContentBuild send_con;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_controler;
    }

    @Override
    protected void init() {
        // Every later step needs the host's getDevice and sendToBox, so under any other activity
        // the fragment wires nothing and starts no polling.
        if (!(getActivity() instanceof ControlerActivity)) return;
        mActivity = (ControlerActivity) getActivity();

        send_con = new ContentBuild(mActivity.getDevice().getId(), mActivity.getDevice().getType());

        setTitleBarVisible(false);

        findViewById(R.id.controler_on_btn).setOnClickListener(this);

        findViewById(R.id.controler_off_btn).setOnClickListener(this);
        // For type "8605" the off button gets no long-press handler, so onLongClick never sends
        // "cut" for that type.
        if (!mActivity.getDevice().getType().equals("8605"))
            findViewById(R.id.controler_off_btn).setOnLongClickListener(this);

        findViewById(R.id.controler_color_temp_btn).setOnClickListener(this);
        findViewById(R.id.controler_color_temp_btn).setOnLongClickListener(this);

        findViewById(R.id.controler_light_btn).setOnClickListener(this);
        findViewById(R.id.controler_light_btn).setOnLongClickListener(this);

        mSceneA = findViewById(R.id.controler_scene_a_btn);
        mSceneA.setOnClickListener(this);

        mSceneB = findViewById(R.id.controler_scene_b_btn);
        mSceneB.setOnClickListener(this);

        mSceneC = findViewById(R.id.controler_scene_c_btn);
        mSceneC.setOnClickListener(this);

        mSceneD = findViewById(R.id.controler_scene_d_btn);
        mSceneD.setOnClickListener(this);

        mSceneE = findViewById(R.id.controler_scene_e_btn);
        mSceneE.setOnClickListener(this);

        findViewById(R.id.controler_all_function_btn).setOnClickListener(this);

        // Type "8605" also hides the colour temperature tab and the button that switches the
        // activity to page 0.
        if (mActivity.getDevice().getType().equals("8605")) {
            findViewById(R.id.controler_color_temp_tab).setVisibility(View.GONE);
            findViewById(R.id.controler_all_function_btn).setVisibility(View.GONE);
        }

        // A 4-character id keeps the 20-byte mBody from the field initializer. Only its first four
        // bytes are set here, and the other sixteen stay zero.
        if (mActivity.getDevice().getId().length() == 4) {
            mBody[0] = (byte) 0xA0;
            mBody[1] = (byte) 0x03;
            mBody[2] = (byte) 0;
            mBody[3] = (byte) 0xFF;
        } else {
            // Longer ids replace mBody with a 14-byte frame. Its first four bytes are the low 32
            // bits of the parsed id, high byte first, so 0x0A0B0C0D gives 0A, 0B, 0C, 0D.
            long concat_id = CommonUtil.hexStringToLong(mActivity.getDevice().getId());

            mBody = new byte[14];
            mBody[0] = (byte) (concat_id >> 24);
            mBody[1] = (byte) (concat_id >> 16);
            mBody[2] = (byte) (concat_id >> 8);
            mBody[3] = (byte) (concat_id);
            mBody[4] = (byte) 0x00;
            // The cast keeps only the low 8 bits. The value is taken once here, so every polled
            // frame repeats it.
            mBody[5] = (byte) ControlerActivity.getSerialNumber();//获取一个全局不重复数
            mBody[6] = (byte) 0x30;
            mBody[7] = (byte) 0x06;
            mBody[8] = (byte) 0x06;
            mBody[9] = (byte) 0x00;
            mBody[10] = (byte) 0x10;
            mBody[11] = (byte) 0x03;
            mBody[12] = (byte) 0xFF;
            mBody[13] = (byte) 0xFF;
        }


        // onDestroyView sets the handler to null, so a recreated view needs a new one. The first
        // post runs the poll right away.
        if (handler == null)
            handler = new Handler();

        handler.post(runnable);

    }

    @Override
    public void onResponse(byte[] data) {
        loadSuccess = true;
        // Reading bytes 6 and 7 assumes the reply has at least eight bytes. version stays 0 until
        // the first reply arrives.
        version = CommonUtil.mergeByteToInt(data[6], data[7]);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scene names are read again from the database, by device MAC, on every resume and shown
        // as hints on the five scene buttons.
        SceneBean sb = DBHelper.getInstance().getScene(mActivity.getDevice().getMac());

        mSceneA.setHint(sb.getSceneA());
        mSceneB.setHint(sb.getSceneB());
        mSceneC.setHint(sb.getSceneC());
        mSceneD.setHint(sb.getSceneD());
        mSceneE.setHint(sb.getSceneE());

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (handler != null) {
            // Removing the pending callback stops the self-rescheduling poll. Clearing the handler
            // lets init start polling again later.
            handler.removeCallbacks(runnable);
            handler = null;

        }
    }

    private int tempLv = 1;
    private int lightLv = 1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.controler_on_btn:
                sendToBox(send_con.build("on", 0, 0));
                break;
            case R.id.controler_off_btn:
                sendToBox(send_con.build("off", 0, 0));
                break;
            case R.id.controler_all_function_btn:
                mActivity.setSelect(0);
                break;
            case R.id.controler_light_btn:
                // Sends the current level and then advances it through 1 to 7. Presses send 1, 2,
                // …, 7, then 1 again.
                sendToBox(send_con.build("light_num", lightLv, 0));
                if (++lightLv > 7)
                    lightLv = 1;
                break;
            case R.id.controler_color_temp_btn:
                sendToBox(send_con.build("temp_num", tempLv, 0));
                // Same cycle over 1 to 8: the press that sends 8 resets tempLv to 1.
                if (++tempLv > 8)
                    tempLv = 1;
                break;
            case R.id.controler_scene_a_btn:
                sendToBox(send_con.build("A", 0, 0));
                break;
            case R.id.controler_scene_b_btn:
                sendToBox(send_con.build("B", 0, 0));
                break;
            case R.id.controler_scene_c_btn:
                sendToBox(send_con.build("C", 0, 0));
                break;
            case R.id.controler_scene_d_btn:
                sendToBox(send_con.build("D", 0, 0));
                break;
            case R.id.controler_scene_e_btn:
                sendToBox(send_con.build("E", 0, 0));
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.controler_color_temp_btn:
                sendToBox(send_con.build("temp_plus_1", 0,0));
                break;
            case R.id.controler_light_btn:
                sendToBox(send_con.build("light_plus_1", 0, 0));
                break;
            case R.id.controler_off_btn:
                sendToBox(send_con.build("cut", 0, 0));
                break;
        }
        // Returning true consumes the long press, so Android does not also deliver onClick;
        // otherwise "off" would follow "cut".
        return true;
    }


    public void sendToBox(byte[] data) {
        mActivity.sendToBox(data);
    }

    private byte[] mBody = new byte[20];
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The runnable reschedules itself before the visibility check, so the timer keeps
            // running while hidden and only the send is skipped.
            if (loadSuccess)
                handler.postDelayed(runnable, 10000);
            else
                handler.postDelayed(runnable, 200);


            if (!getUserVisibleHint()) return;
            sendToBox(mBody);
        }
    };

    public int getVersion() {
        return version;
    }
}
