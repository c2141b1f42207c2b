/*
 * Callback reporting a clicked item view together with its TalentHolderInfo.
 */
package com.calneno.common.widget.recyclerview;

import android.view.View;

public interface OnItemClickListener {
    void onItemClickListener(View view, TalentHolderInfo holderInfo);
}
