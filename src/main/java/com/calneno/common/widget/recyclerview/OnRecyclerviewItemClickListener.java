package com.calneno.common.widget.recyclerview;

import android.view.View;

/**
 * 点击事件
 */
@Deprecated
public interface OnRecyclerviewItemClickListener {
    /**
     * 点击事件
     */
    void onItemClickListener(View itemView, TalentHolderInfo holderInfo);
}
