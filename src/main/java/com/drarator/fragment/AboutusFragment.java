/*
 * Builds an About screen: a title, four tappable rows and the app's version label. Each row's tap
 * starts an activity: a web page, the official WeChat screen or the phone dialer.
 */
package com.drarator.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.drarator.activity.OfficialWXActivity;
import com.drarator.activity.WebViewActivity;
import com.drarator.base.BaseFragment;
import com.drarator.draggridview.R;

public class AboutusFragment extends BaseFragment implements View.OnClickListener {
    @Override
    protected void init() {
        setTitle("关于我们");
        findViewById(R.id.aboutus_fragment_website_ll).setOnClickListener(this);
        findViewById(R.id.aboutus_fragment_wx_ll).setOnClickListener(this);
        findViewById(R.id.aboutus_fragment_phone_ll).setOnClickListener(this);
        findViewById(R.id.aboutus_fragment_instructions_ll).setOnClickListener(this);

        // The version comes from the installed package's info. If the lookup throws
        // NameNotFoundException, the label keeps its layout text and gets no click listener.
        PackageManager packageManager = getActivity().getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
            TextView tvVersion = findViewById(R.id.aboutus_fragment_version_tv);
            tvVersion.setText("v" + packageInfo.versionName);
            tvVersion.setOnClickListener(this);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.aboutus_fragment_website_ll:
                intent = new Intent(getContext(), WebViewActivity.class);
                // WebViewActivity reads the integer under this key to choose what it loads: 2 for
                // the website row, 4 for the instructions row below.
                intent.putExtra("intent_key_common_type", 2);
                startActivity(intent);
                break;
            case R.id.aboutus_fragment_wx_ll:
                gotoActivity(OfficialWXActivity.class);
                break;
            case R.id.aboutus_fragment_phone_ll:
                // ACTION_DIAL only opens the dialer with the number filled in and places no call,
                // so no call permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-000-0000")));
                break;
            case R.id.aboutus_fragment_instructions_ll:
                intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("intent_key_common_type", 4);
                startActivity(intent);
                break;

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_aboutus;
    }
}
