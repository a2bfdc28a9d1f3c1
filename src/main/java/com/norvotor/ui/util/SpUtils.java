/*
 * Stores and reads values in the private shared-preferences file named data. The user record is
 * kept as a Gson JSON string under one key, and booleans are kept under keys the caller chooses.
 * Each call opens the same file, so the methods share that state.
 */
package com.norvotor.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.norvotor.service.entity.UserBean;

public class SpUtils {
    public static void putUserinfo(Context context,UserBean userBean){
        SharedPreferences data = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = data.edit();
        Gson gson = new Gson();
        String json = gson.toJson(userBean);
        edit.putString("USER_INFO",json);
        // commit blocks until the write finishes, so the value is stored before the method
        // returns.
        edit.commit();
    }

    public static UserBean getUserinfo(Context context){
        SharedPreferences data = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        String info = data.getString("USER_INFO", "-1");

        // A missing key comes back as the sentinel -1, which maps to null, so callers must handle
        // a null user.
        if("-1".equals(info)) return null;
        Gson gson = new Gson();
        return gson.fromJson(info, UserBean.class);
    }

    public static boolean getBoolean(Context context,String key){
        SharedPreferences data = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // A key that was never written reads as false.
        return data.getBoolean(key, false);
    }

    public static void putBoolean(Context context,String key,boolean value){
        SharedPreferences data = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = data.edit();
        edit.putBoolean(key,value);
        edit.commit();
    }
}
