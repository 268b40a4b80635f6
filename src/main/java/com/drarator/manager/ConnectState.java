/*
 * Connection states tracked by BluetoothBleManager, each with an integer code from -1 for
 * CONNECT_INIT up to 4.
 */
package com.drarator.manager;

/**
 * desc   : 蓝牙通讯各状态
 */
public enum ConnectState {
    CONNECT_INIT(-1),
    CONNECT_PROCESS(0),
    CONNECT_SUCCESS(1),
    CONNECT_FAILURE(2),
    CONNECT_TIMEOUT(3),
    CONNECT_DISCONNECT(4),
    ;

    private int code;

    ConnectState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
