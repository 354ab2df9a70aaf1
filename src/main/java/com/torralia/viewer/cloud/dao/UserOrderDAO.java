/*
 * Keeps a local table of user orders, each row holding an order id, pay id, account, avscid and
 * payment platform, and offers listing, inserting, looking up, updating and deleting those rows.
 * One shared instance is created lazily by getInstance and keeps the database helper from
 * MyViewerHelper in a static field. Each method opens the writable database itself and catches its
 * own exceptions, so callers get a null, false or empty result instead of an exception.
 */
package com.torralia.viewer.cloud.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.cloud.bean.UserOrderBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 存储用户订单的数据库Dao类(单例类);
 */
public class UserOrderDAO {
    private static SQLiteOpenHelper dbHelper;
    private static UserOrderDAO instance;

    private UserOrderDAO() {
    }

    /**
     * The context argument is not read; the helper always comes from MyViewerHelper.
     */
    private UserOrderDAO(Context context) {
        dbHelper = MyViewerHelper.getDbHelper();
    }

    /**
     * Built on the first call only; later calls return the same object, whatever context they
     * pass.
     */
    public static UserOrderDAO getInstance(Context context) {
        if (instance == null) {
            instance = new UserOrderDAO(context);
        }
        return instance;
    }

    //查询出本机上的所有用户订单信息
    public List<UserOrderBean> getAllOrders() {

        SQLiteDatabase database = dbHelper.getWritableDatabase();
        List<UserOrderBean> list = new ArrayList<>();
        try {
            // Columns are read by position 0 to 4 below, so the bean constructor receives them in
            // the table's column order, not by name.
            Cursor cursor = database.rawQuery("select * from userOrder",null);
            if(cursor == null){
                // Returns null here, while a table with no rows gives an empty list.
                return null;
            }
            while(cursor.moveToNext()){
                list.add(new UserOrderBean(cursor.getString(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(4)));
            }
            cursor.close();
        } catch (Exception e) {
        }
        return list;
    }

    //添加一条数据
    public boolean addOneOrder(String orderId, String payId, String account, String avscid, String payplatformid) {
        boolean bool = false;
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("orderId", orderId);
            contentValues.put("payId", payId);
            contentValues.put("account", account);
            contentValues.put("avscid", avscid);
            // The column is "payplatform", even though the parameter is named payplatformid.
            contentValues.put("payplatform", payplatformid);

            long result = database.insert("userOrder", null, contentValues);
            // SQLiteDatabase.insert returns -1 on failure, so any other row id counts as success.
            bool = result != -1;
        } catch (Exception e) {
        }
        return bool;
    }

    //通过PayId找到OrderId------------------------
    public String searchOrderIdByPayId(String payId) {
        String orderId = null;
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {
            // Only the first matching row is used, so if several rows share a pay id, the orderId
            // comes from whichever one the query returns first; with no match the result stays
            // null.
            Cursor cursor = database.rawQuery("select * from userOrder where payId = ?", new String[]{payId});
            if(cursor != null){
                if (cursor.moveToNext()) {
                    orderId = cursor.getString(cursor.getColumnIndex("orderId"));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return orderId;
    }

    //更新payid
    public boolean updatePayId(String orderId, String payId){
        boolean bool = true;
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("payId",payId);
            String where = "orderId= ?";
            String[] values = new String[]{orderId};

            int k = database.update("userOrder", contentValues, where, values);
            // True only when exactly one row changed: 0 for an unknown orderId and 2 for a
            // duplicated one both give false.
            bool = k == 1;

        } catch (Exception e) {
            bool = false;
        }
        return bool;
    }

    //通过orderId，删除一条对应的记录
    public boolean delOneOrder(String orderId){
        boolean bool = true;
        try {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            String where = "orderId= ?";
            String[] values = new String[]{orderId};

            int k = database.delete("userOrder",where,values);
            // Like updatePayId, any count other than 1 is reported as failure, although the rows
            // are still deleted.
            bool = k == 1;

        } catch (Exception e) {
            bool = false;
        }
        return bool;
    }
}
