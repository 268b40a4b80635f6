/*
 * Outcome of BaseFragment.requestPermission: onSuccess when all are granted, otherwise onFailure.
 */
package com.drarator.base;

public interface PermissionsCallback {
    void onSuccess();

    void onFailure();
}
