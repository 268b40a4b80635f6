/*
 * Builds a fragment whose view is a shared shell with a title bar and a container, and inflates
 * each subclass's own layout into that container before the subclass's init runs. The helpers for
 * titles, visibility, text, navigation and the reused toast all act on that inflated tree, so they
 * only work after onCreateView. requestPermission counts the permissions already granted and asks
 * for the rest. onRequestPermissionsResult then uses the shared counter and the stored callback to
 * choose between onSuccess and onFailure.
 */
package com.drarator.base;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.drarator.draggridview.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends Fragment {




    protected RelativeLayout titleRl;
    protected ImageView backIv;
    protected TextView titleTv;
    protected ImageView rightIv;
    protected View content_layout;

    /**
     * One toast reused by showToast, so a new message replaces the one showing instead of queueing
     * behind it.
     */
    private Toast toast;

    private final int REQUEST_PERMISSION=1001;
    private PermissionsCallback permissionsCallback;
    /**
     * Permissions found granted in the current request; requestPermission resets it, the result
     * callback adds to it, and both compare it with permissionLength.
     */
    private int grantedPermissionNumber=0;
    private int permissionLength;
    private View mView;

    public BaseFragment() {
    }

    protected abstract int getLayoutId();

    protected abstract void init();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The shell is inflated first and kept in mView because findViewById, here and in
        // subclasses, searches this tree.
        mView = inflater.inflate(R.layout.layout_base, container, false);
        titleRl = findViewById(R.id.base_title_rl);
        backIv = findViewById(R.id.base_back_iv);
        titleTv = findViewById(R.id.base_title_tv);
        rightIv = findViewById(R.id.base_right_iv);

        backIv.setVisibility(View.GONE);

        FrameLayout container_fl = mView.findViewById(R.id.container);
        // Inflated without a parent, so the root params of the subclass layout are dropped and
        // replaced by the match-parent params passed to addView.
        content_layout = inflater.inflate(getLayoutId(), null);
        container_fl.addView(content_layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // init runs only after the content is attached, so subclasses can look up their own views
        // here.
        init();
        return mView;
    }

    /**
     * Searches the whole shell, title bar included, through mView, so it works only once
     * onCreateView has run.
     */
    protected <T extends View> T findViewById(int id) {
        return mView.findViewById(id);
    }

    protected void setTitle(int string) {
        setTitle(getContext().getString(string));
    }

    protected void setTitle(String title) {
        titleTv.setText(title);
    }

    protected void gotoActivity(Class c) {
        startActivity(new Intent(getContext(), c));
    }

    protected void showToast(int string) {
        showToast(getString(string));
    }

    protected void showToast(String msg) {
        // Created once with the first message; later calls only change the text and show it again.
        if (toast == null) {
            toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        }
        toast.setText(msg);
        toast.show();
    }

    protected ImageView getTitleLeftIv() {
        return backIv;
    }

    protected void setTitleBarVisible(boolean isVisible) {
        // titleRl is null until onCreateView, so calls made earlier are ignored.
        if (null != titleRl) {
            titleRl.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setViewVisible(int id,boolean isVisible) {
       findViewById(id).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    protected void setViewVisible(View view,boolean isVisible) {
        if (null != view) {
            view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The id must name a TextView or a subclass of it, otherwise the cast throws.
     */
    protected void setText(int id,String str) {
        ((TextView)findViewById(id)).setText(str);
    }

    protected void setTextColor(int id,int color) {
        ((TextView)findViewById(id)).setTextColor(color);
    }

    protected void setTextColor(TextView view,int color) {
        view.setTextColor(color);
    }

    /**
     * 数据重载方法，子类可以重写该方法，获取数据后重新加载布局显示
     */
    protected void reLoad() {}

    public void requestPermission(PermissionsCallback permissionsCallback,String... permissions){
        // Each call replaces the stored callback, so only the latest request's callback is
        // notified.
        this.permissionsCallback=permissionsCallback;
        permissionLength = permissions.length;
        List<String> needPermissionList =new ArrayList<>();
        // Reset because the counter is shared with onRequestPermissionsResult and would otherwise
        // carry over from the previous request.
        grantedPermissionNumber=0;
        for (String permission:permissions){
            // 权限是否已经 授权 GRANTED---授权  DINIED---拒绝
            int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), permission);
            if(permissionCheck != PackageManager.PERMISSION_GRANTED){
                // 该权限没有授权，请求授权
                needPermissionList.add(permission);
            } else {
                grantedPermissionNumber++;
                // 权限已经被授权，直接使用需要权限的方法
            }
        }
        if(!needPermissionList.isEmpty()){
            // Only ungranted permissions are asked for, under REQUEST_PERMISSION, and the answer
            // comes back to this fragment's onRequestPermissionsResult.
            requestPermissions(needPermissionList.toArray(new String[needPermissionList.size()]), REQUEST_PERMISSION);
        }
        // Succeeds at once only when nothing had to be requested, an empty permission list
        // included (0 >= 0); otherwise success waits for the result callback.
        if(grantedPermissionNumber >= permissionLength) {
            if(null!=permissionsCallback) {
                permissionsCallback.onSuccess();
            }
        }
    }

    /**
     * 处理请求权限的回调
     *
     * @param requestCode  请求码，即某个权限请求的区分标识
     * @param permissions  所有请求的权限名称数组
     * @param grantResults 申请权限结果数组，里面存放的是对每个权限的授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // 判断请求的权限是否全部授予
            boolean granted = grantResults.length > 0;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (granted) {
                // Example: three permissions with one already granted leaves the counter at 1; two
                // granted results bring it to 3, equal to permissionLength, so onSuccess fires.
                grantedPermissionNumber += grantResults.length;
                if(grantedPermissionNumber == permissionLength) {
                    if(null!=permissionsCallback) {
                        permissionsCallback.onSuccess();
                    }
                }
            } else {
                // 权限拒绝，提示用户开启权限
                if(null!=permissionsCallback) {
                    // One denied permission fails the whole request.
                    permissionsCallback.onFailure();
                }
            }
        }
    }

}
