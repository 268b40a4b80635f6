/*
 * Lets the user edit five scene labels for one device and store them. init loads the SceneBean for
 * the MAC passed in the intent and fills five fields. The confirm button calls saveScene, which
 * copies the texts back and writes the bean, and then finish closes the screen.
 */
package com.drarator.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.drarator.base.BaseActivity;
import com.drarator.bean.SceneBean;
import com.drarator.db.DBHelper;
import com.drarator.draggridview.R;

public class SceneRemarksActivity extends BaseActivity implements View.OnClickListener {
	private SceneBean mSceneBean;
	private EditText mSceneA;
	private EditText mSceneB;
	private EditText mSceneC;
	private EditText mSceneD;
	private EditText mSceneE;
	private String mDeviceMac;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_scene_remarks;
	}

	@Override
	protected void init() {
		setTitle("场景备注设置");
		mDeviceMac = getIntent().getStringExtra("intent_key_device_mac");
		// The five setText calls below need a non-null bean for this MAC.
		mSceneBean = DBHelper.getInstance().getScene(mDeviceMac);
		mSceneA = findViewById(R.id.scene_a);
		mSceneB = findViewById(R.id.scene_b);
		mSceneC = findViewById(R.id.scene_c);
		mSceneD = findViewById(R.id.scene_d);
		mSceneE = findViewById(R.id.scene_e);
		mSceneA.setText(mSceneBean.getSceneA());
		mSceneB.setText(mSceneBean.getSceneB());
		mSceneC.setText(mSceneBean.getSceneC());
		mSceneD.setText(mSceneBean.getSceneD());
		mSceneE.setText(mSceneBean.getSceneE());
		findViewById(R.id.scene_confirm_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the confirm button registers this listener, so any click here saves and closes.
		saveScene();
		finish();
	}

	private void saveScene() {
		mSceneBean.setSceneA(mSceneA.getText().toString());
		mSceneBean.setSceneB(mSceneB.getText().toString());
		mSceneBean.setSceneC(mSceneC.getText().toString());
		mSceneBean.setSceneD(mSceneD.getText().toString());
		mSceneBean.setSceneE(mSceneE.getText().toString());
		// An empty MAC on the loaded bean is treated as no stored row: the MAC is filled in and
		// the bean inserted with replaceScene. Otherwise the existing row is updated.
		if (TextUtils.isEmpty(mSceneBean.getMac())) {
			mSceneBean.setMac(mDeviceMac);
			DBHelper.getInstance().replaceScene(mSceneBean);
		} else {
			DBHelper.getInstance().updateScene(mSceneBean);
		}
	}
}
