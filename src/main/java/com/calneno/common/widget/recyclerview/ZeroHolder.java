/*
 * Supplies a RecyclerView holder and a factory for a Space view that fills a list slot without
 * taking room or drawing anything.
 */
package com.calneno.common.widget.recyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.legacy.widget.Space;
import androidx.recyclerview.widget.RecyclerView;

public final class ZeroHolder extends RecyclerView.ViewHolder {

    public ZeroHolder(View itemView) {
        super(itemView);
    }

    public static View getView(Context context) {
        Space space = new Space(context);
        // Width and height of 0 pixels keep this item from taking any space.
        space.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        return space;
    }
}
