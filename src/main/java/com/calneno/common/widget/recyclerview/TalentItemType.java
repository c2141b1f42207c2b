/*
 * Serializable item that reports its own view type as an int.
 */
package com.calneno.common.widget.recyclerview;

import java.io.Serializable;

public interface TalentItemType extends Serializable {
    int getItemType();
}
