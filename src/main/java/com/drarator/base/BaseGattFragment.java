/*
 * Base for fragments that also take byte-array responses through onResponse, on top of
 * BaseFragment's layout contract.
 */
package com.drarator.base;

public abstract class BaseGattFragment extends BaseFragment {

    /**
     * GATT发送返回
     */
    public abstract void onResponse(byte[] code);

    @Override
    protected abstract int getLayoutId();

    @Override
    protected abstract void init();

}
