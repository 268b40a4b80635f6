/*
 * Wraps one SQLiteDatabase in a process-wide singleton that reads and writes three tables: devices
 * keyed by boxMac, one row of five scene names per boxMac, and controllers with database-assigned
 * ids that point at a boxMac. init must run once with the open database before getInstance returns
 * anything but null, and later init calls keep the first database. The typed methods copy cursor
 * columns to and from DeviceBean, SceneBean and ControlerBean field by field. The generic dbSelect
 * and dbExec helpers run raw SQL with bound arguments, lock on the singleton and print failures
 * instead of throwing.
 */
package com.drarator.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarator.bean.ControlerBean;
import com.drarator.bean.DeviceBean;
import com.drarator.bean.SceneBean;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.List;

public class DBHelper {
    private SQLiteDatabase db;
    /**
     * Volatile so that a thread passing the unsynchronized null check in init sees a fully
     * constructed helper.
     */
    private static volatile DBHelper instance;

    /**
     * DBHelper 初始化
     *
     * @param db 数据库SQLite
     */
    public static void init(SQLiteDatabase db) {
        // Double-checked locking: the outer check skips the lock once the singleton exists, and
        // the inner check stops two racing first callers from both constructing one.
        if (instance == null) {
            synchronized (DBHelper.class) {
                if (instance == null) {
                    instance = new DBHelper(db);
                }
            }
        }
    }

    public static DBHelper getInstance() {
        return instance;
    }

    private DBHelper(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * 获取设备列表
     *
     * @return DeviceBean collection
     */
    public List<DeviceBean> getDeviceList() {
        List<DeviceBean> dataList = new ArrayList<>();
        DeviceBean deviceBean;
        // Reads every column of every device with pinned rows (top = 1) before unpinned ones;
        // within each group no order is requested, so SQLite's order is kept.
        Cursor cursor = db.query(SQLiteHelper.TABLE_NAME_DEVICE, null, null, null, null, null, "top DESC");
        // The loop runs getCount times and steps with moveToNext at its end, so an empty table
        // gives count 0 and an empty list without reading the cursor.
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            deviceBean = new DeviceBean();
            deviceBean.setMac(cursor.getString(cursor.getColumnIndex("boxMac")));
            deviceBean.setId(cursor.getString(cursor.getColumnIndex("boxID")));
            deviceBean.setType(cursor.getString(cursor.getColumnIndex("boxRATE")));
            deviceBean.setName(cursor.getString(cursor.getColumnIndex("boxName")));
            deviceBean.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
            // Only a stored 1 counts as pinned; replaceDevice and updateDevice store 1 or 0.
            deviceBean.setTop(cursor.getInt(cursor.getColumnIndex("top")) == 1);
            dataList.add(deviceBean);
            cursor.moveToNext();
        }
        cursor.close();

        return dataList;
    }

    public List<DeviceBean> getDeviceList2() {

        List<String[]> listRoom = dbSelectList("select " +
                        "boxMac," +
                        "boxID," +
                        "boxRATE," +
                        "boxName," +
                        "groupName," +
                        "top " +
                        "from " + SQLiteHelper.TABLE_NAME_DEVICE +
                        " where " +
                        "boxRATE!=? and groupName='' order by top desc"
                , new String[]{"9999"});
        ViseLog.d(listRoom);
        List<String[]> listGroup = dbSelectList("select " +
                        "boxMac," +
                        "boxID," +
                        "boxRATE," +
                        "boxName," +
                        "groupName," +
                        "top " +
                        "from " + SQLiteHelper.TABLE_NAME_DEVICE +
                        " where " +
                        "boxRATE=? order by top"
                , new String[]{"9999"});
        ViseLog.d(listGroup);


        return null;
    }


    /**
     * 通过设备MAC获取设备信息
     *
     * @param box_mac 设备MAC地址
     * @return DeviceBean 设备信息
     */
    public DeviceBean getDeviceByMac(String box_mac) {
        // boxMac is the table's primary key, so at most one row can match.
        Cursor cursor = db.query(SQLiteHelper.TABLE_NAME_DEVICE, null, "boxMac=?", new String[]{box_mac}, null, null, null);
        DeviceBean deviceBean = null;
        cursor.moveToFirst();
        // Returns null when the MAC is unknown; updateDevice relies on this null test to see
        // whether a row with the new MAC exists.
        if (cursor.getCount() > 0) {
            deviceBean = new DeviceBean();
            deviceBean.setMac(cursor.getString(cursor.getColumnIndex("boxMac")));
            deviceBean.setId(cursor.getString(cursor.getColumnIndex("boxID")));
            deviceBean.setType(cursor.getString(cursor.getColumnIndex("boxRATE")));
            deviceBean.setName(cursor.getString(cursor.getColumnIndex("boxName")));
            deviceBean.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
            deviceBean.setTop(cursor.getInt(cursor.getColumnIndex("top")) == 1);
        }
        cursor.close();
        return deviceBean;
    }


