/*
 * Shows a device's remote-control pages in a ViewPager and passes bytes from the device to the
 * page that is showing. For type "8605" only the ControlerFragment page is built. For other types
 * the pages are, in order: an all-functions page, the ControlerFragment, a curtains page, one
 * custom page per controller stored for the device's MAC, and a trailing placeholder page that new
 * pages are inserted in front of. The page-change listener keeps mCurrentItem, the title and the
 * right icon in step with the pager. onActivityResult inserts, removes or refreshes custom pages
 * when the add/modify screen returns.
 */
package com.drarator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.drarator.adapter.MyFragmentPagerAdapter;
import com.drarator.base.BaseGattFragment;
import com.drarator.bean.ControlerBean;
import com.drarator.db.DBHelper;
import com.drarator.draggridview.R;
import com.drarator.fragment.ControlerAllFragment;
import com.drarator.fragment.ControlerCustomFragment;
import com.drarator.fragment.ControlerFragment;
import com.drarator.fragment.CurtainsFragment;

import java.util.ArrayList;
import java.util.List;

public class ControlerActivity extends MyGattDetail {

    /**
     * Pages in pager order; the adapter is given this same list, so it is edited in place and then
     * notifyDataSetChanged is called.
     */
    private List<BaseGattFragment> mFragments;

    /**
     * Last selected page index, set by the page listener; starts at 1, the ControlerFragment's
     * position when the full page set is built, and is read by the right-icon handler to find the
     * custom page to modify.
     */
    private int mCurrentItem = 1;
    /**
     * Custom controllers loaded from the database plus the trailing placeholder; stays null for
     * type "8605".
     */
    private List<ControlerBean> mControlerList;
    private MyFragmentPagerAdapter mAdapter;

