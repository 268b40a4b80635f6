/*
 * Defines the database DBHelper works on. SQLiteOpenHelper opens the file under a fixed name and
 * schema version. It runs onCreate once for a new file to build the device, scene and controller
 * tables, and runs onUpgrade when the stored version is lower than VERSION.
 */
package com.drarator.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {
    private static final String NAME = "NotePad";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing file the next time
     * the database is opened.
     */
    private static final int VERSION = 2;

    /**
     * Package-private so that DBHelper can name the tables in its queries.
     */
    static final String TABLE_NAME_DEVICE = "note_box";
    static final String TABLE_NAME_SCENE = "note_scene";
    static final String TABLE_NAME_CONTROLER = "note_contral";

    public SQLiteHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table " + TABLE_NAME_DEVICE
                + "(boxMac varchar(100) primary key,"  //MAC
                + "boxName varchar(100),"    //设备名
                + "boxID varchar(100),"      //设备ID
                + "boxRATE varchar(100)," //设备type
                + "groupName varchar(100)," //设备组名称
                + "top Integer)"; //设备信息置顶
        db.execSQL(sql);

        sql = "create table " + TABLE_NAME_SCENE
                + "(boxMac varchar(100) primary key,"  //MAC地址
                + "sceneA varchar(100),"              //场景A名称
                + "sceneB varchar(100),"              //场景B名称
                + "sceneC varchar(100),"              //场景C名称
                + "sceneD varchar(100),"              //场景D名称
                + "sceneE varchar(100))";             //场景E名称
        db.execSQL(sql);

        // The autoincrement key is the id that db.insert returns to addContral, and the id that
        // updateContral and deleteContral match on.
        sql = "create table " + TABLE_NAME_CONTROLER
                + "(controlerId Integer primary key autoincrement,"
                + "controlerName varchar(100)," //灯光控制器名称
                + "controlerClass Integer," //控制器类型
                + "controlerExtent Integer," //控制器回路
                + "boxMac varchar(100))";
        db.execSQL(sql);


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs for any stored version lower than VERSION and adds the top column that
        // getDeviceList sorts by; new files already get it from onCreate.
        db.execSQL("Alter table "+ TABLE_NAME_DEVICE+" add column top Integer ");


    }


}
