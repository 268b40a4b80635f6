/*
 * Opens a writable database through SQLiteHelper when the application is created and passes it to
 * DBHelper.init.
 */
package com.drarator.base;

import android.app.Application;

import com.drarator.db.DBHelper;
import com.drarator.db.SQLiteHelper;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DBHelper.init(new SQLiteHelper(this).getWritableDatabase());
    }
}
