/*
 * Holder for NullObject items, bound to the layout named in HolderRes, which it shows as is.
 */
package com.calneno.common.widget.recyclerview.support;

import android.view.View;

import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(resName = "layout_recycleview_null")
public class NullHolder extends TalentSupportHolder<NullObject> {

    public NullHolder(View itemView) {
        super(itemView);
    }

    /**
     * NullObject declares no fields, so there is nothing to bind.
     */
    @Override
    public void toView() {

    }


}
