package com.drarator.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.drarator.draggridview.R;

/**
 * Base for the app's dialogs. The subclass names its layout, finds its views in initView and
 * fills them in initData, and says where and how large its window is and how it animates.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Animation types returned by getAnimationType.
     */
    protected static final int ANIMATION_DROP_DOWN = 512;
    protected static final int ANIMATION_BOTTOM = 514;
    protected static final int ANIMATION_CENTER = 520;

    private View mView;
    private Toast toast;

    /**
     * The layout id (R.layout.*).
     */
    public abstract Object getResId();

    public abstract void initView();

    public abstract void initData();

    public abstract int getAnimationType();

    public abstract int getViewGravity();

    public abstract int getViewWidth();

    public abstract int getViewHeight();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MyDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate((Integer) getResId(), container, false);
        return mView;
    }

    /**
     * Runs once for every new view, also for an instance shown again, and after the fragment has
     * put back the view state it kept from the last show. So initView and initData fill the
     * views with the values set before this show, not with what the last one left.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        initView();
        initData();
    }

    /**
     * The window exists once the dialog is shown, so its place, size and animation are set here.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = getViewGravity();
        params.width = getViewWidth();
        params.height = getViewHeight();
        window.setAttributes(params);
        switch (getAnimationType()) {
            case ANIMATION_DROP_DOWN:
                window.setWindowAnimations(android.R.style.Animation_Toast);
                break;
            case ANIMATION_BOTTOM:
                window.setWindowAnimations(android.R.style.Animation_InputMethod);
                break;
            case ANIMATION_CENTER:
                window.setWindowAnimations(android.R.style.Animation_Dialog);
                break;
        }
    }

    /**
     * Searches the dialog's own layout. Only valid from initView on.
     */
    protected <T extends View> T findViewById(int id) {
        return mView.findViewById(id);
    }

    /**
     * One Toast is kept and its text replaced, as in BaseFragment.
     */
    protected void showToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        }
        toast.setText(msg);
        toast.show();
    }
}
