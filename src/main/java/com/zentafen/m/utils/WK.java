/*
 * Static helpers for null-or-empty checks on collections, arrays, sparse arrays, text and maps,
 * plus a null-tolerant equality test and layout inflation.
 */
package com.zentafen.m.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;
import java.util.Map;

public class WK {

    /**
     * 判断List是否为空
     */
    public static boolean empty(Collection<?> collect_){
        // Null and an empty collection are treated alike; the overloads below apply the same rule
        // to their own container types.
        return null == collect_ || collect_.isEmpty();
    }

    public static <T> boolean empty(T[] arrays_) {
        return null==arrays_ || arrays_.length == 0;
    }

    public static boolean empty(SparseArray<?> sparseArray_) {
        return sparseArray_ == null  || sparseArray_.size() == 0 ;
    }
    public static boolean empty(int[] intArray_) {
        return intArray_ == null  || intArray_.length == 0 ;
    }


    public static boolean empty(CharSequence charSequence_){
        return null == charSequence_ || charSequence_.length() == 0;
    }
    /**
     * 判断Map为空
     */
    public static boolean empty( Map<?,?> map_ ){
        return null == map_ || map_.isEmpty();
    }

    /**
     * 返回对象相同
     */
    public static boolean eq(Object ob1, Object ob2) {
        // Two nulls are equal, and null never equals a non-null value; otherwise ob1's equals
        // decides, so eq(null, null) is true and eq("a", null) is false.
        if (ob1 != null) {
            return ob1.equals(ob2);
        } else if (ob2 != null) {
            return false;
        } else {
            return true;
        }
    }

    public static View inflate(Context context, int layoutResId) {
        return inflate(context, layoutResId, null);
    }

    /**
     * Inflates the layout with the specified {@code layoutResId}.
     */
    public static View inflate(Context context, int layoutResId, ViewGroup parent) {
        // A non-null parent is also attached to, so the view is added to it; with null, a detached
        // view is inflated without layout params from a parent.
        return inflate(context, layoutResId, parent, parent != null);
    }

    /**
     * Inflates the layout with the specified {@code layoutResId}.
     */
    public static View inflate(Context context, int layoutResId, ViewGroup parent,
                               boolean attachToParent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Fails fast with an AssertionError instead of a later NullPointerException when the
        // context offers no inflater service.
        if (inflater == null) throw new AssertionError("LayoutInflater not found.");
        return inflater.inflate(layoutResId, parent, attachToParent);
    }

}
