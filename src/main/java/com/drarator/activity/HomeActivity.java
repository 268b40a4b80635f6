/*
 * Runs the home screen: three tab fragments share one container and are switched by hiding all of
 * them and showing one. It also handles the back key and in-app updates. At start it requests
 * permissions, restores or adds the fragments, and asks a server for the latest version. A newer
 * version offers a dialog that downloads the APK into app storage. At 100 percent, applyInstall
 * obtains the install permission where Android 8 and later need it, and installApk checks the
 * archive's package name and signatures against the installed app before handing it to the system
 * installer.
 */
package com.drarator.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.drarator.base.BaseActivity;
import com.drarator.dialog.TipsDialog;
import com.drarator.draggridview.R;
import com.drarator.fragment.AboutusFragment;
import com.drarator.fragment.DeviceFragment;
import com.drarator.fragment.MallFragment;
import com.drarator.manager.BluetoothBleManager;
import com.drarator.utils.CommonUtil;
import com.okhttplib.HttpInfo;
import com.okhttplib.OkHttpUtil;
import com.okhttplib.callback.Callback;
import com.okhttplib.callback.ProgressCallback;
import com.vise.log.ViseLog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Time of the back press that showed the exit toast. A second press within 2000 ms of it
     * leaves the app.
     */
    private long exitTime = 0;
    /**
     * True while the mall tab is visible, which sends back presses to its web view.
     */
    private boolean mallShown;

    private DeviceFragment mDeviceFragment;
    private MallFragment mMallFragment;
    private AboutusFragment mAboutusFragment;

    /**
     * Blocks a second download while one is running. It is cleared only when the signature check
     * fails.
     */
    private boolean upDataIng;

    /**
     * Set by update and read by installApk; the file name comes from the current millis, so each
     * download gets a new file.
     */
    private String apkFilePath;
    private String apkFileName;

    /**
     * Request code for the unknown-sources settings page, matched in onActivityResult.
     */
    private final int INSTALL_APP_REQUEST_CODE = 999;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    /**
     * The mall page is loaded lazily, on the first time its tab is selected.
     */
    private boolean first = true;

    @Override
    protected void init() {

        setTitleBarVisible(false);

        findViewById(R.id.home_act_decive_rbtn).setOnClickListener(this);
        findViewById(R.id.home_act_mall_rbtn).setOnClickListener(this);
        findViewById(R.id.home_act_aboutus_rbtn).setOnClickListener(this);

        requestPermissions(null, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);

        initFragment();

        getRightIv().setOnClickListener(view -> {
            Intent intent = new Intent(HomeActivity.this, DeviceGroupActivity.class);
            intent.putExtra("intent_key_search_device", true);
            startActivity(intent);
        });

        checkUpdate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        closeAllactivity(this);
        BluetoothBleManager.getInstance().closeOnBluetoothCallback();
    }

    private void initFragment() {
        mDeviceFragment = new DeviceFragment();
        mMallFragment = new MallFragment();
        mAboutusFragment = new AboutusFragment();
        // A recreated screen gets its fragments back from the fragment manager; those are kept, so
        // no copies are added beside them.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DeviceFragment) {
                mDeviceFragment = (DeviceFragment) fragment;
            } else if (fragment instanceof MallFragment) {
                mMallFragment = (MallFragment) fragment;
            } else if (fragment instanceof AboutusFragment) {
                mAboutusFragment = (AboutusFragment) fragment;
            }
        }
        // addFragment skips fragments already added, so after this all three are in the container
        // exactly once.
        addFragment(mDeviceFragment);
        addFragment(mMallFragment);
        addFragment(mAboutusFragment);

        // Everything is hidden, then only the device tab is shown, so it is the starting tab
        // whether the fragments are new or restored.
        hideAllFragments();
        showFragment(mDeviceFragment);
    }

    private void addFragment(Fragment fragment) {
        if (fragment.isAdded()) {
            return;
        }
        // Each fragment goes in its own transaction, committed separately.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.home_framelayout, fragment);
        ft.commit();
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().show(fragment).commit();
    }

    private void hideFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().hide(fragment).commit();
    }

    /**
     * 检查版本更新
     */
    private void checkUpdate() {
        HttpInfo info = HttpInfo.Builder().setUrl("http://www.vendor.example/get_version.aspx")
                .build();
        // The reply is JSON. result 0 is the only case acted on, and the dialog appears only when
        // the server version is above the installed versionCode. Parse errors are caught and
        // printed, so a bad reply shows nothing.
        OkHttpUtil.getDefault().doGetAsync(info, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                try {
                    JSONObject object = new JSONObject(info.getRetDetail());
                    int result = object.optInt("result");
                    String msg = object.optString("msg");
                    int version = object.optInt("version");
                    String url = object.optString("url");
                    int size = object.optInt("size");
                    int versionCode = CommonUtil.getVersionCode(HomeActivity.this);
                    switch (result) {
                        case 0:
                            if (version > versionCode) {
                                // size is divided by 1024 for the MB text: a size of 5120 gives
                                // 5.0 before CommonUtil formats it.
                                showUpdateDialog(url, CommonUtil.floatToString(size / 1024f));
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                ViseLog.d(info);
            }
        });
    }

    /**
     * 展示版本更新dialog
     */
    private void showUpdateDialog(String url, String size) {
        new TipsDialog(this)
                .setTitle("版本更新")
                .setMessage("检测到有新版本，是否更新？（" + size + "M）")
                .setConfirmName("更新")
                .setOnTipsDialogConfirmClickListener(new TipsDialog.OnTipsDialogConfirmClickListener() {
                    @Override
                    public void onConfirmClick() {
                        // Repeated confirm taps do nothing while a download is running.
                        if (upDataIng) {
                            return;
                        }
                        upDataIng = true;
                        update(url);
                    }
                })
                .show();
    }

    /**
     * 更新
     */
    private void update(String url) {
        // getExternalFilesDir(null) is the app's own external directory, and the "/apk/" folder
        // under it holds each download.
        apkFilePath = getExternalFilesDir(null).getAbsolutePath() + "/apk/";
        apkFileName = System.currentTimeMillis() + ".apk";

        //重置提示框
        showProgressDialog();
        setProgressDialogMsg("正在下载安装包，请稍候...");
        //doDownloadFile
        HttpInfo info = HttpInfo.Builder().addDownloadFile(url, apkFilePath, apkFileName, new ProgressCallback() {
            @Override
            public void onProgressMain(int percent, long bytesWritten, long contentLength, boolean done) {
                setProgressDialogMsg("正在下载安装包，已下载：" + percent + "%");

                // Progress below 100 only updates the message; reaching 100 closes the dialog and
                // starts the install.
                if (percent < 100) {
                    return;
                }

                showToast("下载完成");
                dismissProgressDialog();
                applyInstall();

            }
        }).build();
        // The download runs on a client built with a read timeout of 15, separate from the default
        // client used for the version check.
        OkHttpUtil.Builder().setReadTimeout(15).build().doDownloadFileAsync(info);
    }

    /**
     * From Android 8 on, this app needs the install-unknown-apps permission. Without it, the
     * system page for this package is opened and the result comes back under
     * INSTALL_APP_REQUEST_CODE. Below Android 8 the install goes straight ahead.
     */
    private void applyInstall() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                installApk();
            } else {
                Uri packageUri = Uri.parse("package:" + getPackageName());
                // 此为系统设置页面
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                startActivityForResult(intent, INSTALL_APP_REQUEST_CODE);
            }
        } else {
            installApk();
        }
    }

    private void installApk() {
        File file = new File(apkFilePath + apkFileName);
        // A failed check deletes the file and clears upDataIng, so the update dialog can start a
        // fresh download.
        if (!isSameSignedPackage(file)) {
            showToast("安装包校验失败");
            file.delete();
            upDataIng = false;
            return;
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android 7 on, a file URI cannot be handed to another app, so a content URI
            // comes from FileProvider. The authority must match a provider the app declares, or
            // getUriForFile throws.
            uri = FileProvider.getUriForFile(getApplicationContext(), "com.drarator.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The read grant lets the installer open the content URI; NEW_TASK starts it as its own
        // task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    /**
     * Returns true only when the archive parses, has this app's package name, and its signature
     * set equals the installed app's. Sets ignore order, so signatures A and B match B and A,
     * while A alone against A and B does not. Any exception counts as a failure.
     */
    private boolean isSameSignedPackage(File file) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName) || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<>(Arrays.asList(archive.signatures)).equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Each hide is its own committed transaction.
     */
    private void hideAllFragments() {
        hideFragment(mDeviceFragment);
        hideFragment(mMallFragment);
        hideFragment(mAboutusFragment);
    }

    /**
     * Shows or hides the bottom tab bar, so a fragment can take the whole screen and get the bar
     * back.
     */
    public void showBottom() {
        setViewVisibility(findViewById(R.id.home_bottom_rgp), true);
    }
    public void hideBottom() {
        setViewVisibility(findViewById(R.id.home_bottom_rgp), false);
    }

    @Override
    public void onClick(View v) {
        // Each tab switch pauses or resumes the mall web view to match whether the mall tab is
        // visible. The search icon is set back only on the device tab and hidden on the other two.
        switch (v.getId()) {
            case R.id.home_act_decive_rbtn:
                mallShown = false;
                hideAllFragments();
                showFragment(mDeviceFragment);
                getRightIv().setImageResource(R.drawable.ic_action_search);
                if (mMallFragment != null && mMallFragment.mWebView != null) {
                    mMallFragment.mWebView.onPause();
                }
                break;

            case R.id.home_act_mall_rbtn:
                if (first) {
                    first = false;
                    mMallFragment.loadUrl();
                }
                mallShown = true;
                hideAllFragments();
                showFragment(mMallFragment);
                hideRightIv();
                if (mMallFragment != null && mMallFragment.mWebView != null) {
                    mMallFragment.mWebView.onResume();
                }
                break;

            case R.id.home_act_aboutus_rbtn:
                mallShown = false;
                hideAllFragments();
                showFragment(mAboutusFragment);
                hideRightIv();
                if (mMallFragment != null && mMallFragment.mWebView != null) {
                    mMallFragment.mWebView.onPause();
                }
                break;
        }
    }

    /**
     * Back is checked in order: the device fragment first, then the mall web view, then
     * double-press exit. Back is never passed to super, so the default back action never finishes
     * this screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // When the device fragment takes the back press, the bottom bar comes back with it.
            if (mDeviceFragment.interceptOnBack()) {
                showBottom();
                return false;
            }

            // On the mall tab, back leaves a full-screen view or steps back in page history, and
            // the press is used up even when there is nothing to go back to.
            if (mallShown) {
                if (mMallFragment.isFullScreen) {
                    mMallFragment.hideCustomView();
                } else if (mMallFragment.canGoBack()) {
                    mMallFragment.goBack();
                }
                return false;
            }

            // The first press shows a toast and records the time. A second press within 2000 ms
            // goes to the launcher, finishes, and System.exit(0) ends the process.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                showToast("再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                finish();
                System.exit(0);
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the settings page with OK and the permission now granted, applyInstall runs
        // again and this time reaches installApk.
        if (requestCode == INSTALL_APP_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (getPackageManager().canRequestPackageInstalls()) {
                        applyInstall();
                    }
                }
            }
        }
    }
}