    /**
     * 保存或修改一个设备
     *
     * @param device 设备信息
     */
    public void replaceDevice(DeviceBean device) {
        ContentValues values = new ContentValues();
        values.put("boxName", device.getName());
        values.put("boxMac", device.getMac());
        values.put("boxID", device.getId());
        values.put("boxRATE", device.getType());
        values.put("groupName", device.getGroupName());
        values.put("top", device.isTop() ? 1 : 0);
        // Because boxMac is the primary key, replace deletes any row with the same MAC and inserts
        // this one. This makes the method both insert and overwrite, and every column, including
        // groupName and top, takes the bean's value.
        db.replace(SQLiteHelper.TABLE_NAME_DEVICE, null, values);
    }

    /**
     * 更新一个设备
     *
     * @param device 设备信息
     */
    public void updateDevice(DeviceBean device) {
        // Old and new MAC are the same here, so the row is rewritten in place.
        updateDevice(device, device.getMac());
    }

    /**
     * 更新一个设备
     *
     * @param device     设备信息
     * @param MacAddress 原设备MAC地址
     */
    public void updateDevice(DeviceBean device, String MacAddress) {
        try {
            // When the MAC changes, an existing row holding the new MAC would clash with the
            // renamed row on the primary key. It is deleted first. Example: a device stored as A
            // is saved with MAC B while B also exists; row B is removed, then row A is rewritten
            // with boxMac B.
            if (!device.getMac().equals(MacAddress)) {
                if (getDeviceByMac(device.getMac()) != null) {
                    deleteDevice(device.getMac());
                }
            }
            ContentValues values = new ContentValues();
            values.put("boxName", device.getName());
            values.put("boxMac", device.getMac());
            values.put("boxID", device.getId());
            values.put("boxRATE", device.getType());
            values.put("groupName", device.getGroupName());
            values.put("top", device.isTop() ? 1 : 0);
            db.update(SQLiteHelper.TABLE_NAME_DEVICE, values, "boxMac=?", new String[]{MacAddress});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 删除一个设备
     *
     * @param MacAddress MAC地址
     */
    public void deleteDevice(String MacAddress) {
        // Removes only the device row; scene and controller rows with this MAC are not touched
        // here.
        db.delete(SQLiteHelper.TABLE_NAME_DEVICE, "boxMac=?", new String[]{MacAddress});
    }


    /**
     * 通过MAC地址获取场景
     *
     * @param box_mac MAC地址
     * @return SceneBean结构体
     */
    public SceneBean getScene(String box_mac) {
        Cursor cursor = db.query(SQLiteHelper.TABLE_NAME_SCENE, null, "boxMac=?", new String[]{box_mac}, null, null, null);
        // Unlike getDeviceByMac, an unknown MAC yields an empty SceneBean, never null.
        SceneBean scene = new SceneBean();
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            scene.setMac(cursor.getString(cursor.getColumnIndex("boxMac")));
            scene.setSceneA(cursor.getString(cursor.getColumnIndex("sceneA")));
            scene.setSceneB(cursor.getString(cursor.getColumnIndex("sceneB")));
            scene.setSceneC(cursor.getString(cursor.getColumnIndex("sceneC")));
            scene.setSceneD(cursor.getString(cursor.getColumnIndex("sceneD")));
            scene.setSceneE(cursor.getString(cursor.getColumnIndex("sceneE")));
        }
        cursor.close();
        return scene;
    }

    /**
     * 保存或修改场景
     *
     * @param scene SceneBean 结构体
     */
    public void replaceScene(SceneBean scene) {
        ContentValues values = new ContentValues();
        values.put("boxMac", scene.getMac());
        values.put("sceneA", scene.getSceneA());
        values.put("sceneB", scene.getSceneB());
        values.put("sceneC", scene.getSceneC());
        values.put("sceneD", scene.getSceneD());
        values.put("sceneE", scene.getSceneE());
        // Replace keyed on the boxMac primary key, so this both creates and overwrites the scene
        // row for a device.
        db.replace(SQLiteHelper.TABLE_NAME_SCENE, null, values);
    }

    /**
     * 更新一个场景
     *
     * @param scene SceneBean
     */
    public void updateScene(SceneBean scene) {
        ContentValues values = new ContentValues();
        values.put("boxMac", scene.getMac());
        values.put("sceneA", scene.getSceneA());
        values.put("sceneB", scene.getSceneB());
        values.put("sceneC", scene.getSceneC());
        values.put("sceneD", scene.getSceneD());
        values.put("sceneE", scene.getSceneE());
        // Affects zero rows when no scene row exists for the MAC; replaceScene is the call that
        // creates one.
        db.update(SQLiteHelper.TABLE_NAME_SCENE, values, "boxMac=?", new String[]{scene.getMac()});

    }

    /**
     * 通过MAC地址获取控制器列表
     *
     * @param MAC 设备MAC地址
     * @return List ControlerBean
     */
    public List<ControlerBean> getControlList(String MAC) {
        List<ControlerBean> dataList = new ArrayList<>();
        // boxMac is not a key in the controller table, so a device can have many controllers; no
        // order is requested.
        Cursor cursor = db.query(SQLiteHelper.TABLE_NAME_CONTROLER, null, "boxMac=?", new String[]{MAC}, null, null, null);
        cursor.moveToFirst();
        ControlerBean c;
        for (int i = 0; i < cursor.getCount(); i++) {
            c = new ControlerBean();
            c.setControlerId(cursor.getInt(cursor.getColumnIndex("controlerId")));
            c.setDeviceMac(cursor.getString(cursor.getColumnIndex("boxMac")));
            c.setControlerName(cursor.getString(cursor.getColumnIndex("controlerName")));
            // Column names differ from the bean's: controlerExtent holds the loop and
            // controlerClass holds the type, matching what addContral and updateContral write.
            c.setControlerLoop(cursor.getInt(cursor.getColumnIndex("controlerExtent")));
            c.setControlerType(cursor.getInt(cursor.getColumnIndex("controlerClass")));
            dataList.add(c);
            cursor.moveToNext();
        }
        cursor.close();
        return dataList;
    }

    /**
     * 添加一个场景控制器
     *
     * @param c ControlerBean
     */
    public void addContral(ControlerBean c) {
        ContentValues values = new ContentValues();
        values.put("boxMac", c.getDeviceMac());
        values.put("controlerName", c.getControlerName());
        values.put("controlerExtent", c.getControlerLoop());
        values.put("controlerClass", c.getControlerType());
        // controlerId is left out so the database assigns it, and the bean takes the new id.
        c.setControlerId((int) db.insert(SQLiteHelper.TABLE_NAME_CONTROLER, null, values));
    }

    /**
     * 更新一个场景控制器信息
     *
     * @param c ControlerBean
     */
    public void updateContral(ControlerBean c) {
        ContentValues values = new ContentValues();
        values.put("boxMac", c.getDeviceMac());
        values.put("controlerName", c.getControlerName());
        values.put("controlerExtent", c.getControlerLoop());
        values.put("controlerClass", c.getControlerType());
        // Matches on controlerId, so the bean's id must come from getControlList or addContral.
        db.update(SQLiteHelper.TABLE_NAME_CONTROLER, values, "controlerId=?", new String[]{String.valueOf(c.getControlerId())});
    }

    /**
     * 通过控制器Id删除一个场景控制器
     *
     * @param id 控制器Id
     */
    public void deleteContral(int id) {
        // Matches the autoincrement controlerId, the same value addContral writes back into the
        // bean.
        db.delete(SQLiteHelper.TABLE_NAME_CONTROLER, "controlerId=?", new String[]{String.valueOf(id)});
    }




/*--------------------------通用方法--------------------------*/

    /**
     * SQL语句-查询-二维数组
     *
     * @param sql  SQL语句
     * @param args 参数
     * @return List String[]
     */
    public List<String[]> dbSelectList(String sql, String args[]) {
        List<String[]> list = new ArrayList<>();
        // The lock is the singleton itself. It serializes the four generic helpers against one
        // another but not against the typed methods, which use db directly.
        synchronized (instance) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, args);
                // moveToNext from the initial before-first position visits every row, and an empty
                // result leaves the loop at once.
                while (cursor.moveToNext()) {
                    int columnCount = cursor.getColumnCount();
                    String[] strings = new String[columnCount];
                    for (int i = 0; i < columnCount; i++) {
                        // Every column is read as text; a SQL NULL becomes a null entry in the row
                        // array.
                        strings[i] = cursor.getString(i);
                    }
                    list.add(strings);
                }
            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
            } finally {
                try {
                    if (cursor != null)
                        cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * SQL语句-查询-一维数组
     *
     * @param sql  SQL语句
     * @param args 参数
     * @return String[]
     */
    public String[] dbSelectArray(String sql, String[] args) {
        synchronized (instance) {
            Cursor cursor = null;
            String[] columns = null;
            try {
                cursor = db.rawQuery(sql, args);
                // Only the first row is read. columns stays null when there are no rows or the
                // query fails.
                if (cursor.moveToNext()) {
                    int columnCount = cursor.getColumnCount();
                    columns = new String[columnCount];
                    for (int i = 0; i < columnCount; i++) {
                        columns[i] = cursor.getString(i);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (cursor != null)
                        cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return columns;
        }
    }

    /**
     * SQL语句-查询-一个字符串(第一条数据的第一个字符串)
     *
     * @param sql  SQL语句
     * @param args 参数
     * @return 查询到的字符串
     */
    public String dbSelectString(String sql, String[] args) {
        // The empty string is returned when there is no row or the query fails; a NULL in the
        // first column of the first row returns null.
        String string = "";
        synchronized (instance) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, args);
                if (cursor.moveToNext()) {
                    string = cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (cursor != null)
                        cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return string;
    }

    /**
     * SQL语句-执行
     *
     * @param sql  SQL语句
     * @param args 参数
     * @return 是否执行成功
     */
    public boolean dbExec(String sql, String[] args) {
        // False covers both a missing database and an exception from execSQL, so callers cannot
        // tell the two apart.
        if (db == null)
            return false;
        synchronized (instance) {
            try {
                db.execSQL(sql, args);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }
}