    private ControlerFragment mControlerFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_viewpager;
    }

    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            finish();
            e.printStackTrace();
        }
        mViewPager = findViewById(R.id.match_viewpager);
        mFragments = new ArrayList<>();
        // Page order matters: the listener and click handlers assume index 0 is the all-functions
        // page, 1 the ControlerFragment, 2 curtains, and the last index the placeholder.
        if (!getDevice().getType().equals("8605")) {
            mFragments.add(new ControlerAllFragment());
        }
        mControlerFragment = new ControlerFragment();
        mFragments.add(mControlerFragment);
        if (!getDevice().getType().equals("8605")) {
            mFragments.add(new CurtainsFragment());
            // A failed or skipped lookup leaves mControlerList null, which is replaced with an
            // empty list below so the placeholder page is still added.
            try {
                if (getDevice() != null&&!TextUtils.isEmpty(getDevice().getMac())) {
                    mControlerList = DBHelper.getInstance().getControlList(getDevice().getMac());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Placeholder controller appended last; onPageSelected hides the right icon on its
            // page, and added controllers are inserted in front of it.
            ControlerBean trailingControler = new ControlerBean();
            trailingControler.setControlerType(0);
            trailingControler.setControlerName("1");
            trailingControler.setControlerLoop(0);
            if (mControlerList == null) {
                mControlerList = new ArrayList<>();
            }
            mControlerList.add(trailingControler);
            // Example: two stored controllers give six pages, with 3 and 4 for them and 5 for the
            // placeholder.
            for (int i = 0; i < mControlerList.size(); i++) {
                mFragments.add(new ControlerCustomFragment(mControlerList.get(i)));
            }
        }
        mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mCurrentItem);
        mViewPager.addOnPageChangeListener(mPageChangeListener);

        setTitle("常用遥控器");

        // The back arrow closes the screen only from the ControlerFragment page; from any other
        // page it returns to page 1.
        getBackIv().setOnClickListener(view ->
        {
            if (mViewPager.getCurrentItem() == mFragments.indexOf(mControlerFragment)) {
                this.finish();
            } else {
                mViewPager.setCurrentItem(1);
            }
        });

        // Type "8605" gets no right-icon action at all.
        if (getDevice().getType().equals("8605")) {
            hideRightIv();
            return;
        }

        // Ignored while loading. On page 1 it opens RailSettingActivity with the device and the
        // ControlerFragment's version; on another page it opens AddControlerActivity to modify
        // that custom page's controller, with request code 4.
        getRightIv().setOnClickListener(view ->
        {
            if (isLoadIng()) {
                return;
            }
            Intent intent = new Intent();
            if (mViewPager.getCurrentItem() == 1) {
                intent.setClass(this, RailSettingActivity.class);
                intent.putExtra("intent_key_bluetoothdevice", getDevice());
                intent.putExtra("intent_key_version", mControlerFragment.getVersion());
                startActivity(intent);
            } else {
                intent.setClass(this, AddControlerActivity.class);
                intent.putExtra("intent_key_addormodify_controler_type", "修改遥控器");
                intent.putExtra("intent_key_addormodify_controler",
                        ((ControlerCustomFragment) mAdapter.getItem(mCurrentItem)).getControler());
                startActivityForResult(intent, 4);
            }
        });

    }

    @Override
    protected void onResponse(byte[] data) {
        // Device bytes reach only the fragment on the current page.
        mAdapter.getItem(mViewPager.getCurrentItem()).onResponse(data);
    }

    /**
     * 设置选中Fragment页面
     */
    public void setSelect(int position) {
        // Out-of-range positions are ignored.
        if (position < 0 || position >= mFragments.size()) {
            return;
        }
        mViewPager.setCurrentItem(position);
        // The listener is called directly so that mCurrentItem, the title and the right icon are
        // set right after the jump.
        mPageChangeListener.onPageSelected(position);
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            mCurrentItem = position;
            switch (position) {
                case 0:
                    setTitle("全功能遥控器");
                    break;
                case 1:
                    setTitle("常用遥控器");
                    break;
                case 2:
                    setTitle("窗帘");
                    break;
                default:
                    setTitle("自定义遥控器");
                    break;
            }
            // The right icon is hidden on the all-functions, curtains and placeholder pages.
            // Example: with six pages it shows only on 1, 3 and 4.
            if (position == 0 || position == 2 || position == mFragments.size() - 1) {
                setViewVisibility(getRightIv(), View.GONE);
            } else {
                setViewVisibility(getRightIv(), View.VISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, or results without data, change nothing.
        if (data == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        ControlerBean controlerBean = (ControlerBean) data.getSerializableExtra("intent_key_addormodify_controler");
        switch (requestCode) {
            case 3://添加遥控器
                mControlerList.add(controlerBean);
                // The new page is inserted just before the placeholder so that it stays last.
                // Example: with seven pages it is inserted at 6, giving eight pages, and
                // setSelect(6) shows the new page.
                mFragments.add(mFragments.size() - 1, new ControlerCustomFragment(controlerBean));
                mAdapter.notifyDataSetChanged();
                setSelect(mFragments.size() - 2);
                break;
            case 4://修改或删除遥控器
                if (controlerBean.isDelete()) {
                    mControlerList.remove(controlerBean);
                    // Removes the page currently shown, which is the custom page whose controller
                    // was sent for modification.
                    mFragments.remove(mViewPager.getCurrentItem());
                    mAdapter.notifyDataSetChanged();
                    // If the pager now sits on the placeholder page, the right icon is hidden,
                    // since that page has no controller to modify.
                    if (mViewPager.getCurrentItem() == mFragments.size() - 1) {
                        hideRightIv();
                    }
                } else {
                    ((ControlerCustomFragment) mFragments.get(mViewPager.getCurrentItem())).refresh(controlerBean);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back mirrors the back arrow: away from the ControlerFragment page it jumps to
        // page 1 and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mViewPager.getCurrentItem() != mFragments.indexOf(mControlerFragment)) {
                mViewPager.setCurrentItem(1);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
