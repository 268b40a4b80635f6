/*
 * Shows a QR code, drawn by CodeUtils at 500 by 500 pixels, for the text passed in the
 * intent_key_share_device extra.
 */
package com.drarator.activity;

import android.widget.ImageView;

import com.drarator.base.BaseActivity;
import com.drarator.draggridview.R;
import com.uuzuche.lib_zxing.activity.CodeUtils;

public class ShareDeviceActivity extends BaseActivity{


    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    protected void init() {
        setTitle(getString(R.string.share_weed));
        ImageView qrIv = findViewById(R.id.iv_qr_image);
        String content = getIntent().getStringExtra("intent_key_share_device");
        // A missing or blank extra leaves the image view unchanged. Any exception from drawing the
        // code is printed rather than thrown, so the screen still opens.
        try{
            if(content!=null){
                if(content.trim().length()>0){
                    qrIv.setImageBitmap(CodeUtils.createImage(content,500,500,null));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
