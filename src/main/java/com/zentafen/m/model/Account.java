/*
 * Holds the signed-in user's id, token and cookie host list, and stores them as one JSON string in
 * shared preferences under "key_account". getFromSP reads that string back, and save2SP writes it
 * or removes it. isLogined decides the login state from userId alone.
 */
package com.zentafen.m.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.calneno.common.util.SPUtils;

import java.io.Serializable;
import java.util.List;

public class Account implements Serializable, Cloneable {
    //用户id
    public String userId = "0";
    //用户token
    public String token = "";
    //cookie域名
    @SerializedName("hostList")
    public List<String> cookieHosts;

    public boolean isLogined() {
        // Both "" and "0" count as logged out, so userId "123" gives true and the default "0"
        // gives false.
        return !TextUtils.isEmpty(userId) && !TextUtils.equals(userId, "0");
    }

    @Override
    public Account clone() {
        Account temp = null;
        try {
            // Object.clone makes a shallow copy, so the copy and the original share the same
            // cookieHosts list.
            temp = (Account) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return temp;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public static Account getFromSP() {
        // Passing null as the default makes a missing key reach the isEmpty check below.
        String info = SPUtils.getString("key_account", null);
        if (TextUtils.isEmpty(info)) {
            return null;
        }

        try {
            return new Gson().fromJson(info, Account.class);
        } catch (Exception ex) {
            return null;
        }
    }

    public static void save2SP(Account account) {
        String info;
        if (account == null) {
            // A null account deletes the stored key instead of saving the text "null".
            info = "key_account";
            SPUtils.remove(info);
        } else {
            info = new Gson().toJson(account);
            SPUtils.put("key_account", info);
        }
    }
}
