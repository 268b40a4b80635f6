/*
 * Abstract base screen that wraps each subclass layout inside a shared frame holding a title bar,
 * a back button, a right-hand icon and a loading overlay, then runs the subclass's init. A static
 * list shared by all subclasses records every created screen, newest first, so any screen can
 * finish the others in bulk. Each resume checks coarse location permission and, once granted,
 * initializes Bluetooth through BluetoothScanUtil, asking the system to enable it when that fails.
 * Photo and video capture or gallery picking goes through requestPermissions first, then a system
 * intent whose result onActivityResult turns into a file path for a PhotographCallBack. Toast,
 * vibration, progress dialog and visibility helpers round out the shared UI.
 */
package com.drarator.base;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drarator.dialog.LoadingDialog;
import com.drarator.draggridview.R;
import com.drarator.utils.BluetoothScanUtil;
import com.drarator.utils.PictureWatermark;
import com.drarator.utils.statusbarutils.StatusBarCompat;
import com.vise.log.ViseLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply getLayoutId and init; by the time init runs, the title bar fields and
 * content_layout are already bound, so init may use them directly.
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * 所有创建的Activity集合
     */
    public static List<Activity> mActivitys;
    /**
     * Set to this in onCreate; toCamera passes it to FileProvider, so it must be assigned before
     * any capture starts.
     */
    protected Context mContext;
    /**
     * 标题栏控件对象
     */
    private RelativeLayout titleRl;
    /**
     * Bound in setContentView from the shared base layout; a click on it finishes this screen.
     */
    protected ImageView backIv;
    protected TextView titleTv;
    /**
     * getRightIv makes this icon visible as a side effect, so merely fetching it shows it.
     */
    protected ImageView rightIv;
    /**
     * 主布局的view
     */
    protected View content_layout;
    /**
     * 加载中---当数据加载过程中显示
     **/
    private View mLoadIngView;
    /**
     * Toast显示
     */
    private Toast toast;
    /**
     * back是退出还是结束
     */
    private boolean isBackExit = false;
    /**
     * 退出时间
     */
    private long exitTime;
    /**
     * 加载是否成功
     */
    private boolean loadSuccess;
    /**
     * 震动器
     */
    private Vibrator mVibrator;
    /**
     * 页面是否暂停
     */
    private boolean isOnPause = false;
    /**
     * Set once onResume has asked for location, and once the user has declined to turn Bluetooth
     * on, so resumes do not ask again.
     */
    private boolean locationRequested, bluetoothRefused;

    /**
     * Resource id inflated into the base layout's container; read once, from onCreate.
     */
    protected abstract int getLayoutId();

    /**
     * 初始化控件
     */
    protected abstract void init();

    /**
     * Target file of the latest camera capture, written by toCamera and read by onActivityResult
     * for the two camera request codes; only the most recent request's file is held.
     */
    private File mFilePath;
    /**
     * 拍照回调
     */
    private PhotographCallBack photographCallBack;
    /**
     * 拍照回调
     */
    public interface PhotographCallBack {
        /**
         * type 1 carries an image path already passed through PictureWatermark.compressImage, type
         * 2 a video path as the gallery or camera gave it.
         */
        void onPictureCallback(String localpath, int type);
    }
    /**
     * 拍照
     */
    private final int CAMERA_PICTURE_REQUEST_CODE = 100;
    /**
     * 拍视频
     */
    private final int CAMERA_VIDEO_REQUEST_CODE = 101;
    /**
     * 选取相册照片
     */
    private final int ALBUM_PICTURE_REQUEST_CODE = 102;
    /**
     * 选取相册视频
     */
    private final int ALBUM_VIDEO_REQUEST_CODE = 103;
    /**
     * 授权请求码
     */
    private final int REQUEST_PERMISSION = 1001;
    /**
     * 授权回调对象
     */
    private PermissionsCallback permissionsCallback;
    /**
     * 要授权权限的数量
     */
    private int permissionLength;
    /**
     * 授权成功数量
     */
    private int grantedPermissionNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ViseLog.d("BaseActivity  "+this);
        // Runs before super.onCreate so the overridden setContentView binds all title and content
        // views before init needs them.
        setContentView(getLayoutId());
        // The hook returns true by default; a subclass overrides it to return false and keep the
        // normal status bar.
        if (istransparentToolbar()) {
            statusLan();
        }
        super.onCreate(savedInstanceState);
        mContext = this;
        init();
        // The list is static, so one list is shared by every subclass and outlives any single
        // screen.
        if (mActivitys == null) {
            mActivitys = new ArrayList<>();
        }
        if (!mActivitys.contains(this)) {
            // Insertion at index 0 keeps the newest screen first; the contains check stops a
            // second entry for the same instance.
            mActivitys.add(0, this);
        }
    }

    /**
     * 透明状态栏
     */
    public void statusLan() {
        //设置status透明色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the layout extends under the status bar, which is then drawn
            // transparent.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            getWindow().getDecorView().setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            // On KitKat only, translucent status is OR-ed into the window's existing flags so the
            // flags already set are kept.
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
        //根据版本设置status字体颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Marshmallow and later this replaces the flags set above, dropping LAYOUT_STABLE
            // and adding LIGHT_STATUS_BAR so status icons draw dark on the transparent bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        StatusBarCompat.setStatusBarColor(getWindow(), Color.TRANSPARENT, false);
    }

    @Override
    public void setContentView(int layoutId) {
        // The base layout is inflated with no parent; the subclass layout then goes into its
        // container with MATCH_PARENT on both axes, replacing whatever root layout params the
        // subclass declared.
        View rootView = LayoutInflater.from(this).inflate(R.layout.layout_base, null);
        titleRl = rootView.findViewById(R.id.base_title_rl);
        backIv = rootView.findViewById(R.id.base_back_iv);
        titleTv = rootView.findViewById(R.id.base_title_tv);
        rightIv = rootView.findViewById(R.id.base_right_iv);
        mLoadIngView = rootView.findViewById(R.id.base_loading_view);
        //主页面
        content_layout = LayoutInflater.from(this).inflate(layoutId, null);
        FrameLayout container = rootView.findViewById(R.id.container);
        container.addView(content_layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        backIv.setOnClickListener(view -> finish());
        // The empty listener makes the overlay consume taps, so views beneath it do not react
        // while it is visible.
        mLoadIngView.setOnClickListener(v -> {
        });
        // Calls the View overload, not this int overload, so there is no recursion.
        setContentView(rootView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOnPause = false;
        //检查定位权限，已授权时初始化蓝牙
        if (ContextCompat.checkSelfPermission(BaseActivity.this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // No callback is passed, and this replaces any stored callback and counters. Bluetooth
            // is not set up here. The request is made once per screen: the permission dialog
            // pauses and resumes the screen, so a denial is not asked again on every resume.
            if (!locationRequested) {
                locationRequested = true;
                requestPermissions(null, Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        } else {
            // A false result means Bluetooth could not be initialized, which is what leads to the
            // enable request below.
            boolean initSuccess = BluetoothScanUtil.get().initBluetooth();
            // Once the user has declined to turn Bluetooth on, this screen does not ask again.
            if (!initSuccess && !bluetoothRefused) {
                // The overlay stays up until request 11 returns.
                showLoadIngView();
                //请求开启蓝牙
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 11 is matched in onActivityResult, which hides the loading view and
                // retries initBluetooth, or records a refusal.
                startActivityForResult(enableIntent, 11);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Read through isOnPause so callers can skip UI work while this screen is in the
        // background.
        isOnPause = true;
    }

    /**
     * 页面是否在暂停
     */
    public boolean isOnPause() {
        return isOnPause;
    }

    /**
     * 进入activity
     *
     * @param cls
     */
    protected void goToActivity(Class cls) {
        // Starts a plain explicit intent with no extras or flags.
        startActivity(new Intent(this, cls));
    }

    /**
     * 获取返回按钮
     */
    protected View getBackIv() {
        return backIv;
    }

    /**
     * 显示标题栏右边的图片
     */
    public void showRightIv() {
        rightIv.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏标题栏右边的图片
     */
    protected void hideRightIv() {
        rightIv.setVisibility(View.GONE);
    }

    /**
     * 显示并获取标题栏右边的图片
     */
    public ImageView getRightIv() {
        // Shows and returns the icon so callers can set an image or listener in one step.
        rightIv.setVisibility(View.VISIBLE);
        return rightIv;
    }

    /**
     * 设置返回图片
     */
    public void setBackImage(int resID) {
        // Title helpers check for null; hideToolbar below does not.
        if (backIv != null) {
            backIv.setImageResource(resID);
        }
    }

    /**
     * 设置标题框的显示隐藏
     *
     * @param visibility
     */
    public void setTitleBarVisible(boolean visibility) {
        if (titleRl != null) {
            titleRl.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置标题栏颜色
     *
     * @param color
     */
    public void setTitleBarColor(int color) {
        if (titleRl != null) {
            titleRl.setBackgroundColor(color);
        }
    }

    /**
     * 设置标题栏背景资源
     *
     * @param res
     */
    public void setTitleBarRes(int res) {
        if (titleRl != null) {
            titleRl.setBackgroundResource(res);
        }
    }

    @Override
    public void setTitle(CharSequence charSequence) {
        if (titleTv != null) {
            titleTv.setText(charSequence);
        }
    }

    /**
     * 显示弹框
     *
     * @param strID 字符串id
     */
    public void showToast(int strID) {
        showToast(this.getString(strID));
    }

    /**
     * 显示弹框
     *
     * @param msg 字符串
     */
    public void showToast(String msg) {
        // One Toast is created lazily and reused, so rapid calls update its text and show it again
        // rather than stacking several toasts.
        if (toast == null) {
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        }
        toast.setText(msg);
        toast.show();
    }

    /**
     * 关闭所有activity
     */
    public void closeAllactivity() {
        // Finishes every tracked screen, this one included; entries leave the list only when each
        // screen's onDestroy runs.
        for (Activity activity : mActivitys) {
            activity.finish();
        }
    }

    /**
     * 关闭所有activity，并保留指定的activity
     *
     * @param exceptActivity
     */
    public void closeAllactivity(Activity exceptActivity) {
        for (Activity activity : mActivitys) {
            // Activity keeps Object.equals, so only the given instance is spared.
            if (!activity.equals(exceptActivity)) {
                activity.finish();
            }
        }
    }

    /**
     * 关闭所有activity，并保留一个(或多个)activity
     *
     * @param exceptActivityClass
     */
    @SuppressWarnings("rawtypes")
    public void closeAllactivity(Class exceptActivityClass) {
        for (Activity activity : mActivitys) {
            // The class must match exactly: instances of a subclass of exceptActivityClass are
            // finished, and every instance of that exact class is kept.
            if (!activity.getClass().equals(exceptActivityClass)) {
                activity.finish();
            }
        }
    }

    /**
     * Throws if the id is missing from the layout or its view is not a TextView.
     */
    protected void setText(int resId, String str) {
        ((TextView) findViewById(resId)).setText(str);
    }

    /**
     * colorId is used as a color value through TextView.setTextColor(int), not resolved as a
     * resource.
     */
    protected void setTextColor(int itemId, int colorId) {
        ((TextView) findViewById(itemId)).setTextColor(colorId);
    }

    protected void setTextColor(TextView textView, int colorId) {
        textView.setTextColor(colorId);
    }

    @Override
    protected void onDestroy() {
        // Removing this screen keeps the static list from holding finished screens; the progress
        // dialog is cancelled with it, and any exception is only printed.
        super.onDestroy();
        try {
            mActivitys.remove(this);
            if (mProgressDialog != null) {
                mProgressDialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When true, Back asks for a second press and then ends the process; when false, Back finishes
     * this screen.
     */
    public void setBackExit(boolean isback) {
        isBackExit = isback;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of Back is handled here; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isBackExit) {
                // exitTime starts at 0, so the first press always shows the toast; with a press at
                // t=5000 ms and another at t=6200 ms, 1200 is not over 2000 and the process exits,
                // while a press at t=7500 ms would show the toast again.
                if (System.currentTimeMillis() - exitTime > 2000) {
                    showToast("再按一次退出程序");
                    exitTime = System.currentTimeMillis();
                } else {
                    // Ends the whole process, not only this screen, so onDestroy and the activity
                    // list are bypassed.
                    System.exit(0);
                }
            } else {
                finish();
            }
            // Returning true consumes Back so the framework does not finish the screen a second
            // time.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 使用相机或图集获取图片
     *
     * @param photographCallBack
     * @param type               类型： 1 从相册选取 ，2 拍照
     * @param imgType            类型：1图片 ，2视频
     */
    public void photograph(final PhotographCallBack photographCallBack, int type, int imgType) {
        // Camera and both storage permissions are requested together; the callback runs only after
        // all three are granted.
        requestPermissions(new PermissionsCallback() {
                               @Override
                               public void onSuccess() {
                                   // Stored only on success, so onActivityResult has a target; a
                                   // denied request leaves any earlier callback in place.
                                   BaseActivity.this.photographCallBack = photographCallBack;
                                   // A type other than 1 or 2, or an album imgType other than 1 or
                                   // 2, starts nothing.
                                   switch (type) {
                                       case 1:
                                           Intent localIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                           if (imgType == 1) {
                                               localIntent.setType("image/*");
                                               startActivityForResult(localIntent, ALBUM_PICTURE_REQUEST_CODE);
                                           } else if (imgType == 2) {
                                               //选择视频
                                               localIntent.setType("video/*");
                                               startActivityForResult(localIntent, ALBUM_VIDEO_REQUEST_CODE);
                                           }
                                           break;
                                       case 2:
                                           toCamera(imgType);
                                           break;
                                   }
                               }

                               @Override
                               public void onFailure() {
                                   // Runs once for each denied permission, so several denials can
                                   // show this toast several times.
                                   showToast("请打开相机权限");
                               }
                           }, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 跳转到系统相机
     *
     * @param imgType 类型：1图片 ，2视频
     */
    private void toCamera(int imgType) {
        //跳转到系统相机获取图片
        if (imgType == 1) {
            // The file is named by the current time in milliseconds; any imgType other than 1 is
            // treated as video and goes under the video folder.
            mFilePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/photo/" + System.currentTimeMillis() + ".jpg");
        } else {
            mFilePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/video/" + System.currentTimeMillis() + ".mp4");
        }
        //创建父目录
        mFilePath.getParentFile().mkdirs();
        // The camera app is given a content URI instead of a raw file path; the authority must
        // match a provider declared for this app.
        Uri imageUri = FileProvider.getUriForFile(mContext, "com.drarator.draggridview.fileProvider", mFilePath);
        if (mFilePath != null) {
            if (imgType == 1) {
                Intent localIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                localIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // The flag lets the camera app use the URI passed in EXTRA_OUTPUT.
                localIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(localIntent, CAMERA_PICTURE_REQUEST_CODE);
            } else {
                Intent localIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                localIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                localIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(localIntent, CAMERA_VIDEO_REQUEST_CODE);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results for every request code but the Bluetooth one stop here with no
        // callback and no view change.
        if (resultCode != RESULT_OK && requestCode != 11) {
            return;
        }
        // The Bluetooth result is handled before any media path lookup, since it carries no file.
        // Accepted or declined, the loading view goes; a refusal is kept for onResume.
        if (requestCode == 11) {
            hideLoadIngView();
            bluetoothRefused = resultCode != RESULT_OK;
            BluetoothScanUtil.get().initBluetooth();
            return;
        }
        // The callback is not kept when the system recreates this screen while the camera or
        // gallery is open, so such a result has nowhere to go.
        if (photographCallBack == null) {
            return;
        }
        String localPath;
        // The camera writes the photo or video to the file given in EXTRA_OUTPUT, so the path
        // comes from mFilePath, not from the returned intent.
        if (requestCode == CAMERA_PICTURE_REQUEST_CODE || requestCode == CAMERA_VIDEO_REQUEST_CODE) {
            // For example, a photo taken at 1700000000000 ms resolves to
            // .../photo/1700000000000.jpg under external storage.
            localPath = mFilePath.getPath();
        } else {
            if (data == null || data.getData() == null) {
                return;
            }
            Uri localuri = data.getData();
            if (localuri == null) {
                return;
            }
            // Gallery URIs are resolved to a file path through the DATA column; when no cursor
            // comes back, the URI's own path is used instead.
            Cursor localCursor = managedQuery(localuri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (localCursor != null) {
                int column_index = localCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Only the first row is read; one picked item yields one row.
                localCursor.moveToFirst();
                localPath = localCursor.getString(column_index);
            } else {
                localPath = localuri.getPath();
            }
        }
        // An empty path, such as a null DATA value, ends here without a callback.
        if (TextUtils.isEmpty(localPath)) {
            return;
        }
        // Both album and camera codes of the same media kind share one branch, so images and
        // videos each take a single output path.
        switch (requestCode) {
            case ALBUM_PICTURE_REQUEST_CODE://相册获取照片
            case CAMERA_PICTURE_REQUEST_CODE://拍照获取照片
                // Only images are compressed; the returned path may differ from localPath.
                photographCallBack.onPictureCallback(PictureWatermark.compressImage(localPath), 1);
                break;
            case ALBUM_VIDEO_REQUEST_CODE://相册获取视频
            case CAMERA_VIDEO_REQUEST_CODE://拍摄获取视频
                photographCallBack.onPictureCallback(localPath, 2);
                break;
        }
    }

    /**
     * 权限请求
     */
    public void requestPermissions(PermissionsCallback permissionsCallback, String... permissions) {
        // Replaces the stored callback and resets both counters, so only the latest request is
        // tracked; a result arriving for an earlier request is counted against the new one.
        this.permissionsCallback = permissionsCallback;
        permissionLength = permissions.length;
        grantedPermissionNumber = 0;
        ArrayList<String> permissionsList = new ArrayList<>();
        // Already-granted permissions are counted up front so the result handler only has to add
        // the newly granted ones.
        for (int i = 0; i < permissionLength; i++) {
            String permission = permissions[i];
            if (ContextCompat.checkSelfPermission(BaseActivity.this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
            } else {
                grantedPermissionNumber++;
            }
        }
        // The dialog is shown only for missing permissions; the call returns before the user
        // answers.
        if (!permissionsList.isEmpty()) {//存在未授予的权限时发起请求
            String[] requestPermissions = permissionsList.toArray(new String[permissionsList.size()]);
            ActivityCompat.requestPermissions(BaseActivity.this, requestPermissions,
                    REQUEST_PERMISSION);
        }
        // With every permission already held, success fires at once and no dialog appears; with no
        // permissions passed, 0 >= 0 also fires success.
        if (grantedPermissionNumber >= permissionLength) {
            if (permissionsCallback != null) {
                permissionsCallback.onSuccess();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION:
                // An empty result array, as when the request is interrupted, counts as failure.
                if (grantResults.length >= 1) {
                    for (int i = 0; i < grantResults.length; i++) {
                        int grantResult = grantResults[i];
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            //是否全部授权完成
                            grantedPermissionNumber++;
                            // With 3 permissions, 1 already granted and 2 granted in the dialog,
                            // the counter goes 1, 2, 3 and success fires once, at 3. Each denied
                            // permission calls onFailure separately, and once one is denied the
                            // count can no longer reach permissionLength.
                            if (grantedPermissionNumber == permissionLength) {
                                if (permissionsCallback != null) {
                                    permissionsCallback.onSuccess();
                                }
                            }
                        } else {
                            if (permissionsCallback != null) {
                                permissionsCallback.onFailure();
                            }
                        }
                    }
                } else {
                    if (permissionsCallback != null) {
                        permissionsCallback.onFailure();
                    }
                }
                break;
        }
    }

    /**
     * 设置view显示隐藏
     *
     * @param view
     * @param visibility
     */
    public void setViewVisibility(View view, int visibility) {
        // A null view is ignored instead of throwing.
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * 设置view显示隐藏
     *
     * @param view
     * @param visibility
     */
    public void setViewVisibility(View view, boolean visibility) {
        if (view != null) {
            // false maps to GONE, not INVISIBLE, so the view gives up its space.
            view.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 添加fragment
     *
     * @param toFragment
     * @param tag
     */
    protected void addRootFragment(Fragment toFragment, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment goes into the same container as content_layout and draws above it.
        ft.add(R.id.container, toFragment, tag);
        // commitAllowingStateLoss lets the add run even after state is saved, at the risk of it
        // being dropped on restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * 隐藏标题栏view
     */
    protected void hideToolbar() {
        // Unlike setTitleBarVisible there is no null check here; titleRl is set in setContentView.
        titleRl.setVisibility(View.GONE);
    }

    /**
     * 显示加载中布局
     */
    public void showLoadIngView() {
        // The show is posted to the UI thread so background work may call it; hideLoadIngView does
        // not post and must run on the UI thread.
        runOnUiThread(() -> {
            // isShown is also false when an ancestor is hidden, in which case VISIBLE is set again
            // harmlessly.
            if (!mLoadIngView.isShown()) {
                mLoadIngView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 隐藏加载中布局
     */
    protected void hideLoadIngView() {
        if (mLoadIngView.isShown()) {
            mLoadIngView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载中布局是否显示
     */
    protected boolean isLoadIng() {
        return mLoadIngView.isShown();
    }

    /**
     * 震动
     *
     * @param time
     */
    public void shake(int time) {
        // The vibrator service is fetched once and cached; time is a duration in milliseconds.
        if (mVibrator == null) {
            mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        mVibrator.vibrate(time);
    }

    /**
     * 短震动
     */
    public void shortShake() {
        if (mVibrator == null) {
            mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        // 100 ms here and 300 ms in longShake are the fixed short and long durations.
        mVibrator.vibrate(100);
    }

    /**
     * 长震动
     */
    public void longShake() {
        if (mVibrator == null) {
            mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        mVibrator.vibrate(300);
    }

    /**
     * 加载界面是否显示
     */
    protected boolean loadIngViewShown() {
        // Same check as isLoadIng, exposed under another name.
        return mLoadIngView.isShown();
    }

    /**
     * 重新加载
     */
    protected void reLoad() {
    }

    /**
     * Created lazily by showProgressDialog and cancelled in onDestroy.
     */
    private LoadingDialog mProgressDialog = null;

    /**
     * 显示等待框
     */
    public void showProgressDialog() {
        try {
            if (mProgressDialog == null) {
                // Both Back and a touch outside the dialog can close it.
                mProgressDialog = new LoadingDialog(this);
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCancelOutside(true);
            }
            // Repeated calls while the dialog is already showing do nothing.
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setProgressDialogMsg(String msg) {
        // Ignored when the dialog has not yet been created or the message is empty, so set it
        // after showProgressDialog.
        if (mProgressDialog != null && !TextUtils.isEmpty(msg)) {
            mProgressDialog.setMessage(msg);
        }
    }

    /**
     * 取消等待框
     */
    public void dismissProgressDialog() {
        try {
            // Safe to call when no dialog was ever shown; any exception from dismiss is only
            // printed.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read in onCreate before the views exist; override it to return false to keep the status bar
     * opaque.
     */
    protected boolean istransparentToolbar(){
        return true;
    }
}
